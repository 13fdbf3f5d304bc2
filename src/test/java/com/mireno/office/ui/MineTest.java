/*
 * Tests the mine tab of a signed-in home screen: the profile it shows, the screens its rows open,
 * signing out on a refused token, changing the work status and the QR code screen. Each test goes
 * through openMine, which signs in, lets the splash pass straight to home and returns the view of
 * the MineFragment on tab 3. tap then clicks a view in that tab and returns the activity home
 * started.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.RequestParams;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.AppTest;
import com.mireno.office.Constants;
import com.mireno.office.utils.InterfaceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.zkkj.oa.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine tab, work status and QR code, reached from the mine tab of a signed-in home. */
public class MineTest extends AppTest {
    /**
     * Set by openMine and read by tap, which looks for started activities on this home screen.
     */
    private HomeActivity home;

    /** Signs in, starts the app from the launcher (stored session -> home) and opens tab 3. */
    private View openMine(String account) throws Exception {
        signIn(account, "123456");
        SplashActivity splash = launch(SplashActivity.class);
        idleUntil(() -> splash.isFinishing() && ImageLoader.getInstance().isInited());
        home = follow(splash, HomeActivity.class);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        idle();
        // Fragments of other tabs may be attached too, so the list is searched by type; reaching
        // the end without a MineFragment fails the test.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) return fragment.getView();
        }
        throw new AssertionError("no MineFragment");
    }

    /**
     * Clicks a view of the mine tab, runs the posted work and returns the next activity home
     * started, whose intent and request code the caller reads.
     */
    private ShadowActivity.IntentForResult tap(View mine, int id) {
        mine.findViewById(id).performClick();
        idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void mineTabShowsStoredProfileOpensScreensAndLogsOut() throws Exception {
        View mine = openMine("zhouba");
        assertEquals("我的", text(mine, R.id.txtTitle));
        assertEquals("周八", text(mine, R.id.txtName));
        assertEquals("上海示例科技有限公司", text(mine, R.id.txtCompany));
        assertEquals("外勤", text(mine, R.id.txtRemark));
        ImageView avatar = mine.findViewById(R.id.imgAvatar);
        // The avatar is set asynchronously, so the test waits for a bitmap drawable before
        // checking its width.
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        assertEquals(UserInfoActivity.class.getName(), tap(mine, R.id.imgAvatar).intent.getComponent().getClassName());
        assertEquals(QrcodeActivity.class.getName(), tap(mine, R.id.imgQrcode).intent.getComponent().getClassName());
        assertEquals(QrcodeActivity.class.getName(), tap(mine, R.id.txtInvite).intent.getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(mine, R.id.txtSetting).intent.getComponent().getClassName());
        ShadowActivity.IntentForResult status = tap(mine, R.id.txtRemark);
        assertEquals(WorkStatusActivity.class.getName(), status.intent.getComponent().getClassName());
        // A request started from a support-library fragment reaches the activity with the
        // fragment's index in the upper 16 bits, so only the low 16 bits hold the code
        // MineFragment chose.
        assertEquals(MineFragment.REQ_CHANGE_SIGNATURE, status.requestCode & 0xffff);

        // ordinary refusals keep the session; the answer that the token is no longer valid signs out
        LoginActivity login = launch(LoginActivity.class);
        // This first click, with both fields empty, is refused on the device before any wrong
        // password is sent to the server.
        click(login, R.id.txtLogin);
        type(login, R.id.edtUsername, "zhouba");
        type(login, R.id.edtPassword, "wrong");
        click(login, R.id.txtLogin);
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isFinishing());
        TXShareFileUtil.getInstance().putString("token", "0123456789abcdef0123456789abcdef");
        // A home request made with the token stored above; the checks below expect its answer to
        // finish home and clear sid, token and the IM user id.
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_HOME, new RequestParams(), InterfaceManager.REQUEST_TAG_HOME);
        idleUntil(home::isFinishing);
        assertEquals("", TXShareFileUtil.getInstance().getString("sid", ""));
        assertEquals("", TXShareFileUtil.getInstance().getString("token", ""));
        assertNull(UserInfo.getInstance().getId());
        // After signing out the app goes back through the splash screen, which, with no stored
        // session, starts the login screen for a result.
        SplashActivity splash = follow(home, SplashActivity.class);
        idleUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void workStatusSavesPresetOrTypedStatus() throws Exception {
        View mine = openMine("zhouba");
        WorkStatusActivity screen = launch(WorkStatusActivity.class, tap(mine, R.id.txtRemark).intent);
        // Choosing a preset and confirming stores its label as work_status once the answer
        // arrives, hence the wait rather than a direct check.
        click(screen, R.id.rbMeeting);
        click(screen, R.id.txtConfirm);
        idleUntil(() -> "会议中".equals(TXShareFileUtil.getInstance().getString("work_status", "")));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // typing clears the preset; the typed text is saved, on the server too
        type(screen, R.id.edtStatus, "写周报");
        assertEquals(-1, ((RadioGroup) screen.findViewById(R.id.rgStatus)).getCheckedRadioButtonId());
        click(screen, R.id.txtConfirm);
        idleUntil(() -> "写周报".equals(TXShareFileUtil.getInstance().getString("work_status", "")));
        // Signing in again reloads the stored profile from the server, so the status read
        // afterwards shows the typed text was saved there and not only on the device.
        signIn("zhouba", "123456");
        assertEquals("写周报", TXShareFileUtil.getInstance().getString("work_status", ""));
        // Puts back the status the first test expects on the remark row, so the account is left as
        // the other tests find it.
        type(screen, R.id.edtStatus, "外勤");
        click(screen, R.id.txtConfirm);
        idleUntil(() -> "外勤".equals(TXShareFileUtil.getInstance().getString("work_status", "")));
    }

    @Test
    public void qrcodeShowsAccountAndSavesPng() throws Exception {
        View mine = openMine("zhouba");
        QrcodeActivity screen = launch(QrcodeActivity.class, tap(mine, R.id.imgQrcode).intent);
        assertEquals("周八", ((TextView) screen.findViewById(R.id.txtName)).getText().toString());
        // Decodes the shown QR bitmap with ZXing: its ARGB pixels become a luminance source, the
        // hybrid binarizer turns that into black and white, and the reader returns the encoded
        // text.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgQrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("zhouba", new JSONObject(text).getString("username"));
        assertEquals(1, new JSONObject(text).length());

        File saved = new File(Constants.IMAGE_DIR, "mine_id.png");
        // Deleting any earlier file makes the checks below depend on this save alone.
        saved.delete();
        click(screen, R.id.txtSave);
        assertEquals("图片保存在：" + saved.getPath(), ShadowToast.getTextOfLatestToast());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(4, in.read(head));
        }
        // Every PNG starts with byte 0x89 followed by the letters PNG; ISO-8859-1 maps each byte
        // to the char of the same value, so the first four bytes read as this string.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }
}
