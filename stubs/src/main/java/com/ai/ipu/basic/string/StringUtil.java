/*
 * Stand-in for the maker's missing com.ai.ipu.basic.string.StringUtil: the members this project calls.
 */
package com.ai.ipu.basic.string;

/**
 * 字符串工具类.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
