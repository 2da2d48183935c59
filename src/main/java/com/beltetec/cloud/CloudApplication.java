/*
 * Runs once per process and sets up logging (every level in debug builds, info and above
 * otherwise), the UI and utility libraries, token and settings storage, then stores the build's
 * tenant code in shared preferences.
 */
package com.beltetec.cloud;

import android.app.Application;

import com.beltetec.cloud.util.SettingSPUtils;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.xuexiang.xui.XUI;
import com.xuexiang.xutil.XUtil;

public class CloudApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XLog.init(BuildConfig.DEBUG ? LogLevel.ALL : LogLevel.INFO);
        XUI.init(this);
        XUtil.init(this);
        TokenUtils.init(this);
        SettingSPUtils.init(this);
        // Every request sends the tenant under this key.
        SpUtils.putString(this, "tenantId", BuildConfig.TENANT_CODE);
    }
}
