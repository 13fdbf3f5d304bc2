/*
 * Signs a user in by sending the account and an XXTEA-encrypted, Base64-encoded password as a POST
 * tagged "login". It also requests an SMS code with a GET tagged "vcode", after a local
 * phone-number check. Both replies arrive in onRecvNetworkResponse, which matches them by tag. A
 * successful login stores the user's profile fields through TXShareFileUtil and binds the push
 * alias to the user's sid, and the screen closes only if that binding succeeds. A successful code
 * request starts a 60-second countdown that keeps the code button unclickable, and two back
 * presses within two seconds exit the app.
 */
package com.mireno.office.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXSysInfoUtils;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.utils.TXXXTEA;
import com.mireno.office.model.BaseBean;
import com.mireno.office.model.UserBean;
import com.mireno.office.utils.InterfaceManager;
import com.zkkj.oa.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText edtUsername;
    private EditText edtPassword;
    private TextView txtGetVcode;
    /**
     * Countdown for re-sending the verification code; it is created in initView and started only
     * after the server accepts a code request.
     */
    private TimeCount time;

    @Override
    public void beforeSetContentView() {
        // Hides the status bar before the layout is set, so the login screen covers the whole
        // display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_login, null);
    }

    @Override
    protected void initView() {
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        txtGetVcode = (TextView) findViewById(R.id.txtGetVCode);
        findViewById(R.id.txtLogin).setOnClickListener(this);
        findViewById(R.id.txtGetVCode).setOnClickListener(this);
        findViewById(R.id.txtForgetPwd).setOnClickListener(this);
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down from about
        // 60 seconds.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void initData() {
        // Logs the signing-certificate fingerprint from sHA256 under the same GETUI tag used when
        // the push alias is bound.
        Log.i("GETUI", sHA256(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtLogin:
                // Both fields must be non-empty; whitespace-only input passes, since
                // TextUtils.isEmpty only tests for null or zero length.
                if (!TextUtils.isEmpty(edtUsername.getText().toString())
                        && !TextUtils.isEmpty(edtPassword.getText().toString())) {
                    RequestParams params = new RequestParams();
                    params.put("udid", TXSysInfoUtils.readTelephoneSerialNum(this));
                    params.put("platform", "android");
                    params.put("account", edtUsername.getText().toString());
                    // The password does not go out as typed: its default-charset bytes are
                    // XXTEA-encrypted with InterfaceManager.XXTEA_KEY, then Base64-encoded with
                    // NO_WRAP so the value stays on one line as a form field.
                    params.put("password", Base64.encodeToString(TXXXTEA.encrypt(edtPassword.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP));
                    // The tag "login" is what onRecvNetworkResponse matches to route the reply;
                    // the loading indicator shown next is hidden there.
                    InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_LOGIN, params, "login");
                    showLoading();
                } else {
                    TXToastUtil.getInstatnce().showMessage("用户名和密码不能为空");
                }
                break;
            case R.id.txtGetVCode:
                // isPhoneNumber shows its own toast on failure, so an invalid number ends the
                // click without any request.
                if (!isPhoneNumber(edtUsername.getText().toString())) return;
                RequestParams params = new RequestParams();
                params.put("phone", edtUsername.getText().toString());
                InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_VCODE, params, "vcode");
                showLoading();
                break;
            case R.id.txtForgetPwd:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        // BaseActivity handles the event first; after that this class reacts only to its own two
        // tags.
        super.onRecvNetworkResponse(event);
        if (event instanceof TXNetworkEvent) {
            if ("login".equals(event.requestTag)) {
                hideLoading();
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    // Any code other than BaseBean.CODE_OK shows the server's msg text instead.
                    if (response.optInt("code") == BaseBean.CODE_OK) {
                        // The data field is parsed from its JSON string into a UserBean, and each
                        // profile field is saved under a fixed key for later screens to read.
                        UserBean bean = new Gson().fromJson(response.optString("data"), UserBean.class);
                        TXShareFileUtil.getInstance().putString("username", bean.name);
                        TXShareFileUtil.getInstance().putString("usersign", bean.userSig);
                        TXShareFileUtil.getInstance().putString("user_account", bean.account);
                        TXShareFileUtil.getInstance().putString("login_status", bean.login_status);
                        TXShareFileUtil.getInstance().putString("token", bean.token);
                        TXShareFileUtil.getInstance().putString("userhead", bean.head);
                        TXShareFileUtil.getInstance().putString("department", bean.didName);
                        TXShareFileUtil.getInstance().putString("job_position", bean.pidName);
                        TXShareFileUtil.getInstance().putString("work_status", bean.work_status);
                        TXShareFileUtil.getInstance().putString("invite_code", bean.invcode);
                        TXShareFileUtil.getInstance().putString("phone", bean.phone);
                        TXShareFileUtil.getInstance().putString("sid", bean.sid);
                        TXShareFileUtil.getInstance().putInt("sex", bean.sex);
                        TXShareFileUtil.getInstance().putString("company", bean.companyInfo.comName);
                        //个推别名绑定
                        boolean isSuccess = PushManager.getInstance().bindAlias(LoginActivity.this, bean.sid);
                        Log.i("GETUI", "个推别名绑定是否成功：" + isSuccess + "；alias：" + bean.sid);
                        // The screen closes only when push alias binding reports success;
                        // otherwise the user stays here and can log in again.
                        if (isSuccess) {
                            // 启动页等待登录结果并登录IM；从其他界面打开时重新走启动页
                            setResult(RESULT_OK);
                            // getCallingActivity is null unless this screen was started for a
                            // result, so in that case the splash screen is launched to carry on.
                            if (getCallingActivity() == null) startActivity(new Intent(this, SplashActivity.class));
                            finish();
                        } else {
                            TXToastUtil.getInstatnce().showMessage("请检查网络,稍后再试!");
                        }
                    } else {
                        TXToastUtil.getInstatnce().showMessage(response.optString("msg"));
                    }
                } else {
                    TXToastUtil.getInstatnce().showMessage("登录失败");
                }
            }
            if ("vcode".equals(event.requestTag)) {
                hideLoading();
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    if (response.optInt("code") == BaseBean.CODE_OK) {
                        TXToastUtil.getInstatnce().showMessage("获取验证码成功");
                        // The 60-second lockout starts only after the server accepts the request,
                        // so a failed request leaves the button usable.
                        time.start();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(response.optString("msg"));
                    }
                } else {
                    TXToastUtil.getInstatnce().showMessage("获取验证码失败");
                }
            }
        }

    }

    /**
     * Builds the SHA-256 fingerprint of the first signing certificate as uppercase hex bytes
     * joined by colons. Each byte is masked with 0xFF so that negative values become 0 to 255, and
     * a single digit gets a leading zero: byte 0x0A gives "a", then "A", then "0A:". The trailing
     * colon is cut off at the end. If the package lookup or the digest fails, the stack trace is
     * printed and null is returned.
     */
    public static String sHA256(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            byte[] fingerprint = digest.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < fingerprint.length; i++) {
                String appendString = Integer.toHexString(0xFF & fingerprint[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the length first and then the prefix pattern, and shows a specific toast for each
     * failure. For example, "13812345678" has 11 digits, "138" matches 13[0-9] and the other eight
     * digits match \d{8}, so it returns true. A 10-digit input fails at the length check and never
     * reaches the regex.
     */
    public boolean isPhoneNumber(String number) {
        if (number.length() != 11) {
            TXToastUtil.getInstatnce().showMessage("手机号应为11位数");
            return false;
        } else {
            Pattern p = Pattern.compile("^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$");
            Matcher m = p.matcher(number);
            boolean isMatch = m.matches();
            if (!isMatch) {
                TXToastUtil.getInstatnce().showMessage("请填入正确的手机号");
            }
            return isMatch;
        }
    }

    /**
     * Inner class so that its callbacks can reach txtGetVcode; each tick keeps the button
     * disabled, and the finish callback restores the label and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            txtGetVcode.setText("重新获取验证码");
            txtGetVcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            txtGetVcode.setClickable(false);
            // Integer division truncates the remaining time, e.g. 59400 ms shows "(59)".
            txtGetVcode.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
        }
    }

    // 是否已按过一次back键
    private boolean mExitConfirm = false;
    // 记录按下back键的手机时间
    private long mLastTime = 0;

    /**
     * A back press exits only when it comes within 2000 ms of the previous one. Example: a press
     * at 5000 ms is more than 2000 ms after 0, so the flag resets, a toast shows and returning
     * true consumes the key. A second press at 6500 ms comes 1500 ms later, the flag is still set,
     * and exitApp runs. A press at 8000 ms instead would reset the flag and show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = event.getEventTime();
            if (currentTime - mLastTime > 2000) {
                mExitConfirm = false; //重置
            }
            mLastTime = currentTime;
            if (!mExitConfirm) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                mExitConfirm = true;
                return true;
            } else {
                // After exitApp the key still falls through to the superclass handler.
                mApplication.exitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false so that messages routed here are not treated as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
