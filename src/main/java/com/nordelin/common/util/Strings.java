/*
 * Treats null and the zero-length string alike as empty.
 */
package com.nordelin.common.util;

public class Strings {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
