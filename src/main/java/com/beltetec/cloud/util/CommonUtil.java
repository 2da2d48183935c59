package com.beltetec.cloud.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.beltetec.cloud.R;

public class CommonUtil {
    /**
     * Tells the user that the sign-in has expired; the button clears the stored token.
     */
    public static void tokenExpireDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.token_expired_title)
                .setMessage(R.string.token_expired_message)
                .setCancelable(false)
                .setPositiveButton(R.string.token_expired_button, (dialog, which) -> TokenUtils.setToken(null))
                .show();
    }
}
