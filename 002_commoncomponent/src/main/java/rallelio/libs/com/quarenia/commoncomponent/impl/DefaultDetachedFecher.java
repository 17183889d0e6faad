package rallelio.libs.com.quarenia.commoncomponent.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.iface.ResourceFetcherIface;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonErrorCodeConstants;
import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;
import rallelio.libs.com.quarenia.commoncomponent.util.Util;

/**
 * Default resource fetcher. A path is a plain file path, or a URL when it starts with a scheme of
 * two or more letters (so "C:\..." stays a path). file: URLs are read directly; other schemes only
 * when CommonUtilProperties.SECURE_PROTOCOLS_PROPERTY allows them. Errors are Exceptions whose
 * message starts with a CommonErrorCodeConstants code: PVS_ESD no data, PVS_EES I/O error, PVS_ESU
 * bad or refused URL.
 */
public class DefaultDetachedFecher implements ResourceFetcherIface {

	private Properties properties;

	public DefaultDetachedFecher() {
	}

	public DefaultDetachedFecher(Properties properties) {
		this.properties = properties;
	}

	public byte[] getResource(URI path) throws Throwable {
		return getResource(path.toString());
	}

	public String getResourceAsString(URI path) throws Throwable {
		return getResourceAsString(path.toString());
	}

	public byte[] getResource(String path) throws Throwable {
		URL url;
		try {
			url = path.trim().matches("(?s)[A-Za-z][A-Za-z0-9+.-]+:.*")
					? new URL(rallelio.libs.com.quarenia.tbsconnection.Util.encodeUrl(path))
					: new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			throw error(CommonErrorCodeConstants.COMMONCOMPONENT_PVS_ESU, CommonErrorCodeConstants.COMMONCOMPONENT_PVS_ESU_MSG, e);
		}
		// checkUrlVulnerability throws a NullPointerException when the key is missing.
		if (!"file".equalsIgnoreCase(url.getProtocol())
				&& (CommonUtilProperties.getPropertyAsString(this.properties, CommonUtilProperties.SECURE_PROTOCOLS_PROPERTY) == null
						|| !Util.checkUrlVulnerability(this.properties, url.toString()))) {
			throw error(CommonErrorCodeConstants.COMMONCOMPONENT_PVS_ESU, "Protocolo no permitido: " + url.getProtocol(), null);
		}
		byte[] data;
		try (InputStream in = url.openStream()) {
			data = in.readAllBytes();
		} catch (IOException e) {
			throw error(CommonErrorCodeConstants.COMMONCOMPONENT_PVS_EES, CommonErrorCodeConstants.COMMONCOMPONENT_PVS_EES_MSG, e);
		}
		if (data.length == 0) {
			throw error(CommonErrorCodeConstants.COMMONCOMPONENT_PVS_ESD, CommonErrorCodeConstants.COMMONCOMPONENT_PVS_ESD_MSG, null);
		}
		return data;
	}

	public String getResourceAsString(String path) throws Throwable {
		return new String(getResource(path), StandardCharsets.UTF_8);
	}

	public void setProperties(Properties params) {
		this.properties = params;
	}

	public Properties getProperties() {
		return this.properties;
	}

	private static Exception error(String code, String message, Exception cause) {
		return new Exception(code + ": " + message + (cause == null ? "" : " (" + cause + ")"), cause);
	}
}
