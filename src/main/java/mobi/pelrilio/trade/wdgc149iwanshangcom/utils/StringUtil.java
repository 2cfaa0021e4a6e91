/*
 * Converts hexadecimal text to an int and formats a distance in metres for display as metres, as
 * kilometres to one decimal, or as a capped ">max km" label; the String overload parses first and
 * then delegates.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

/**
 * 字符串工具类
 * 
 */
public class StringUtil {

	/**
	 * 16进制字符串转换成10进制整数
	 * 
	 * @param strHex
	 *            十六进制字符串
	 * @return
	 */
	public static int convertHexStringToInt(String strHex) {
		int value = 0;
		try {
			char[] chars = strHex.toCharArray();
			int length = chars.length;
			// Each digit is weighted by 16 raised to its distance from the end, so "1A" gives 1*16
			// + 10 = 26; a null input throws, the message is printed, and 0 is returned.
			for (int i = 0; i < length; i++) {
				value += Character.digit(chars[i], 16)
						* (int) Math.pow(16, length - 1 - i);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return value;
	}

	/**
	 * 将距离格式化为公制的显示格式
	 * 
	 * @param distance
	 * @return
	 */
	public static String getKileMeter(int distance, int max) {
		String rel = distance + "m";
		try {
			// 如果大于999则返回km的格式如1.2km
			if (distance > 999) {
				// Rounded to one decimal, so 1299 shows "1.3km".
				rel = String.valueOf(Math.round(distance / 100.0) / 10.0) + "km";
			}
			// 最大距离显示max>km
			if (distance > (max * 1000)) {
				rel = ">" + max + "km";
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
			rel = "--";
		}
		return rel;
	}

	/**
	 * 将距离格式化为公制的显示格式
	 * 
	 * @param distance
	 * @return
	 */
	public static String getKileMeter(String distance, int max) {
		String rel;
		try {
			// A non-numeric string makes parseInt throw, and the caller gets "--".
			rel = getKileMeter(Integer.parseInt(distance), max);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			rel = "--";
		}
		return rel;
	}

}
