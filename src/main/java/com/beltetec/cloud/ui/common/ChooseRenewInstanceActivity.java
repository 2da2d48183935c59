/*
 * Lets the user tick cloud phones of one spec for renewal. The spec list becomes radio buttons
 * with the first one checked, which fires the check listener and loads that spec's renewable
 * instances. Each instance list replaces the multiple-choice ListView, and rows whose id is in the
 * incoming "selectedInstants" are ticked. The specs and instants fields map radio and row
 * positions back to objects, so they must match what is shown when confirm reads the ticks.
 */
package com.beltetec.cloud.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.R;
import com.beltetec.cloud.base.BaseActivity;
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.data.model.SpecItem;
import com.beltetec.cloud.ui.buy.RenewBuyActivity;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.viewModel.SpecViewModel;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Picks a spec and its renewable instances, with the "selectedInstants" extra ticked. For "type"
 * "renew-buy" it opens RenewBuyActivity with "selectSpecItem" and "chooseInstants".
 */
public class ChooseRenewInstanceActivity extends BaseActivity {
    /**
     * Only the first page of this many instances is requested, so a spec with more instances shows
     * only these.
     */
    private static final int PAGE_SIZE = 100;
    private SpecViewModel specViewModel;
    private RadioGroup rgSpec;
    private ListView lvInstance;
    private List<SpecItem> specs = new ArrayList<>();
    private List<Instants.Instant> instants = new ArrayList<>();
    /**
     * Null when the extra is absent, and then nothing is pre-ticked.
     */
    private List<Instants.Instant> selected;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_renew_instance);
        ((TitleBar) findViewById(R.id.toolbar)).setLeftClickListener(v -> finish());
        rgSpec = findViewById(R.id.rg_spec);
        lvInstance = findViewById(R.id.lv_instance);
        selected = (List<Instants.Instant>) getIntent().getSerializableExtra("selectedInstants");
        specViewModel = new ViewModelProvider(this).get(SpecViewModel.class);
        specViewModel.addContext(this);
        specViewModel.getSpecListResult().observe(this, result -> {
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
            }
            // An error is toasted, but a result that still carries data is shown as well.
            if (result.getSuccess() == null) {
                return;
            }
            specs = result.getSuccess();
            rgSpec.removeAllViews();
            for (SpecItem spec : specs) {
                // No id is set here. RadioGroup assigns a generated one on addView, and
                // getCheckedRadioButtonId later returns it.
                RadioButton button = new RadioButton(this);
                button.setText(spec.getSpecName());
                rgSpec.addView(button);
            }
            // Checking the first button triggers the listener below, so the first spec's instances
            // load without a tap.
            if (!specs.isEmpty()) {
                ((RadioButton) rgSpec.getChildAt(0)).setChecked(true);
            }
        });
        // A spec change reloads its renewable instances.
        rgSpec.setOnCheckedChangeListener((group, checkedId) -> {
            SpecItem spec = checkedSpec();
            if (spec != null) {
                specViewModel.getRenewInstanceList(1, PAGE_SIZE, null, spec.getId(), false);
            }
        });
        specViewModel.getRenewInstanceListResult().observe(this, result -> {
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
            }
            if (result.getSuccess() == null) {
                return;
            }
            Instants page = result.getSuccess().getInstants();
            instants = page == null || page.getList() == null ? new ArrayList<>() : page.getList();
            lvInstance.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                    instants.stream().map(CommonUtil::instantName).collect(Collectors.toList())));
            for (int i = 0; i < instants.size(); i++) {
                Integer id = instants.get(i).getId();
                // Matching is by id, so the passed objects need not be the same instances. A null
                // id never matches.
                lvInstance.setItemChecked(i, selected != null && selected.stream().anyMatch(s -> id != null && id.equals(s.getId())));
            }
        });
        findViewById(R.id.bt_confirm).setOnClickListener(v -> confirm());
        specViewModel.getPhoneSpecList(null);
    }

    private SpecItem checkedSpec() {
        // Buttons are added in spec order, so the child index is the spec index. With nothing
        // checked the id is -1, findViewById returns null, indexOfChild gives -1, and the method
        // returns null.
        int index = rgSpec.indexOfChild(rgSpec.findViewById(rgSpec.getCheckedRadioButtonId()));
        return index < 0 || index >= specs.size() ? null : specs.get(index);
    }

    private void confirm() {
        ArrayList<Instants.Instant> chosen = new ArrayList<>();
        SparseBooleanArray checked = lvInstance.getCheckedItemPositions();
        for (int i = 0; i < instants.size(); i++) {
            // A null array counts as nothing ticked.
            if (checked != null && checked.get(i)) {
                chosen.add(instants.get(i));
            }
        }
        if (chosen.isEmpty()) {
            XToastUtils.toast(getString(R.string.common_select_device_tip));
            return;
        }
        if ("renew-buy".equals(getIntent().getStringExtra("type"))) {
            // With the singleTop launch mode, CLEAR_TOP hands the extras to an open renewal
            // screen through onNewIntent instead of stacking a second one.
            Intent intent = new Intent(this, RenewBuyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("selectSpecItem", checkedSpec());
            intent.putExtra("chooseInstants", chosen);
            startActivity(intent);
        }
        // Reached for every type once something is ticked. Any other type just closes the screen.
        finish();
    }
}
