/*
 * Checks library helpers against results the test works out itself: XXTEA encryption, request
 * signing, the first-letter index, image compression and delivery of network answers over the
 * default EventBus. Each test builds its own inputs and reads results through the private helpers
 * at the end. param pulls one value out of the text of RequestParams, md5 and hex print digests
 * and bytes as zero-padded hex, decrypt reverses the cipher on its own, and post publishes a
 * network event and then runs the main looper. The signing test puts a token into shared
 * preferences and empties it again before it returns.
 */
package com.mireno.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXImageCompressor;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXSignUtil;
import com.mireno.android.utils.TXXXTEA;
import com.mireno.android.view.TXLetterIndexView;
import com.mireno.office.AppTest;
import com.mireno.office.model.DepartmentFriendBean.DepartmentFriend.Friend;
import com.mireno.office.ui.ForgetPasswordActivity;
import com.mireno.office.ui.LoginActivity;
import com.zkkj.oa.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the maker's library that sign-in, passwords, picture uploads, the QR code, sorted lists and every answered request rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryRulesTest extends AppTest {

    @Test
    public void xxteaMatchesTheBlockTeaDefinition() throws Exception {
        // vectors worked out apart from the app (Corrected Block TEA, length word appended, key cut/padded to 16)
        assertEquals("fde2bfd0092f0a8859571c84", hex(TXXXTEA.encrypt("123456".getBytes(), "YOUR_XXTEA_KEY".getBytes())));
        // The output length shows the padding: 3 plain bytes round up to one 4-byte word plus the
        // length word, so 8 bytes or 16 hex digits, while the 6 bytes of "123456" above give 12
        // bytes.
        assertEquals("2f354147a7b6ac9f", hex(TXXXTEA.encrypt("abc".getBytes(), "k".getBytes())));
        // The key is longer than 16 bytes here, so only its first 16 bytes take part.
        assertEquals("9c39da9688d9772676c198d5", hex(TXXXTEA.encrypt("密码".getBytes("UTF-8"), "0123456789abcdefXYZ".getBytes())));
        // The plain lengths are 1, 4 and 8 bytes and a 16-byte UTF-8 string, so they cover both a
        // part-filled last word and exactly filled words.
        for (String plain : new String[]{"1", "1234", "12345678", "张三的密码!"}) {
            byte[] data = plain.getBytes("UTF-8");
            // decrypt is written apart from the library, so a match confirms the byte layout and
            // the appended length as well as the cipher.
            assertArrayEquals(plain, data, decrypt(TXXXTEA.encrypt(data, "key".getBytes()), "key".getBytes()));
        }
    }

    @Test
    public void makeSignAddsTimestampAndTokenAndSignsSortedParams() throws Exception {
        // A stored token is used only when the params carry none, which the second case below
        // checks.
        TXShareFileUtil.getInstance().putString("token", "stored");
        String url = "http://127.0.0.1:1/app/v1/Staff/login?x=1";
        RequestParams params = new RequestParams();
        // The value holds spaces and an "&", so the sign is shown to take values unencoded and
        // param is shown to split only before "key=".
        params.put("b", "2 & 3");
        params.put("a", "张");
        // This is seconds, not milliseconds; the check below allows one tick of the clock between
        // this point and makeSign.
        long before = System.currentTimeMillis() / 1000;
        TXSignUtil.getInstance().makeSign(url, "POST", params, "S", true);
        String timestamp = param(params, "timestamp");
        assertTrue(Long.parseLong(timestamp) >= before && Long.parseLong(timestamp) <= before + 1);
        assertEquals("stored", param(params, "token"));
        // The signed text is the method, the path without host or query, the params sorted by key
        // (timestamp and token included) and the secret, all joined by "&".
        String expected = md5("POST&/app/v1/Staff/login&a=张&b=2 & 3&timestamp=" + timestamp + "&token=stored&S");
        assertEquals(expected, param(params, "sign"));

        // A token already in the params is kept, not replaced by the stored one.
        RequestParams own = new RequestParams("token", "given");
        TXSignUtil.getInstance().makeSign(url, "GET", own, "S", true);
        assertEquals("given", param(own, "token"));
        RequestParams plain = new RequestParams("a", "1");
        // With false, neither timestamp nor token is added, so only the given params are signed.
        TXSignUtil.getInstance().makeSign(url, "GET", plain, "S", false);
        assertEquals(md5("GET&/app/v1/Staff/login&a=1&S"), param(plain, "sign"));
        assertTrue(!plain.has("timestamp") && !plain.has("token"));
        // plain now carries a sign param, and signing it again gives the same value, so an
        // existing sign is left out of the signed text.
        TXSignUtil.getInstance().makeSign(url, "GET", plain, "S", false);
        assertEquals("an old sign is not signed over", md5("GET&/app/v1/Staff/login&a=1&S"), param(plain, "sign"));
        TXShareFileUtil.getInstance().putString("token", "");
    }

    @Test
    public void firstLettersAreLettersOfTheIndex() {
        TXLetterIndexView index = new TXLetterIndexView(app, null);
        // Touches fall every 10 px from y = 5 to 265 of a 270 px high view, 27 in all; 27 distinct
        // letters means each 10 px band reports a different letter.
        index.layout(0, 0, 20, 270);
        final Set<String> letters = new HashSet<>();
        index.setOnLetterChangedListener(letter -> letters.add(letter));
        for (int y = 5; y < 270; y += 10) {
            index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        }
        assertEquals(27, letters.size());
        // Chinese names give the pinyin initial, Latin names are lower-cased, and a leading digit
        // gives "#"; each result must also be a letter the index can report.
        String[][] cases = {{"张三", "z"}, {"吕布", "l"}, {"欧阳", "o"}, {"Tom", "t"}, {"anna", "a"}, {"3李", "#"}};
        for (String[] c : cases) {
            Friend friend = new Friend();
            friend.name = c[0];
            assertEquals(c[0], c[1], friend.getFirstLatter());
            assertTrue(c[0], letters.contains(friend.getFirstLatter()));
        }
    }

    @Test
    public void compressedImagesStayWithinBounds() throws Exception {
        // A fixed seed repeats the same noise on every run, and noise barely compresses, so the
        // 300 KB limit really has to be met.
        Random random = new Random(1);
        // Expected bounds: 2000x1400 fits in 720x504, 1200x2400 is held by the height to 540x1080,
        // and 200x100 already fits as it is.
        int[][] sizes = {{2000, 1400}, {1200, 2400}, {200, 100}};
        for (int[] size : sizes) {
            Bitmap source = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            int[] pixels = new int[size[0] * size[1]];
            for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
            source.setPixels(pixels, 0, size[0], 0, 0, size[0], size[1]);
            File file = new File(app.getCacheDir(), "source.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                source.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // as WebviewActivity and ApprovalActivity call it for a photo
            String path = TXImageCompressor.getInstance(app).compressImage(file.getPath(), 720, 1080, 300);
            // Only the header is decoded, which is enough for the size checks.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            String what = Arrays.toString(size) + " -> " + bounds.outWidth + "x" + bounds.outHeight;
            assertTrue(what, bounds.outWidth <= 720 && bounds.outHeight <= 1080);
            // The aspect ratio holds to within one pixel of integer rounding, e.g. 720 * 1400 /
            // 2000 = 504.
            assertTrue(what, Math.abs(bounds.outWidth * size[1] / size[0] - bounds.outHeight) <= 1);
            // An image no wider than 720 keeps its width, so small pictures are not scaled up.
            assertTrue(what, size[0] > 720 || bounds.outWidth == size[0]);
            // The last argument of compressImage is read as kilobytes, since the check compares
            // against 300 * 1024 bytes.
            assertTrue(what + ", " + new File(path).length(), new File(path).length() <= 300 * 1024);
        }
        // a picture that cannot be read is answered with its own path
        String unreadable = new File(app.getCacheDir(), "missing.jpg").getPath();
        assertEquals(unreadable, TXImageCompressor.getInstance(app).compressImage(unreadable, 720, 1080, 300));
    }

    @Test
    public void answerReachesOnlyTheScreenInFront() throws Exception {
        // The login screen is built outside launch, so closeScreens does not track it and it is
        // torn down by hand at the end; pausing it puts it behind the screen launched next.
        ActivityController<LoginActivity> back = Robolectric.buildActivity(LoginActivity.class).setup().pause();
        ForgetPasswordActivity front = launch(ForgetPasswordActivity.class);
        // Clearing here means the null check below sees only toasts raised by this answer.
        ShadowToast.reset();
        post("vcode", "{\"code\":1,\"msg\":\"\",\"data\":{\"status\":\"654321\"}}");
        // The front screen copies data.status of the "vcode" answer into its code field.
        assertEquals("654321", ((EditText) front.findViewById(R.id.edtVcode)).getText().toString());
        assertNull("the paused login screen answered", ShadowToast.getTextOfLatestToast());
        // Once resumed, the login screen does answer the same tag, and it answers with a toast.
        back.resume();
        post("vcode", "{\"code\":1,\"msg\":\"\",\"data\":{\"status\":\"1\"}}");
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        back.pause().stop().destroy();
    }

    private static void post(String tag, String json) throws Exception {
        TXNetworkEvent event = new TXNetworkEvent();
        event.requestTag = tag;
        event.response = new JSONObject(json);
        // The event carries the tag and the parsed JSON, the same two fields the screens read.
        EventBus.getDefault().post(event);
        // Idling runs the work queued on the main looper by the post, so callers can assert right
        // away.
        idle();
    }

    private static String param(RequestParams params, String key) {
        // The lookahead splits only at an "&" followed by a lower-case key and "=", so "b=2 &
        // 3&a=张" gives "b=2 & 3" and "a=张".
        for (String pair : params.toString().split("&(?=[a-z]+=)")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        // BigInteger drops leading zero bytes, so %032x pads the digest back to 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    private static String hex(byte[] bytes) {
        // The width comes from the input, e.g. 8 bytes give "%016x", which keeps leading zeros.
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    /** Decrypt of the published Corrected Block TEA; the last word is the plain length. */
    private static byte[] decrypt(byte[] data, byte[] key) {
        // The data must be whole 4-byte words; the last word holds the plain length.
        int[] v = new int[data.length / 4];
        int[] k = new int[4];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(v);
        // The key is padded with zeros or cut to 16 bytes and read as four little-endian words.
        ByteBuffer.wrap(Arrays.copyOf(key, 16)).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(k);
        // Rounds depend on the word count: n = 2 gives 6 + 26 = 32 and n = 3 gives 6 + 17 = 23;
        // sum starts at rounds times the round constant, wrapping in int.
        int n = v.length, rounds = 6 + 52 / n, sum = rounds * 0x9E3779B9, y = v[0], z;
        for (; rounds > 0; rounds--, sum -= 0x9E3779B9) {
            // e takes bits 2 and 3 of sum and, XORed with p & 3, picks the key word for each step.
            int e = (sum >>> 2) & 3;
            for (int p = n - 1; p >= 0; p--) {
                // z is the left neighbour, wrapping to the last word when p = 0, while y still
                // holds the word restored in the step before.
                z = v[(p + n - 1) % n];
                y = v[p] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            }
        }
        byte[] plain = new byte[v.length * 4];
        ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(v);
        // The length word trims the padding, e.g. "1" decrypts to 8 bytes cut back to 1.
        return Arrays.copyOf(plain, v[n - 1]);
    }
}
