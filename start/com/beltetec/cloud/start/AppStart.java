package com.beltetec.cloud.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.beltetec.cloud.R;
import com.beltetec.cloud.SplashActivity;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.standin.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here, against the API stand-in from stubs/server:
 * SplashActivity is launched as the launcher launches it, every activity the app starts is started
 * in turn, and each screen is written as a PNG to target/screens/. The example's user skips the
 * guide, agrees to the privacy terms and signs in with the stand-in's account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        ApiStandIn server = ApiStandIn.start(0);
        System.setProperty(BaseOkHttpClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/app-api");
        screens.mkdirs();
        try {
            launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
            Activity guide = follow();
            guide.findViewById(R.id.guide_skip).performClick();
            Activity protocol = follow();
            Dialog privacy = ShadowDialog.getLatestDialog();
            shoot("privacy", privacy.getWindow().getDecorView());
            privacy.findViewById(android.R.id.button1).performClick();
            protocol.findViewById(R.id.agree).performClick();
            Activity login = follow();
            ((EditText) login.findViewById(R.id.mobile)).setText("13800000000");
            ((EditText) login.findViewById(R.id.password)).setText("123456");
            login.findViewById(R.id.login).performClick();
            follow();
        } finally {
            server.stop();
            System.clearProperty(BaseOkHttpClient.BASE_URL_PROPERTY);
        }
    }

    private Activity launch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        run();
        shoot(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Starts the activity the app asked for last.
     */
    private Activity follow() throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            run();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return launch(next);
    }

    /**
     * Lets the main thread run and answers arrive, for about a second.
     */
    private void run() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void shoot(String name, View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, String.format("%02d-%s.png", ++count, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
