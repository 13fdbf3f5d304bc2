/*
 * Shows one contact's profile and lets the user dial the number or open a one-to-one chat.
 * initData takes its data from one of two sources. The first is a serialized friend in the
 * "friend" extra. Failing that, an account string in the "id" extra is looked up in the local
 * ObjectBox UserProfile box. Only the lookup path sets userProfile, and onClick branches on that
 * field to decide how the send button behaves. Before ChatActivity opens, recordContact saves the
 * peer as a recent contact.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.model.DepartmentFriendBean;
import com.mireno.office.model.GeneralContact;
import com.mireno.office.model.GeneralContact_;
import com.mireno.office.model.UserProfile;
import com.mireno.office.model.UserProfile_;
import com.mireno.office.utils.BoxStoreManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import io.objectbox.Box;

import java.util.List;

public class FriendDetailActivity extends BaseActivity {

    private ImageView imgAvatar;
    private ImageView imgCall;
    private TextView txtAvatar;
    private TextView txtNickName;
    private TextView txtRemark;
    private TextView txtUserName;
    private TextView txtCompany;
    private TextView txtDepartment;
    private TextView txtTelephone;
    private TextView txtSendMsg;

    private UserProfile userProfile;
    private boolean fromSearch;
    /**
     * The team icon is shown while loading, for an empty URI and on failure. The view is cleared
     * before each load, results are cached on disk, and images are decoded at the exact target
     * size in RGB_565 (two bytes per pixel), with EXIF orientation applied.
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

    @Override protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_friend_detail, null);
    }

    @Override protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView)(findViewById(R.id.txtTitle))).setText("详情");
        imgAvatar = (ImageView)findViewById(R.id.imgAvatar);
        imgCall = (ImageView)findViewById(R.id.imgCall);
        imgCall.setOnClickListener(this);
        txtAvatar = (TextView)findViewById(R.id.txtAvatar);
        txtNickName = (TextView)findViewById(R.id.txtNickName);
        txtRemark = (TextView)findViewById(R.id.txtRemark);
        txtUserName = (TextView)findViewById(R.id.txtUserName);
        txtCompany = (TextView)findViewById(R.id.txtCompany);
        txtTelephone = (TextView)findViewById(R.id.txtTelephone);
        txtDepartment = (TextView)findViewById(R.id.txtDepartment);
        txtSendMsg = (TextView)findViewById(R.id.txtSend);
        txtSendMsg.setOnClickListener(this);
    }

    @Override protected void initData() {
        // The friend extra takes priority over the id extra. When both are absent no profile field
        // is filled, and only the company line is set.
        DepartmentFriendBean.DepartmentFriend.Friend friend = (DepartmentFriendBean.DepartmentFriend.Friend) getIntent().getSerializableExtra("friend");
        String identify = getIntent().getStringExtra("id");
        fromSearch = getIntent().getBooleanExtra("fromSearch", false);
        if(friend != null) {
            // With no head URL but a non-empty name, the last character of the name becomes a text
            // avatar, for example "Li Na" shows "a". The image view is made INVISIBLE rather than
            // GONE, so it keeps its layout space.
            if(TextUtils.isEmpty(friend.head) && !TextUtils.isEmpty(friend.name)) {
                txtAvatar.setVisibility(View.VISIBLE);
                imgAvatar.setVisibility(View.INVISIBLE);
                txtAvatar.setText(String.valueOf(friend.name.charAt(friend.name.length() - 1)));
            }
            else {
                // Otherwise the head URL goes to ImageLoader. An empty or null URL falls back to
                // the team icon through the showImageForEmptyUri option.
                txtAvatar.setVisibility(View.GONE);
                imgAvatar.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(friend.head, imgAvatar, options);
            }
            txtNickName.setText(friend.name);
            txtUserName.setText(friend.name);
            // zName fills the remark line and dName fills the department line.
            txtRemark.setText(friend.zName);
            txtDepartment.setText(friend.dName);
            txtTelephone.setText(friend.phone);
        }
        else if(identify != null) {
                // Finds UserProfile records whose account equals the id extra. When several match,
                // only the first is used. When none match, userProfile stays null, and the send
                // button then does nothing because the friend extra is also absent on this path.
                Box box = BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class);
                Logger.o(new Exception(), "identify : " + identify);
                List<UserProfile> users = box.find(UserProfile_.account, identify);
                if(users != null && users.size() > 0) {
                    Logger.o(new Exception(), "users.size : " + users.size());
                    userProfile = users.get(0);
                    if (userProfile != null) {
                        txtNickName.setText(userProfile.getName());
                        txtUserName.setText(userProfile.getName());
                        txtRemark.setText(userProfile.getzName());
                        txtDepartment.setText(userProfile.getdName());
                        txtTelephone.setText(userProfile.getPhone());
                        // Uses the same avatar rule as the friend path: the last character of the
                        // name as text when no head URL is stored.
                        if (TextUtils.isEmpty(userProfile.getHead()) && !TextUtils.isEmpty(userProfile.getName())) {
                            txtAvatar.setVisibility(View.VISIBLE);
                            imgAvatar.setVisibility(View.INVISIBLE);
                            txtAvatar.setText(String.valueOf(userProfile.getName().charAt(userProfile.getName().length() - 1)));
                        } else {
                            txtAvatar.setVisibility(View.GONE);
                            imgAvatar.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(userProfile.getHead(), imgAvatar, options);
                        }
                    }
            }
        }
        // The company line is set on every path from the stored "company" preference, with an
        // empty default, whichever source filled the rest.
        txtCompany.setText(TXShareFileUtil.getInstance().getString("company", ""));
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgCall:
                Logger.o(new Exception(), "telephone : " + txtTelephone.getText().toString());
                // The number is read back from the text view, so it is whatever initData
                // displayed; an empty value skips dialing.
                if(!TextUtils.isEmpty(txtTelephone.getText().toString())) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // must still confirm the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtTelephone.getText().toString()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.txtSend:
                // For a profile loaded by id, the chat opens only when the fromSearch extra was
                // true. In either case this screen then finishes, so without fromSearch the button
                // just closes the detail view.
                if(userProfile != null) {
                    if(fromSearch) {
                        recordContact(userProfile.getAccount(), userProfile.getName(), userProfile.getHead());
                        Intent intent = new Intent(FriendDetailActivity.this, ChatActivity.class);
                        intent.putExtra("identify", userProfile.getAccount());
                        intent.putExtra("type", TIMConversationType.C2C);
                        startActivity(intent);
                    }
                    finish();
                }
                else if (getIntent().getSerializableExtra("friend") != null) {
                    // The friend path reads the extra again and opens the chat without finishing
                    // this screen, so Back returns here.
                    DepartmentFriendBean.DepartmentFriend.Friend friend = (DepartmentFriendBean.DepartmentFriend.Friend) getIntent().getSerializableExtra("friend");
                    recordContact(friend.account, friend.name, friend.head);
                    Intent intent = new Intent(FriendDetailActivity.this, ChatActivity.class);
                    intent.putExtra("identify", friend.account);
                    intent.putExtra("type", TIMConversationType.C2C);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Records the peer of a one-to-one chat as a recent contact, one entry per account.
     */
    private void recordContact(String account, String name, String head) {
        Box<GeneralContact> box = BoxStoreManager.getInstance().getBoxStore().boxFor(GeneralContact.class);
        List<GeneralContact> contacts = box.find(GeneralContact_.account, account);
        // An existing entry for the account is reused, so put updates it rather than adding a
        // duplicate; if several exist, only the first is touched. Name, head and timestamp are
        // overwritten each time, so the timestamp marks the latest chat opened with that peer.
        GeneralContact contact = contacts.isEmpty() ? new GeneralContact() : contacts.get(0);
        contact.account = account;
        contact.name = name;
        contact.head = head;
        contact.timestamp = System.currentTimeMillis();
        box.put(contact);
    }

    @Override public boolean handleMessage(Message msg) {
        return false;
    }
}
