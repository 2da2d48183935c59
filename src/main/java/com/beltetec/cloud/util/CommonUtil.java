package com.beltetec.cloud.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.beltetec.cloud.R;
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.ui.login.LoginActivity;

import java.util.Arrays;
import java.util.Locale;

public class CommonUtil {
    /**
     * Tells the user that the sign-in has expired; the button clears the stored token and opens
     * the sign-in screen.
     */
    public static void tokenExpireDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.token_expired_title)
                .setMessage(R.string.token_expired_message)
                .setCancelable(false)
                .setPositiveButton(R.string.token_expired_button, (dialog, which) -> {
                    TokenUtils.setToken(null);
                    context.startActivity(new Intent(context, LoginActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                })
                .show();
    }

    /**
     * True when the pay_channels setting lists the channel code ("wx", "alipay").
     */
    public static boolean checkSupportPayChannel(Context context, String code) {
        return Arrays.asList(context.getResources().getStringArray(R.array.pay_channels)).contains(code);
    }

    /**
     * True when any pay channel is supported.
     */
    public static boolean isSupportPayChannel(Context context) {
        return context.getResources().getStringArray(R.array.pay_channels).length > 0;
    }

    /**
     * A price in yuan with two decimals, e.g. "¥30.00"; null shows as 0.
     */
    public static String formatPrice(Float price) {
        return String.format(Locale.US, "¥%.2f", price == null ? 0f : price);
    }

    /**
     * A device's label: its user-given name, else the part of its code after the last '-'.
     */
    public static String instantName(Instants.Instant instant) {
        if (!TextUtils.isEmpty(instant.getUserInstanceName())) {
            return instant.getUserInstanceName();
        }
        String code = instant.getInstanceCode() == null ? "" : instant.getInstanceCode();
        return code.substring(code.lastIndexOf('-') + 1);
    }
}
