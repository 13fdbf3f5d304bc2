/*
 * Drives the account screens with clicks against the server and checks toasts, stored preferences
 * and the activities each screen starts. Answers come from other threads, so server checks wait
 * with idleUntil or awaitToast, while checks made before any request are asserted right after the
 * click. The password test changes the account's password and then sets it back to "123456", the
 * password the sign-out test signs in with.
 */
package com.mireno.office.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.AppTest;
import com.zkkj.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS code, forgotten / changed password, settings and about us. */
public class AccountTest extends AppTest {

    /**
     * A registered phone number, used by both the code test and the password test.
     */
    private static final String PHONE = "17712345678"; // sunqi

    private static void awaitToast(String text) throws Exception {
        // Waits up to 10 s until the latest toast is exactly this text.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsCodeChecksThePhoneThenCountsDown() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // Ten digits fail the length check before any request is sent.
        type(login, R.id.edtUsername, "1771234567");
        click(login, R.id.txtGetVCode);
        assertEquals("手机号应为11位数", ShadowToast.getTextOfLatestToast());
        // Eleven digits that fail the format check are also refused locally.
        type(login, R.id.edtUsername, "12345678901");
        click(login, R.id.txtGetVCode);
        assertEquals("请填入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A well-formed but unregistered number goes to the server, so this one waits for the
        // answer.
        type(login, R.id.edtUsername, "13000000000");
        click(login, R.id.txtGetVCode);
        awaitToast("该手机号未注册");

        type(login, R.id.edtUsername, PHONE);
        click(login, R.id.txtGetVCode);
        awaitToast("获取验证码成功");
        TextView getCode = login.findViewById(R.id.txtGetVCode);
        // Either 60 or 59, depending on whether a tick has run by the time of the check.
        assertTrue(getCode.getText().toString().matches("\\((60|59)\\) 秒后可重新发送"));
        assertFalse(getCode.isClickable());
        // idleFor moves the main looper's clock past the 60 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void forgottenPasswordByCodeThenChangedBack() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.txtForgetPwd);
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        type(forget, R.id.edtUsername, PHONE);
        click(forget, R.id.txtSendVcode);
        // The code comes from the server's answer and is written into the field.
        idleUntil(() -> text(forget, R.id.edtVcode).matches("\\d{6}"));
        type(forget, R.id.edtPassword, "pw-7788");
        // Mismatched passwords are refused locally, so the toast is checked at once.
        type(forget, R.id.edtPassword2, "pw-7789");
        click(forget, R.id.txtSubmit);
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edtPassword2, "pw-7788");
        click(forget, R.id.txtSubmit);
        idleUntil(forget::isFinishing);
        // A successful reset starts the home screen and stores a token.
        assertEquals(HomeActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TXShareFileUtil.getInstance().getString("token", "").isEmpty());

        // Signing in with the new password shows the reset took effect.
        signIn("sunqi", "pw-7788");
        String token = TXShareFileUtil.getInstance().getString("token", "");
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, R.id.txtChangePwd);
        ForgetPasswordActivity change = follow(setting, ForgetPasswordActivity.class);
        assertEquals(PHONE, text(change, R.id.edtUsername));
        // The change-password screen fills in the phone number and locks it.
        assertFalse(change.findViewById(R.id.edtUsername).isEnabled());
        // On this screen the code field takes the old password: a wrong one is refused and
        // "pw-7788" is accepted below.
        type(change, R.id.edtVcode, "wrong-old");
        // This puts the password back to "123456", the one the sign-out test signs in with.
        type(change, R.id.edtPassword, "123456");
        type(change, R.id.edtPassword2, "123456");
        click(change, R.id.txtSubmit);
        awaitToast("旧密码或验证码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.edtVcode, "pw-7788");
        click(change, R.id.txtSubmit);
        idleUntil(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The change issues a new token in place of the one from sign-in.
        assertNotEquals(token, TXShareFileUtil.getInstance().getString("token", ""));
        assertFalse(TXShareFileUtil.getInstance().getString("token", "").isEmpty());
    }

    @Test
    public void settingsOpenAboutUsWithNameAndVersion() throws Exception {
        SettingActivity setting = launch(SettingActivity.class);
        click(setting, R.id.txtAboutUs);
        AboutUsActivity about = follow(setting, AboutUsActivity.class);
        // The version text is the app name followed by " 1.0".
        assertEquals(app.getString(R.string.app_name) + " 1.0", text(about, R.id.txtVersion));
        click(about, R.id.imgBack);
        assertTrue(about.isFinishing());
    }

    @Test
    public void signOutUnbindsAliasOrKeepsTheSession() throws Exception {
        signIn("sunqi", "123456");
        // Intents started during signIn are cleared, so the checks below see only what the exit
        // click starts.
        shadowOf(app).clearNextStartedActivities();
        String token = TXShareFileUtil.getInstance().getString("token", "");
        SettingActivity setting = launch(SettingActivity.class);
        // With an empty sid, signing out is refused: a failure toast, the token kept and no screen
        // started.
        TXShareFileUtil.getInstance().putString("sid", "");
        click(setting, R.id.txtExit);
        assertEquals(app.getString(R.string.setting_logout_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(token, TXShareFileUtil.getInstance().getString("token", ""));
        assertNull(shadowOf(setting).getNextStartedActivity());

        // With a sid set, sign-out goes ahead.
        TXShareFileUtil.getInstance().putString("sid", "1005");
        click(setting, R.id.txtExit);
        // the signed-in screens are gone: back on the login screen leaves the app
        assertTrue((follow(setting, LoginActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", TXShareFileUtil.getInstance().getString("token", ""));
        assertEquals("", TXShareFileUtil.getInstance().getString("sid", ""));
        // The alias stored in the push preferences is emptied as well.
        assertEquals("", app.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getString("alias", ""));
    }
}
