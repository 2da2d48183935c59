package com.beltetec.cloud.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.R;
import com.beltetec.cloud.base.BaseActivity;
import com.beltetec.cloud.data.model.RedeemCodeList;
import com.beltetec.cloud.viewModel.RedeemCodeViewModel;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * Redeems a code: it is looked up first, what it grants is shown, then it is redeemed.
 */
public class RedemptionAddActivity extends BaseActivity {
    private RedeemCodeList.RedeemCode redeemCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_add);
        ((TitleBar) findViewById(R.id.toolbar)).setLeftClickListener(v -> finish());
        EditText etCode = findViewById(R.id.et_code);
        TextView tvGrant = findViewById(R.id.tv_grant);
        Button btRedeem = findViewById(R.id.bt_redeem);

        RedeemCodeViewModel viewModel = new ViewModelProvider(this).get(RedeemCodeViewModel.class);
        viewModel.addContext(this);
        viewModel.getRedeemCodeResult().observe(this, result -> {
            loading.dismiss();
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
                return;
            }
            redeemCode = result.getSuccess();
            tvGrant.setText(getString(R.string.redeem_grant, redeemCode.getSpecName(), redeemCode.getNum()));
            btRedeem.setEnabled(true);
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
            viewModel.redeemCreate(redeemCode.getCode(), redeemCode.getRedeemType(), redeemCode.getNum(), null);
        });
    }
}
