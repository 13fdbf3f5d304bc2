/*
 * Shows the signed-in user's phone, sex, nickname and avatar, all read from the local
 * TXShareFileUtil store, and lets the user change them. A sex change posts a full profile update
 * straight away. Nickname and phone changes open EditUserInfoActivity. An avatar change runs
 * through a bottom sheet, then camera or album, then crop, then a file upload, then a profile
 * update carrying the returned head URL. Every request is matched to its reply in
 * onRecvNetworkResponse by its tag string. The fields sex and headUrl carry the pending new value
 * from request to reply, and the local store is written only when the reply's code equals
 * BaseBean.CODE_OK.
 */
package com.mireno.office.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.imsdk.TIMFriendGenderType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.ui.ListPickerDialog;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXFileUtils;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as the callback for the IM SDK self-profile query, but the screen never uses that
 * profile; its contents come from the local store.
 */
public class UserInfoActivity extends BaseActivity implements TIMValueCallBack<TIMUserProfile> {
    private TextView txtSex, txtPhone, txtNickname;
    private ImageView imgAvatar;
    private Dialog dialog;
    private File avatarFile;
    private Uri avatarUri;
    private String headUrl;
    /**
     * A HashMap, so the order of labels in the picker follows hash order, not the order the labels
     * were put in.
     */
    private Map<String, TIMFriendGenderType> genderTypeContent; //性别名称和类型所对应的集合
    /**
     * Holds the sex code from the last picker choice until the server confirms it, and is then
     * copied into the store under "sex".
     */
    private int sex; //保存修改的性别

    private final int REQ_CHANGE_NICK = 1000;

    /**
     * The placeholder drawable stands in while loading, on failure and for an empty URL. RGB_565
     * uses 2 bytes per pixel instead of 4, and images are cached on disk.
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
        return LayoutInflater.from(this).inflate(R.layout.activity_user_info, null);
    }

    @Override
    protected void initView() {
        // The value labels and their hint labels share one click handler, so tapping either side
        // of a row does the same thing.
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("个人中心");
        txtSex = (TextView) findViewById(R.id.txtSex);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtNickname = (TextView) findViewById(R.id.txtNickname);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        txtSex.setOnClickListener(this);
        txtPhone.setOnClickListener(this);
        txtNickname.setOnClickListener(this);
        findViewById(R.id.imgAvatar).setOnClickListener(this);
        findViewById(R.id.txtSexHint).setOnClickListener(this);
        findViewById(R.id.txtNicknameHint).setOnClickListener(this);
        findViewById(R.id.txtPhoneHint).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Asynchronous; the reply arrives in onSuccess or onError below.
        TIMFriendshipManager.getInstance().getSelfProfile(this);

        genderTypeContent = new HashMap<>();
        genderTypeContent.put("男", TIMFriendGenderType.Male);
        genderTypeContent.put("女", TIMFriendGenderType.Female);

        // A single cache file serves as the camera output and as the crop target. If it can't be
        // created, avatarUri stays unset and the take-photo button only closes the sheet.
        avatarFile = TXFileUtils.createFile(Constants.CACHE_DIR, "avatar", "jpg");
        if (avatarFile != null) {
            Logger.o(new Exception(), "avatarFile : " + avatarFile);
            avatarUri = Uri.fromFile(avatarFile);
        }

    }

    @Override
    protected void updateView() {
        String phone = TXShareFileUtil.getInstance().getString("phone", "");
        txtPhone.setText(phone);

        // Sex codes: 0 is unset, 1 is male, 2 is female. Any other stored value leaves the label's
        // previous text in place.
        int Sex = TXShareFileUtil.getInstance().getInt("sex", 0);
        switch (Sex) {
            case 0:
                txtSex.setText("未设置");
                break;
            case 1:
                txtSex.setText("男");
                break;
            case 2:
                txtSex.setText("女");
                break;
        }

        txtNickname.setText(TXShareFileUtil.getInstance().getString("username", ""));
        // If no head URL is stored, the empty string makes the loader show the placeholder.
        ImageLoader.getInstance().displayImage(TXShareFileUtil.getInstance().getString("userhead", ""), imgAvatar, options);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtSex: //修改性别
            case R.id.txtSexHint:
                final String[] genders = genderTypeContent.keySet().toArray(new String[genderTypeContent.size()]);

                ListPickerDialog dialog1 = new ListPickerDialog();
                dialog1.show(genders, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update endpoint gets the whole profile, so name, phone, head and
                        // work_status are resent from the store next to the new sex.
                        RequestParams params = new RequestParams();
                        params.put("name", TXShareFileUtil.getInstance().getString("username", ""));
                        params.put("phone", TXShareFileUtil.getInstance().getString("phone", ""));
                        params.put("head", TXShareFileUtil.getInstance().getString("userhead", ""));

                        // Picker index 0 is sent as code 2 and index 1 as code 1. Which label sits
                        // at each index depends on the key order of genderTypeContent.
                        if (which == 0) {
                            params.put("sex", 2);
                            sex = 2;
                        } else {
                            params.put("sex", which);
                            sex = which;
                        }
                        params.put("work_status", TXShareFileUtil.getInstance().getString("work_status", ""));
                        // The reply comes back under the tag "update_info_sex". The loading
                        // indicator shown here is hidden there.
                        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_INFO_UPDATE, params, "update_info_sex");
                        showLoading();

                    }
                });
                break;
            case R.id.txtNickname: //修改昵称
            case R.id.txtNicknameHint:
                // Started without a result code, so the new value shows only through what the
                // editor writes to the store and the next updateView.
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("title", "修改昵称");
                intent.putExtra("action", "change_nickname");
                startActivity(intent);
                break;
            case R.id.txtPhone: //修改手机号
            case R.id.txtPhoneHint:
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("title", "修改手机号");
                intent.putExtra("action", "change_phone");
                startActivity(intent);
                break;
            case R.id.imgAvatar: //修改头像
                showDialog();
                break;
            case R.id.txtTakePhone:
                // takePhone returns the URI that the camera result is later cropped from,
                // replacing the one built in initData.
                if (avatarFile != null) avatarUri = ImagePickerUtil.takePhone(this, avatarFile);
                dialog.dismiss();
                break;
            case R.id.txtAlbum:
                ImagePickerUtil.selectImage(this);
                dialog.dismiss();
                break;
            case R.id.txtCancel:
                dialog.dismiss();
                break;
        }
    }

    //Activity回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so backing out of the camera, album or crop
        // uploads nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Codes 1, 2 and 3 stand for camera, album and crop. The first two both lead to a
                // crop into avatarFile, and the third triggers the upload.
                case 1: //拍照
                    Logger.o(new Exception(), "avatarUri : " + avatarUri);
                    ImagePickerUtil.startCrop(UserInfoActivity.this, avatarUri, avatarFile);
                    break;
                case 2: //相册
                    // The album returns the picked image's URI in the result intent, not in
                    // avatarUri.
                    Uri selectUri = data.getData();
                    Logger.o(new Exception(), "selectUri : " + selectUri + ", avatarUri : " + avatarUri);
                    ImagePickerUtil.startCrop(UserInfoActivity.this, selectUri, avatarFile);
                    break;
                case 3: //裁剪
                    Logger.o(new Exception(), "avatarUri : " + avatarUri);
                    changeAvatar();
                    break;
                case REQ_CHANGE_NICK:
                    // The edit screen returns the new nickname in the "result" extra.
                    txtNickname.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }

    //修改头像
    private void changeAvatar() {
        RequestParams params = new RequestParams();
        try {
            // If the cropped file is missing, the exception is only printed and the request is
            // still sent without the "info" part.
            params.put("info", avatarFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The reply is handled under the tag "avatar". On success it chains into the
        // "update_info_head" update.
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_AVATAR, params, "avatar");
        showLoading();
    }

    @Override
    public void onSuccess(TIMUserProfile timUserProfile) {
    }

    @Override
    public void onError(int i, String s) {
        // Only logs the SDK error code and message; the screen keeps showing the stored values.
        Logger.o(new Exception(), "code : " + i + ", msg : " + s);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so no handler messages are consumed here.
        return false;
    }

    private void showDialog() {
        // Built once and reused. Its three buttons route to this activity's onClick, which
        // dismisses the sheet after each one.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            View v = LayoutInflater.from(this).inflate(R.layout.bottom_image_select_dialog, null);

            v.findViewById(R.id.txtTakePhone).setOnClickListener(this);
            v.findViewById(R.id.txtAlbum).setOnClickListener(this);
            v.findViewById(R.id.txtCancel).setOnClickListener(this);

            dialog.setContentView(v);
            Window dialogWindow = dialog.getWindow();
            // Pinned to the bottom edge at full width, so it looks like an action sheet.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }

    //接收网络响应回调
    @Override
    public void onRecvNetworkResponse(TXNetworkEvent evt) {
        Logger.o(new Exception(), "evt.response : " + evt.response);

        // First step of the avatar chain: a successful upload returns the new head URL in "data".
        if (evt instanceof TXNetworkEvent && "avatar".equals(evt.requestTag)) {
            hideLoading();
            JSONObject jsonObject = (JSONObject) evt.response;
            if (jsonObject != null && jsonObject.optInt("code") == BaseBean.CODE_OK) {
                String text = jsonObject.optString("data");
                if (text != null) {
                    RequestParams params = new RequestParams();
                    params.put("name", TXShareFileUtil.getInstance().getString("username", ""));
                    params.put("phone", TXShareFileUtil.getInstance().getString("phone", ""));
                    params.put("head", text);
                    // Kept in a field because the store is updated only after the second request
                    // succeeds.
                    headUrl = text;
                    // Sex and work_status are resent from the store so the update doesn't clear
                    // them. A missing work_status is sent as "未设置".
                    params.put("sex", TXShareFileUtil.getInstance().getInt("sex", 0));
                    params.put("work_status", TXShareFileUtil.getInstance().getString("work_status", "未设置"));
                    InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_INFO_UPDATE, params, "update_info_head");
                    showLoading();
                }
            } else {
                // Shown both when the reply is missing and when its code is not CODE_OK.
                TXToastUtil.getInstatnce().showMessage("修改失败");
            }
        }
        if (evt instanceof TXNetworkEvent && "update_info_sex".equals(evt.requestTag)) {
            hideLoading();
            JSONObject jsonObject = (JSONObject) evt.response;
            // A missing reply hides the loading indicator with no toast.
            if (jsonObject != null) {
                if (jsonObject.optInt("code") == BaseBean.CODE_OK) {
                    // Saved only on success, then updateView redraws the sex label from the store.
                    TXShareFileUtil.getInstance().putInt("sex", sex);
                    updateView();
                    TXToastUtil.getInstatnce().showMessage("修改成功");
                } else TXToastUtil.getInstatnce().showMessage("请稍后再试");
            }
        }
        if (evt instanceof TXNetworkEvent && "update_info_head".equals(evt.requestTag)) {
            hideLoading();
            JSONObject jsonObject = (JSONObject) evt.response;
            if (jsonObject != null) {
                if (jsonObject.optInt("code") == BaseBean.CODE_OK) {
                    // Shows the local image at avatarUri at once. Storing headUrl lets later
                    // updateView calls load the uploaded copy.
                    imgAvatar.setImageURI(avatarUri);
                    TXShareFileUtil.getInstance().putString("userhead", headUrl);
                    TXToastUtil.getInstatnce().showMessage("修改成功");
                } else TXToastUtil.getInstatnce().showMessage("请稍后再试");
            }
        }
    }
}
