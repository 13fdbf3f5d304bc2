/*
 * Shows a web page in a WebView, loaded with a token header, and lets that page ask the app for
 * images that are then uploaded to the server. The page calls methods on the object exposed as
 * "android", which record the image mode and open a bottom sheet. The sheet starts either the
 * camera or the picker, onActivityResult collects the image paths, and the upload methods post
 * them through InterfaceManager under a request tag. onRecvNetworkResponse then sends the server
 * JSON back into the page. The fields mIsSingle, mNum, mKey, tempFile and mJobj carry state
 * between these steps, so a page call has to come before the sheet choice and its result.
 * Finished-page URLs carrying isReturn=1 or toHome=1 change how back navigation behaves.
 */
package com.mireno.office.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXImageCompressor;
import com.mireno.android.utils.TXNetworkUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.Constants;
import com.mireno.office.model.BaseBean;
import com.mireno.office.utils.ImagePickerUtil;
import com.mireno.office.utils.InterfaceManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalActivity extends BaseActivity implements DownloadListener, RadioGroup.OnCheckedChangeListener{

    private WebView webView;

    private View emptyView;

    private String approvalUrl;
    private String applyUrl;
    private String webUrl;

    /**
     * Upper limit on images in multi-image mode; the picker is allowed MAX_NUM minus the count the
     * page reports.
     */
    private static final int MAX_NUM = 6;

    /**
     * Count string from getAlbum; it is parsed only when the album row is chosen in multi-image
     * mode.
     */
    private String mNum;
    /**
     * True after getSingleImage and false after getAlbum; it selects both the picker limit and
     * which upload method runs.
     */
    private boolean mIsSingle;
    /**
     * Image key from getSingleImage, sent back to the page under "key" in the single-image
     * response.
     */
    private String mKey;
    /**
     * Camera output file created once in initData; the camera branch of onActivityResult
     * compresses this file.
     */
    private File tempFile;
    /**
     * Null when tempFile could not be created, in which case the take-photo row does nothing.
     */
    private Uri tempUri;

    /**
     * Holds only "token"; it is sent with the first page load, with reloads from the error view
     * and with each javascript: call.
     */
    private Map<String, String> mHeaders = new HashMap<>();

    private TextView txtTitle;

    private String title;

    /**查看按钮显示标题*/
    private String actionName;
    /**查看按钮跳转链接*/
    private String actionUrl;

    /**
     * Latest upload response, kept in a field because the posted runnable reads it later on the UI
     * thread.
     */
    private JSONObject mJobj;

    /**是否重回此页面*/
    private boolean isReture;

    /**是否返回首页*/
    private boolean isHome;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_approval, null);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void initView() {
        // The back icon and the error overlay both route to onClick.
        findViewById(R.id.imgBack).setOnClickListener(this);

        txtTitle = findViewById(R.id.txtTitle);

        // Hidden until onReceivedError shows it; tapping it reloads webUrl.
        emptyView = findViewById(R.id.stub_tip);
        emptyView.setOnClickListener(this);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);  //支持js
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webView.getSettings().setSupportZoom(true);  // 支持缩放  
        webView.getSettings().setDomStorageEnabled(true);  //开启 DOM storage API 功能
        webView.getSettings().setDatabaseEnabled(true);   //开启 database storage API 功能
        webView.getSettings().setGeolocationEnabled(true);  //开启地理定位
        // Every page shown in this view can call Android2JS as window.android, which is why
        // shouldOverrideUrlLoading keeps only interface-host URLs inside the view.
        webView.addJavascriptInterface(new Android2JS(this), "android");


        // getDir creates or returns an app-private folder, so location data stays in the app's own
        // storage.
        String dir = this.getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();//获取数据库路径
        webView.getSettings().setGeolocationDatabasePath(dir); //设置定位的数据库路径

        webView.setDownloadListener(this);

        // Cache mode is chosen once at setup from the connection state at that moment; when
        // offline, cached copies are used even if they are stale.
        if (TXNetworkUtil.isNetworkConnected(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//正常加载
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//没有网仅加载本地
        }
        webView.setWebChromeClient(new WebChromeClient() {
            //配置定位权限
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every origin that asks; the false argument means the grant is
                // not remembered across prompts.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.o(new Exception(), "url = " + url);

                // Because this always returns true, the WebView never navigates on its own;
                // interface-host URLs are reloaded here without mHeaders, links with one custom
                // scheme are dropped, and any other URL goes to an external app.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("vipshop://")) {
                        //忽略该协议的链接
                    } else if (InterfaceManager.isInterfaceHost(url)) {
                        view.loadUrl(url);
                    } else {
                        //其他网站的页面交给浏览器打开，不在带有JS接口的webview中打开
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                Logger.o(new Exception(), "url = " + url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.o(new Exception(), "url = " + url);
                // Substring checks on the full URL, so the markers can appear anywhere in it; once
                // set, the flags are never cleared in this class.
                if (url.contains("isReturn=1")) {
                    isReture = true;
                }

                if (url.contains("toHome=1")) {
                    isHome = true;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The overlay stays visible after an error until the user taps it.
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                Logger.o(new Exception(), "event = " + event);
                super.onUnhandledKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Logger.o(new Exception(), "event = " + event);
                // Once either flag is set, the activity finishes on the key event passed in here,
                // while the value from super still decides who handles the key.
                if (isReture || isHome) {
                    finish();
                }
                return super.shouldOverrideKeyEvent(view, event);
            }
        });

    }

    @Override
    protected void initData() {
        // The name comes from the current time in milliseconds, so each launch writes a new jpg
        // under Constants.CACHE_DIR; on failure the file is null.
        tempFile = TXFileUtils.createFile(Constants.CACHE_DIR, String.valueOf(System.currentTimeMillis()), "jpg");
        tempUri = tempFile == null ? null : Uri.fromFile(tempFile);
        // The token is read once here, so a token that changes later is not seen by this screen.
        mHeaders.put("token", TXShareFileUtil.getInstance().getString("token",""));

        title = getIntent().getStringExtra("webview_title");
        webUrl = getIntent().getStringExtra("webview_url");

        Logger.o(new Exception(), "title : " + title + ", webUrl : " + webUrl);

        txtTitle.setText(title);
        webView.loadUrl(webUrl, mHeaders);
    }

    @Override
    public void onBackPressed() {
        Logger.o(new Exception(), "isReture : " + isReture + ", isHome : " + isHome);
        // With isHome set, HomeActivity is started first and the code still falls through. For
        // example, isHome true, isReture false and some history means Home is opened and the
        // WebView also steps back.
        if (isHome) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        if (!isReture && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed for in-page history only when neither flag is set; otherwise the key
        // goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !isReture && !isHome) {
            webView.goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves every message unhandled here.
        return false;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are passed to any app that can VIEW the URL; nothing is saved by this
        // activity.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Handles the screen's own views and the three rows of the image sheet.
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.stub_tip:
                // Reloads with the token header and hides the overlay; if the load fails again,
                // onReceivedError shows it once more.
                webView.loadUrl(webUrl, mHeaders);
                emptyView.setVisibility(View.GONE);
                break;

            case R.id.txtAlbum:
                // Dismissing fires the dismiss listener, which posts goBack() to the page, so
                // every sheet row triggers it.
                dialog.dismiss();
                if (mIsSingle) {
                    ImagePickerUtil.selectImage(this, true, 1);
                } else {
                    // For example, the page reports "2", so the picker allows 6 - 2 = 4 images.
                    int count = MAX_NUM - Integer.valueOf(mNum);
                    ImagePickerUtil.selectImage(this, false, count);
                }
                break;
            case R.id.txtCancel:
                dialog.dismiss();
                break;
            case R.id.txtTakePhone:
                dialog.dismiss();
                // onActivityResult treats request code 1 as the camera result and reads tempFile,
                // not tempUri.
                if (tempUri != null) {
                    tempUri = ImagePickerUtil.takePhone(this, tempFile);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: the photo is compressed with fixed limits, and in multi-image mode the
        // single file is wrapped in a one-item list so both modes share the upload path.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String filePath = TXImageCompressor.getInstance(this).compressImage(tempFile.getPath(), 720, 1080, 300);
                File file = new File(filePath);
                if (mIsSingle) {
                    uploadSingleImage(file);
                } else {
                    List<String> list = new ArrayList<>();
                    list.add(file.getPath());
                    uplaodImages(list);
                }
            } else {
                // When the camera is cancelled, the page is told to run goBack().
                webView.post(new Runnable() {
                    @SuppressLint("NewApi")
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:goBack()", mHeaders);
                    }
                });
            }
        }

        // Picker result: paths come from the "select_result" extra, and single-image mode uploads
        // only the first one.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    List<String> selResultMList = data.getStringArrayListExtra("select_result");
                    if (selResultMList.size() > 0) {
                        if (mIsSingle) {
                            File file = new File(selResultMList.get(0));
                            uploadSingleImage(file);
                        } else {
                            uplaodImages(selResultMList);
                        }
                    }
                }
            }
            // Placed outside the result check, so goBack() is posted whether or not anything was
            // picked.
            webView.post(new Runnable() {
                @SuppressLint("NewApi")
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    webView.loadUrl("javascript:goBack()", mHeaders);
                }
            });
        }
    }

    /**
     * Sends account, token and the file as "pic"; the "single_image" tag routes the reply in
     * onRecvNetworkResponse.
     */
    private void uploadSingleImage(File file) {
        Logger.o(new Exception(), "file : " + file);
        RequestParams params = new RequestParams();
        try {
            params.put("account", TXShareFileUtil.getInstance().getString("user_account",""));
            params.put("token", TXShareFileUtil.getInstance().getString("token",""));
            params.put("pic", file);
            InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_SINGLE_IMAGE,params, "single_image");
            showLoading();
        } catch (FileNotFoundException e) {
            // RequestParams throws FileNotFoundException when the file is missing; in that case no
            // request is sent and no loading indicator appears.
            e.printStackTrace();
        }
    }

    /**
     * Sends each path as pics[i]. A path whose file is missing is left out while the rest keep
     * their indices, so losing the second of three gives pics[0] and pics[2].
     */
    private void uplaodImages(List<String> selResultMList) {
        if (selResultMList.size() > 0) {
            RequestParams params = new RequestParams();
            params.put("account", TXShareFileUtil.getInstance().getString("user_account",""));
            params.put("token", TXShareFileUtil.getInstance().getString("token",""));
            for (int i = 0; i < selResultMList.size(); i++) {
                try {
                    params.put("pics[" + i + "]", new File(selResultMList.get(i)));
                    Logger.o(new Exception(), "pics[" + i + "] = " + selResultMList.get(i));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_IMAGES,params,"images");
            showLoading();
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent evt) {
        // Replies are matched by request tag. The loading indicator is hidden before the reply is
        // checked, a null reply does nothing more, and a non-OK code shows an "upload failed"
        // toast.
        Logger.o(new Exception(), "evt.response : " + evt.response);
        if (evt instanceof TXNetworkEvent) {
            if ("images".equals(evt.requestTag)) {
                hideLoading();

                mJobj = (JSONObject) evt.response;

                if (mJobj != null) {
                    if (mJobj.optInt("code") == BaseBean.CODE_OK) {

                        webView.post(new Runnable() {
                            @SuppressLint("NewApi")
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                // The page first gets goBack(), then getImgPathStr with the reply
                                // JSON inlined as an object-literal argument; evaluateJavascript
                                // needs API 19, hence the annotations, and its callback only logs.
                                webView.loadUrl("javascript:goBack()", mHeaders);

                                webView.evaluateJavascript("javascript:getImgPathStr("+ mJobj.toString() + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        Logger.o(new Exception(), "value : " + value);
                                    }
                                });

                            }
                        });
                        
                    } else {
                        TXToastUtil.getInstatnce().showMessage("上传失败");
                    }
                }

            } else if ("single_image".equals(evt.requestTag)) {
                hideLoading();

                mJobj = (JSONObject) evt.response;

                if (mJobj != null) {
                    if (mJobj.optInt("code") == BaseBean.CODE_OK) {

                        webView.post(new Runnable() {
                            @SuppressLint("NewApi")
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:goBack()", mHeaders);
                                try {
                                    // Adds the key the page sent to getSingleImage so the page
                                    // knows which image slot the returned path belongs to.
                                    mJobj.put("key", mKey);
                                    Logger.o(new Exception(), "jobj : " +  mJobj);

                                    webView.evaluateJavascript("javascript:getImgPathStr("+ mJobj.toString() + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            Logger.o(new Exception(), "value : " + value);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        TXToastUtil.getInstatnce().showMessage("上传失败");
                    }
                }
            }
        }
    }

    private Dialog dialog;

    /**
     * The sheet and its listeners are built once and reused. Cancelling a dialog also dismisses
     * it, so tapping outside or pressing back posts goBack() twice.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View view = LayoutInflater.from(this).inflate(R.layout.bottom_image_select_dialog, null);
            view.findViewById(R.id.txtTakePhone).setOnClickListener(this);
            view.findViewById(R.id.txtAlbum).setOnClickListener(this);
            view.findViewById(R.id.txtCancel).setOnClickListener(this);
            dialog.setContentView(view);

            dialog.setCanceledOnTouchOutside(true);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    webView.post(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:goBack()", mHeaders);
                        }
                    });
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    webView.post(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:goBack()", mHeaders);
                        }
                    });
                }
            });


            // Anchors the sheet to the bottom edge at full screen width.
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 0;  //设置Dialog距离底部的距离
            params.width = ViewGroup.LayoutParams.MATCH_PARENT; //设置dialog宽度为屏幕宽度
            window.setAttributes(params);
        }

        dialog.show();


    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    public class Android2JS {
        private Activity context;

        public Android2JS(Activity context) {
            this.context = context;
        }

        /**
         * @param num 已选择的图片数量
         */
        @JavascriptInterface
        public void getAlbum(String num) {
            Logger.o(new Exception(), "num : " + num);
            // Mode and count are stored before the sheet opens because onClick and
            // onActivityResult read them later.
            mIsSingle = false;
            mNum = num;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }

        /**
         *
         * @param key 图片标识
         */
        @JavascriptInterface
        public void getSingleImage(String key) {
            Logger.o(new Exception(), "key : " + key);
            // Single-image mode; the key is kept until the upload reply arrives.
            mIsSingle = true;
            mKey = key;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }

        /**
         *
         * @param show false 显示， true 隐藏
         */
        @JavascriptInterface
        public void showHeadBar(boolean show) {
            Logger.o(new Exception(), "show : " + show);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The meaning is inverted: true hides the title and false shows it.
                    txtTitle.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void showRightBtn(boolean show, String name, String url) {
            Logger.o(new Exception(), "show : " + show + ", actionName : " + name + ", actionUrl : " + url);
            // Stores name and url in actionName and actionUrl; show is only written to the log.
            actionName = name;
            actionUrl = url;
        }

        @JavascriptInterface
        public void openNewWebview(String name, String url) {
            // Opens WebviewActivity with the same extra keys this class reads in initData, so the
            // new screen gets the title and URL.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ApprovalActivity.this, WebviewActivity.class);
                    intent.putExtra("webview_title", name);
                    intent.putExtra("webview_url", url);
                    startActivity(intent);
                }
            });
        }
    }
}
