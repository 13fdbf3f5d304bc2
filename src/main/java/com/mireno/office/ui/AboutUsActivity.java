/*
 * Shows a title bar with a back button and one line holding the app name followed by the version
 * name from the package manager; it does not use BaseActivity's handlers or network events.
 */
package com.mireno.office.ui;

import android.content.pm.PackageManager;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

/**
 * 关于我们: the app name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("关于我们");
    }

    @Override
    protected void initData() {
        String versionName = "";
        try {
            // On NameNotFoundException the version stays "", so the text shows only the app name
            // followed by a space.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.o(new Exception(), "versionName : " + e.getMessage());
        }
        ((TextView) findViewById(R.id.txtVersion)).setText(getString(R.string.app_name) + " " + versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false because this screen posts no messages to mMainHandler or mWorkHandler, so
        // there is nothing to handle.
        return false;
    }
}
