// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.utils;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

/** Helpers for Material widgets. */
public final class WidgetUtils {
    private WidgetUtils() {
    }

    /** Adds a tab with a title and an icon to the layout, with no ripple on press. */
    public static void addTabWithoutRipple(TabLayout tabLayout, String title, int iconRes) {
        tabLayout.setTabRippleColor(null);
        TabLayout.Tab tab = tabLayout.newTab().setText(title).setIcon(iconRes);
        tabLayout.addTab(tab);
        tab.view.setBackgroundColor(Color.TRANSPARENT);
    }

    /** Applies the app's default typeface to the text of every tab. */
    public static void setTabLayoutTextFont(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                ViewUtils.setViewsFont(tab.view);
            }
        }
    }

    /** Makes the sheet container of a shown bottom-sheet dialog transparent, so its content's own background shows. */
    public static void transparentBottomSheetDialogBackground(BottomSheetDialog dialog) {
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
