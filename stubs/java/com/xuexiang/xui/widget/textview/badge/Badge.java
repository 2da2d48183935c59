// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.widget.textview.badge;

import android.view.View;

/** A count badge drawn on a target view; the setters chain. */
public interface Badge {
    /** Puts the badge on the target view, which must already be in a layout. */
    Badge bindTarget(View target);

    /** Where on the target the badge sits, as android.view.Gravity flags. */
    Badge setBadgeGravity(int gravity);

    /** Space between the count and the badge's edge; in dp when isDpValue, else in px. */
    Badge setBadgePadding(float padding, boolean isDpValue);

    /** Size of the count's text; in sp when isSpValue, else in px. */
    Badge setBadgeTextSize(float size, boolean isSpValue);

    /** Shows the count; a count of 0 or less hides the badge. */
    Badge setBadgeNumber(int badgeNumber);

    /** Hides the badge, fading it out when animate. */
    void hide(boolean animate);
}
