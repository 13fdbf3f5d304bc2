/*
 * Runs the app from the splash with a stored session under Robolectric and checks what home does.
 * The tests cover binding the push alias, signing in to IM, refilling the staff and department
 * cache and keeping the four tabs in step with the pager. They also cover opening pages from
 * pushed notices, the press-back-twice exit, the home tab's server data and the update download
 * through DownloadService. openHome signs in, logs IM out and clears the push preferences, so the
 * splash starts from the saved session alone. pushed routes a payload through the push manager to
 * the service the manifest resolves and returns the newest notification.
 */
package com.mireno.office.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.igexin.sdk.PushManager;
import com.mireno.android.view.TXVerticalRollingTextView;
import com.mireno.office.AppTest;
import com.mireno.office.Constants;
import com.mireno.office.model.DepartProfile;
import com.mireno.office.model.UserProfile;
import com.mireno.office.service.DownloadService;
import com.mireno.office.service.PushIntentService;
import com.mireno.office.utils.BoxStoreManager;
import com.tencent.imsdk.TIMManager;
import com.zkkj.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch with a stored session, home shell, home tab and download. */
public class HomeTest extends AppTest {

    /** Signs in from a login screen opened on its own, which restarts the splash: stored session -> home. */
    private HomeActivity openHome() throws Exception {
        signIn("sunqi", "123456");
        // only the stored session is left, as after a restart: IM signed out, no push alias recorded
        TIMManager.getInstance().logout(null);
        app.getSharedPreferences("getui_push", Context.MODE_PRIVATE).edit().clear().commit();
        // The login screen queues a splash start after signing in; that intent is used to launch
        // the splash.
        SplashActivity splash = launch(SplashActivity.class, shadowOf(app).getNextStartedActivity());
        idleUntil(splash::isFinishing);
        return follow(splash, HomeActivity.class);
    }

    /** Hands the payload to the app as the push service does: to the service that the manifest registers for it. */
    private Notification pushed(String payload) {
        // The payload goes in as UTF-8 bytes, as the push SDK hands it over.
        PushManager.getInstance().receivePayload(app, payload.getBytes(StandardCharsets.UTF_8));
        Intent start = shadowOf(app).getNextStartedService();
        // Resolving through the package manager checks the manifest registration instead of
        // assuming the receiver.
        String receiver = app.getPackageManager().resolveService(start, 0).serviceInfo.name;
        assertEquals(PushIntentService.class.getName(), receiver);
        // Robolectric does not run started services, so the service is created and given one start
        // command by hand.
        Robolectric.buildService(PushIntentService.class, start).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is the last one posted.
        return shown.get(shown.size() - 1);
    }

    private HomeFragment homeTab(HomeActivity home) throws Exception {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; page 0
        // exists only once the pager has created it.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") != null);
        return (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    @Test
    public void storedSessionBindsAliasSignsInToImAndFillsStaffCache() throws Exception {
        Box<UserProfile> users = BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class);
        // A cached user with no account; the refill must replace it.
        UserProfile stale = new UserProfile();
        stale.name = "已离职";
        users.put(stale);
        HomeActivity home = openHome();

        // The splash marks the home intent so that home refreshes the staff cache.
        assertTrue(home.getIntent().getBooleanExtra("update_user_profile", false));
        assertEquals("sunqi", TIMManager.getInstance().getLoginUser());
        // The push alias is recorded in the getui_push preferences after sign-in.
        assertEquals("1005", app.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getString("alias", ""));
        Box<DepartProfile> departs = BoxStoreManager.getInstance().getBoxStore().boxFor(DepartProfile.class);
        // Exact counts show the cache was rebuilt from the server instead of added to.
        idleUntil(() -> users.query().build().count() == 6 && departs.query().build().count() == 4);
        List<String> accounts = new ArrayList<>();
        for (UserProfile user : users.query().build().find()) {
            accounts.add(user.account);
        }
        // No null account remains, so the stale row was removed.
        assertTrue(accounts.contains("sunqi") && accounts.contains("zhangsan") && !accounts.contains(null));
    }

    @Test
    public void tabsPushMessageAndBackTwiceToLeave() throws Exception {
        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.pager);
        FragmentTabHost tabHost = home.findViewById(android.R.id.tabhost);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        Class<?>[] tabs = {HomeFragment.class, MessageFragment.class, FriendFragment.class, MineFragment.class};
        // Walking from the last tab down to 0 makes every step a real tab change.
        for (int i = 3; i >= 0; i--) {
            tabHost.setCurrentTab(i);
            idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(tabs[i], shown.getClass());
        }
        // Changing the pager also moves the tab host, so the two stay in step both ways.
        pager.setCurrentItem(2);
        assertEquals(2, tabHost.getCurrentTab());

        // The notice page lives on the same test server, under /h5/ instead of /app/v1/.
        String url = server.baseUrl().replace("/app/v1/", "/h5/notice1.html");
        Notification notice = pushed("{\"ID\":1,\"MsgTitle\":\"放假通知\",\"MsgContent\":\"放假\",\"MsgType\":1,\"h5Url\":\"" + url + "\"}");
        assertEquals("放假通知", shadowOf(notice).getContentTitle());
        Intent push = shadowOf(notice.contentIntent).getSavedIntent();
        // The notification's content intent reopens home, which reads the payload from the new
        // intent.
        assertEquals(HomeActivity.class.getName(), push.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, push);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("webview_url"));
        assertEquals("通知", page.getStringExtra("webview_title"));
        // A notice without h5Url opens nothing when tapped.
        notice = pushed("{\"ID\":2,\"MsgTitle\":\"通知\",\"MsgContent\":\"无链接\",\"MsgType\":1}");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, shadowOf(notice.contentIntent).getSavedIntent());
        assertNull(shadowOf(home).getNextStartedActivity());

        int toasts = ShadowToast.shownToastCount();
        // Event times drive the exit window: the first press only toasts.
        home.dispatchKeyEvent(new KeyEvent(1000, 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A press 3000 ms later counts as a new first press and toasts again.
        home.dispatchKeyEvent(new KeyEvent(4000, 4000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // A press 500 ms after the previous one leaves the app.
        home.dispatchKeyEvent(new KeyEvent(4500, 4500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTabShowsServerDataAndOpensItsPages() throws Exception {
        HomeActivity home = openHome();
        View tab = homeTab(home).getView();
        GridView apps = tab.findViewById(R.id.appList);
        // The app grid has four entries once the server data arrives.
        idleUntil(() -> apps.getAdapter().getCount() == 4);
        assertEquals(2, ((ViewPager) tab.findViewById(R.id.image_pager)).getAdapter().getCount());
        TextView notice = (TextView) ((TXVerticalRollingTextView) tab.findViewById(R.id.txtNotice)).getCurrentView();
        assertEquals("关于五一劳动节放假安排的通知", notice.getText().toString());
        // These four counts come from the server's home data.
        assertEquals("3", ((TextView) tab.findViewById(R.id.txtApproval)).getText().toString());
        assertEquals("2", ((TextView) tab.findViewById(R.id.txtMyApproval)).getText().toString());
        assertEquals("5", ((TextView) tab.findViewById(R.id.txtCarusage)).getText().toString());
        assertEquals("12", ((TextView) tab.findViewById(R.id.txtOrdering)).getText().toString());

        // Page links resolve against the server's /h5/ path.
        String h5 = server.baseUrl().replace("/app/v1/", "/h5/");
        tab.findViewById(R.id.txtApproval).performClick();
        Intent approval = shadowOf(home).getNextStartedActivity();
        assertEquals(ApprovalActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals(h5 + "approval.html", approval.getStringExtra("webview_url"));
        tab.findViewById(R.id.txtCarusage).performClick();
        Intent car = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), car.getComponent().getClassName());
        assertEquals(h5 + "car.html", car.getStringExtra("webview_url"));
        // Grid item 1 opens the leave page.
        apps.performItemClick(null, 1, 1);
        assertEquals(h5 + "leave.html", shadowOf(home).getNextStartedActivity().getStringExtra("webview_url"));
    }

    @Test
    public void newVersionDownloadsAndGoesToTheInstaller() throws Exception {
        HomeActivity home = openHome();
        // The update dialog appears only after the version check returns, so the test waits for
        // it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting starts DownloadService with the APK directory and file type 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(home).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.APK_DIR, intent.getStringExtra("file_dir"));
        assertEquals(2, intent.getIntExtra("file_type", 0));

        DownloadService service = startDownload(intent);
        // The service stops itself once the download has finished.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        File file = new File(Constants.APK_DIR, intent.getStringExtra("file_name"));
        // The saved file must match byte for byte what the URL serves.
        assertArrayEquals(fetch(intent.getStringExtra("file_url")), Files.readAllBytes(file.toPath()));
        // After download the installer is opened with the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("下载完成", shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void badDownloadUrlSaysDownloadFailed() throws Exception {
        // Built by hand with an URL the server does not serve.
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("file_type", 2);
        intent.putExtra("file_url", server.baseUrl().replace("/app/v1/", "/files/missing.apk"));
        intent.putExtra("file_dir", Constants.APK_DIR);
        intent.putExtra("file_name", "missing.apk");
        DownloadService service = startDownload(intent);
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download leaves no partial file and opens no installer.
        assertFalse(new File(Constants.APK_DIR, "missing.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static DownloadService startDownload(Intent intent) {
        // Creates the service and sends one start command with flags 0 and start id 1, returning
        // the running instance.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent);
        return controller.create().startCommand(0, 1).get();
    }
}
