/*
 * Drives the launch flow under Robolectric, from the splash through the guide and the privacy
 * guide to sign-in or main. Each hop is checked by the next activity the application recorded as
 * started. nextStarted removes that intent from Robolectric's queue, so the asserts must follow
 * the order in which the screens start one another. The steps share the settings singleton, so the
 * first-open and agreement flags that one screen writes are the ones the next screen reads.
 */
package com.beltetec.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.beltetec.cloud.ui.login.LoginActivity;
import com.beltetec.cloud.util.SettingSPUtils;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start as the launcher opens the app: the guide on first open, the privacy guide until the
 * first agreement, then main with a token or sign-in without.
 */
public class StartTest extends ServerTest {
    /**
     * Robolectric returns and removes the oldest started intent, or null when nothing was started,
     * which the disagree test relies on.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * setup() takes the activity through create, start and resume to visible, so views exist and
     * their click handlers are wired before the test touches them.
     */
    private <T extends Activity> T open(Class<T> clazz) {
        return Robolectric.buildActivity(clazz).setup().get();
    }

    @Test
    public void firstOpenGoesThroughTheGuideAndThePrivacyDialogToSignIn() {
        // Without a token, the flow must end at sign-in rather than main.
        TokenUtils.setToken(null);
        open(SplashActivity.class);
        assertEquals(UserGuideActivity.class.getName(), nextStarted().getComponent().getClassName());

        UserGuideActivity guide = open(UserGuideActivity.class);
        // The pager is reached as the first child of the skip button's parent, so this depends on
        // the guide layout's child order.
        ViewGroup root = (ViewGroup) guide.findViewById(R.id.guide_skip).getParent();
        assertEquals(5, ((ViewPager2) root.getChildAt(0)).getAdapter().getItemCount());
        guide.findViewById(R.id.guide_skip).performClick();
        assertFalse(SettingSPUtils.getInstance().isFirstOpen());
        assertEquals(ProtocolGuideActivity.class.getName(), nextStarted().getComponent().getClassName());

        ProtocolGuideActivity protocol = open(ProtocolGuideActivity.class);
        // Back returns true (handled), and instead of finishing the screen a dialog appears, as
        // the following asserts check.
        assertTrue(protocol.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(protocol.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
        // Idling the main looper runs the work posted by the click, so the agreement flag and the
        // dismissal are done before they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingSPUtils.getInstance().isAgreePrivacy());
        assertFalse(dialog.isShowing());

        // Agreeing in the dialog sets only isAgreePrivacy; the screen's own agree button sets the
        // first-agreement flag and, with no token, starts sign-in and finishes.
        protocol.findViewById(R.id.agree).performClick();
        assertTrue(SettingSPUtils.getInstance().isFirstAgreePrivacy());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void disagreeingLeavesThePrivacyTermsUnagreed() {
        ProtocolGuideActivity protocol = open(ProtocolGuideActivity.class);
        protocol.findViewById(R.id.disagree).performClick();
        assertFalse(SettingSPUtils.getInstance().isFirstAgreePrivacy());
        assertTrue(protocol.isFinishing());
        // Null here means disagreeing started no screen at all.
        assertNull(nextStarted());
    }

    @Test
    public void aStoredTokenGoesToMainAfterTheSplash() {
        // Both flags are preset so the splash skips the guide and the privacy guide.
        SettingSPUtils.getInstance().setIsFirstOpen(false);
        SettingSPUtils.getInstance().setIsFirstAgreePrivacy(true);
        // Stores an expiry of now plus 3,600,000 ms (one hour) under expiresTime, with which the
        // splash is expected to go to main.
        SpUtils.putLong(activity, "expiresTime", System.currentTimeMillis() + 3_600_000);
        SplashActivity splash = open(SplashActivity.class);
        // Advancing the paused looper's clock by 600 ms lets the splash's delayed step run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
