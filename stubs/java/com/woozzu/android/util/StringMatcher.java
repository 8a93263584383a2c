// Stand-in for the indexable list library's matcher: does a value start with a keyword, case
// ignored.
package com.woozzu.android.util;

public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
