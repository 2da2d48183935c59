/*
 * Checks the buy screen against canned server answers. route maps each path to its data, and the
 * requests it returns are compared as "METHOD path query". One test traces an order for 3 phones
 * through pricing, order creation and submission; the other uses the shadow that allows only
 * Alipay.
 */
package com.beltetec.cloud.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltetec.cloud.R;
import com.beltetec.cloud.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Buying new cloud phones as the buy tab opens it.
 */
public class BuyActivityTest extends ServerTest {
    @Test
    public void aPurchaseOrdersTheMealAtTheTierPriceAndSubmitsIt() throws Exception {
        // Tier 22 covers 2 to 5 phones at 10 each, so a quantity of 3 falls in it and prices 3 ×
        // 10 = 30; tier 21 covers exactly 1 at 15.
        List<String> sent = route(
                "/saas/phone-spec/getPhoneSpecList", "[{\"id\":3,\"specName\":\"V10\"}]",
                "/saas/phone-meal-spec/getPhoneMealSpecList", "[{\"id\":11,\"mealId\":1,\"mealName\":\"月卡\",\"price\":15}]",
                "/saas/phone-discount-step/getPhoneDiscountStepListByMealSpecId",
                "[{\"id\":21,\"startNum\":1,\"endNum\":1,\"price\":15},{\"id\":22,\"startNum\":2,\"endNum\":5,\"price\":10}]",
                "/pay/order/create", "12",
                "/pay/order/submit", "{\"displayContent\":\"{\\\"appid\\\":\\\"wx1\\\",\\\"prepayId\\\":\\\"p1\\\"}\"}");
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // Lets the spec and meal answers reach the screen before the quantity is typed.
        settle();
        ((EditText) activity.findViewById(R.id.et_num)).setText("3");
        assertEquals("¥30.00", ((TextView) activity.findViewById(R.id.tv_total_price)).getText().toString());

        activity.findViewById(R.id.bt_pay).performClick();
        settle();
        // specId 3 is the first and only spec served; this screen sends activationType=1 where
        // renewal sends 2.
        assertTrue(sent.contains("GET /saas/phone-meal-spec/getPhoneMealSpecList specId=3&activationType=1"));
        assertTrue(sent.contains("POST /pay/order/create activationType=1&specId=3&mealId=1&mealSpecId=11"
                + "&discountStepId=22&num=3&price=30.0"));
        // Submit is the last request and carries id 12, the value create answered, with the wx
        // channel chosen by default.
        assertEquals("POST /pay/order/submit id=12&channelCode=wx&terminal=1", sent.get(sent.size() - 1));
    }

    @Test
    @Config(shadows = RenewBuyTest.NoWeChatPay.class)
    public void withoutWeChatPayAlipayIsChosen() {
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // Under NoWeChatPay every channel but "alipay" reports unsupported, so the channel group
        // starts on Alipay.
        assertEquals(R.id.rb_alipay, ((RadioGroup) activity.findViewById(R.id.rg_channel)).getCheckedRadioButtonId());
    }
}
