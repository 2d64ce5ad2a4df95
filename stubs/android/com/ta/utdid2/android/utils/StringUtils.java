// Stand-in for StringUtils of the UTDID library (com.ta.utdid2), which no registry serves.
package com.ta.utdid2.android.utils;

/**
 * String checks.
 */
public class StringUtils {
    /** True when the string is null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
