/*
 * Mutable bean for a visible signature's box and styling, filled through setters and passed to
 * PDFSignerIface.sign_dataPDF. Corners and font size are boxed Integers, so null means unset,
 * while page is a primitive int.
 */
package com.quarenia.asf.websigner63.bl.util.sign.pdf;

/** Apariencia de la firma visible: esquinas del rectangulo, pagina (1 por defecto), texto, estado, imagen de fondo en Base64 y fuente. */
public class SignatureAppearance {

	/**
	 * Each corner stays null until its setter runs, so readers must check for null before
	 * unboxing; a visible box needs all four.
	 */
	private Integer leftLowerCornerX;
	private Integer leftLowerCornerY;
	private Integer rightUpperCornerX;
	private Integer rightUpperCornerY;
	private String signerName;
	/**
	 * Starts at 1 when setPage is never called; setPage stores any int, including zero or
	 * negatives, without checking.
	 */
	private int page = 1;
	private String displaySignatureStatus;
	private String imageBackground;
	private String fontName;
	/**
	 * Boxed like the corners, so it is null when no size was given and must not be unboxed
	 * blindly.
	 */
	private Integer fontSize;

	public SignatureAppearance() {
	}

	public Integer getLeftLowerCornerX() {
		return leftLowerCornerX;
	}

	public void setLeftLowerCornerX(Integer leftLowerCornerX) {
		this.leftLowerCornerX = leftLowerCornerX;
	}

	public Integer getLeftLowerCornerY() {
		return leftLowerCornerY;
	}

	public void setLeftLowerCornerY(Integer leftLowerCornerY) {
		this.leftLowerCornerY = leftLowerCornerY;
	}

	public Integer getRightUpperCornerX() {
		return rightUpperCornerX;
	}

	public void setRightUpperCornerX(Integer rightUpperCornerX) {
		this.rightUpperCornerX = rightUpperCornerX;
	}

	public Integer getRightUpperCornerY() {
		return rightUpperCornerY;
	}

	public void setRightUpperCornerY(Integer rightUpperCornerY) {
		this.rightUpperCornerY = rightUpperCornerY;
	}

	public String getSignerName() {
		return signerName;
	}

	public void setSignerName(String signerName) {
		this.signerName = signerName;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Overwrites the default of 1, so a caller that sets page must pass a real page number rather
	 * than 0 for "unspecified".
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public String getDisplaySignatureStatus() {
		return displaySignatureStatus;
	}

	public void setDisplaySignatureStatus(String displaySignatureStatus) {
		this.displaySignatureStatus = displaySignatureStatus;
	}

	public String getImageBackground() {
		return imageBackground;
	}

	public void setImageBackground(String imageBackground) {
		this.imageBackground = imageBackground;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public Integer getFontSize() {
		return fontSize;
	}

	public void setFontSize(Integer fontSize) {
		this.fontSize = fontSize;
	}
}
