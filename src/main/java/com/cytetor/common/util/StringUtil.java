/*
 * Null-safe emptiness check: true for null or a zero-length string.
 */
package com.cytetor.common.util;

/**
 * String helpers.
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
