/*
 * Shows the signed-in user's name, avatar and a QR code built from their account, and can save
 * that code as an image file. initView binds the views and click listeners, initData fills them
 * from values stored through TXShareFileUtil, and onClick handles back and save.
 */
package com.mireno.office.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.utils.CreateQRImage;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.Constants;
import com.zkkj.oa.R;

import org.json.JSONObject;

public class QrcodeActivity extends BaseActivity {

    private ImageView imgAvatar;
    private TextView txtName;
    private ImageView imgQrcode;
    /**
     * The team icon stands in while the avatar loads, when its URL is empty and when loading
     * fails. The view is cleared before each load, and results are cached on disk, scaled exactly
     * and decoded as RGB_565 (2 bytes per pixel) with EXIF orientation applied.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.news_ico_team)
            .showImageOnFail(R.drawable.news_ico_team)
            .showImageOnLoading(R.drawable.news_ico_team)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_qrcode, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("二维码");
        imgQrcode = (ImageView) findViewById(R.id.imgQrcode);


        findViewById(R.id.txtSave).setOnClickListener(this);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        txtName = (TextView) findViewById(R.id.txtName);

    }

    @Override
    protected void initData() {
        // A missing "username" yields "", so the name is blank rather than null.
        txtName.setText(TXShareFileUtil.getInstance().getString("username", ""));
        ImageLoader.getInstance().displayImage(TXShareFileUtil.getInstance().getString("userhead", ""),
                imgAvatar, options);
        CreateQRImage createQRImage = new CreateQRImage();
        try {
            // The QR payload is a one-key JSON object whose key is "username" but whose value is
            // the stored "user_account". For example, account "a1" gives {"username":"a1"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", TXShareFileUtil.getInstance().getString("user_account", ""));
            String content = jsonObject.toString();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Screen width is passed as both sides, so the requested code is square. For example,
            // a 1080 px wide screen asks for 1080x1080.
            int width = dm.widthPixels;
            createQRImage.createQRImage(content, imgQrcode, width, width);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtSave:
                // Copies what the view currently shows, at its on-screen size, into an ARGB_8888
                // bitmap. A view not yet laid out has width or height 0, which makes createBitmap
                // throw IllegalArgumentException.
                Bitmap bitmap = Bitmap.createBitmap(imgQrcode.getWidth(), imgQrcode.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                imgQrcode.draw(canvas);
                // Every save passes the same name, "mine_id". The returned path is shown in the
                // toast unchanged.
                String path = TXFileUtils.saveBitmap(bitmap, Constants.IMAGE_DIR, "mine_id");
                TXToastUtil.getInstatnce().showMessage("图片保存在：" + path);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
