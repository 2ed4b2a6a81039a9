/*
 * Blank-string check that is true for null, empty or whitespace-only text.
 */
package com.draroria.util;

public class ExampleUtil {
	// null或去掉首尾空白后为空
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
