/*
 * Tests the profile screen and the one-field editor for a fixed account. Each change is checked in
 * the stored preferences and, after signing in again, in what the server returns. openProfile
 * signs in and lets the splash pass before opening the profile, and pickSex, tapRow and save drive
 * the sex picker, the rows and the editor. Changes are put back before each test ends. The avatar
 * goes back through restoreHead, which posts the old URL with the app's request helper and waits
 * on an Answer subscriber for the reply. A shadow of ImageDecoder is installed for the whole class
 * so the avatar file can be shown.
 */
package com.mireno.office.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.AppTest;
import com.mireno.office.Constants;
import com.mireno.office.utils.InterfaceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.zkkj.oa.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (sex, rows, avatar) and editing one field, as account zhaoliu (restored afterwards). */
@Config(shadows = ProfileTest.FdImageDecoder.class)
public class ProfileTest extends AppTest {
    /**
     * Every test acts on this account, so each test that changes its profile sets the values back
     * before it ends.
     */
    private static final String ACCOUNT = "zhaoliu";

    /** Signs in, starts the app from the launcher (stored session: IM sign-in, image loader) and opens the profile. */
    private UserInfoActivity openProfile() throws Exception {
        signIn(ACCOUNT, "123456");
        SplashActivity splash = launch(SplashActivity.class);
        idleUntil(() -> splash.isFinishing() && ImageLoader.getInstance().isInited());
        return launch(UserInfoActivity.class);
    }

    private static String pref(String key) {
        return TXShareFileUtil.getInstance().getString(key, "");
    }

    private static void pickSex(String label) {
        // The picker is the latest dialog, an AlertDialog whose list holds the labels; the item
        // whose label equals the argument is clicked, and if none matches nothing is clicked.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * Clicks a row and returns the next activity it started, or null if it started none.
     */
    private static Intent tapRow(Activity activity, int id) {
        click(activity, id);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Saves text in an EditUserInfoActivity started with the intent and waits until the screen closes. */
    private EditUserInfoActivity save(Intent intent, String text) throws Exception {
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, intent);
        type(edit, R.id.edtUserinfo, text);
        click(edit, R.id.txtConfirm);
        // Waiting for the editor to finish lets callers read the stored value only after the
        // change has gone through.
        idleUntil(edit::isFinishing);
        return edit;
    }

    @Test
    public void sexPickerUpdatesServerAndRowsOpenEditor() throws Exception {
        UserInfoActivity screen = openProfile();
        // The sex row shows a label for the stored number: 1 for 男 and 2 for 女, as the checks
        // below bear out.
        assertEquals("女", text(screen, R.id.txtSex));
        assertEquals("赵六", text(screen, R.id.txtNickname));
        assertEquals("18612345678", text(screen, R.id.txtPhone));
        click(screen, R.id.txtSex);
        pickSex("男");
        idleUntil(() -> TXShareFileUtil.getInstance().getInt("sex", 0) == 1);
        assertEquals("男", text(screen, R.id.txtSex));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Signing in again replaces the stored profile with the server's, so the number read after
        // it shows the server kept the change.
        signIn(ACCOUNT, "123456");
        assertEquals(1, TXShareFileUtil.getInstance().getInt("sex", 0));
        // The hint next to the sex value opens the same picker; choosing 女 also returns the
        // account to its starting value.
        click(screen, R.id.txtSexHint);
        pickSex("女");
        idleUntil(() -> TXShareFileUtil.getInstance().getInt("sex", 0) == 2);
        assertEquals("女", text(screen, R.id.txtSex));
        signIn(ACCOUNT, "123456");
        assertEquals(2, TXShareFileUtil.getInstance().getInt("sex", 0));

        // Both text rows open the same editor; the action extra tells it which field it changes
        // and the title extra what to show.
        Intent nickname = tapRow(screen, R.id.txtNickname);
        assertEquals(EditUserInfoActivity.class.getName(), nickname.getComponent().getClassName());
        assertEquals("change_nickname", nickname.getStringExtra("action"));
        assertEquals("修改昵称", nickname.getStringExtra("title"));
        Intent phone = tapRow(screen, R.id.txtPhone);
        assertEquals(EditUserInfoActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("change_phone", phone.getStringExtra("action"));
        assertEquals("修改手机号", phone.getStringExtra("title"));
    }

    @Test
    public void cameraOrAlbumPictureIsCroppedUploadedAndStored() throws Exception {
        UserInfoActivity screen = openProfile();
        // Kept both to tell when the upload has replaced it and to set it back at the end.
        String oldHead = pref("userhead");
        File avatar = new File(Constants.CACHE_DIR, "avatar.jpg");
        // Built from the same file and FileProvider authority the app uses, so it can be compared
        // with the URIs in the camera and crop intents.
        Uri avatarUri = FileProvider.getUriForFile(app, "com.zkkj.oa.fileprovider", avatar);
        click(screen, R.id.imgAvatar);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.txtTakePhone).performClick();
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request codes in this flow: 1 for the camera, 2 for the album and 3 for the crop that
        // follows either.
        assertEquals(1, camera.requestCode);
        assertEquals(avatarUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A camera result carries no data: the photo is expected in the EXTRA_OUTPUT file, which
        // the crop then reads through the same URI.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(avatarUri, crop.intent.getData());

        click(screen, R.id.imgAvatar);
        sheet.findViewById(R.id.txtAlbum).performClick();
        idle();
        // Choosing an option closes the bottom sheet before the picker starts.
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(2, album.requestCode);

        File picked = new File(STORAGE, "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album hands back the picked file's URI as the result's data; it becomes the crop's
        // input while the crop still writes to the avatar file.
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(3, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());

        // The test plays the crop itself: a 4x4 PNG is written to the crop's output file before
        // the OK result arrives, and its bytes are later compared with the uploaded file.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] cropped = png.toByteArray();
        assertEquals(avatarUri, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = new FileOutputStream(avatar)) {
            out.write(cropped);
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The upload and profile update run asynchronously; the stored userhead moving off the old
        // value marks their end.
        idleUntil(() -> !oldHead.equals(pref("userhead")));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String head = pref("userhead");
        // Uploaded files are served beside the API: with a base URL ending in /app/v1/, the new
        // head URL starts with that address ending in /files/up/ instead.
        assertTrue(head.startsWith(server.baseUrl().replace("/app/v1/", "/files/up/")));
        // The bytes served at that URL equal what the crop wrote, so the image reached the server
        // unchanged.
        assertArrayEquals(cropped, fetch(head));
        signIn(ACCOUNT, "123456");
        assertEquals(head, pref("userhead"));
        restoreHead(oldHead);
    }

    @Test
    public void editorChangesNicknameAndPhoneRefusingLetters() throws Exception {
        UserInfoActivity screen = openProfile();
        Intent nickname = tapRow(screen, R.id.txtNickname);
        Intent phone = tapRow(screen, R.id.txtPhone);
        assertEquals("赵六", text(launch(EditUserInfoActivity.class, nickname), R.id.edtUserinfo));
        save(nickname, "赵六六");
        assertEquals("赵六六", pref("username"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, phone);
        assertEquals("修改手机号", text(edit, R.id.txtTitle));
        assertEquals("18612345678", text(edit, R.id.edtUserinfo));
        // An empty number and an eleven-character one with a letter are both refused with the same
        // toast, and the editor stays open.
        type(edit, R.id.edtUserinfo, "");
        click(edit, R.id.txtConfirm);
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edtUserinfo, "1861234567a");
        click(edit, R.id.txtConfirm);
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.edtUserinfo, "18600000000");
        click(edit, R.id.txtConfirm);
        idleUntil(edit::isFinishing);
        assertEquals("18600000000", pref("phone"));

        signIn(ACCOUNT, "123456");
        assertEquals("赵六六", pref("username"));
        assertEquals("18600000000", pref("phone"));
        // Sets both fields back to their starting values, then checks the server returns them.
        save(nickname, "赵六");
        save(phone, "18612345678");
        signIn(ACCOUNT, "123456");
        assertEquals("赵六", pref("username"));
        assertEquals("18612345678", pref("phone"));
    }

    @Test
    public void groupNameLeadsToContactPicker() throws Exception {
        Intent intent = new Intent(app, EditUserInfoActivity.class)
                .putExtra("action", "create_group_name").putExtra("title", "创建群");
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, intent);
        click(edit, R.id.txtConfirm);
        assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.edtUserinfo, "测试群");
        // With this action a non-empty name finishes the editor at once and passes the name on to
        // the contact picker.
        click(edit, R.id.txtConfirm);
        assertTrue(edit.isFinishing());
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("测试群", next.getStringExtra("group_name"));
    }

    @Test
    public void groupCardIsSetThroughIm() throws Exception {
        openProfile();
        String[] group = new String[1];
        // System.nanoTime gives each run its own group name; the one-element array lets the
        // callback hand the group ID back to the test.
        GroupManagerPresenter.createGroup("名片群" + System.nanoTime(), "Public", Collections.singletonList("zhouba"),
                new TIMValueCallBack<String>() {
                    // An error leaves group[0] null, so the wait below is not satisfied.
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(String id) {
                        group[0] = id;
                    }
                });
        idleUntil(() -> group[0] != null);
        Intent intent = new Intent(app, EditUserInfoActivity.class).putExtra("identify", group[0])
                .putExtra("title", "修改群名片").putExtra("action", "group_card;");
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, intent);
        click(edit, R.id.txtConfirm);
        assertEquals("群名片不能为空", ShadowToast.getTextOfLatestToast());
        // A saved card finishes the editor with RESULT_OK and the new card under nickname, and the
        // IM SDK's member record for this account shows it too.
        edit = save(intent, "小六");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("小六", shadowOf(edit).getResultIntent().getStringExtra("nickname"));
        assertEquals("小六", TIMGroupManagerExt.getInstance().getMember(group[0], ACCOUNT).getNameCard());
    }

    /** The avatar cannot be set back through the app: send the old URL with the app's request and wait for the answer. */
    private void restoreHead(String head) throws Exception {
        // Registered before the request is posted so its answer cannot arrive unseen; code 1 in
        // the reply is taken as success.
        Answer answer = new Answer();
        EventBus.getDefault().register(answer);
        RequestParams params = new RequestParams();
        params.put("head", head);
        // The tag lets Answer pick this reply out of all network events on the bus.
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_INFO_UPDATE, params, "restore_head");
        idleUntil(() -> answer.code == 1);
        EventBus.getDefault().unregister(answer);
    }

    /** Robolectric's legacy ImageDecoder lacks SDK 35's nCreate(fd, length, ...), used by ImageView.setImageURI of a file. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source)
                throws IOException {
            // Wraps the descriptor in a stream and forwards to the shadow's stream-based nCreate,
            // with a 4096-byte array as the storage that overload takes.
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[4096], animated, source);
        }
    }

    /**
     * Listens for network events on EventBus and records the code of the reply tagged
     * restore_head.
     */
    public static class Answer {
        /**
         * Volatile because the event may be delivered on a thread other than the one polling it in
         * restoreHead.
         */
        volatile int code;

        @Subscribe
        public void on(TXNetworkEvent event) {
            if ("restore_head".equals(event.requestTag)) code = ((JSONObject) event.response).optInt("code");
        }
    }
}
