package com.bradetec.xqimpl.util;

/**
 * String helpers.
 */
public class StringUtil
{
    /**
     * @return s with every occurrence of find replaced, or null for a null s
     */
    public static String replaceAll(String s, String find, String replace)
    {
        return s == null ? null : s.replace(find, replace);
    }
}
