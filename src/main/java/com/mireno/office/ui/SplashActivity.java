/*
 * Startup screen that clears notifications and, on API 23 and above, requests any missing camera,
 * storage and phone-state permissions before start() runs. start() initialises the IM SDK and TLS
 * and loads the stored account and signature into UserInfo. It then starts a SplashPresenter with
 * this activity as its SplashView, and posts run() to create the app folders and set up the image
 * loader. navToHome binds the push alias to the stored "sid" and logs into IM with this activity
 * as the TIMCallBack. onSuccess registers vendor push, enables offline push and opens
 * HomeActivity, while onError picks a route by error code. A login started by navToLogin reports
 * back through onActivityResult.
 */
package com.mireno.office.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.presenter.SplashPresenter;
import com.tencent.qcloud.presentation.viewfeatures.SplashView;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.tencent.qcloud.tlslibrary.service.TLSService;
import com.tencent.qcloud.tlslibrary.service.TlsBusiness;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXImageUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.Constants;
import com.mireno.office.utils.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements  Runnable, SplashView,
        TIMCallBack {

    private static final String TAG = "SplashActivity";
    /**
     * Created in start(), only after permissions are settled.
     */
    private SplashPresenter presenter;
    //定义常数
    private final int LOGIN_RESULT_CODE = 100;
    /**
     * 0 is the request code for the permission batch. LOGIN_RESULT_CODE (100) is the request code
     * for LoginActivity results in onActivityResult.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;


    /**
     * 全屏显示
     */
    @Override
    public void beforeSetContentView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_splash, null);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

        // Clears this app's shown notifications, including Mi push ones, on every launch.
        clearNotification();
        List<String> permissionList = new ArrayList<>();
        // Below API 23 permissions are granted at install time, so startup continues directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            Logger.o(new Exception(), "permissionList.size : " + permissionList.size());
            // Only missing permissions are requested. For example, if camera is already granted,
            // one request covers storage and phone state.
            if (permissionList.size() == 0) {
                start();
            } else {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), REQUEST_PHONE_PERMISSIONS);
            }
        } else {
            start();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 请求多个权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS:
                // Starts false when the result array is empty, as after a cancelled request. Any
                // single denial also makes it false, and either case shows the toast and closes
                // the app.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    start();
                } else {
                    Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void run() {
        //创建所有文件夹
        createAppDir(this);
        //初始化图片加载器
        TXImageUtil.getInstance().init(getApplication(), Constants.CACHE_DIR);
    }

    public void createAppDir(Context context) {
        String state = Environment.getExternalStorageState();
        //判断是否挂载及挂载并且有读写权限
        if (Environment.MEDIA_MOUNTED.equals(state) && Environment.getExternalStorageDirectory().canWrite()) {
            TXFileUtils.createDir(Constants.APP_DIR);
            TXFileUtils.createDir(Constants.IMAGE_DIR);
            TXFileUtils.createDir(Constants.MUSIC_DIR);
            TXFileUtils.createDir(Constants.VIDEO_DIR);
            TXFileUtils.createDir(Constants.CACHE_DIR);
            TXFileUtils.createDir(Constants.APK_DIR);
            TXFileUtils.createDir(Constants.DB_DIR);
        } else {
            Toast.makeText(context, "SD卡不可写", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void navToHome() {
        // With no stored "sid" this does nothing. IM login (and so home) runs only after the push
        // alias binds to that sid; if binding fails, the user is sent back to login.
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("sid", ""))) {


            boolean isSuccess = PushManager.getInstance().bindAlias(SplashActivity.this, TXShareFileUtil.getInstance().getString("sid", ""));
            Log.i("GETUI", "个推别名绑定是否成功：" + isSuccess + "；alias：" + TXShareFileUtil.getInstance().getString("sid", ""));
            if (isSuccess) {
                //登录IM，成功后在onSuccess中跳转到主界面
                TIMManager.getInstance().login(TXShareFileUtil.getInstance().getString("user_account", ""),
                        TXShareFileUtil.getInstance().getString("usersign", ""), this);
                //登录IM的同时显示登录成功Toast
                TXToastUtil.getInstatnce().showMessage("登陆成功");
            } else {
                TXToastUtil.getInstatnce().showMessage("请重新登录");
                // Unlike navToLogin, this is not started for a result, so onActivityResult never
                // sees it and this activity stays open.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));

            }


        }
    }

    @Override
    public void navToLogin() {
        // The login outcome returns to onActivityResult with request code 100.
        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), LOGIN_RESULT_CODE);
    }

    @Override
    public boolean isUserLogin() {
        // The log line is informational only. The answer rests solely on a non-empty stored "sid",
        // not on TLS needLogin.
        Log.i(TAG, "id : " + UserInfo.getInstance().getId()+", needLogin : "+ TLSService.getInstance().needLogin(UserInfo.getInstance().getId()));
        return !TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("sid", ""));
    }

    @Override
    public void onError(int code, String desc) {
        Log.e(TAG, "login error : code "+code+" "+desc);
        // Code 6208 still goes through navToHome, so a stored sid logs in to IM again. Code 6200
        // shows the timeout message, and every other code returns to login.
        switch (code) {
            case 6208:
                //离线状态下被其他终端踢下线
                Toast.makeText(this, getString(R.string.kick_logout), Toast.LENGTH_SHORT).show();
                // Retries with the same callback, so a repeated 6208 repeats both the toast and
                // the retry.
                navToHome();
                break;
            case 6200:
                Toast.makeText(this, getString(R.string.login_error_timeout), Toast.LENGTH_SHORT).show();
                navToLogin();
                break;
            default:
                Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                navToLogin();
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Both getInstance calls are made for their side effects; their return values are
        // discarded.
        PushUtil.getInstance();
        //初始化程序后台后消息推送

        MessageEvent.getInstance();
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer check is an exact string match. Mi push registers only on Xiaomi
        // devices and only in the main process, a Huawei token is requested on HUAWEI devices, and
        // other devices register neither.
        if(manufacturer.equals("Xiaomi") && shouldMiInit()){
            //注册小米push
            MiPushClient.registerPush(getApplicationContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        } else if(manufacturer.equals("HUAWEI")) {
            //注册华为 push
            com.huawei.android.pushagent.PushManager.requestToken(this);
            Logger.o(new Exception(),"request huawei device token");
        }
        // Offline push is enabled again on every successful IM login.
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(true);
        TIMManager.getInstance().setOfflinePushSettings(settings);
        Log.d(TAG, "imsdk env " + TIMManager.getInstance().getEnv());
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("update_user_profile", true);
        startActivity(intent);
        // Finishing the splash keeps Back on the home screen from returning here.
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult code:" + requestCode);
        // Only the result of navToLogin is handled here.
        if(LOGIN_RESULT_CODE == requestCode){
            Log.d(TAG, "login error no "+TLSService.getInstance().getLastErrno());


                // On RESULT_OK the stored account and signature are reloaded into UserInfo before
                // navToHome. The log reports only whether the signature is empty, never its value.
                // Cancelling closes the splash, and other result codes do nothing.
                if (resultCode == RESULT_OK) {
                    UserInfo.getInstance().setId(TXShareFileUtil.getInstance().getString("user_account", ""));
                    UserInfo.getInstance().setUserSig(TXShareFileUtil.getInstance().getString("usersign",""));
            Logger.o(new Exception(),"sig : "+(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("usersign","")) ? "empty" : "set"));
            navToHome();
                } else if (resultCode == RESULT_CANCELED) {
                    //登陆取消
                    finish();
                }

        }
    }

    private void start() {
        SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
        // Log level comes from the "data" preferences key "loglvl" and defaults to the DEBUG
        // ordinal.
        int logLevel = pref.getInt("loglvl", TIMLogLevel.DEBUG.ordinal());
        InitBusiness.start(getApplicationContext(), logLevel);

        //初始化第三方帐号
        TlsBusiness.init(getApplicationContext());
        // Both values are "" when nothing is stored, as on first launch.
        String account =  TXShareFileUtil.getInstance().getString("user_account", "");
        UserInfo.getInstance().setId(account);
        String sig = TXShareFileUtil.getInstance().getString("usersign", "");
        UserInfo.getInstance().setUserSig(sig);
        presenter = new SplashPresenter(this);
        presenter.start();
        // run() is queued after the presenter starts, so folder creation does not hold up the
        // login path.
        mWorkHandler.post(this);
    }

    /**
     * Returns true only if a running process has this pid and bears the package name, meaning the
     * code is running in the main process. Any secondary process of the app gets false.
     */
    private boolean shouldMiInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void clearNotification() {
        NotificationManager nManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
        MiPushClient.clearNotification(getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
