/*
 * Robolectric tests that start MainActivity against the routed mock server and check what it
 * requests, stores and opens. The open helper seeds the token expiry, refresh token and nickname
 * before setup, so each test chooses whether a refresh is due by the expiry it passes. Delayed
 * checks are reached by advancing the main looper five seconds, and settle lets answers in flight
 * reach the screens before the asserts run.
 */
package com.beltetec.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.ui.buy.BuyActivity;
import com.beltetec.cloud.ui.common.ChooseRenewInstanceActivity;
import com.beltetec.cloud.ui.home.HomeFragment;
import com.beltetec.cloud.ui.message.MessageCenterActivity;
import com.beltetec.cloud.ui.my.MyFragment;
import com.beltetec.cloud.ui.play.PlayTstActivity;
import com.beltetec.cloud.ui.setting.RedemptionAddActivity;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * The main screen: its tabs, the token upkeep, the update check, and the home and my pages.
 */
public class MainActivityTest extends ServerTest {
    /**
     * Page answer with one phone that has both a user name and a code, so the home row shows the
     * name and the opened play screen carries the code.
     */
    private static final String PHONES = "{\"list\":[{\"id\":7,\"instanceCode\":\"ab-7\",\"userInstanceName\":\"云手机1\"}],\"total\":1}";

    /**
     * A build whose pay-channel setting lists no channel.
     */
    @Implements(CommonUtil.class)
    public static class NoPayChannel {
        /**
         * Replaces CommonUtil.isSupportPayChannel in a test so the buy tab takes its
         * no-pay-channel path.
         */
        @Implementation
        public static boolean isSupportPayChannel(Context context) {
            return false;
        }
    }

    private ActivityController<MainActivity> open(long expiresInMillis) throws InterruptedException {
        // The expiry is relative to now: 60_000 puts it one minute ahead and 3_600_000 one hour
        // ahead, and the near-expiry test shows that the one-minute case is refreshed.
        SpUtils.putLong(activity, "expiresTime", System.currentTimeMillis() + expiresInMillis);
        SpUtils.putString(activity, "refreshToken", "r1");
        SpUtils.putString(activity, "nickName", "测试用户");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs the lifecycle, then settle lets the first page load answer before the caller
        // asserts.
        settle();
        return controller;
    }

    private String nextStarted(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Null when no activity was started, so a failing assertion shows null instead of a crash.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeListsThePhonesAndOpensOneAndMyOpensItsScreens() throws Exception {
        route("/user/instance/page", PHONES);
        MainActivity main = open(3_600_000).get();
        HomeFragment home = (HomeFragment) main.getFragment(HomeFragment.class);
        ListView list = (ListView) home.getView();
        assertEquals("云手机1", list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row click hands the tapped phone to the play screen as a serializable extra.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayTstActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("ab-7", ((Instants.Instant) play.getSerializableExtra("instant")).getInstanceCode());

        TabLayout tabs = main.findViewById(R.id.nav_view);
        tabs.getTabAt(2).select();
        // Idling runs the pending fragment transaction, after which My must be shown and home
        // hidden rather than removed.
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = (MyFragment) main.getFragment(MyFragment.class);
        assertTrue(my.isVisible() && home.isHidden());
        my.getView().findViewById(R.id.tv_message_center).performClick();
        assertEquals(MessageCenterActivity.class.getName(), nextStarted(main));
        my.getView().findViewById(R.id.tv_renew).performClick();
        Intent renew = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseRenewInstanceActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals("renew-buy", renew.getStringExtra("type"));
    }

    @Test
    public void theBuyTabOpensBuyingAndThePageTabComesBackAndBackTwiceExits() throws Exception {
        route("/user/instance/page", PHONES);
        ActivityController<MainActivity> controller = open(3_600_000);
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.nav_view);
        tabs.getTabAt(1).select();
        assertEquals(BuyActivity.class.getName(), nextStarted(main));
        // Coming back to the activity after buying must select the first tab again.
        controller.pause().resume();
        assertEquals(0, tabs.getSelectedTabPosition());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // A single back press does not finish; a second one does.
        assertTrue(!main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(shadows = NoPayChannel.class)
    public void theBuyTabRedeemsCodesWithoutAPayChannel() throws Exception {
        route("/user/instance/page", PHONES);
        MainActivity main = open(3_600_000).get();
        ((TabLayout) main.findViewById(R.id.nav_view)).getTabAt(1).select();
        // With no pay channel, the buy tab sends the user to code redemption instead of
        // BuyActivity.
        assertEquals(RedemptionAddActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void aTokenNearItsExpiryIsRefreshedAndHomeReloads() throws Exception {
        List<String> sent = route("/user/instance/page", PHONES, "/system/auth/refresh-token",
                "{\"accessToken\":\"a2\",\"refreshToken\":\"r2\",\"expiresTime\":4102444800000}");
        open(60_000);
        // onStart and onResume both check; the single-use refresh token is sent once.
        assertEquals(1, sent.stream().filter(s -> s.startsWith("POST /system/auth/refresh-token")).count());
        // The stored r1 is the refresh token that was sent.
        assertTrue(sent.contains("POST /system/auth/refresh-token refreshToken=r1"));
        assertEquals("a2", TokenUtils.getToken());
        assertEquals("r2", SpUtils.getString(activity, "refreshToken"));
        // At least one load happens at start and another after the refresh.
        assertTrue(sent.stream().filter(s -> s.startsWith("GET /user/instance/page")).count() >= 2);
    }

    @Test
    public void afterFiveSecondsANewerVersionIsPromptedAndTheSecurityPasswordStateStored() throws Exception {
        List<String> sent = route("/user/instance/page", PHONES, "/system/auth/get-security-password", "true",
                "/platform/get-android-version", "{\"versionCode\":11,\"versionName\":\"1.0.0.11\","
                        + "\"updateContent\":\"修复问题\",\"downloadUrl\":\"http://127.0.0.1/app.apk\"}");
        open(3_600_000);
        // idleFor advances the paused looper's clock and runs the delayed check; settle then lets
        // its answers arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        // describe gives an empty body an empty params part, hence the trailing space.
        assertTrue(sent.contains("POST /platform/get-android-version "));
        assertTrue(SpUtils.getBoolean(activity, "hasSecurityPwd", false));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The prompt's message is the answer's updateContent.
        assertEquals("修复问题", shadowOf(prompt).getMessage().toString());
    }

    @Test
    public void leavingWithinFiveSecondsChecksNothing() throws Exception {
        List<String> sent = route("/user/instance/page", PHONES);
        // Destroyed before the five seconds pass, so the delayed check must never send its
        // requests.
        open(3_600_000).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertTrue(sent.stream().noneMatch(s -> s.contains("/platform/") || s.contains("security-password")));
    }

    @Test
    public void anOlderVersionIsNotPrompted() throws Exception {
        List<String> sent = route("/user/instance/page", PHONES, "/platform/get-android-version",
                "{\"versionCode\":10,\"versionName\":\"1.0.0.10\",\"updateContent\":\"\",\"downloadUrl\":\"\"}");
        open(3_600_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertTrue(sent.contains("POST /platform/get-android-version "));
        // versionCode 10 draws no prompt, while 11 in the test above does.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
