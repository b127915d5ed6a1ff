/*
 * Does BigDecimal arithmetic on arbitrary objects, parsed from their toString() text, and also
 * provides a threshold lookup. divide and multiply go through toBigDecimalZero, which treats null
 * or blank as zero. toBigDecimal and toString instead map null or empty text to null.
 */
package sylarix.co.jp.bookviewer.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

	/**
	 * Returns null when the divisor is zero or blank, or when either value's text is not a number,
	 * because that exception is caught. Otherwise it rounds HALF_UP to scale digits:
	 * divide("2","3",0) gives 1 and divide("10","3",2) gives 3.33.
	 */
	public static BigDecimal divide(Object anObject1, Object anObject2,
			int scale) {
		BigDecimal result = null;

		try {
			BigDecimal x = toBigDecimalZero(anObject1);
			BigDecimal y = toBigDecimalZero(anObject2);

			// compareTo ignores scale, so "0.00" also counts as zero here, where equals would not
			// match it.
			if (y.compareTo(new BigDecimal(0)) == 0) {
				return null;
			}

			result = x.divide(y, scale, RoundingMode.HALF_UP);
		} catch (Exception e) {
			System.out.println("anObject1:" + anObject1);
			System.out.println("anObject2:" + anObject2);
			System.out.println("anObj:" + anObject1.toString());
			System.out.println("anObj:" + anObject2.toString());
		}

		return result;
	}

	/**
	 * Non-blank text that is not numeric makes the BigDecimal constructor throw
	 * NumberFormatException.
	 */
	public static BigDecimal toBigDecimalZero(Object anObject) {
		return StringUtils.nullOrBlank(anObject) ? new BigDecimal("0")
				: toBigDecimal(anObject);
	}

	public static BigDecimal toBigDecimal(Object anObject) {
		String text = toString(anObject);
		return text == null || text.compareTo("") == 0 ? null
				: new BigDecimal(text);
	}

	public static String toString(Object anObject) {
		String text;
		if (anObject == null) {
			text = null;
		} else {
			text = anObject.toString();
			if (text.compareTo("") == 0) {
				text = null;
			}
		}

		return text;
	}

	public static BigDecimal multiply(Object anObject1, Object anObject2) {
		BigDecimal x = toBigDecimalZero(anObject1);
		BigDecimal y = toBigDecimalZero(anObject2);
		return x.multiply(y);
	}

	/**
	 * Finds the band of valueCompare among ascending integer thresholds. With {"0","10","20"}, 5
	 * gives 1, 15 gives 2, and 25 falls through to the last index, giving 2. Any value of 0 or
	 * less gives 1, an empty array gives 0, and a non-integer entry throws NumberFormatException.
	 */
	public static int getLevel(String[] kCompare, long valueCompare) {
		if (valueCompare <= 0) {
			return 1;
		}
		int level = 0;
		for (int i = 0; i < kCompare.length; i++) {
			if (i == kCompare.length - 1) {
				return i;
			}
			long currValue = (Integer.valueOf(kCompare[i])).longValue();
			long nextValue = (Integer.valueOf(kCompare[i + 1])).longValue();
			if (valueCompare > currValue && valueCompare <= nextValue) {
				return ++i;
			}
		}
		return level;
	}

}
