/*
 * Orders signature stamp records by the generation date of their timestamp, so a sorted list runs
 * from undated records through earlier dates to later ones. The raw Comparator method casts both
 * arguments and passes them to the typed compare. The typed compare reads each date through
 * getTimeStampDate and, when the dates are equal, ranks the records by their type string.
 */
package rallelio.libs.com.quarenia.commoncomponent.util.comparators;

import java.util.Comparator;
import java.util.Date;

import rallelio.libs.com.quarenia.commoncomponent.sa.signature.SignatureStampInfo;

public class SignatureStampInfoComparatorByDate implements Comparator {

	public int compare(SignatureStampInfo o1, SignatureStampInfo o2) {
		Date fecha1 = getTimeStampDate(o1);
		Date fecha2 = getTimeStampDate(o2);

		if (fecha1 != null && fecha2 != null) {
			// Equal dates go to the type ranking; for example CADES-T against CADES-A returns -1
			// at the first type check, because a T stamp ranks first.
			if (fecha1.compareTo(fecha2) == 0) {
				/*
				 * SI LAS FECHAS SON IGUALES, PRIMERO IRAN LOS SELLOS T Y AL FINAL
				 * LOS A; LOS X TYPE-2 IRAN DETRAS DE LOS X TYPE-1
				 */

				if (!o1.getTipo().equals(o2.getTipo())) {
					if ( (o1.getTipo().equals("CADES-T"))
							|| (o1.getTipo().equals("XADES-T"))   ) {
						return -1;
					} else if ( (o2.getTipo().equals("CADES-T"))
							|| (o2.getTipo().equals("XADES-T"))){
						return 1;
					} else if ((o1.getTipo().equals("CADES-A"))
							|| (o1.getTipo().equals("XADES-A"))) {
						return 1;
					} else {
						if ((o2.getTipo().equals("CADES-A"))
								|| (o2.getTipo().equals("XADES-A"))) {
							return -1;
						} else if (o1.getTipo().equals("CADES-X-TYPE-2")) {
							if (!o2.getTipo().equals("CADES-A")) {
								return 1;
							}
						} else if (o2.getTipo().equals("CADES-X-TYPE-2")) {
							if (!o1.getTipo().equals("CADES-A")) {
								return -1;
							}
						} else if (o1.getTipo().equals("CADES-X-TYPE-1")) {
							if (!o2.getTipo().equals("CADES-A") ||
								!o2.getTipo().equals("CADES-X-TYPE-2")) {
								return 1;
							}
						} else if (o2.getTipo().equals("CADES-X-TYPE-1")) {
							if (!o1.getTipo().equals("CADES-A") ||
								!o1.getTipo().equals("CADES-X-TYPE-2")) {
								return -1;
							}
						} else if (o1.getTipo().equals("XADES-X-TYPE-2")) {
							if (!o2.getTipo().equals("XADES-A")) {
								return 1;
							}
						} else if (o2.getTipo().equals("XADES-X-TYPE-2")) {
							if (!o1.getTipo().equals("XADES-A")) {
								return -1;
							}
						} else if (o1.getTipo().equals("XADES-X-TYPE-1")) {
							if (!o2.getTipo().equals("XADES-A") ||
								!o2.getTipo().equals("XADES-X-TYPE-2")) {
								return 1;
							}
						} else if (o2.getTipo().equals("XADES-X-TYPE-1")) {
							if (!o1.getTipo().equals("XADES-A") ||
								!o1.getTipo().equals("XADES-X-TYPE-2")) {
								return -1;
							}
						}
					}
				}
				// Reached when the types are identical, or for a pair that no branch ranks, so
				// such records count as equal.
				return 0;

			}
			else {
				return fecha1.compareTo(fecha2);
			}
		} else if (fecha1 != null && fecha2 == null) {
			return 1;
		} else if (fecha1 == null && fecha2 != null) {
			return -1;
		} else if (fecha1 == null && fecha2 == null) {
			return 0;
		}
		return 0;
	}

	/**
	 * Follows the stamp, its sello and its timestamp info, and returns null if any link is null;
	 * the caller treats that as an undated record.
	 */
	private static Date getTimeStampDate(SignatureStampInfo sigStamp) {
		Date date = null;

		if (sigStamp != null && sigStamp.getSello() != null) {
			if (sigStamp.getSello().getTimeStampInfo() != null) {
				date = sigStamp.getSello().getTimeStampInfo().getTimeStampGenerationDate();
			}
		}

		return date;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		// Throws ClassCastException if a non-null argument is not a SignatureStampInfo.
		return compare((SignatureStampInfo) arg0, (SignatureStampInfo) arg1);
	}

}
