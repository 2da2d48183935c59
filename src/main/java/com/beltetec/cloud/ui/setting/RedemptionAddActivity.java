/*
 * Runs a two-step redeem flow over RedeemCodeViewModel. The query button looks a code up, and the
 * lookup result fills the grant text and enables redeeming. The redeem button then sends the code,
 * its type and its count, with a phone id when one applies. A code of the renewal type also loads
 * the user's phones through InstanceViewModel into the spinner. The looked-up code is kept in
 * redeemCode between the two steps, and the loading dialog is shown before each request and
 * dismissed by the matching observer.
 */
package com.beltetec.cloud.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.R;
import com.beltetec.cloud.base.BaseActivity;
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.data.model.RedeemCodeList;
import com.beltetec.cloud.ui.home.HomeFragment;
import com.beltetec.cloud.ui.home.InstanceViewModel;
import com.beltetec.cloud.viewModel.RedeemCodeViewModel;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Redeems a code: it is looked up first, what it grants is shown, then it is redeemed. A code
 * that renews a phone is redeemed for the cloud phone picked below it.
 */
public class RedemptionAddActivity extends BaseActivity {
    /**
     * Redeem type value that marks a phone renewal; other types are redeemed without a phone.
     */
    private static final int REDEEM_TYPE_RENEW = 2;
    private RedeemCodeList.RedeemCode redeemCode;
    /**
     * The phones behind the spinner rows; the redeem step reads the id at the spinner's selected
     * position, so this list and the adapter must hold the same phones in the same order.
     */
    private final List<Instants.Instant> instants = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_add);
        ((TitleBar) findViewById(R.id.toolbar)).setLeftClickListener(v -> finish());
        EditText etCode = findViewById(R.id.et_code);
        TextView tvGrant = findViewById(R.id.tv_grant);
        Button btRedeem = findViewById(R.id.bt_redeem);
        Spinner spInstance = findViewById(R.id.sp_instance);
        ArrayAdapter<String> phones = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        spInstance.setAdapter(phones);

        InstanceViewModel instanceViewModel = new ViewModelProvider(this).get(InstanceViewModel.class);
        instanceViewModel.addContext(this);
        instanceViewModel.getInstanceResult().observe(this, instanceResult -> HomeFragment.listPhones(instanceResult, instants, phones));

        RedeemCodeViewModel viewModel = new ViewModelProvider(this).get(RedeemCodeViewModel.class);
        viewModel.addContext(this);
        viewModel.getRedeemCodeResult().observe(this, result -> {
            loading.dismiss();
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
                // A failed lookup clears the kept code and disables redeeming, so a code from an
                // earlier lookup can't be redeemed.
                redeemCode = null;
                tvGrant.setText("");
                btRedeem.setEnabled(false);
                spInstance.setVisibility(View.GONE);
                return;
            }
            redeemCode = result.getSuccess();
            tvGrant.setText(getString(R.string.redeem_grant, redeemCode.getSpecName(), redeemCode.getNum()));
            btRedeem.setEnabled(true);
            // Comparing from the constant's side means a null type counts as not a renewal.
            boolean renews = Integer.valueOf(REDEEM_TYPE_RENEW).equals(redeemCode.getRedeemType());
            spInstance.setVisibility(renews ? View.VISIBLE : View.GONE);
            if (renews) {
                // Phones are loaded only when the picker is needed.
                instanceViewModel.getInstances(1, 100, null, null, null, null, false, false, false, 4);
            }
        });
        viewModel.getComOperationResult().observe(this, result -> {
            loading.dismiss();
            XToastUtils.toast(result.getError() != null ? result.getError() : String.valueOf(result.getSuccess().getObject()));
        });

        findViewById(R.id.bt_query).setOnClickListener(v -> {
            if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                XToastUtils.toast(getString(R.string.redeem_input_code));
                return;
            }
            loading.show();
            viewModel.getByCode(etCode.getText().toString().trim(), false);
        });
        btRedeem.setOnClickListener(v -> {
            loading.show();
            int picked = spInstance.getSelectedItemPosition();
            // The id is sent only when the spinner is showing and has a selection;
            // getSelectedItemPosition gives -1 for none, so a non-renewal code or an empty list
            // sends null.
            Integer instanceId = spInstance.getVisibility() == View.VISIBLE && picked >= 0 ? instants.get(picked).getId() : null;
            viewModel.redeemCreate(redeemCode.getCode(), redeemCode.getRedeemType(), redeemCode.getNum(), instanceId);
        });
    }
}
