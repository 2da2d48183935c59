// Stand-in for the com.xuexiang.xutil member(s) this app calls; not the library itself.
package com.xuexiang.xutil.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xuexiang.xutil.XUtil;

/** Starting activities without an activity at hand. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Starts the activity from the application context, in a new task if none holds it. */
    public static void startActivity(Class<? extends Activity> activityClass) {
        Context context = XUtil.getContext();
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
