/*
 * Treats null and the zero-length string as empty. A string of spaces is not empty.
 */
package com.rallario.util;

public class GenericUtil {

	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
}
