/*
 * Drives the app's first start and its sign-in screen under Robolectric through the AppTest
 * helpers. The first test clears stored preferences and lets the splash screen start the login
 * screen for a result. It then signs in there and hands that result back to the splash, which
 * opens home. The second test checks the login screen's refusals through its toasts.
 */
package com.mireno.office.ui;

import android.app.Activity;
import android.content.Intent;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.AppTest;
import com.mireno.office.Constants;
import com.zkkj.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and sign-in, through the splash screen as the launcher starts it. */
public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchSignsInAndReachesHome() throws Exception {
        TXShareFileUtil.getInstance().clear();
        // Removing the folder first means the wait below succeeds only once the splash screen has
        // created it again, so it marks that the splash's start-up work has run.
        new File(Constants.MUSIC_DIR).delete();
        SplashActivity splash = launch(SplashActivity.class);
        idleUntil(() -> new File(Constants.MUSIC_DIR).isDirectory());
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        LoginActivity screen = launch(LoginActivity.class, login.intent);
        type(screen, R.id.edtUsername, "zhangsan");
        type(screen, R.id.edtPassword, "123456");
        click(screen, R.id.txtLogin);
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("张三", TXShareFileUtil.getInstance().getString("username", ""));

        // The login screen was launched on its own, so its result is handed to the splash by hand,
        // as the system would deliver it.
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, null);
        idleUntil(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("update_user_profile", false));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity screen = launch(LoginActivity.class);
        click(screen, R.id.txtLogin);
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edtUsername, "zhangsan");
        type(screen, R.id.edtPassword, "wrong");
        click(screen, R.id.txtLogin);
        // The wrong-password answer arrives asynchronously from the server, so the test waits
        // until the empty-field toast has been replaced.
        idleUntil(() -> !"用户名和密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
