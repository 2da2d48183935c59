/*
 * Builds a ListView in code whose rows are the user's cloud phones. initData asks the view model
 * for them, the observer passes each result to listPhones, and a tap opens PlayTstActivity with
 * the tapped phone. instants and the adapter are filled together in the same order, so a row
 * position indexes the matching phone.
 */
package com.beltetec.cloud.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.data.result.InstanceResult;
import com.beltetec.cloud.ui.play.PlayTstActivity;
import com.xuexiang.xui.utils.XToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cloud phones; a tap streams one.
 */
public class HomeFragment extends Fragment {
    private InstanceViewModel instanceViewModel;
    private final List<Instants.Instant> instants = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(requireContext(), PlayTstActivity.class).putExtra("instant", instants.get(position))));

        instanceViewModel = new ViewModelProvider(this).get(InstanceViewModel.class);
        instanceViewModel.addContext(requireActivity());
        // Observed with the view's lifecycle, so results stop arriving once the view is destroyed,
        // and a recreated view registers afresh.
        instanceViewModel.getInstanceResult().observe(getViewLifecycleOwner(), instanceResult -> listPhones(instanceResult, instants, adapter));
        initData(false);
        return list;
    }

    /**
     * Puts the cloud phones of a result into instants and their labels, the user-given name else
     * the code, into adapter; an error is shown as a toast instead.
     */
    public static void listPhones(InstanceResult instanceResult, List<Instants.Instant> instants, ArrayAdapter<String> adapter) {
        // On error the list keeps what it showed before.
        if (instanceResult.getError() != null) {
            XToastUtils.toast(instanceResult.getError());
            return;
        }
        // Both lists are cleared before the loop, so each result replaces the rows rather than
        // adding to them.
        instants.clear();
        adapter.clear();
        for (Instants.Instant instant : instanceResult.getSuccess().getInstants().getList()) {
            instants.add(instant);
            adapter.add(TextUtils.isEmpty(instant.getUserInstanceName()) ? instant.getInstanceCode() : instant.getUserInstanceName());
        }
    }

    /**
     * Loads the cloud phones again; clear empties the list until they arrive.
     */
    public void initData(boolean clear) {
        // Without clear, the old rows stay visible until listPhones replaces them.
        if (clear) {
            instants.clear();
            adapter.clear();
        }
        // Requests the first page of up to 100 phones.
        instanceViewModel.getInstances(1, 100, null, null, null, null, false, false, false, 4);
    }
}
