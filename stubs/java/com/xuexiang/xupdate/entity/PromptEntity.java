// Stand-in for the com.xuexiang.xupdate member(s) this app calls; not the library itself.
package com.xuexiang.xupdate.entity;

/** How the update prompt looks; 0 means "not set" for every field. */
public class PromptEntity {
    private final int themeColor;
    private final int buttonTextColor;
    private final int topResId;
    private final float widthRatio;

    public PromptEntity(int themeColor, int buttonTextColor, int topResId, float widthRatio) {
        this.themeColor = themeColor;
        this.buttonTextColor = buttonTextColor;
        this.topResId = topResId;
        this.widthRatio = widthRatio;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getTopResId() {
        return topResId;
    }

    public float getWidthRatio() {
        return widthRatio;
    }
}
