/*
 * Hosts a web page in an in-app WebView and links it to native features. initData reads the URL
 * and title from the launching intent, adds a token header only for the interface host, and loads
 * the page. The page then calls the "android" bridge to set the title, show a right-hand action
 * button, dial a number, open more WebviewActivity screens or ask for pictures. A picture request
 * opens a bottom sheet; camera or album results come back through onActivityResult, are uploaded,
 * and the server's JSON reply is passed to the page's getImgPathStr function. Flags read from
 * finished URLs steer how back presses behave.
 */
package com.mireno.office.ui;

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

public class WebviewActivity extends BaseActivity implements DownloadListener {

   /**
    * Upper bound for one multi-picture request; the album picker is offered MAX_NUM minus the
    * count the page already holds.
    */
   private static final int MAX_NUM = 6;
   private View emptyView;
   private WebView webView;
   /**
    * Uri of tempFile; it is non-null only when initData created the temp file, and onClick uses
    * that as the gate for taking a photo.
    */
   private Uri tempUri;
   /**
    * Camera target, created once per activity in the cache directory with a millisecond-timestamp
    * name; after a successful capture its path is compressed and the copy is uploaded.
    */
   private File tempFile;
   /**
    * Key the page passed to getSingleImage; it is echoed back in the single-image upload reply so
    * the page can tell which field the picture belongs to.
    */
   private String mKey;
   /**
    * Bottom sheet that showDialog builds on first use and then reuses for every later picture
    * request.
    */
   private Dialog dialog;
   private String title;
   /**
    * Label and target that the page sets through showRightBtn; tapping txtConfirm opens them in a
    * new WebviewActivity.
    */
   private String actionName;
   private String actionUrl;
   private TextView txtTitle;
   /**
    * Set when a finished URL contains isReturn=1 and never cleared in this class, so from then on
    * back presses and WebView key events close the activity instead of moving back through web
    * history.
    */
   private boolean isReture;
   /**
    * Set when a finished URL contains toHome=1; from then on each back press also starts
    * HomeActivity.
    */
   private boolean isHome;
   /**
    * Count of pictures the page already has, as a decimal string; it must parse as an integer when
    * the album option is chosen.
    */
   private String mNum;
   /**
    * Selects the single-image or the multi-image upload path; it is set by whichever bridge call
    * opened the picture sheet most recently.
    */
   private boolean mIsSingle;
   /**
    * Last upload reply, kept in a field so the posted Runnable can read it after
    * onRecvNetworkResponse has returned.
    */
   private JSONObject mJobj;
   private String webUrl;
   private TextView txtConfirm;
   /**
    * Extra headers reused for every loadUrl call on this screen; the map stays empty unless the
    * start URL belongs to the interface host.
    */
   private Map<String, String> mHeaders = new HashMap<>();

   @Override
   protected View inflateContentView() {
      return LayoutInflater.from(this).inflate(R.layout.activity_webview, null);
   }

   @Override
   protected void initView() {
      findViewById(R.id.imgBack).setOnClickListener(this);
      txtTitle = findViewById(R.id.txtTitle);
      txtConfirm = findViewById(R.id.txtConfirm);
      txtConfirm.setOnClickListener(this);
      emptyView = findViewById(R.id.stub_tip);
      emptyView.setOnClickListener(this);
      webView = findViewById(R.id.webview);
      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
      settings.setLoadWithOverviewMode(true);
      settings.setUseWideViewPort(true);
      settings.setSupportZoom(true);
      settings.setDomStorageEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setGeolocationEnabled(true);
      // Exposes Android2JS to page scripts under the name android; each @JavascriptInterface
      // method there can be called from the page.
      webView.addJavascriptInterface(new Android2JS(this), "android");
      // Location permission grants are stored in an app-private databases directory.
      String dir = getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
      settings.setGeolocationDatabasePath(dir);
      webView.setDownloadListener(this);
      //缓存，根据cache-control决定是否从网络上取数据
      if (TXNetworkUtil.isNetworkConnected(this)) {
         webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      } else {
         // When offline, cached copies are used even if they are stale, and the network is tried
         // only when nothing is cached.
         webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      }
      webView.setWebChromeClient(new WebChromeClient() {

         @Override
         public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to every requesting origin for this request only; the final false
            // means the grant is not remembered.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
         }
      });

      webView.setWebViewClient(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.o(new Exception(), "url = " + url);
            // Empty URLs and links that start with this custom scheme prefix are dropped: they are
            // neither loaded nor handed off to another app.
            if (!TextUtils.isEmpty(url) && !url.startsWith("vipshop://")) {
               //其他网站的页面交给浏览器打开，不在带有JS接口的webview中打开
               if (InterfaceManager.isInterfaceHost(url)) {
                  // Loaded without mHeaders, so navigation inside the page does not carry the
                  // token header.
                  view.loadUrl(url);
               } else {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
               }
            }
            // Always returns true, so the WebView never navigates on its own and every URL goes
            // through the branches above.
            return true;
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.o(new Exception(), "url = " + url);
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            Logger.o(new Exception(), "url = " + url);
            if (url.contains("isReturn=1")) {
               //执行返回上一页操作
               isReture = true;
            }
            if (url.contains("toHome=1")) {
               //返回时打开首页
               isHome = true;
            }
         }

         @Override
         public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            Logger.o(new Exception(), "event = " + event);
            super.onUnhandledKeyEvent(view, event);
         }

         @Override
         public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Logger.o(new Exception(), "event = " + event);
            // Once the page has asked to return, any key the WebView offers to the app closes this
            // screen.
            if (isReture) {
               finish();
            }
            return super.shouldOverrideKeyEvent(view, event);
         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         }
      });
   }

   @Override
   protected void initData() {
      // Creates the camera target named by the current time in milliseconds; a null result leaves
      // tempUri null, which turns off the camera option.
      tempFile = TXFileUtils.createFile(Constants.CACHE_DIR, String.valueOf(System.currentTimeMillis()), "jpg");
      if (tempFile != null) {
         Logger.o(new Exception(), "tempFile : " + tempFile);
         tempUri = Uri.fromFile(tempFile);
      }
      //token只发给接口所在的网站
      if (InterfaceManager.isInterfaceHost(getIntent().getStringExtra("webview_url"))) {
         mHeaders.put("token", TXShareFileUtil.getInstance().getString("token", ""));
      }
      title = getIntent().getStringExtra("webview_title");
      webUrl = getIntent().getStringExtra("webview_url");
      Logger.o(new Exception(), "title : " + title + ", webUrl : " + webUrl);
      txtTitle.setText(title);
      // When the host matched above, only this first load carries the token header.
      webView.loadUrl(webUrl, mHeaders);
   }

   @Override
   public void onBackPressed() {
      Logger.o(new Exception(), "isReture : " + isReture + ", isHome : " + isHome);
      // HomeActivity is started in addition to the normal back handling below, not in place of it.
      if (isHome) {
         startActivity(new Intent(this, HomeActivity.class));
      }
      // Example: with isReture false and two pages in history, the WebView goes back one page;
      // with isReture true or no history, the activity closes.
      if (isReture || !webView.canGoBack()) {
         finish();
      } else {
         webView.goBack();
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      //点击返回键，如果有上一级页面，则返回，否则关闭页面。
      if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !isReture && !isHome) {
         webView.goBack();
         return true;
      }
      // When either flag is set, the key falls through to the default Activity handling, which
      // ends in onBackPressed.
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean handleMessage(Message msg) {
      return false;
   }

   @Override
   public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
      // Downloads are not done in-app: the URL goes to whatever app handles ACTION_VIEW for it,
      // and the MIME type and length are ignored.
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.imgBack:
            onBackPressed();
            break;
         case R.id.txtConfirm:
            // Opens the page announced by showRightBtn; actionName and actionUrl stay null if the
            // page never called it.
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("webview_title", actionName);
            intent.putExtra("webview_url", actionUrl);
            startActivity(intent);
            break;
         case R.id.txtAlbum://本地相册
            // Dismissing the dialog also fires its dismiss listener, which tells the page to run
            // goBack().
            dialog.dismiss();
            if (mIsSingle) {
               ImagePickerUtil.selectImage(this, true, 1);
            } else {
               // Example: with MAX_NUM 6 and mNum "2", the picker may return up to 4 images.
               ImagePickerUtil.selectImage(this, false, MAX_NUM - Integer.valueOf(mNum));
            }
            break;
         case R.id.txtTakePhone://点击拍照
            dialog.dismiss();
            // tempUri is non-null only when tempFile was created, so this check keeps the camera
            // from starting without a target file.
            if (tempUri != null)
               tempUri = ImagePickerUtil.takePhone(this, tempFile);
            break;
         case R.id.txtCancel:
            dialog.dismiss();
            break;
         default:
            break;
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 1: 拍照
      if (requestCode == 1) {
         if (resultCode == Activity.RESULT_OK) {
            // The compressed copy is uploaded, not tempFile itself; in multi mode the single path
            // is wrapped in a one-element list so camera and album results share uplaodImages.
            String imgPath = TXImageCompressor.getInstance(this).compressImage(tempFile.getPath(), 720, 1080, 300);
            File file = new File(imgPath);
            if (mIsSingle) {
               uploadSingleImage(file);
            } else {
               List<String> list = new ArrayList<>();
               list.add(file.getPath());
               uplaodImages(list);
            }
         } else {
            // If the capture was cancelled or failed, the page is still told to run goBack().
            webView.post(new Runnable() {
               @RequiresApi(api = Build.VERSION_CODES.KITKAT)
               @Override
               public void run() {
                  webView.loadUrl("javascript:goBack()", mHeaders);
               }
            });
         }
      }
      // 2: 从相册选择
      if (requestCode == 2) {
         if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
               ArrayList<String> list = data.getStringArrayListExtra("select_result");
               // An empty selection uploads nothing.
               if (list.size() > 0) {
                  if (mIsSingle) {
                     uploadSingleImage(new File(list.get(0)));
                  } else {
                     uplaodImages(list);
                  }
               }
            }
         }
         // Runs for every album result, cancel included, after any upload has been started.
         webView.post(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
               webView.loadUrl("javascript:goBack()", mHeaders);
            }
         });
      }
   }

   /*
   上传图片
    */
   private void uploadSingleImage(File file) {
      Logger.o(new Exception(), "file : " + file);
      try {
         // The request sends account and token from shared storage plus the file under pic; the
         // reply arrives in onRecvNetworkResponse tagged single_image.
         RequestParams params = new RequestParams();
         params.put("account", TXShareFileUtil.getInstance().getString("user_account", ""));
         params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
         params.put("pic", file);
         InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_SINGLE_IMAGE, params, "single_image");
         showLoading();
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }
   }

   /*
   上传图片
    */
   private void uplaodImages(List<String> list) {
      // Files are sent as indexed fields pics[0], pics[1] and so on; a file that cannot be opened
      // is skipped, but the request still goes out with the rest.
      if (list.size() > 0) {
         RequestParams params = new RequestParams();
         params.put("account", TXShareFileUtil.getInstance().getString("user_account", ""));
         params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
         for (int i = 0; i < list.size(); i++) {
            try {
               params.put("pics[" + i + "]", new File(list.get(i)));
               Logger.o(new Exception(), "pics[" + i + "] = " + list.get(i));
            } catch (FileNotFoundException e) {
               e.printStackTrace();
            }
         }
         InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_IMAGES, params, "images");
         showLoading();
      }
   }

   @Override
   public void onRecvNetworkResponse(TXNetworkEvent evt) {
      Logger.o(new Exception(), "evt.response : " + evt.response);
      if (evt instanceof TXNetworkEvent) {
         // The request tag shows which upload method started the call; both branches hide the
         // loading indicator first.
         if ("images".equals(evt.requestTag)) {
            hideLoading();
            mJobj = (JSONObject) evt.response;
            // A null reply leaves the page without a result and shows no message.
            if (mJobj != null) {
               if (mJobj.optInt("code") == BaseBean.CODE_OK) {
                  webView.post(new Runnable() {
                     @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                     @Override
                     public void run() {
                        webView.loadUrl("javascript:goBack()", mHeaders);
                        // Runs goBack() first, then passes the whole server reply to getImgPathStr
                        // as an object literal argument.
                        webView.evaluateJavascript("javascript:getImgPathStr(" + mJobj.toString() + ")", new ValueCallback<String>() {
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
                     @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                     @Override
                     public void run() {
                        webView.loadUrl("javascript:goBack()", mHeaders);
                        try {
                           // Adds the page's key so getImgPathStr can route the single picture; if
                           // a JSONException occurs, the page callback is skipped entirely.
                           mJobj.put("key", mKey);
                           Logger.o(new Exception(), "jobj : " + mJobj);
                           webView.evaluateJavascript("javascript:getImgPathStr(" + mJobj.toString() + ")", new ValueCallback<String>() {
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

   private void showDialog() {
      // Built only once; the listeners and window layout set here stay in place for every reuse.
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
               // Cancelling the dialog also dismisses it, so both listeners fire and each posts a
               // goBack() call.
               webView.post(new Runnable() {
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
                  @Override
                  public void run() {
                     webView.loadUrl("javascript:goBack()", mHeaders);
                  }
               });
            }
         });

         Window dialogWindow = dialog.getWindow();
         // Anchored to the bottom edge at full width so it acts as an action sheet.
         dialogWindow.setGravity(Gravity.BOTTOM);
         WindowManager.LayoutParams lp = dialogWindow.getAttributes();
         lp.y = 0;
         lp.width = WindowManager.LayoutParams.MATCH_PARENT;
         dialogWindow.setAttributes(lp);
      }

      dialog.show();
   }

   /**
    * Bridge methods are called on a WebView thread, not the UI thread, so each change to a view is
    * posted to webView.
    */
   public class Android2JS {

      private Activity context;

      public Android2JS(Activity context) {
         this.context = context;
      }

      @JavascriptInterface
      public void showRightBtn(final boolean show, final String actionName, final String actionUrl) {
         Logger.o(new Exception(), "show : " + show + ", actionName : " + actionName + ", actionUrl : " + actionUrl);
         // The fields are written at once; the posted view update reads actionName back from the
         // activity field.
         WebviewActivity.this.actionName = actionName;
         WebviewActivity.this.actionUrl = actionUrl;
         webView.post(new Runnable() {
            @Override
            public void run() {
               txtConfirm.setText(WebviewActivity.this.actionName);
               txtConfirm.setVisibility(show ?
                     View.VISIBLE : View.GONE);
            }
         });
      }

      @JavascriptInterface
      public void showHeadBar(final boolean success) {
         // Only logs; the success argument is not used.
         Logger.o(new Exception());
      }

      @JavascriptInterface
      public void dialCall(final String number) {//打电话
         Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
         // The dial intent gets the NEW_TASK flag and is started straight from the bridge thread.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(intent);
      }

      @JavascriptInterface
      public void getAlbum(String num) {
         Logger.o(new Exception(), "num : " + num);
         // The mode and count are set before the sheet is shown, so onClick's album branch reads
         // the current request.
         mIsSingle = false;
         mNum = num;
         webView.post(new Runnable() {
            @Override
            public void run() {
               showDialog();
            }
         });
      }

      @JavascriptInterface
      public void getSingleImage(String key) {
         Logger.o(new Exception(), "key : " + key);
         mIsSingle = true;
         mKey = key;
         webView.post(new Runnable() {
            @Override
            public void run() {
               showDialog();
            }
         });
      }

      @JavascriptInterface
      public void setHeadTitle(final String title) {
         webView.post(new Runnable() {
            @Override
            public void run() {
               txtTitle.setText(title);
            }
         });
      }

      /**
       * 打开另外一个新的Webview
       *
       * @param pageName  页面标题
       * @param urlPathss 页面URL
       */
      @JavascriptInterface
      public void openNewWebview(final String pageName, final String urlPathss) {
         // Uses the same extras as onClick's txtConfirm path, so the new screen loads through
         // initData in the same way.
         webView.post(new Runnable() {
            @Override
            public void run() {
               Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
               intent.putExtra("webview_title", pageName);
               intent.putExtra("webview_url", urlPathss);
               startActivity(intent);
            }
         });
      }
   }
}
