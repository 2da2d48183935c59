/*
 * Shows the stored nickname and phone on the my page, and opens the message center or the renewal
 * picker from it. Both texts are read once, when the view is made, so a later change to the stored
 * values shows only when the view is made again.
 */
package com.beltetec.cloud.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltetec.cloud.R;
import com.beltetec.cloud.ui.common.ChooseRenewInstanceActivity;
import com.beltetec.cloud.ui.message.MessageCenterActivity;
import com.beltetec.cloud.util.SpUtils;

/**
 * The signed-in user, the message center and renewal.
 */
public class MyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The nickname and phone come from SpUtils, which returns an empty string for a missing
        // key, so a user with nothing stored sees blank fields.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        ((TextView) view.findViewById(R.id.tv_nick_name)).setText(SpUtils.getString(requireContext(), "nickName"));
        ((TextView) view.findViewById(R.id.tv_phone)).setText(SpUtils.getString(requireContext(), "phone"));
        view.findViewById(R.id.tv_message_center).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), MessageCenterActivity.class)));
        view.findViewById(R.id.tv_renew).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), ChooseRenewInstanceActivity.class).putExtra("type", "renew-buy")));
        return view;
    }
}
