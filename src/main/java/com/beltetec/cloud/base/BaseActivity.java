package com.beltetec.cloud.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beltetec.cloud.component.LoadingDialog;

/**
 * Base of the app's screens: holds the loading dialog that subclasses show while a request runs.
 */
public class BaseActivity extends AppCompatActivity {
    protected LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = new LoadingDialog.Builder(this).create();
    }

    /**
     * The screen's layout; subclasses that inflate a binding name it here.
     */
    protected int getLayoutId() {
        return 0;
    }
}
