/*
 * Hosts the main screen: a three-tab bar whose home and my tabs swap pages inside the nav host,
 * while the buy tab opens a separate activity. It also keeps the login token fresh in the
 * background. Token checks come from onStart, onResume and a repeating timer, and each goes
 * through checkToken, which asks the LoginViewModel for a refresh. The observer set in onCreate
 * clears the refreshing flag and reloads the home page on success. Five seconds after creation a
 * one-shot task checks for an app update and requests the security password, and onDestroy cancels
 * both that task and the timer.
 */
package com.beltetec.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.elvishew.xlog.XLog;
import com.google.android.material.internal.EdgeToEdgeUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.beltetec.cloud.base.BaseActivity;
import com.beltetec.cloud.component.CommonTimer;
import com.beltetec.cloud.custom.CustomUpdateChecker;
import com.beltetec.cloud.custom.CustomUpdateParser;
import com.beltetec.cloud.data.result.RefreshResult;
import com.beltetec.cloud.databinding.ActivityMainBinding;
import com.beltetec.cloud.ui.buy.BuyActivity;
import com.beltetec.cloud.ui.home.HomeFragment;
import com.beltetec.cloud.ui.my.MyFragment;
import com.beltetec.cloud.ui.setting.RedemptionAddActivity;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;
import com.beltetec.cloud.viewModel.LoginViewModel;
import com.beltetec.cloud.viewModel.LoginViewModelFactory;
import com.qiyukf.unicorn.api.Unicorn;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xutil.resource.ResUtils;

import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
    private ActivityMainBinding binding;
    private static final Gson GSON = new Gson();
    /**
     * Tab of the page currently shown. Only the home and my tabs are stored here, never buy, so
     * onResume can restore the highlight after the buy activity returns.
     */
    private TabLayout.Tab oldTab;
    private LoginViewModel loginViewModel;
    /**
     * True while a token refresh is in flight, so the checks of onStart, onResume and the timer
     * send the single-use refresh token once.
     */
    private volatile boolean refreshing;
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press never exits.
     */
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000;
    private CommonTimer timer;
    private TimerTask timerTask;
    /**
     * Created while the activity is built on the main thread, so the delayed startup task also
     * runs on the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeUtils.applyEdgeToEdge(getWindow(), true);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        Unicorn.initSdk();

        initTab();

        // 设置token的观察者
        loginViewModel =
            new ViewModelProvider(this, new LoginViewModelFactory()).get(LoginViewModel.class);
        loginViewModel.addContext(this);
        loginViewModel.getRefreshTokenResult().observe(this, new Observer<RefreshResult>() {
            @Override
            public void onChanged(RefreshResult refreshResult) {
                // Cleared before the null check, so any posted value, even null, lets a later
                // check refresh again. Until a value arrives, checkToken sends nothing more.
                refreshing = false;
                if (refreshResult == null) {
                    return;
                }
                if (refreshResult.getError() != null) {
                    XToastUtils.toast(refreshResult.getError());
                }
                if (refreshResult.getSuccess() != null) {
                    // 重新加载 Home
                    HomeFragment homeFragment = (HomeFragment) getFragment(HomeFragment.class);
                    if (homeFragment != null) {
                        homeFragment.initData(true);
                    }
                }
            }
        });

        // Started only after loginViewModel is set, because the timer task calls checkToken, which
        // uses it.
        initCheckTokenTimer();

        // Runs once, 5000 ms after creation, unless onDestroy removes it first. The flag is
        // cleared to false before the security password request, so a true value from an earlier
        // run does not carry over.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置状态
                SpUtils.putBoolean(MainActivity.this, "hasSecurityPwd", false);
                //检测更新
                checkUpdate();
                //设置安全密码
                loginViewModel.getSecurityPwd();
            }
        }, 5000);

    }

    private void initTab() {
        WidgetUtils.addTabWithoutRipple(binding.navView, getString(R.string.main_home), R.drawable.selector_icon_tabbar_home);
        WidgetUtils.addTabWithoutRipple(binding.navView, getString(R.string.main_buy), R.drawable.selector_icon_tabbar_buy);
        WidgetUtils.addTabWithoutRipple(binding.navView, getString(R.string.main_my), R.drawable.selector_icon_tabbar_my);

        WidgetUtils.setTabLayoutTextFont(binding.navView);

        // 默认展示首页
        oldTab = binding.navView.getTabAt(0);
        switchPage(HomeFragment.class);

        binding.navView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are told apart by comparing their text with the same string resources used
                // to create them.
                if (getString(R.string.main_home).equals(tab.getText())) {
                    oldTab = tab;
                    switchPage(HomeFragment.class);
                }

                // Buy neither updates oldTab nor switches pages, so the current page stays under
                // the launched activity and onResume later reselects oldTab.
                if (getString(R.string.main_buy).equals(tab.getText())) {
                    // Opens BuyActivity when a pay channel is supported, otherwise the redemption
                    // screen.
                    if (CommonUtil.isSupportPayChannel(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, BuyActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, RedemptionAddActivity.class);
                        startActivity(intent);
                    }
                }

                if (getString(R.string.main_my).equals(tab.getText())) {
                    oldTab = tab;
                    switchPage(MyFragment.class);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    // 定时检测Token的有效性
    private void initCheckTokenTimer() {
        timer = new CommonTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // check token
                checkToken();
            }
        };
        // The first check runs after 5000 ms and then every 10*60*1000 = 600000 ms. That is the
        // same window checkToken tests, so a token that would lapse before the next tick is
        // refreshed on the earlier one.
        timer.scheduleRepeatedly(5000,  10*60*1000, timerTask);
    }

    @Override
    protected void onStart() {
        XLog.i("MainActivity onStart...");
        super.onStart();
        checkToken();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        XLog.i("MainActivity onNewIntent...");
        super.onNewIntent(intent);
        // setIntent makes getIntent in initExtra return this new intent rather than the one that
        // first started the activity.
        setIntent(intent);
        initExtra();
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isSwitchHome = intent.getBooleanExtra("is_switch_home", false);
            if (isSwitchHome) {
                // Acts only when a page other than home is shown. Selecting tab 0 also fires
                // onTabSelected, which repeats switchPage and stores the home tab in oldTab.
                if (oldTab!=null && !getString(R.string.main_home).equals(oldTab.getText())) {
                    switchPage(HomeFragment.class);
                    TabLayout.Tab tab = binding.navView.getTabAt(0);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        XLog.i("MainActivity onRestart...");

    }

    @Override
    protected void onResume() {
        XLog.i("MainActivity onResume...");
        super.onResume();

        if (oldTab != null) {
            // Restores the highlight of the shown page after the buy or redemption activity
            // returns. Reselecting a tab that is already selected reaches only the empty
            // onTabReselected.
            oldTab.select();
        }
        checkToken();
    }

    @Override
    protected void onDestroy() {
        Log.i("CloudPhone", "onDestroy...");
        super.onDestroy();
        // Passing null removes every pending callback, including the five-second startup task if
        // it has not run yet.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            // Cancelling the timer stops any further checkToken calls from the timer task.
            timer.cancel();
            timer = null;
        }

    }

    // 两次退出
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //实现双击两次back键退出功能
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            // Example: a press at t=10000 toasts and stores 10000. A second press at 11500 exits
            // because 12000 > 11500. A second press at 12500 would toast again and store the new
            // time.
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                finish();
                return super.dispatchKeyEvent(event);
            } else {
                XToastUtils.toast(getString(R.string.main_toast_exit));
                mBackPressed = System.currentTimeMillis();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void checkToken() {
        Log.i("CloudPhone", "checkToken");
        // Refreshes the token when it expires before the next check.
        if (!refreshing && TokenUtils.hasToken() && SpUtils.getLong(this, "expiresTime") - System.currentTimeMillis() < 10 * 60 * 1000) {
            refreshing = true;
            loginViewModel.refreshToken(SpUtils.getString(this, "refreshToken"));
        }
    }

    /**
     * Shows the page of the given class as a child of the nav host, adding it the first time.
     */
    private void switchPage(Class<? extends Fragment> clazz) {
        // Pages are children of the nav host fragment's own manager, not of the activity's
        // manager.
        FragmentManager manager = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every existing page is hidden first, so after the commit only the requested page is
        // visible.
        for (Fragment page : manager.getFragments()) {
            transaction.hide(page);
        }
        // The class name is the tag, so later calls find and show the existing instance, with its
        // state, instead of creating another.
        Fragment page = manager.findFragmentByTag(clazz.getName());
        if (page == null) {
            transaction.add(R.id.nav_host_fragment, clazz, null, clazz.getName());
        } else {
            transaction.show(page);
        }
        transaction.commit();
    }

    public Fragment getFragment(Class<?> clazz) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            // Assumes the first fragment of the activity's manager is the nav host; the cast fails
            // otherwise.
            NavHostFragment navHostFragment = (NavHostFragment) fragments.get(0);
            List<Fragment> childFragments = navHostFragment.getChildFragmentManager().getFragments();
            if (childFragments != null && childFragments.size() > 0) {
                for (int i = 0; i < childFragments.size(); i++) {
                    Fragment fragment = childFragments.get(i);
                    // Matches a child whose class is clazz or a superclass of it. The first match
                    // in the child list wins, whether hidden or shown.
                    if (fragment.getClass().isAssignableFrom(clazz)) {
                        Log.i("MainActivity", "getFragment1: " + fragment);
                        return fragment;
                    }
                }
            }
        }
        return null;
    }

    private void checkUpdate() {
        // Nothing is checked without a token.
        String token = TokenUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        //地址
        String url = BuildConfig.BASE_URL + "/platform/get-android-version";
        //参数
        HashMap<String, Object> params = new HashMap<>();
        // Sends a POST with no parameters to the version endpoint under BuildConfig.BASE_URL, with
        // parsing and checking delegated to the custom parser and checker.
        XUpdate.newBuild(this)
                .updateUrl(url)
                .params(params)
                .isGet(false)
                .promptThemeColor(ResUtils.getColor(R.color.color_primary))
                .promptButtonTextColor(Color.WHITE)
                .promptTopResId(R.mipmap.bg_update_top_h)
                .promptWidthRatio(1.0f)
                .updateParser(new CustomUpdateParser())
                .updateChecker(new CustomUpdateChecker())
                .update();

    }

}
