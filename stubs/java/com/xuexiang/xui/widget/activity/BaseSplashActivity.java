// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.widget.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * A splash screen: onCreate hands over to {@link #onCreateActivity()}; the subclass shows an
 * image with {@link #initSplashView(int)} and calls {@link #startSplash(boolean)}, after which
 * {@link #onSplashFinished()} runs once {@link #getSplashDurationMillis()} has passed.
 */
public abstract class BaseSplashActivity extends AppCompatActivity {
    private static final long DEFAULT_SPLASH_DURATION_MILLIS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishSplash = this::onSplashFinished;
    private ImageView splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateActivity();
    }

    /** Shows the drawable full-screen as the splash image. */
    protected void initSplashView(int drawableRes) {
        splashView = new ImageView(this);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setImageResource(drawableRes);
        setContentView(splashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts the splash timer. Shows {@link #getSplashImgResId()} if no image was set yet;
     * when fullScreen, the system bars are hidden while the splash shows.
     */
    protected void startSplash(boolean fullScreen) {
        if (splashView == null) {
            initSplashView(getSplashImgResId());
        }
        if (fullScreen) {
            WindowInsetsControllerCompat controller =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.systemBars());
        }
        handler.removeCallbacks(finishSplash);
        handler.postDelayed(finishSplash, getSplashDurationMillis());
    }

    /** How long the splash shows, in milliseconds. */
    protected long getSplashDurationMillis() {
        return DEFAULT_SPLASH_DURATION_MILLIS;
    }

    protected abstract int getSplashImgResId();

    protected abstract void onCreateActivity();

    protected abstract void onSplashFinished();

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(finishSplash);
        super.onDestroy();
    }
}
