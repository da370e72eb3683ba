/*
 * True only for a non-null, non-empty string; whitespace alone still counts as valid.
 */
package com.zenvetia.asteroom.util;

public class StringUtil {

    public static boolean isValid(String s) {
        return s != null && !s.isEmpty();
    }
}
