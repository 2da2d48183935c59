/*
 * Builds an agreement dialog that cannot be cancelled and whose two buttons report to a listener.
 * The caller sets the listener, then calls show(manager), which uses a fixed tag.
 */
package com.beltetec.cloud.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.beltetec.cloud.R;

/**
 * The privacy agreement with its disagree (left) and agree (right) buttons; either closes it.
 */
public class ProtocolDialogFragment extends DialogFragment {
    public interface DialogButtonClickListener {
        default void leftOnClick(ProtocolDialogFragment protocolDialogFragment) {
        }

        default void rightOnClick(ProtocolDialogFragment protocolDialogFragment) {
        }
    }

    /**
     * A no-op default lets the buttons work when no listener is set. Both interface methods are
     * default, so a caller overrides only the ones it needs.
     */
    private DialogButtonClickListener listener = new DialogButtonClickListener() {
    };

    public void setDialogButtonListener(DialogButtonClickListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, "ProtocolDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps cannot close it, so one of the two buttons must be pressed.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_content)
                .setNegativeButton(R.string.privacy_disagree, (dialog, which) -> listener.leftOnClick(this))
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> listener.rightOnClick(this))
                .create();
    }
}
