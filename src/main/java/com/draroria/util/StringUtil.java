/*
 * Small string helpers: a blank test and a decoder for backslash-u escapes.
 */
package com.draroria.util;

public class StringUtil {
	// null或只有空白
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	// 把反斜杠u加4位十六进制的转义还原成汉字等字符，其余内容原样保留
	public static String unicodeToUtf8(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// i + 5 < length guarantees that the characters at i+1 through i+5 exist before they
			// are read.
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
				int code = 0;
				int j = i + 2;
				for (; j < i + 6; j++) {
					int digit = Character.digit(str.charAt(j), 16);
					if (digit < 0) {
						break;
					}
					code = code * 16 + digit;
				}
				if (j == i + 6) {
					sb.append((char) code);
					i += 5;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
