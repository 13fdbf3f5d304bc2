/*
 * Tests the two web screens, WebviewActivity and ApprovalActivity, against the test server's H5
 * pages, signing in before each test. Each test opens a page with openPage, reaches its JS bridge
 * through the shadow web view and calls bridge methods directly. Image requests go through the
 * bottom sheet and then the image selector or a simulated camera, via chooseFromAlbum and shoot.
 * callback then waits for the answer the app evaluates in the page. Checks read the shadow
 * WebView's loaded URL, extra headers, back calls and evaluated script, and the activities each
 * screen starts.
 */
package com.mireno.office.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.AppTest;
import com.zkkj.oa.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import imageselector.ImageSelectorActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web page (WebviewActivity) and approval page (ApprovalActivity): token header, JS bridges, image uploads, back, retry. */
public class WebPagesTest extends AppTest {
    /**
     * Server address without the API path: a base URL ending in /app/v1/ leaves the address before
     * it, to which page paths such as /h5/leave.html are appended.
     */
    private String host;

    @Before
    public void signInFirst() throws Exception {
        host = server.baseUrl().replace("/app/v1/", "");
        signIn("zhaoliu", "123456");
    }

    @Test
    public void webPageLoadsWithTokenAndBridgeSetsTitleButtonPagesAndDial() throws Exception {
        WebviewActivity page = openPage(WebviewActivity.class, "请假申请", "/h5/leave.html");
        ShadowWebView web = web(page);
        // The page loads from the URL given in the extras, with the stored token sent as a request
        // header.
        assertEquals(host + "/h5/leave.html", web.getLastLoadedUrl());
        assertEquals(TXShareFileUtil.getInstance().getString("token", ""), web.getLastAdditionalHttpHeaders().get("token"));
        assertEquals("请假申请", text(page, R.id.txtTitle));

        // Bridge methods are called straight on the object registered under the name android, as
        // page script would call them.
        WebviewActivity.Android2JS js = (WebviewActivity.Android2JS) web.getJavascriptInterface("android");
        js.setHeadTitle("请假详情");
        js.showRightBtn(true, "我的记录", host + "/h5/notice.html");
        // Lets the main looper run before the views are read.
        idle();
        assertEquals("请假详情", text(page, R.id.txtTitle));
        assertEquals("我的记录", text(page, R.id.txtConfirm));
        // The right button opens its URL in a new WebviewActivity titled with the button's text.
        click(page, R.id.txtConfirm);
        assertPage(page, "我的记录", host + "/h5/notice.html");
        js.showRightBtn(false, "", "");
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.txtConfirm).getVisibility());

        js.openNewWebview("费用报销", host + "/h5/reimburse.html");
        idle();
        assertPage(page, "费用报销", host + "/h5/reimburse.html");
        // another site: opened without the token; its links leave for the browser, outside the bridge
        js.openNewWebview("外部页面", "https://outside.example/page.html");
        idle();
        // The next started activity is launched to see what headers it loads with; an address on
        // another site gets no token.
        assertNull(web(launch(WebviewActivity.class, shadowOf(page).getNextStartedActivity())).getLastAdditionalHttpHeaders().get("token"));
        assertBrowserOpensOutsideLink(page);
        // Dialling opens the dialer with the number through ACTION_DIAL rather than placing the
        // call.
        js.dialCall("13512345678");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13512345678"), dial.getData());
    }

    @Test
    public void albumImagesAreUploadedAndHandedToPage() throws Exception {
        WebviewActivity page = openPage(WebviewActivity.class, "费用报销", "/h5/reimburse.html");
        WebviewActivity.Android2JS js = (WebviewActivity.Android2JS) web(page).getJavascriptInterface("android");
        // nanoTime keeps names unique, so each file matches one entry in the selector's list even
        // when pictures from earlier runs remain.
        File one = picture("web-one-" + System.nanoTime() + ".png");
        File two = picture("web-two-" + System.nanoTime() + ".png");

        // one image for a key: single choice, Api/UploadPic, getImgPathStr({.., data: url, key})
        onBridgeThread(() -> js.getSingleImage("invoice"));
        // A single-image request opens the selector in single mode.
        assertTrue(chooseFromAlbum(page, one).getBooleanExtra("select_single", false));
        JSONObject answer = callback(page, null);
        assertEquals("invoice", answer.getString("key"));
        assertArrayEquals(Files.readAllBytes(one.toPath()), fetch(answer.getString("data")));
        // Kept so the wait for the next answer can tell it apart from this one.
        String single = web(page).getLastEvaluatedJavascript();

        // several: the page holds 2 of 6, so 4 more at most; MaterialApi/imgGet answers a url for each
        onBridgeThread(() -> js.getAlbum("2"));
        Intent open = chooseFromAlbum(page, one, two);
        assertFalse(open.getBooleanExtra("select_single", true));
        assertEquals(4, open.getIntExtra("select_max", 0));
        JSONArray urls = callback(page, single).getJSONArray("data");
        assertEquals(2, urls.length());
        assertArrayEquals(Files.readAllBytes(two.toPath()), fetch(urls.getString(1)));

        // a refused upload (session gone) tells the user and hands nothing to the page
        String last = web(page).getLastEvaluatedJavascript();
        // With a token the server refuses, the upload fails and the wait ends on the failure
        // toast.
        TXShareFileUtil.getInstance().putString("token", "expired");
        onBridgeThread(() -> js.getAlbum("0"));
        chooseFromAlbum(page, one);
        idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // No new script was evaluated, so the page got no answer.
        assertEquals(last, web(page).getLastEvaluatedJavascript());
    }

    @Test
    public void cameraPhotoIsCompressedAndUploaded() throws Exception {
        WebviewActivity page = openPage(WebviewActivity.class, "考勤打卡", "/h5/attendance.html");
        WebviewActivity.Android2JS js = (WebviewActivity.Android2JS) web(page).getJavascriptInterface("android");
        // several images wanted: the one photo goes to MaterialApi/imgGet as a list, compressed to fit 720x1080
        onBridgeThread(() -> js.getAlbum("5"));
        // shoot writes a 1440x1080 JPEG; fitting it within 720x1080 needs the width halved, so the
        // upload is 720 wide and, recompressed, smaller than the photo.
        byte[] photo = shoot(page);
        JSONArray urls = callback(page, null).getJSONArray("data");
        assertEquals(1, urls.length());
        byte[] sent = fetch(urls.getString(0));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, size);
        assertEquals(720, size.outWidth);
        assertTrue(sent.length < photo.length);
    }

    @Test
    public void backFollowsHistoryAndPageFlags() throws Exception {
        WebviewActivity first = openPage(WebviewActivity.class, "公告", "/h5/notice.html");
        click(first, R.id.imgBack);
        assertTrue(first.isFinishing());

        // with history the title bar's back and the back key go back in the page
        WebviewActivity deeper = openPage(WebviewActivity.class, "公告", "/h5/notice.html");
        // Marks the page as having history, so back goes back in the page instead of closing the
        // screen.
        web(deeper).setCanGoBack(true);
        click(deeper, R.id.imgBack);
        deeper.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // One goBack for the title bar's back and one for the back key.
        assertEquals(2, web(deeper).getGoBackInvocations());
        assertFalse(deeper.isFinishing());

        // a page loaded with isReturn=1 closes the screen, toHome=1 opens home as well
        finished(deeper, host + "/h5/notice2.html?isReturn=1&toHome=1");
        click(deeper, R.id.imgBack);
        // The count stays at 2: after a page with these flags has finished loading, back closes
        // the screen instead of going back in the page.
        assertEquals(2, web(deeper).getGoBackInvocations());
        assertTrue(deeper.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(deeper).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void approvalPageHidesTitleOpensPagesAndRetries() throws Exception {
        ApprovalActivity page = openPage(ApprovalActivity.class, "我的审批", "/h5/approval.html");
        ShadowWebView web = web(page);
        assertEquals(TXShareFileUtil.getInstance().getString("token", ""), web.getLastAdditionalHttpHeaders().get("token"));
        ApprovalActivity.Android2JS js = (ApprovalActivity.Android2JS) web.getJavascriptInterface("android");
        // true hides the title and false shows it again.
        js.showHeadBar(true);
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.txtTitle).getVisibility());
        js.showHeadBar(false);
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtTitle).getVisibility());
        js.openNewWebview("审批详情", host + "/h5/order.html");
        idle();
        assertPage(page, "审批详情", host + "/h5/order.html");

        // a link that fails shows the tip; tapping it loads the approval page again
        WebView view = page.findViewById(R.id.webview);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the link is handed to the client first, then its
        // load fails.
        web.getWebViewClient().shouldOverrideUrlLoading(view, host + "/h5/gone.html");
        web.getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", host + "/h5/gone.html");
        assertEquals(View.VISIBLE, page.findViewById(R.id.stub_tip).getVisibility());
        click(page, R.id.stub_tip);
        // The retry loads the URL the screen was started with, not the failed link.
        assertEquals(host + "/h5/approval.html", web.getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.stub_tip).getVisibility());
        assertBrowserOpensOutsideLink(page);
    }

    @Test
    public void approvalCameraPhotoIsUploadedForItsKey() throws Exception {
        ApprovalActivity page = openPage(ApprovalActivity.class, "我的申请", "/h5/my_approval.html");
        ApprovalActivity.Android2JS js = (ApprovalActivity.Android2JS) web(page).getJavascriptInterface("android");
        onBridgeThread(() -> js.getSingleImage("receipt"));
        shoot(page);
        JSONObject answer = callback(page, null);
        assertEquals("receipt", answer.getString("key"));
        assertTrue(fetch(answer.getString("data")).length > 0);
    }

    /** Starts the page with the extras HomeFragment gives it. */
    private <T extends Activity> T openPage(Class<T> type, String title, String path) {
        Intent intent = new Intent(app, type);
        intent.putExtra("webview_title", title);
        intent.putExtra("webview_url", host + path);
        return launch(type, intent);
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /**
     * Takes the next started activity, so each call uses up one started intent.
     */
    private static void assertPage(Activity from, String title, String url) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("webview_title"));
        assertEquals(url, next.getStringExtra("webview_url"));
    }

    private static void assertBrowserOpensOutsideLink(Activity page) {
        // The last loaded URL is recorded to show the outside link is not loaded in the web view.
        String loaded = web(page).getLastLoadedUrl();
        WebView view = page.findViewById(R.id.webview);
        web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://outside.example/page.html");
        assertEquals(loaded, web(page).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://outside.example/page.html", browser.getDataString());
    }

    /** Calls the JS bridge as the web view does, on a thread of its own, and runs what it posts. */
    private static void onBridgeThread(Runnable call) throws Exception {
        // One-element array so the worker thread can hand back what it threw; join makes that
        // write visible here.
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        thread.join();
        // Rethrowing on the test thread makes failures inside the bridge fail the test instead of
        // ending with the worker thread.
        if (thrown[0] != null) throw new AssertionError("bridge call failed", thrown[0]);
        // Runs what the bridge call posted to the main looper.
        idle();
    }

    private static void finished(Activity page, String url) {
        WebView view = page.findViewById(R.id.webview);
        // Calls onPageFinished as the web view would when a page finishes loading, so the screen
        // reads the URL's flags.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /** Writes a real picture into the public Pictures folder, where the image selector looks. */
    private static File picture(String name) throws Exception {
        // The public Pictures folder may not exist in a fresh environment, hence mkdirs.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps 从相册选择 in the bottom sheet, checks the files in the image selector, confirms and hands its answer back. */
    private Intent chooseFromAlbum(Activity page, File... files) {
        // The bottom sheet is the latest dialog, shown by the bridge call made before this.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAlbum).performClick();
        idle();
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(2, open.requestCode);
        ImageSelectorActivity selector = launch(ImageSelectorActivity.class, open.intent);
        // Relies on the selector's layout: under the content root, child 0 is the list of image
        // paths and child 1 the confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        for (File file : files) {
            for (int i = 0; i < list.getCount(); i++) {
                // Items are absolute paths; a path listed more than once would be clicked once per
                // match.
                if (file.getAbsolutePath().equals(list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        root.getChildAt(1).performClick();
        // The selector's result code and intent are handed to the page as the result of request 2.
        shadowOf(page).receiveResult(open.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();
        // Returned so callers can check the extras the page opened the selector with.
        return open.intent;
    }

    /** Taps 拍照 in the bottom sheet; the camera writes a 1440x1080 photo to the file it was given and answers OK. */
    private byte[] shoot(Activity page) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTakePhone).performClick();
        idle();
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, open.intent.getAction());
        assertEquals(1, open.requestCode);
        Bitmap bitmap = Bitmap.createBitmap(1440, 1080, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff88aa44);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, photo);
        // The photo goes to whatever URI the page passed as EXTRA_OUTPUT, written through the
        // content resolver so content URIs work too.
        Uri output = open.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.writeTo(out);
        }
        shadowOf(page).receiveResult(open.intent, Activity.RESULT_OK, null);
        idle();
        // Returned so callers can compare its size with the upload.
        return photo.toByteArray();
    }

    /** Waits for a getImgPathStr(answer) call other than the one before (the upload's) and returns the answer. */
    private static JSONObject callback(Activity page, String before) throws Exception {
        idleUntil(() -> web(page).getLastEvaluatedJavascript() != null && !web(page).getLastEvaluatedJavascript().equals(before));
        String js = web(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:getImgPathStr(") && js.endsWith(")"));
        // 25 is the length of javascript:getImgPathStr( (11 + 13 + 1 characters); dropping it and
        // the closing bracket leaves the JSON answer.
        JSONObject answer = new JSONObject(js.substring(25, js.length() - 1));
        // Code 1 marks a successful upload, so a failed one fails here.
        assertEquals(1, answer.getInt("code"));
        return answer;
    }
}
