/*
 * Converts money between fen (hundredths) and yuan, and formats yuan as units of ten thousand with
 * a 万 suffix. Fen-to-yuan methods divide by 100.0 and round half up to two decimals through
 * BigDecimal. Yuan-to-fen parses the text as a BigDecimal, multiplies by 100 and truncates to a
 * long, and its double and String variants both funnel into that parsing method.
 */
package com.utils;

import java.math.BigDecimal;

public class FenAndYuan {

	/**
	 * 将以分为单位的long类型的数据转换为以元为单位的double类型的数据。
	 * 
	 * @param fen
	 *            以分为单位的数据
	 * @return 以元为单位 转成保留小数点后2为的浮点型
	 */
	public static double feng2yuan(long fen) {
		System.out.println("-1---");
		// The division happens in double before BigDecimal rounds it, e.g. 12345 fen becomes
		// 123.45.
		return new BigDecimal(fen / 100.0).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double feng2yuan(double fen) {
		System.out.println("-0---");
		return new BigDecimal(fen / 100.0).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 
	 * 将以分为单位的Object类型的数据转换为以元为单位的double类型的数据。
	 * 
	 * @param fen
	 *            以分为单位的数据
	 * @return 以元为单位 转成保留小数点后2为的浮点型
	 */
	public static double feng2yuan(Object fen) {
		// Null or an empty String gives 0; otherwise toString() must parse as a whole long, so
		// "12.5" throws NumberFormatException.
		if (fen == null || fen.equals("")) {
			return 0;
		} else {
			return new BigDecimal(Long.parseLong(fen.toString()) / 100.0)
					.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
	}

	/**
	 * 将以分为单位的Object类型的数据转换为以元为单位的String类型的数据。
	 */
	public static String feng2yuanStr(Object fen) {
		if (fen == null || fen.equals("")) {
			return "";
		} else {
			// Returns the BigDecimal text, so trailing zeros stay: 500 becomes "5.00".
			return new BigDecimal(Long.parseLong(fen.toString()) / 100.0)
					.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		}
	}

	/*
	 * 元转分
	 */
	public static String yuan2fengStr(String yuan) {
		String fengStr = String.valueOf(yuan2fengLng(yuan));
		return fengStr;
	}

	public static long yuan2fengLng(double yuan) {
		// String.valueOf of a large double can give exponent form such as "1.0E7", which the
		// BigDecimal constructor accepts.
		return yuan2fengLng(String.valueOf(yuan));
	}

	public static long yuan2fengLng(String yuan) {
		long s = 0L;
		if (yuan != null && !yuan.trim().equals("")) {
			BigDecimal yuanBD = new BigDecimal(yuan);
			BigDecimal fengDB = yuanBD.multiply(new BigDecimal(100));
			// longValue drops any fraction left after multiplying, e.g. "1.239" gives 123.9 and
			// then 123; null or blank input returns 0.
			s = fengDB.longValue();
		}
		return s;
	}

	/*
	 * 元转万，无法解析时原样返回
	 */
	public static String yuan2Wan(String yuan) {
		String s = "";
		try {
			if (yuan != null && !yuan.trim().equals("") && !yuan.trim().equals("null")) {
				BigDecimal yuanBD = new BigDecimal(yuan);
				// Dividing by 10000 always ends in a finite decimal, so no rounding mode is needed
				// before setScale; 5108012 gives 510.8012, then 510.80, so the result is
				// "510.80万".
				String wan = yuanBD.divide(new BigDecimal(10000)).setScale(2,
						BigDecimal.ROUND_HALF_UP).toString();
				s = wan + "万";
			}
		} catch (Exception e) {
			// Unparseable text comes back unchanged, while null, blank or the text "null" give an
			// empty string.
			return yuan;
		}
		return s;
	}

	/*
	 * 元转万
	 */
	public static String yuan2WanYuan(String yuan) {
		return yuan2Wan(yuan);
	}

	public static void main(String[] args) {
		String value = yuan2Wan("5108012");
		System.out.println(value);

	}
}
