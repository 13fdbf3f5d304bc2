/*
 * Hosts the main screen, where a ViewPager of fragment pages is mirrored by a FragmentTabHost
 * strip: swiping a page selects the matching tab, and tapping a tab moves the pager. At startup it
 * registers itself as an IM message listener, which onDestroy removes again. It also requests a
 * version update check and, when the launching intent asks for it, the member and department
 * lists. Replies arrive in onRecvNetworkResponse, sorted by request tag: member data replaces the
 * local ObjectBox tables, and an update reply opens a dialog whose accept button starts a download
 * service. Pressing Back twice within two seconds exits the app.
 */
package com.mireno.office.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.model.FriendshipInfo;
import com.tencent.qcloud.timchat.model.GroupInfo;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.tlslibrary.service.TlsBusiness;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXHttpUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXSysInfoUtils;
import com.mireno.office.Constants;
import com.mireno.office.adapter.HomeFragmentAdapter;
import com.mireno.office.model.BaseBean;
import com.mireno.office.model.DepartProfile;
import com.mireno.office.model.DepartUserProfile;
import com.mireno.office.model.GroupProfiles;
import com.mireno.office.model.GroupProfiles_;
import com.mireno.office.model.PushMessageBean;
import com.mireno.office.model.UserProfile;
import com.mireno.office.service.DownloadService;
import com.mireno.office.utils.BoxStoreManager;
import com.mireno.office.utils.InterfaceManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import io.objectbox.Box;

import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, TIMMessageListener,
        DialogInterface.OnClickListener{
    private ViewPager viewPager;
    private PagerAdapter pageAdapter;
    private FragmentTabHost tabHost;
    private LayoutInflater layoutInflater;
    private Ringtone ringtone;
    /**
     * Set from the last update reply and read when the user accepts the dialog; it stays null
     * until a reply with data arrives.
     */
    private String downloadUrl;
    /**
     * Unread marker of the message tab; it is only assigned while tab 1 is built, so it is null
     * before initView runs.
     */
    private ImageView msgUnread;
    /**
     * Back-key state: mExitConfirm is true after a first press, and mLastTime holds the event time
     * of the most recent press in milliseconds.
     */
    private boolean mExitConfirm = false;
    private long mLastTime = 0;
    private AlertDialog.Builder builder;
    /**
     * 标题数组
     */
    private int[] mTitleArray = new int[]{
            R.string.home_home_tab,
            R.string.home_message_tab,
            R.string.title_contact_tab,
            R.string.home_mime_tab
    };

    /**
     * 图标数组
     */
    private int[] mImageViewArray = new int[]{
            R.drawable.tab_home,
            R.drawable.tab_message,
            R.drawable.tab_contact,
            R.drawable.tab_mine
    };

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_home_layout, null);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager)findViewById(R.id.pager);
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        pageAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(this);

        // Keeps one page on each side of the current one alive, so neighbouring pages are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        layoutInflater = getLayoutInflater();
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.setOnTabChangedListener(this);
        // One tab per adapter page, tagged with its localized title; mTitleArray and
        // mImageViewArray hold four entries each, so an adapter reporting more than four pages
        // would index past their ends.
        for(int i = 0; i < pageAdapter.getCount(); i++) {
            tabHost.addTab(tabHost.newTabSpec(getString(mTitleArray[i]))
                    .setIndicator(getTabItemView(i))
                    .setContent(android.R.id.tabcontent));
            tabHost.getTabWidget().setDividerDrawable(null);
        }
    }

    /**
     * Builds one tab indicator from the home_tab layout, using the icon and title at the same
     * index; only index 1, the message tab, keeps a reference to its unread marker.
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.home_tab, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(mTitleArray[index]);
        if (index == 1) {
            msgUnread = (ImageView) view.findViewById(R.id.tabUnread);
        }
        return view;
    }

    /**
     * Logs out of the IM login with the current id before that id is cleared, then empties the
     * message, friend, group and shared-preference caches, finishes this screen and returns to the
     * splash screen.
     */
    public void logout(){
        TlsBusiness.logout(UserInfo.getInstance().getId());
        UserInfo.getInstance().setId(null);
        MessageEvent.getInstance().clear();
        FriendshipInfo.getInstance().clear();
        GroupInfo.getInstance().clear();
        TXShareFileUtil.getInstance().clear();
        Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
        HomeActivity.this.finish();
        startActivity(intent);
    }

    /**
     * Passing true hides the unread marker and false shows it; a call before initView has built
     * tab 1 would hit a null msgUnread.
     */
    public void setMsgUnread(boolean read) {
        msgUnread.setVisibility(read ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Paired with the removal in onDestroy, so the IM SDK stops calling this activity once it
        // is destroyed.
        TIMManager.getInstance().addMessageListener(this);
        requestVersionUpdate();
        // The profile sync runs only when the launching intent carries update_user_profile set to
        // true; the version check runs on every start.
        if (getIntent().hasExtra("update_user_profile")
                && getIntent().getBooleanExtra("update_user_profile", false)) {
            requestUsersProfile();
        }
    }

    @Override
    protected void onDestroy() {
        TIMManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    /**
     * The department id from the intent is only logged; the request carries just the stored token,
     * or an empty string when none is saved, and the "member" tag routes the reply back through
     * onRecvNetworkResponse.
     */
    private void requestUsersProfile() {
        RequestParams params = new RequestParams();
        String did = getIntent().getStringExtra("department_id");
        Logger.o(new Exception(), "did : " + did);
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_MEMBER, params, "member");
    }

    /**
     * Sends the platform name and installed version code; header info is set on the shared HTTP
     * client before the request, and the reply comes back tagged version_update.
     */
    private void requestVersionUpdate() {
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("clientversion", TXSysInfoUtils.getVersionCode(this));
        TXHttpUtil.getInstance().setHttpClientHeadInfo(this);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_VERSION_UPDATE, params, "version_update");
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent response) {
        if (response instanceof TXNetworkEvent) {
            if ("member".equals(response.requestTag)) {
                JSONObject jobj = (JSONObject) response.response;
                if (jobj != null) {
                    DepartUserProfile departUserProfile = new Gson().fromJson(jobj.toString(), DepartUserProfile.class);
                    if (departUserProfile.code == BaseBean.CODE_OK) {
                        Box<UserProfile> userProfileBox = BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class);
                        // removeAll before put replaces the whole local copy, so users and
                        // departments absent from the reply disappear locally instead of
                        // lingering.
                        userProfileBox.removeAll();
                        userProfileBox.put(departUserProfile.data.userlist);

                        Box<DepartProfile> departProfileBox = BoxStoreManager.getInstance().getBoxStore().boxFor(DepartProfile.class);
                        departProfileBox.removeAll();
                        departProfileBox.put(departUserProfile.data.departlist);
                    }
                }
            }

            if ("version_update".equals(response.requestTag)) {
                JSONObject jobj = (JSONObject) response.response;
                if (jobj != null) {
                    Logger.o(new Exception(), "jobj = " + jobj.toString());
                    BaseBean baseBean = new Gson().fromJson(jobj.toString(), BaseBean.class);
                    // The dialog opens only for a success code together with a data object; any
                    // other reply is ignored silently.
                    if (baseBean.code == BaseBean.CODE_OK && jobj.optJSONObject("data") != null) {
                        downloadUrl = jobj.optJSONObject("data").optString("download_url");
                        builder = new AlertDialog.Builder(this);
                        builder.setTitle("版本更新");

                        // optInt yields 0 when is_force is absent, so an update is optional by
                        // default. With is_force = 1 there is no decline button and Back cannot
                        // cancel the dialog, so accepting is the only way out; with 0 both buttons
                        // show and the dialog is cancelable.
                        if (jobj.optJSONObject("data").optInt("is_force") != 1) {
                            builder.setNegativeButton(R.string.txt_version_update_no, this);
                        }

                        builder.setPositiveButton(R.string.txt_version_update_yes, this);
                        builder.setCancelable(jobj.optJSONObject("data").optInt("is_force") == 1 ? false : true);
                        builder.setMessage(jobj.optJSONObject("data").optString("describe"));
                        builder.create().show();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int index) {
        // Mirrors a swipe onto the tab strip; onTabChanged does the reverse.
        tabHost.setCurrentTab(index);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabChanged(String tabId) {
        // Moves the pager to the index of the tab just chosen.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * Looks up the conversation peer of each incoming group message in the local GroupProfiles
     * table. It returns true as soon as one matches a group with keepFree set, and false
     * otherwise, including for an empty list or one with only non-group messages; the result goes
     * back to the IM SDK.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        Box<GroupProfiles> profileBox = BoxStoreManager.getInstance().getBoxStore().boxFor(GroupProfiles.class);
        for (TIMMessage msg : list) {
            if (msg.getConversation().getType().equals(TIMConversationType.Group)) {
                if (profileBox.query().equal(GroupProfiles_.gid, msg.getConversation().getPeer()).and().equal(GroupProfiles_.keepFree, true).build().count() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the accept button (BUTTON_POSITIVE) acts; the decline button just lets the dialog
        // close.
        Logger.o(new Exception(), "which : " + which);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                Logger.o(new Exception(), "download = " + downloadUrl);
                // The file name is the current time in milliseconds plus .apk, so repeated
                // downloads get distinct names in APK_DIR.
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("show_progress", true);
                intent.putExtra("file_type", Constants.FILE_TYPE_APK);
                intent.putExtra("file_url", downloadUrl);
                intent.putExtra("file_dir", Constants.APK_DIR);
                intent.putExtra("file_name", System.currentTimeMillis() + ".apk");
                startService(intent);
                break;
            }
        }
    }

    /**
     * Handles an intent delivered to the running activity, such as a tapped push notification.
     * When its messageBean carries a non-empty H5 URL, that page opens in WebviewActivity;
     * otherwise nothing happens.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("GETUI", "消息点击事件");
        PushMessageBean bean = (PushMessageBean) intent.getSerializableExtra("messageBean");
        if(bean != null) {
            if(!TextUtils.isEmpty(bean.getH5Url())) {
                Intent pushIntent = new Intent(this, WebviewActivity.class);
                pushIntent.putExtra("webview_title", "通知");
                pushIntent.putExtra("webview_url", bean.getH5Url());
                pushIntent.putExtra("type", "1");
                startActivity(pushIntent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: presses at 10000 ms and 11500 ms are 1500 ms apart, inside the 2000 ms window,
        // so the first shows the toast and the second calls exitApp. A second press at 12500 ms
        // would instead reset the flag and show the toast again. mLastTime moves on every press,
        // so the window is counted from the previous press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long thisTime = event.getEventTime();
            if (thisTime - mLastTime > 2000) {
                mExitConfirm = false;
            }
            mLastTime = thisTime;
            if (!mExitConfirm) {
                Toast.makeText(getApplicationContext(),
                        "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitConfirm = true;
                return true;
            } else {
                mApplication.exitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
