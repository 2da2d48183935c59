/*
 * Walks renewal through the chooser, the renewal screen, the pay sheet, the agreement preview and
 * the order calls, against a dispatcher that serves the data map. serve installs that dispatcher
 * before each test, and a test may overwrite an entry in data before the screen requests it. The
 * helpers chain together: open() runs choose(), feeds the intent the chooser starts into
 * RenewBuyActivity and waits for the meals, and buy() clicks buy and returns the sheet. Each
 * sent() is compared with the next request expected, and a settle() follows so the answer reaches
 * the UI before the next step.
 */
package com.beltetec.cloud.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltetec.cloud.R;
import com.beltetec.cloud.ServerTest;
import com.beltetec.cloud.adapter.SpecMealViewAdapter;
import com.beltetec.cloud.base.ProtocolPreviewActivity;
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.data.model.SpecItem;
import com.beltetec.cloud.ui.common.ChooseRenewInstanceActivity;
import com.beltetec.cloud.util.CommonUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Renewal as the app opens it: the chooser picks spec and devices, the renewal screen loads the
 * meals, prices the discount tier in the pay sheet, and creates and submits the order.
 */
public class RenewBuyTest extends ServerTest {
    /**
     * A build whose pay-channel setting lists Alipay alone.
     */
    @Implements(CommonUtil.class)
    public static class NoWeChatPay {
        @Implementation
        public static boolean checkSupportPayChannel(Context context, String code) {
            return "alipay".equals(code);
        }
    }

    /** Data answered per path below /app-api. */
    private final Map<String, String> data = new HashMap<>();

    @Before
    public void serve() {
        // Entries use single quotes to avoid escaping; the dispatcher turns every ' into " before
        // answering.
        data.put("/saas/phone-spec/getPhoneSpecList", "[{'id':3,'specName':'V10','cpuCore':8,'memory':4,'storage':64,'systemVersion':'10'}]");
        // Devices 7, 8 and 9 are served, and only 9 has a userInstanceName, which a single-device
        // selection later displays.
        data.put("/user/instance/getUnAccreditList", "{'total':3,'list':[{'id':7,'instanceCode':'ab-7'},{'id':8,'instanceCode':'ab-8'},{'id':9,'instanceCode':'ab-9','userInstanceName':'Nine'}]}");
        data.put("/saas/phone-meal-spec/getPhoneMealSpecList", "[{'id':11,'mealId':1,'mealName':'月卡','price':15},{'id':12,'mealId':2,'mealName':'季卡','price':40}]");
        // Two tiers: exactly 1 device at 15, and 2 to 5 devices at 10; the two-device renewals
        // fall in tier 22.
        data.put("/saas/phone-discount-step/getPhoneDiscountStepListByMealSpecId", "[{'id':21,'startNum':1,'endNum':1,'price':15},{'id':22,'startNum':2,'endNum':5,'price':10}]");
        data.put("/pay/order/create", "5");
        // displayContent is itself a JSON string; its inner quotes are already escaped, so after
        // the quote swap they remain escaped inside the outer string.
        data.put("/pay/order/submit", "{'displayContent':'{\\\"appid\\\":\\\"wx0\\\",\\\"prepayId\\\":\\\"p1\\\"}'}");
        data.put("/system/agreement/getAgreementByType", "{'title':'续费服务协议','content':'<p>条款</p>'}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Removing the /app-api prefix makes the bare path the map key; a path missing
                // from data makes data.get return null, and the replace call then throws inside
                // dispatch.
                String path = r.getRequestUrl().encodedPath().substring("/app-api".length());
                // Every answer is wrapped in the same envelope with code 0 and an empty msg.
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":" + data.get(path).replace('\'', '"') + "}");
            }
        });
    }

    /** The chooser opened for "renew-buy" with device 9 given as chosen before. */
    private Intent choose() throws Exception {
        // Device 9 is passed as already chosen, so the chooser is expected to tick only the third
        // row ("001").
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseRenewInstanceActivity.class);
        intent.putExtra("type", "renew-buy");
        intent.putExtra("selectedInstants", new ArrayList<>(List.of(instant(9))));
        return choose(intent, "001", true);
    }

    /** Runs the chooser: checks which of devices 7, 8, 9 it ticks ("101": 7 and 9), sets 7 and confirms. */
    private Intent choose(Intent intent, String ticked, boolean tick7) throws Exception {
        // The chooser first requests the spec list, and only after that settles does it request
        // the devices with specId 3 from the first spec.
        Activity chooser = Robolectric.buildActivity(ChooseRenewInstanceActivity.class, intent).setup().get();
        assertEquals("GET /saas/phone-spec/getPhoneSpecList ", sent());
        settle();
        assertEquals("POST /user/instance/getUnAccreditList pageNo=1&pageSize=100&specId=3&needAccredit=false", sent());
        settle();
        ListView list = chooser.findViewById(R.id.lv_instance);
        // Builds one character per row, 1 if ticked; for example, 7 and 9 ticked gives "101".
        assertEquals(ticked, "" + (list.isItemChecked(0) ? 1 : 0) + (list.isItemChecked(1) ? 1 : 0) + (list.isItemChecked(2) ? 1 : 0));
        // Row 0 is device 7: "001" with tick7 true leaves 7 and 9 chosen, and "101" with tick7
        // false leaves only 9.
        list.setItemChecked(0, tick7);
        chooser.findViewById(R.id.bt_confirm).performClick();
        assertTrue(chooser.isFinishing());
        // The intent the chooser started is what callers hand on to the renewal screen.
        return shadowOf(chooser).getNextStartedActivity();
    }

    /**
     * Builds an instant with only its id set, parsed through Gson the same way the server data is.
     */
    private static Instants.Instant instant(int id) {
        return new Gson().fromJson("{\"id\":" + id + "}", Instants.Instant.class);
    }

    /** The renewal screen opened with the chooser's intent, its meals loaded. */
    private ActivityController<RenewBuyActivity> open() throws Exception {
        // The meal request carries specId 3 from the chooser's intent, with activationType=2.
        ActivityController<RenewBuyActivity> controller = Robolectric.buildActivity(RenewBuyActivity.class, choose()).setup();
        assertEquals("GET /saas/phone-meal-spec/getPhoneMealSpecList specId=3&activationType=2", sent());
        settle();
        return controller;
    }

    private Dialog buy(Activity activity) throws Exception {
        activity.findViewById(R.id.btn_buy).performClick();
        // The tier request is for meal spec 11, the first meal, which the screen has preselected.
        assertEquals("GET /saas/phone-discount-step/getPhoneDiscountStepListByMealSpecId mealSpecId=11&activationType=2", sent());
        settle();
        // The latest dialog is taken to be the pay sheet that the tier answer opens.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theChooserOpensRenewalWithSpecAndDevicesAndTheFirstMealPreselected() throws Exception {
        Intent intent = choose();
        assertEquals(RenewBuyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Long.valueOf(3), ((SpecItem) intent.getSerializableExtra("selectSpecItem")).getId());
        List<?> chosen = (List<?>) intent.getSerializableExtra("chooseInstants");
        // The chosen devices keep list order, 7 before 9.
        assertEquals(List.of(7, 9), chosen.stream().map(i -> ((Instants.Instant) i).getId()).collect(Collectors.toList()));

        ActivityController<RenewBuyActivity> controller = Robolectric.buildActivity(RenewBuyActivity.class, intent).setup();
        assertEquals("GET /saas/phone-meal-spec/getPhoneMealSpecList specId=3&activationType=2", sent());
        settle();
        RenewBuyActivity activity = controller.get();
        // With two devices chosen, a count is shown and the detail link is visible.
        assertEquals("已选择2台设备", ((TextView) activity.findViewById(R.id.tv_auth_select)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_detail).getVisibility());
        RecyclerView meals = activity.findViewById(R.id.rv_device_manager);
        List<Boolean> selected = ((SpecMealViewAdapter) meals.getAdapter()).getSpecMeals().stream().map(m -> m.isSelect()).collect(Collectors.toList());
        assertEquals(List.of(true, false), selected);

        // "Change" reopens the chooser with the current devices; its new choice reaches the open screen.
        activity.findViewById(R.id.tv_change).performClick();
        // The reopened chooser receives the current 7 and 9 and ticks "101"; unticking 7 leaves
        // only 9.
        Intent again = choose(shadowOf(activity).getNextStartedActivity(), "101", false);
        // The test delivers this intent to the running screen with newIntent, in line with the
        // CLEAR_TOP flag checked here.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.newIntent(again);
        assertEquals("GET /saas/phone-meal-spec/getPhoneMealSpecList specId=3&activationType=2", sent());
        // With only device 9 chosen, its userInstanceName replaces the count and the detail link
        // is hidden.
        assertEquals("Nine", ((TextView) activity.findViewById(R.id.tv_auth_select)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_detail).getVisibility());
    }

    @Test
    public void buyPricesTheTierAndPayCreatesAndSubmitsTheOrder() throws Exception {
        RenewBuyActivity activity = open().get();
        Dialog sheet = buy(activity);
        assertTrue(sheet.isShowing());
        // Two devices fall in tier 22 at 10 each; both 20.00 and 10.00 follow from that tier.
        assertEquals("共2台", text(sheet, R.id.tv_total_num));
        assertEquals("¥20.00", text(sheet, R.id.tv_total_price));
        assertEquals("¥10.00", text(sheet, R.id.tv_discount_price));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_discount_price).getVisibility());

        // Not agreed: no request, a toast.
        int requests = server.getRequestCount();
        sheet.findViewById(R.id.bt_pay).performClick();
        settle();
        assertEquals(requests, server.getRequestCount());
        assertEquals(activity.getString(R.string.renew_buy_please_agree_protocol), ShadowToast.getTextOfLatestToast());

        // The agreement opens on its own screen.
        sheet.findViewById(R.id.tv_agree_protocol).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // The agreement type reaches the preview screen as an extra.
        assertEquals("lxysjgmfwxy", preview.getStringExtra("agreementType"));
        Activity protocol = Robolectric.buildActivity(ProtocolPreviewActivity.class, preview).setup().get();
        assertEquals("GET /system/agreement/getAgreementByType agreementType=lxysjgmfwxy&tenantId=206", sent());
        settle();
        assertEquals("续费服务协议", ((TextView) protocol.findViewById(R.id.tv_title)).getText().toString());
        // The HTML content is shown as text; trim drops the whitespace left after the paragraph.
        assertEquals("条款", ((TextView) protocol.findViewById(R.id.tv_content)).getText().toString().trim());

        ((CheckBox) sheet.findViewById(R.id.cb_agree)).setChecked(true);
        sheet.findViewById(R.id.bt_pay).performClick();
        // The create request carries tier 22, the count 2, the price 20.0, and device ids and
        // codes, each joined with commas in chosen order.
        assertEquals("POST /pay/order/create activationType=2&specId=3&mealId=1&mealSpecId=11&discountStepId=22&num=2&price=20.0"
                + "&instanceIds=7,9&instanceCodes=ab-7,ab-9", sent());
        settle();
        // Submit uses id 5, the value create answered.
        assertEquals("POST /pay/order/submit id=5&channelCode=wx&terminal=1", sent());
        settle();
        // A successful submit closes the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    @Config(shadows = NoWeChatPay.class)
    public void withoutWeChatPayTheOrderIsPaidByAlipay() throws Exception {
        // Submit answers null data; this test checks only that the Alipay channel is sent.
        data.put("/pay/order/submit", "null");
        Dialog sheet = buy(open().get());
        // With WeChat Pay unsupported, its row is hidden and Alipay is used.
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_wxpay).getVisibility());
        ((CheckBox) sheet.findViewById(R.id.cb_agree)).setChecked(true);
        sheet.findViewById(R.id.bt_pay).performClick();
        assertTrue(sent().startsWith("POST /pay/order/create "));
        settle();
        assertEquals("POST /pay/order/submit id=5&channelCode=alipay&terminal=1", sent());
    }

    @Test
    public void buyWithoutDevicesAsksForThem() throws Exception {
        // The intent has a spec but no chosen devices.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenewBuyActivity.class);
        intent.putExtra("selectSpecItem", new Gson().fromJson("{\"id\":3}", SpecItem.class));
        RenewBuyActivity activity = Robolectric.buildActivity(RenewBuyActivity.class, intent).setup().get();
        assertTrue(sent().startsWith("GET /saas/phone-meal-spec/getPhoneMealSpecList "));
        settle();
        activity.findViewById(R.id.btn_buy).performClick();
        settle();
        // One request in total, the meal list: buy with no devices fetches no tiers and shows the
        // device tip.
        assertEquals(1, server.getRequestCount());
        assertEquals(activity.getString(R.string.common_select_device_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyNeedsAMealAndAZeroOrderIdIsNotSubmitted() throws Exception {
        RenewBuyActivity activity = open().get();
        RecyclerView meals = activity.findViewById(R.id.rv_device_manager);
        // Clicking the preselected meal deselects it, so buy sends nothing and asks for a meal.
        meals.findViewHolderForAdapterPosition(0).itemView.performClick();
        int requests = server.getRequestCount();
        activity.findViewById(R.id.btn_buy).performClick();
        settle();
        assertEquals(requests, server.getRequestCount());
        assertEquals(activity.getString(R.string.renew_buy_toast_select_meal), ShadowToast.getTextOfLatestToast());

        // Clicking again reselects the meal, and create is then set to answer order id 0.
        meals.findViewHolderForAdapterPosition(0).itemView.performClick();
        data.put("/pay/order/create", "0");
        Dialog sheet = buy(activity);
        ((CheckBox) sheet.findViewById(R.id.cb_agree)).setChecked(true);
        sheet.findViewById(R.id.bt_pay).performClick();
        assertTrue(sent().startsWith("POST /pay/order/create "));
        settle();
        assertEquals(activity.getString(R.string.renew_buy_pay_order_create_fail), ShadowToast.getTextOfLatestToast());
        // Two more requests: the tier fetch and the create; id 0 is never submitted, and the sheet
        // stays open.
        assertEquals(requests + 2, server.getRequestCount());
        assertTrue(sheet.isShowing());
    }
}
