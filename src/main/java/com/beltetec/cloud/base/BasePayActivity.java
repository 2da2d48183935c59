package com.beltetec.cloud.base;

import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.beltetec.cloud.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuexiang.xui.utils.XToastUtils;

import java.util.Map;

/**
 * Base of the screens that pay: the WeChat Pay API object and the hand-off to Alipay.
 */
public class BasePayActivity extends BaseActivity {
    protected IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
    }

    /**
     * Hands the order string to Alipay off the main thread and toasts the result status.
     */
    protected void payV2(String orderInfo) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(this).payV2(orderInfo, true);
            String status = result == null ? null : result.get("resultStatus");
            runOnUiThread(() -> XToastUtils.toast(getString(R.string.pay_result_status, status)));
        }).start();
    }
}
