/*
 * Exercises the code redemption screen against routed server answers. The query button looks a
 * code up, the lookup result fills the grant text, and the redeem button posts the values from
 * that lookup. Every request the screen makes is recorded in the list the routing helper returns,
 * so a test can check both what was sent and what the screen showed. For a code that renews a
 * phone, the lookup also loads the user's phones into a picker, and the chosen phone is added to
 * the redeem request.
 */
package com.beltetec.cloud.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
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
        // Each path is paired with the data it answers; the returned list collects every request
        // sent, in order.
        List<String> sent = route(
                "/saas/redeem-code/getByCode", "{\"code\":\"C0DE\",\"redeemType\":1,\"num\":2,\"specName\":\"V10\"}",
                "/saas/redeem-record/create", "\"兑换成功\"");
        RedemptionAddActivity activity = Robolectric.buildActivity(RedemptionAddActivity.class).setup().get();
        // With the code field empty, the lookup is refused with a prompt and nothing is sent.
        activity.findViewById(R.id.bt_query).performClick();
        settle();
        assertEquals(activity.getString(R.string.redeem_input_code), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent.size());

        ((EditText) activity.findViewById(R.id.et_code)).setText(" C0DE ");
        activity.findViewById(R.id.bt_query).performClick();
        settle();
        // The screen asks without the store query, and the grant text is built from the answer's
        // spec name V10 and count 2.
        assertEquals("GET /saas/redeem-code/getByCode code=C0DE&queryStore=false", sent.get(0));
        assertEquals(activity.getString(R.string.redeem_grant, "V10", 2), ((TextView) activity.findViewById(R.id.tv_grant)).getText().toString());

        activity.findViewById(R.id.bt_redeem).performClick();
        settle();
        // Redeeming reuses the code, type 1 and count 2 from the lookup; a type-1 code sends no
        // instance id.
        assertEquals("POST /saas/redeem-record/create redeemCode=C0DE&redeemType=1&num=2", sent.get(1));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

        // A lookup that fails forgets the earlier code, so it can't be redeemed by mistake.
        route();
        ((EditText) activity.findViewById(R.id.et_code)).setText("NOPE-0000");
        // The route table is now empty, so this lookup gets the routing helper's no-route failure.
        activity.findViewById(R.id.bt_query).performClick();
        settle();
        assertEquals("no route", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_grant)).getText().toString());
        assertFalse(activity.findViewById(R.id.bt_redeem).isEnabled());
    }

    @Test
    public void aCodeThatRenewsIsRedeemedForThePickedPhone() throws Exception {
        // Redeem type 2 works on an existing phone, so after the lookup the screen also pages the
        // user's phones to pick from.
        List<String> sent = route(
                "/saas/redeem-code/getByCode", "{\"code\":\"R1\",\"redeemType\":2,\"num\":1,\"specName\":\"V10\"}",
                "/user/instance/page", "{\"list\":[{\"id\":7,\"instanceCode\":\"ab-7\",\"userInstanceName\":\"云手机1\"},"
                        + "{\"id\":8,\"instanceCode\":\"ab-8\"}],\"total\":2}",
                "/saas/redeem-record/create", "\"续费成功\"");
        RedemptionAddActivity activity = Robolectric.buildActivity(RedemptionAddActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_code)).setText("R1");
        activity.findViewById(R.id.bt_query).performClick();
        settle();
        Spinner phones = activity.findViewById(R.id.sp_instance);
        assertEquals(View.VISIBLE, phones.getVisibility());
        // Picker entries use the phone's user name when it has one and fall back to its instance
        // code, as the second phone shows.
        assertEquals("云手机1", phones.getAdapter().getItem(0));
        assertEquals("ab-8", phones.getAdapter().getItem(1));
        // Choosing index 1 picks the phone with id 8, which the redeem request sends as
        // instanceId.
        phones.setSelection(1);

        activity.findViewById(R.id.bt_redeem).performClick();
        settle();
        // The redeem call is the last request, after the lookup and the phone page.
        assertEquals("POST /saas/redeem-record/create redeemCode=R1&redeemType=2&num=1&instanceId=8", sent.get(sent.size() - 1));
        assertEquals("续费成功", ShadowToast.getTextOfLatestToast());
    }
}
