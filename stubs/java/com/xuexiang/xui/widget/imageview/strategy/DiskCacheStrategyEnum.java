// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.widget.imageview.strategy;

/** How loaded images are cached on disk. */
public enum DiskCacheStrategyEnum {
    /** Keep each downloaded image in the app's cache folder and reuse it on later loads. */
    AUTOMATIC
}
