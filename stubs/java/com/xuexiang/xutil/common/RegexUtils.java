// Stand-in for the com.xuexiang.xutil member(s) this app calls; not the library itself.
package com.xuexiang.xutil.common;

import java.util.regex.Pattern;

/** Regular-expression helpers. */
public final class RegexUtils {
    private RegexUtils() {
    }

    /** True when the whole input matches the regex; a null or empty input never matches. */
    public static boolean isMatch(String regex, CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
