/*
 * Settings screen with back, change password, about and logout actions. Change password reuses
 * ForgetPasswordActivity with the "change_pwd" flag set to true. Logout first unbinds the Getui
 * push alias from the stored "sid". Only if that unbind reports success are the stored values
 * cleared and login opened in a fresh task.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.zkkj.oa.R;

public class SettingActivity extends BaseActivity {

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("设置");
        findViewById(R.id.txtChangePwd).setOnClickListener(this);
        findViewById(R.id.txtAboutUs).setOnClickListener(this);
        findViewById(R.id.txtExit).setOnClickListener(this);

    }

    /**
     * Nothing to load; the screen only holds static entries.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtChangePwd:
                Intent intent2 = new Intent(this, ForgetPasswordActivity.class);
                intent2.putExtra("change_pwd", true);
                startActivity(intent2);
                break;
            case R.id.txtAboutUs:
                Intent intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.txtExit:

                // The boolean returned here decides whether logout proceeds at all.
                boolean isSuccess = PushManager.getInstance().unBindAlias(SettingActivity.this, TXShareFileUtil.getInstance().getString("sid", "")
                        , true);
                Log.i("GETUI", "个推别名解绑是否成功：" + isSuccess + "；alias：" + TXShareFileUtil.getInstance().getString("sid", ""));
                if (isSuccess) {
                    // 清除用户相关信息
                    TXShareFileUtil.getInstance().clear();
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK drops every activity in the current task, so Back
                    // from login cannot return to signed-in screens.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                } else {
                    TXToastUtil.getInstatnce().showMessage(R.string.setting_logout_fail);
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
