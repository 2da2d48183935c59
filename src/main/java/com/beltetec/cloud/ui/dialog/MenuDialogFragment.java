/*
 * Shows one padded text view in a dialog. setRtt fills it with the rounded round-trip time once
 * the dialog exists.
 */
package com.beltetec.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.beltetec.cloud.R;

/**
 * The streaming screen's menu; it shows the network round-trip time.
 */
public class MenuDialogFragment extends DialogFragment {
    private TextView tvRtt;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        tvRtt = new TextView(requireContext());
        tvRtt.setPadding(48, 48, 48, 48);
        return new AlertDialog.Builder(requireContext()).setView(tvRtt).create();
    }

    public void setRtt(Context context, int netType, double value) {
        // tvRtt exists only after onCreateDialog, so calls made before the dialog is shown are
        // dropped.
        if (tvRtt != null) {
            // Math.round turns 23.6 into 24 for the string's placeholder.
            tvRtt.setText(context.getString(R.string.play_rtt, Math.round(value)));
            tvRtt.setTextColor(ContextCompat.getColor(context, R.color.color_good));
        }
    }
}
