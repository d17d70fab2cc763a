/*
 * Picks eight random characters from CHARS once, in the constructor; toString returns that same
 * fixed value on every call.
 */
package com.fenvira.Adapter;

import java.util.Random;

/**
 * 随机字符串，用作上传文件名的后缀
 */
public class RandomString {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private final String value;

	public RandomString() {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		// nextInt(36) yields 0 to 35, so every draw is a valid index into CHARS.
		for (int i = 0; i < 8; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		value = sb.toString();
	}

	@Override
	public String toString() {
		return value;
	}
}
