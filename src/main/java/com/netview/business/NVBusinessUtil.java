package com.netview.business;

import java.util.regex.Pattern;

/**
 * Input rules. Each check gives 0 when the input is valid, else a code that
 * NVBusinessUtilA.getMessageByUtilCode turns into a message.
 */
public class NVBusinessUtil {
	public static final int USERNAME_TOO_SHORT = 1;
	public static final int USERNAME_TOO_LONG = 2;
	public static final int PASSWORD_TOO_SHORT = 3;
	public static final int CHARACTERS_NOT_ALLOWED = 4;
	public static final int PASSWORD_TOO_LONG = 5;
	public static final int EMAIL_NOT_VALID = 6;

	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	/** 4 to 32 letters or digits, and _ - . @ */
	public static int validateUsername(String username) {
		if (username.length() < 4) {
			return USERNAME_TOO_SHORT;
		}
		if (username.length() > 32) {
			return USERNAME_TOO_LONG;
		}
		for (char c : username.toCharArray()) {
			if (!Character.isLetterOrDigit(c) && "_-.@".indexOf(c) < 0) {
				return CHARACTERS_NOT_ALLOWED;
			}
		}
		return 0;
	}

	public static int validateEmail(String email) {
		return EMAIL.matcher(email).matches() ? 0 : EMAIL_NOT_VALID;
	}
}
