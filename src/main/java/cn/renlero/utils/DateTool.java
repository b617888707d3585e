/*
 * Converts between Date and text, mostly with the yyyy-MM-dd pattern, reads the current date or
 * time from Calendar, and computes day differences and month boundaries. Several methods format
 * the current time and parse the text back, which drops whatever the pattern leaves out. So
 * getCurrentDate is local midnight today and getCurrentDatetime has whole seconds. Each call
 * builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package cn.renlero.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTool {

	/**
	 * 24 × 60 × 60 × 1000 milliseconds.
	 */
	private static long MSEC_EVERYDAY = 86400000L; // 一天对应的毫秒量

	/**
	 * 计算两个日期间相差的天数
	 * 
	 * @param d1
	 * @param d2
	 * @return d2-d1
	 * @throws ParseException
	 */
	public static long getDaysBetween2Date(Date d1, Date d2)
			throws ParseException {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(d1);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(d2);

		// The millisecond difference is divided with truncation toward zero: a gap of 36 hours
		// gives 1 and minus 36 hours gives -1, so only whole 24-hour spans count.
		long count = (calendar2.getTimeInMillis() - calendar1.getTimeInMillis())
				/ MSEC_EVERYDAY;

		return count;
	}

	/**
	 * Both strings are parsed as local midnight in yyyy-MM-dd form before subtracting, so time of
	 * day plays no part.
	 */
	public static long getDaysBetween2Date(String s1, String s2)
			throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = sf.parse(s1);
		Date d2 = sf.parse(s2);
		return getDaysBetween2Date(d1, d2);
	}

	/**
	 * 计算当前日期与目标日期之间相差的天数
	 * 
	 * @param d
	 *            目标日期
	 * @param type
	 *            1：当前日期与目标日期之差为正 2：目标日期与当前日期之差为正
	 * @return
	 * @throws ParseException
	 */
	public static long getDaysBetween2Date(Date d, int type)
			throws ParseException {
		Date currentDate = getCurrentDate();
		long count = 0;
		// Type 1 counts from d to today, positive when d is in the past; type 2 is the reverse;
		// any other value returns 0.
		if (type == 1) {
			count = getDaysBetween2Date(d, currentDate);
		} else if (type == 2) {
			count = getDaysBetween2Date(currentDate, d);
		}

		return count;
	}

	/**
	 * 将Date类型格式化为 yyyy-MM-dd 类型的字符串
	 *
	 * @param d
	 * @return
	 */
	public static String date2String(Date d) {
		String s = "";
		if (d != null && !d.equals("")) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			s = sf.format(d);
		}
		return s;

	}

	/**
	 * 将符合 yyyy-MM-dd 类型的字符串转换为Date类型
	 *
	 * @param s
	 * @return
	 */
	public static Date string2Date(String s) {
		// Returns null after printing the stack trace when s does not match the pattern.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return sf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}


    /**
     * Same as string2Date(s) but with a caller-supplied pattern; a parse failure prints the error
     * and returns null.
     */
    public static Date string2Date(String s, String format) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		try {
			return sf.parse(s);
		} catch (ParseException e) {
            System.out.println(e.toString());
		}
		return null;
	}


	/**
	 * 获取当前系统日期
	 *
	 * @return
	 */
	public static Date getCurrentDate() {
		Date currentDate = null;

		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c1 = Calendar.getInstance();

			Date currentDate1 = c1.getTime();
			String strDate = sf.format(currentDate1);
			currentDate = sf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return currentDate;
	}

	/**
	 * 获取当前系统日期+时间
	 *
	 * @return
	 */
	public static Date getCurrentDatetime() {
		Date currentDate = null;

		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Formatting to seconds and parsing back drops the milliseconds of the current time.
			String strDate = getCurrentDatetimeStr();

			currentDate = sf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return currentDate;
	}

    /**
     * Prints the current time in epoch milliseconds, which ends in 000 because getCurrentDatetime
     * drops milliseconds.
     */
    public static void main(String[] args) throws ParseException {
        System.out.println(getCurrentDatetime().getTime());
    }

    
    public static String getCurrentDatetimeStr() {
        String strDate;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();

        Date currentDate1 = c1.getTime();

        strDate = sf.format(currentDate1);
        return strDate;
    }

	public static String getCurrentDateStr() {
		String strDate = null;

		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c1 = Calendar.getInstance();

			Date currentDate1 = c1.getTime();

			strDate = sf.format(currentDate1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strDate;
	}

    /**
     * An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, which is caught
     * here, so the method then returns null.
     */
    public static String getCurrentDateStr1(String formatStr) {
        String strDate = null;

        try {
            SimpleDateFormat sf = new SimpleDateFormat(formatStr);
            Calendar c1 = Calendar.getInstance();

            Date currentDate1 = c1.getTime();

            strDate = sf.format(currentDate1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDate;
    }

	/**
	 * 获取某个日期月末那天的日期比如1月份返回31
	 *
	 */
	public static int getDaysFromMonth(String strDate) throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date date = sf.parse(strDate);

		calendar.setTime(date);

		// Moving to the next month, setting its first day and stepping back one day lands on the
		// last day of strDate's month, so any day in a 30-day month returns 30.
		calendar.add(Calendar.MONTH, 1);

		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.DATE, -1);
		Date date1 = calendar.getTime();
		return date1.getDate();
	}

	/**
	 * 获取某个指定日期距离月末的天数
	 *
	 */
	public static int getDaysBetweenDateToMonthEnd(String strDate)
			throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date date = sf.parse(strDate);
		int date1Int = getDaysFromMonth(strDate);
		// Counts the given day itself: day 28 of a 30-day month gives 30 - 28 + 1 = 3.
		return date1Int - date.getDate() + 1;
	}

	/**
	 * 获取上个月的日期例如2钱月份是2013-01-01
	 *
	 * @return
	 */
	public static String getLastMonth() {
		// The digits 0 and 1 are not pattern letters, so they are copied as text and the result is
		// always the first day of the month.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-01");
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, -1);
		Date date1 = calendar.getTime();
		String date1Str = sf.format(date1);
		return date1Str;
	}

	/**
	 * 获取上个月底的时间例如2月份返回的是2013-01-31
	 *
	 * @return
	 * @throws ParseException
	 */
	public static String getLastMonthDate() throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-01");
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		// Takes the first of the current month and subtracts one day, giving the last day of the
		// previous month.
		String date1Str = sf.format(date);
		Calendar c1 = Calendar.getInstance();
		SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = sf1.parse(date1Str);
		c1.setTime(date1);
		c1.add(Calendar.DATE, -1);
		Date date2 = c1.getTime();
		return sf1.format(date2);
	}

	/**
	 * 比较某个日期和当前日期 正数：当前日期大 负数：strDate2大
	 *
	 * @param strDate2
	 * @param date
	 *            正：当前日期加date ，负：当前日期减date
	 * @return
	 * @throws ParseException
	 */
	public static int getDaysBetweenDateToCurrentDate(String strDate2, int date)
			throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// Now plus date days, time of day included, is compared with strDate2 at midnight, so with
		// date 0 and today's date the result is positive except at exactly midnight.
		calendar.add(Calendar.DAY_OF_MONTH, date);
		Date date1 = calendar.getTime();
		Date date2 = sf.parse(strDate2);
		return date1.compareTo(date2);
	}

	/**
	 * 日期格式转换
	 *
	 * @param dateStr
	 * @return
	 * @throws ParseException
	 */
	public static String Str2Str(Object dateStr, String format)
			throws ParseException {
		// Null or blank input returns an empty string. Otherwise parsing and reformatting with the
		// same pattern normalises the text, and text that does not fit the pattern throws
		// ParseException.
		if (dateStr != null && !dateStr.toString().trim().equals("")) {
			SimpleDateFormat sf = new SimpleDateFormat(format);
			Date date = sf.parse(dateStr.toString());
			return sf.format(date);
		}
		return "";
	}

    public static java.sql.Timestamp getCurTimestamp() {
        // The .SSS pattern keeps milliseconds, unlike getCurrentDatetime().
        return new Timestamp(getCurrentDatetime("yyyy-MM-dd HH:mm:ss.SSS")
                                .getTime());
    }

    public static Date getCurrentDatetime(String format) {
        Date currentDate = null;

        try {
            SimpleDateFormat sf = new SimpleDateFormat(format);
            Calendar c1 = Calendar.getInstance();

            Date currentDate1 = c1.getTime();
            String strDate = sf.format(currentDate1);
            currentDate = sf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate;
    }
}
