/*
 * Checks typed input against three anchored patterns, and each check answers false for null rather
 * than throwing.
 */
package com.fenrenix.demo8.ui.activity.regular;

import java.util.regex.Pattern;

/**
 * Input rules: mobile number, e-mail address and web address.
 */
public class Regular {

	/**
	 * "1", then 3–9, then nine more digits, 11 in all: 13800138000 passes, and 12800000000 fails
	 * on its second digit.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Scheme, port and path are optional, and the last label needs two letters or more:
	 * example.com:8080/a passes and a bare 12345 fails.
	 */
	private static final Pattern URL = Pattern.compile("^(https?://)?([\\w-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/\\S*)?$");

	/**
	 * An 11-digit mainland mobile number, such as 13800138000.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * A web address with or without its scheme (www.example.com); a bare topic id is not one.
	 */
	public static boolean isUrl(String url) {
		return url != null && URL.matcher(url).matches();
	}
}
