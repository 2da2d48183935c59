// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.utils;

import java.util.Collection;

/** Collection helpers. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** True for a null or empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
