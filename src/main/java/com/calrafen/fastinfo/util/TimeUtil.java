/*
 * Converts between Date values, timestamps and date strings in fixed yyyy-MM-dd based layouts, and
 * answers simple time comparisons against the current clock. Each method creates its own
 * SimpleDateFormat or Calendar in the default time zone, and the class keeps no state beyond the
 * logging TAG, so any instance works the same. Parsing helpers return null or "" when the input
 * does not match, though the substring paths and getTime throw on such input instead.
 */
package com.calrafen.fastinfo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	private static final String TAG = "TimeUtil";

	/**
	 * 将字符串时间格式化成yyyy-MM-dd时间类型
	 */
	public Date getFormatDate(String dateStr) {
		// 定义时间格式化类型
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// 定义格式化好的时间
		Date date = null;
		try {
			// parse reads only a leading "yyyy-MM-dd" and ignores any text after it; on a
			// ParseException the method returns null.
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 返回格式化好的时间
		return date;
	}

	/**
	 * 将时间格式化成yyyy-MM-dd字符串
	 */
	public String getFormatDate(Date date) {
		// 定义时间格式化类型
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// 形成新的字符串
		return format.format(date).toString();
	}

	/**
	 * 将当前时间格式化成yyyy-MM-dd HH:mm字符串
	 */
	public String getFormatDate() {
		// 定义时间格式化类型
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 获取系统当前时间
		Date date = new Date();
		// 格式化字符串
		return format.format(date).toString();
	}

	/**
	 * 取得详细时间的id(当前毫秒数后接四位随机数字)
	 */
	public String getDetialFormatDate(Date date) {
		// The date argument is not read: the result is the current millisecond count followed by
		// four independent digits from 0 to 9.
		String haha = System.currentTimeMillis() + "";
		return haha + (int) (Math.random() * 10) + (int) (Math.random() * 10) + (int) (Math.random() * 10)
				+ (int) (Math.random() * 10);
	}

	/**
	 * 获取时间
	 */
	public String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH 从0开始
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		StringBuffer sbBuffer = new StringBuffer();
		// Parts are not zero-padded, so 9 o'clock and 5 minutes come out as "9:5" rather than
		// "09:05".
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);
		return sbBuffer.toString();
	}

	/**
	 * 获取当前系统时间
	 */
	public long getCurrentTime() {
		return new Date().getTime();
	}

	/**
	 * 将字符串准换成时间戳
	 */
	public long getTime(String dateStr) {
		// 将字符串转换成时间格式
		Date date = getFormatDate(dateStr);
		// When dateStr fails to parse, getFormatDate returns null and this call throws
		// NullPointerException.
		return date.getTime();
	}

	/**
	 * 判断指定时间是否不晚于当前时间
	 */
	public boolean isBeforeCurrentTime(Date date) {
		// Inclusive: a date equal to the current millisecond counts as before.
		if (date.getTime() <= getCurrentTime()) {
			return true;
		} else
			return false;
	}

	/**
	 * 判断指定时间date1是否不早于指定时间date2
	 */
	public boolean thanTwoTime(Date date1, Date date2) {
		if (date1.getTime() >= date2.getTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 格式化10以下时间的首位为零
	 */
	public String getStartZeroNumber(int number) {
		// Examples: 7 gives "07", 12 gives "12", and any negative number gives "".
		if (number >= 10) {
			// 直接返回
			return number + "";
		} else if (number < 10 && number >= 0) {
			// 返回两位
			return "0" + number;
		} else {
			return "";
		}
	}

	/**
	 * 将时间类型更换成方便转类型的类型
	 */
	public String changeDateType(String date) {
		// The regex "\\-" matches a literal hyphen, so "yyyy-MM-dd" becomes "yyyy/MM/dd".
		return date.replaceAll("\\-", "/");
	}

	/**
	 * 获取一周前的时间——String类型
	 */
	public String getBeforeWeekStringDate() {
		// 获取一周前的时间戳
		long beforeWeekSize = getCurrentTime() - 7 * 24 * 60 * 60 * 1000l;
		// Subtracts a fixed 604,800,000 ms (7 × 24 × 60 × 60 × 1000) from now, then keeps only the
		// yyyy-MM-dd part of the result.
		Date date = new Date(beforeWeekSize);
		return getFormatDate(date);
	}

	/**
	 * 取一周前的时间date格式
	 */
	public Date getBeforeWeekDate() {
		// 获取一周前的时间戳
		long beforeWeekSize = getCurrentTime() - 7 * 24 * 60 * 60 * 1000l;
		Date date = new Date(beforeWeekSize);
		return date;
	}

	/**
	 * 获取30天前的时间——String格式
	 */
	public String getBeforeMonthStringDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.YEAR, 0);// 日期减 如果不够减会将月变动
		c.add(Calendar.MONTH, 0);
		// Only this step moves the calendar: 30 days back, with month and year rolling as needed,
		// not one calendar month.
		c.add(Calendar.DATE, -30);
		return getFormatDate(c.getTime());

	}

	/**
	 * 返回30天前的时间——Date格式
	 */
	public Date getBeforeMonthDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.YEAR, 0);// 日期减 如果不够减会将月变动
		c.add(Calendar.MONTH, 0);
		c.add(Calendar.DATE, -30);
		return c.getTime();
	}

	/**
	 * 根据date字符串，给出adapterId值
	 */
	public int getAdapterId(String dateStr) {
		String newStr = dateStr.replaceAll("-", "");
		// A "yyyy-MM-dd" string becomes the eight-digit int yyyyMMdd; any other non-digit
		// character left in the string throws NumberFormatException.
		return Integer.parseInt(newStr);
	}

	/**
	 * 将字符串时间格式化成月日时分类型
	 */
	public String getMdHm(String dateStr) {
		LogUtil.d(TAG, "dateStr -------- " + dateStr);
		String s;
		if (dateStr.contains("T")) {
			// Any string containing "T" is treated as "yyyy-MM-ddTHH:mm...": characters 5–9 give
			// MM-dd and 11–15 give HH:mm, and a string too short for this throws
			// StringIndexOutOfBoundsException.
			s = dateStr.substring(5, 10) + " " + dateStr.substring(11, 16);
		} else {
			// 定义时间格式化类型
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 定义格式化好的时间
			Date date = null;
			try {
				date = format.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Input without "T" must match "yyyy-MM-dd HH:mm:ss"; when parsing fails the result is
			// "" rather than an exception.
			if (date == null) {
				s = "";
			} else {
				// 定义时间格式化类型
				SimpleDateFormat formatChange = new SimpleDateFormat("MM-dd HH:mm");
				s = formatChange.format(date);
			}
		}

		return s;
	}

	/**
	 * 将字符串时间格式化成年月日时间类型
	 */
	public String getyMd(String dateStr) {
		String s;
		if (dateStr.contains("T")) {
			// The "T" branch keeps the first ten characters, the yyyy-MM-dd part.
			s = dateStr.substring(0, 10);
		} else {
			// 定义时间格式化类型
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 定义格式化好的时间
			Date date = null;
			try {
				date = format.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date == null) {
				s = "";
			} else {
				// 定义时间格式化类型
				SimpleDateFormat formatChange = new SimpleDateFormat("yyyy-MM-dd");
				s = formatChange.format(date);
			}
		}

		return s;
	}

	/**
	 * 将字符串时间格式化成月日时间类型
	 */
	public String getMd(String dateStr) {
		String s;
		if (dateStr.contains("T")) {
			// Characters 5–9 of a "yyyy-MM-ddT..." string are the MM-dd part.
			s = dateStr.substring(5, 10);
		} else {
			// 定义时间格式化类型
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 定义格式化好的时间
			Date date = null;
			try {
				date = format.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date == null) {
				s = "";
			} else {
				// 定义时间格式化类型
				SimpleDateFormat formatChange = new SimpleDateFormat("MM-dd");
				s = formatChange.format(date);
			}
		}

		return s;
	}

	/**
	 * 判断是否位工作期间(8点至17点)
	 */
	public boolean isWorkTime() {
		boolean isWorkTime = false;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int startWork = 8 * 60 * 60;
		int endWork = 17 * 60 * 60;
		// Seconds since midnight, compared with 28,800 (08:00:00) and 61,200 (17:00:00).
		int miaoshu = c.get(Calendar.HOUR_OF_DAY) * 60 * 60 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		LogUtil.d(TAG, c.get(Calendar.HOUR_OF_DAY) + "点" + c.get(Calendar.MINUTE) + "分" + c.get(Calendar.SECOND) + "秒");
		// Both ends are inclusive: 17:00:00 counts as work time, 17:00:01 does not.
		if (miaoshu >= startWork && miaoshu <= endWork) {
			isWorkTime = true;
		} else {
			isWorkTime = false;
		}
		return isWorkTime;
	}

	/**
	 * 除去时间的年
	 */
	public String removeYear(String ymd) {
		// Drops the first five characters, so "yyyy-MM-dd" becomes "MM-dd"; a string shorter than
		// five characters throws.
		return ymd.substring(5);
	}

}
