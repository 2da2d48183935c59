// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.utils;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** Key and soft-keyboard helpers. */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    /** False for the back key (so it is swallowed), true for any other key. */
    public static boolean onDisableBackKeyDown(int keyCode) {
        return keyCode != KeyEvent.KEYCODE_BACK;
    }

    /** True when v is an EditText and the touch falls outside it on screen. */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (!(v instanceof EditText) || event == null) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        boolean inside = x >= location[0] && x < location[0] + v.getWidth()
                && y >= location[1] && y < location[1] + v.getHeight();
        return !inside;
    }
}
