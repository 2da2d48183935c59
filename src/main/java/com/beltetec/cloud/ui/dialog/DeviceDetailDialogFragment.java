/*
 * Shows a list of cloud phones, set through setInstantList before the dialog is shown. The phones
 * appear as plain dialog items labelled by CommonUtil.instantName, with a confirm button that
 * closes the dialog.
 */
package com.beltetec.cloud.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.beltetec.cloud.R;
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chosen devices by name (or the end of their code).
 */
public class DeviceDetailDialogFragment extends DialogFragment {
    private List<Instants.Instant> instantList = new ArrayList<>();

    public void setInstantList(List<Instants.Instant> instantList) {
        // Null becomes an empty list, so onCreateDialog can always stream it.
        this.instantList = instantList == null ? new ArrayList<>() : instantList;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.renew_buy_device_detail)
                .setItems(instantList.stream().map(CommonUtil::instantName).toArray(String[]::new), null)
                .setPositiveButton(R.string.common_confirm, null)
                .create();
    }
}
