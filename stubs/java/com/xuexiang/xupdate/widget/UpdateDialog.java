// Stand-in for the com.xuexiang.xupdate member(s) this app calls; not the library itself.
package com.xuexiang.xupdate.widget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;

/**
 * The new-version prompt: the top image, a title with the version name, the update content,
 * and an update button (opens the download URL) beside a "later" button.
 */
public final class UpdateDialog {
    private UpdateDialog() {
    }

    public static AlertDialog show(Context context, UpdateEntity update, PromptEntity prompt) {
        String title = "New version " + (update.getVersionName() == null ? "" : update.getVersionName());

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        if (prompt.getTopResId() != 0) {
            ImageView top = new ImageView(context);
            top.setImageResource(prompt.getTopResId());
            top.setAdjustViewBounds(true);
            top.setScaleType(ImageView.ScaleType.FIT_CENTER);
            header.addView(top, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = dp(context, 20);
        titleView.setPadding(padding, padding, padding, 0);
        header.addView(titleView);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(header)
                .setMessage(update.getUpdateContent())
                .setPositiveButton("Update", (DialogInterface d, int which) -> openDownload(context, update.getDownloadUrl()))
                .setNegativeButton("Later", null)
                .create();
        // Also the window's title, read by accessibility services.
        dialog.setTitle(title);
        dialog.show();

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            if (prompt.getButtonTextColor() != 0) {
                positive.setTextColor(prompt.getButtonTextColor());
            }
            if (prompt.getThemeColor() != 0) {
                positive.setBackgroundColor(prompt.getThemeColor());
            }
        }
        Window window = dialog.getWindow();
        if (window != null && prompt.getWidthRatio() > 0) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * prompt.getWidthRatio());
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Tapping Update here only hands the URL to another app through ACTION_VIEW. The library's
     * prompt downloads the APK itself, showing progress, and then starts the install.
     */
    private static void openDownload(Context context, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("UpdateDialog", "Nothing can open " + downloadUrl, e);
        }
    }

    private static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
