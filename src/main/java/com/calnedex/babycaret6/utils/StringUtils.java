/*
 * Static helpers that validate user input (user names, passwords, phone numbers, email, bind
 * numbers, numeric strings, verification codes) and turn a weekday string into display text.
 * Emptiness checks test only for "", so most methods need non-null input.
 */
package com.calnedex.babycaret6.utils;

import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.UsersBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	// ///////////////////////////////////////////////////////////////////////////
	// //验证类//
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * 验证字符串是否匹配 由大小写字母，下划线或数字组成，且不能以下划线开始，长度6-12
	 */
	public static boolean checkUserName(String userName) {
		boolean flag = false;
		// isEmpty matches only "", so a null name reaches subSequence. The first character is
		// tested separately because the regex alone would allow a leading underscore.
		if (!isEmpty(userName) && !userName.subSequence(0, 1).equals("_")) {
			// The negative lookahead rejects names made only of digits. For example, "123456"
			// fails and "abc123" passes.
			Pattern p = Pattern.compile("^(?![0-9]+$)[0-9A-Za-z_]{6,12}$");
			Matcher m = p.matcher(userName);
			flag = m.matches();
		}
		return flag;
	}

	/**
	 * 验证字符串是否为合法密码 要求6~16位非空字符
	 */
	public static boolean checkPassword(String passWord) {
		// Any 6 to 16 non-whitespace characters, so symbols are allowed. A 17-character password
		// fails.
		Pattern p = Pattern.compile("^\\S{6,16}$");
		Matcher m = p.matcher(passWord);
		return m.matches();
	}

	/**
	 * 验证字符串是否为合法手机号码 13,15,18,14,17
	 */
	public static boolean checkMobile(String mobiles) {
		// matches() requires the whole string to match one alternative, even though ^ and $ attach
		// only to the first and last branches. For example, "15412345678" fails because 4 is
		// excluded after 15.
		Pattern p = Pattern
				.compile("^13[0-9]{9}|15[012356789][0-9]{8}|18[0-9]{9}|14[579][0-9]{8}|17[0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * 验证邮箱
	 * 
	 * @param mEmail
	 *            要验证的邮箱
	 * @return 合法：true 不合法：false
	 */
	public static boolean isEmail(String mEmail) {
		// Strings over 32 characters are rejected before the regex runs.
		if (mEmail.length() > 32) {
			return false;
		}
		String pattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(mEmail);
		return m.matches();
	}
	// ///////////////////////////////////////////////////////////////////////////
	// //比较类//
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * 验证注册验证码是否合法
	 * 
	 * @param dataBean
	 *            注册验证码返回值
	 * @return 返回值不为空，且返回的验证码与用户输入的验证码相同
	 */
	public static boolean checkCode(DataBean dataBean, String txtCode) {
		boolean flag = false;
		if (isNull(dataBean)) {
			return flag;
		}
		if (isNull(dataBean.getData())) {
			return flag;
		}
		// The data object is serialised back to JSON and parsed again, which turns whatever shape
		// Gson produced for it into a UsersBean.
		String tmpJson = JsonUtils.toJson(dataBean.getData());
		UsersBean codeBean = JsonUtils.fromJson(tmpJson,
				UsersBean.class);
		if (isNull(codeBean.getCode())) {
			return flag;
		}
		// Only the typed code is upper-cased. For example, "ab12" matches a stored "AB12", but a
		// stored "ab12" never matches.
		return codeBean.getCode().equals(txtCode.toUpperCase());
	}

	/**
	 * 验证绑定号格式是否合法
	 */
	public static boolean checkBindNumber(String bindNumber) {
		boolean flag = false;
		if (isEmpty(bindNumber))
			return flag;
		// Exactly 16 lowercase ASCII letters; digits or uppercase letters fail.
		Pattern p = Pattern.compile("^[a-z]{16}$");// 小写字母
		Matcher m = p.matcher(bindNumber);
		flag = m.matches();
		return flag;
	}

	/**
	 * 判断字符串是否为空字符串
	 */
	public static boolean isEmpty(String s) {
		return "".equals(s);
	}

	/**
	 * 判断Object是否为null
	 */
	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/**
	 * 判断字符串是否为字符串"null"
	 */
	public static boolean isNullString(String s) {
		return "null".equals(s);
	}

	/**
	 * 判断字符串是否为null或空字符串
	 */
	public static boolean isNullOrEmptyString(String s) {
		// Unlike isEmpty, this treats null the same as "".
		if (s == null) {
			return true;
		}
		return "".equals(s);
	}

	/**
	 * 验证是否为数字(整数，浮点数) 验证通过返回true 验证失败返回false
	 */
	public static boolean checkNumber(String str) {
		// Accepts digits only, or digits, a dot, then digits. "12" and "3.5" pass; ".5", "5." and
		// "-1" fail.
		Pattern p1 = Pattern.compile("^\\d+$");
		Pattern p2 = Pattern.compile("^\\d+\\.\\d+$");
		Matcher m1 = p1.matcher(str);
		Matcher m2 = p2.matcher(str);
		if (m1.matches()) {
			return true;
		}
		if (m2.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取星期显示字符串
	 * 
	 * @param number
	 * @return
	 */
	public static String getDayStringByNumber(String number) {
		// Reads seven '1'/'0' flags, Monday first. A clear flag appends one space. For example,
		// "1010000" gives 星期一, a space, " 星期三", then four spaces. A string shorter than seven
		// characters throws.
		char n1 = number.charAt(0);
		char n2 = number.charAt(1);
		char n3 = number.charAt(2);
		char n4 = number.charAt(3);
		char n5 = number.charAt(4);
		char n6 = number.charAt(5);
		char n7 = number.charAt(6);
		StringBuilder text = new StringBuilder();
		text.append(n1 == '1' ? "星期一" : " ");
		text.append(n2 == '1' ? " 星期二" : " ");
		text.append(n3 == '1' ? " 星期三" : " ");
		text.append(n4 == '1' ? " 星期四" : " ");
		text.append(n5 == '1' ? " 星期五" : " ");
		text.append(n6 == '1' ? " 星期六" : " ");
		text.append(n7 == '1' ? " 星期日" : " ");
		return text.toString();
	}

	/**
	 * 获得重复提醒的星期字符串
	 * 
	 * @param number
	 * @return
	 */
	public static String getDayByNumber(String number) {
		// The literal "null" and "" both give "". Seven ones give 每天.
		if (isNullString(number)) {
			return "";
		}
		if (isEmpty(number)) {
			return "";
		}
		if (number.equals("1111111")) {
			return "每天";
		}
		// Index 6 is Sunday and is printed first, then Monday to Saturday from indexes 0–5. For
		// example, "1000001" gives "周   日 一".
		char n1 = number.charAt(6);// 最后一位代表星期日
		char n2 = number.charAt(0);
		char n3 = number.charAt(1);
		char n4 = number.charAt(2);
		char n5 = number.charAt(3);
		char n6 = number.charAt(4);
		char n7 = number.charAt(5);
		StringBuilder text = new StringBuilder();
		text.append("周  ");
		text.append(n1 == '1' ? " 日" : "");
		text.append(n2 == '1' ? " 一" : "");
		text.append(n3 == '1' ? " 二" : "");
		text.append(n4 == '1' ? " 三" : "");
		text.append(n5 == '1' ? " 四" : "");
		text.append(n6 == '1' ? " 五" : "");
		text.append(n7 == '1' ? " 六" : "");
		return text.toString();
	}
	/**
	 * Each character is a day number, not a flag. For example, "135" gives "周   一 三 五". Digits 0,
	 * 8 and 9 add nothing, a non-digit throws NumberFormatException, and "" returns "".
	 */
	public static String getDayByNumber2(String number) {
		String result = "";
		if (number.length() > 0) {
			result = "周  ";
			for (int i = 0; i < number.length(); i++) {
				int num = Integer.parseInt(number.substring(i, i + 1));
				switch (num) {
				case 1:
					result += " 一";
					break;
				case 2:
					result += " 二";
					break;
				case 3:
					result += " 三";
					break;
				case 4:
					result += " 四";
					break;
				case 5:
					result += " 五";
					break;
				case 6:
					result += " 六";
					break;
				case 7:
					result += " 日";
					break;
				}
			}

		}
		return result;
	}
}
