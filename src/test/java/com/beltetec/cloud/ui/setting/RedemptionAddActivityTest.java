package com.beltetec.cloud.ui.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.beltetec.cloud.R;
import com.beltetec.cloud.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Redeeming a code as the buy tab opens it when no pay channel is supported.
 */
public class RedemptionAddActivityTest extends ServerTest {
    @Test
    public void aCodeIsLookedUpThenRedeemedAndAnEmptyOneRefused() throws Exception {
        List<String> sent = route(
                "/saas/redeem-code/getByCode", "{\"code\":\"C0DE\",\"redeemType\":1,\"num\":2,\"specName\":\"V10\"}",
                "/saas/redeem-record/create", "\"兑换成功\"");
        RedemptionAddActivity activity = Robolectric.buildActivity(RedemptionAddActivity.class).setup().get();
        activity.findViewById(R.id.bt_query).performClick();
        settle();
        assertEquals(activity.getString(R.string.redeem_input_code), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent.size());

        ((EditText) activity.findViewById(R.id.et_code)).setText(" C0DE ");
        activity.findViewById(R.id.bt_query).performClick();
        settle();
        assertEquals("GET /saas/redeem-code/getByCode code=C0DE&queryStore=false", sent.get(0));
        assertEquals(activity.getString(R.string.redeem_grant, "V10", 2), ((TextView) activity.findViewById(R.id.tv_grant)).getText().toString());

        activity.findViewById(R.id.bt_redeem).performClick();
        settle();
        assertEquals("POST /saas/redeem-record/create redeemCode=C0DE&redeemType=1&num=2", sent.get(1));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
    }
}
