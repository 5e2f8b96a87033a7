/*
 * Validates a mainland Chinese ID number and returns "" when valid or a message naming the first
 * failed check. The checks run in order: length, digits, birth date and, for 18-digit numbers, the
 * check character computed from the weights. A null argument throws NullPointerException at the
 * first length call.
 */
package com.calrafen.fastinfo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 居民身份证号码校验
 */
public class IdcardUtil {
	// 前 17 位各自的加权因子
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	// 加权和除以 11 的余数对应的校验码
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验 15 位或 18 位身份证号码：长度、数字、出生日期、（18 位的）校验码
	 * 
	 * @return 有效时为 ""，否则为错误说明
	 */
	public static String IDCardValidate(String IDStr) throws ParseException {
		// 号码的长度 15 位或 18 位
		if (IDStr.length() != 15 && IDStr.length() != 18) {
			return "身份证号码长度应该为15位或18位。";
		}
		// 数字：18 位号码除最后一位外都是数字，15 位号码全是数字
		String Ai;
		if (IDStr.length() == 18) {
			// The check character is left out, so Ai always holds 17 digits for both lengths.
			Ai = IDStr.substring(0, 17);
		} else {
			// 15 位号码的出生年份只有两位，补上 "19"
			Ai = IDStr.substring(0, 6) + "19" + IDStr.substring(6, 15);
		}
		// After this check every character of Ai is a digit, so the parseInt calls and the date
		// parse below see digits only.
		if (!Ai.matches("[0-9]{17}")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
		}
		// 出生年月日
		String strYear = Ai.substring(6, 10);
		String strMonth = Ai.substring(10, 12);
		String strDay = Ai.substring(12, 14);
		int month = Integer.parseInt(strMonth);
		if (month < 1 || month > 12) {
			return "身份证月份无效";
		}
		int day = Integer.parseInt(strDay);
		if (day < 1 || day > 31) {
			return "身份证日期无效";
		}
		String birthday = strYear + "-" + strMonth + "-" + strDay;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date birth = format.parse(birthday);
		// 像 2 月 30 日这样的日期会被顺延到下个月，格式化回来就不一样了
		if (!format.format(birth).equals(birthday)) {
			return "身份证生日无效。";
		}
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.YEAR, -150);
		// Birth dates in the future or more than 150 years before today are rejected.
		if (birth.after(new Date()) || birth.before(earliest.getTime())) {
			return "身份证生日不在有效范围。";
		}
		// 18 位号码的最后一位是校验码
		if (IDStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum = sum + (Ai.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted sum mod 11 (0–10) indexes the 11-character code string.
			char code = CHECK_CODES.charAt(sum % 11);
			// Upper-casing the last character lets a lowercase 'x' match 'X'.
			if (Character.toUpperCase(IDStr.charAt(17)) != code) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
