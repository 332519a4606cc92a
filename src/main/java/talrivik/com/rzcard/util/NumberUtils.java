/*
 * Parses numeric strings and returns the caller's default instead of throwing. Null, empty or
 * malformed input falls back to that default.
 */
package talrivik.com.rzcard.util;

public class NumberUtils {

	public static int parseInt(String orgNum, int def) {
		// Null and empty input skip parsing and return def directly.
		if (orgNum == null || orgNum.length() == 0) 	return def;
		try {
			// Out-of-range input such as "2147483648" throws NumberFormatException and also yields
			// def.
			return Integer.parseInt(orgNum);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	public static long parseLong(String orgNum, long def) {
		if (orgNum == null || orgNum.length() == 0) 	return def;
		try {
			return Long.parseLong(orgNum);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	public static double parseDouble(String orgNum, double def) {
		if (orgNum == null || orgNum.length() == 0) 	return def;
		try {
			return Double.parseDouble(orgNum);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	public static float parseFloat(String orgNum, float def) {
		if (orgNum == null || orgNum.length() == 0) 	return def;
		try {
			return Float.parseFloat(orgNum);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	
	/**
	 * Compares two strings as long values. The defaults differ, -1 and -2, so two empty or
	 * malformed inputs never compare equal. For example, "12" and "012" both parse to 12 and
	 * match.
	 */
	public static boolean equalLong(String numStr1, String numStr2) {
		long num1 = NumberUtils.parseLong(numStr1, -1l);
		long num2 = NumberUtils.parseLong(numStr2, -2l);
		
		return num1 == num2;
	}

}
