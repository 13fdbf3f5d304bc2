/*
 * Shows the detail screen for the chat group whose id arrives in the "identify" extra. From it the
 * user can rename the group, edit their own group card, switch the keep-free and keep-top toggles,
 * clear the conversation, and quit or dismiss the group. initData relies on views bound in
 * initView, so it must run after it. It requests the member list, whose answer comes back to this
 * class's own onSuccess/onError. It then reads the toggle state from the ObjectBox GroupProfiles
 * box and shared preferences, and fills the header from the cached group profile. Every click,
 * including buttons inside two lazily built bottom-sheet dialogs, goes through one onClick switch,
 * which reads the identify and isGroupOwner fields set in initData.
 */
package com.mireno.office.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tencent.qcloud.timchat.model.GroupInfo;
import com.tencent.qcloud.timchat.model.GroupProfile;
import com.tencent.qcloud.timchat.ui.EditActivity;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.adapter.GroupUserAdapter;
import com.mireno.office.model.GroupProfiles;
import com.mireno.office.model.GroupProfiles_;
import com.mireno.office.ui.view.HorizontalListView;
import com.mireno.office.utils.BoxStoreManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import io.objectbox.Box;

import java.util.List;

/**
 * Implements the member-list callback itself, so the getGroupMembers call in initData reports back
 * to onSuccess and onError at the bottom of this class.
 */
public class GroupDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        TIMValueCallBack<List<TIMGroupMemberInfo>> {
    /**
     * Request codes matched in onActivityResult: REQ_CHANGE_NAME goes to EditActivity.navToEdit
     * and REQ_CHANGE_CARD to startActivityForResult for the card editor.
     */
    private final int REQ_CHANGE_NAME = 100;
    private final int REQ_CHANGE_CARD = 101;

    /**
     * Set only when the user is in the group. It chooses the exit button label, the exit dialog's
     * tip text and whether txtOk dismisses or quits the group.
     */
    private boolean isGroupOwner;
    private boolean isInGroup;

    private GroupUserAdapter friendAdapter;
    private ImageView imgAvatar;
    private ToggleButton tbKeepFree;
    private ToggleButton tbKeepTop;
    private HorizontalListView memberList;
    private TextView txtClearHistory;
    private TextView txtExitGroup;
    private TextView txtGroupName;
    private TextView txtGroupNum;
    private TextView txtName;
    private TextView txtNickname;
    private TextView txtNum;

    /**
     * Each dialog is built on first use and then reused. The cancel and confirm cases in onClick
     * dereference them, and those buttons exist only inside the dialogs, so the dialogs are
     * already built when those cases run.
     */
    private Dialog clearHistoryDialog;
    private Dialog exitGroupDialog;

    /**
     * Group id from the intent. Every SDK call, the stored keep-free row and the keep_top
     * preference are keyed on it.
     */
    private String identify;
    private GroupProfile groupProfile;
    /**
     * Group type string read from the group's detail info; the dismiss error handler compares it
     * with "Private".
     */
    private String type;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_group_detail, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.txtTitle);
        // The title text is set and then hidden at once, so this screen shows no title.
        title.setText("详情");
        title.setVisibility(View.GONE);

        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        txtGroupName = (TextView) findViewById(R.id.txtGroupName);
        txtGroupNum = (TextView) findViewById(R.id.txtGroupNum);
        memberList = (HorizontalListView) findViewById(R.id.memberList);
        txtNum = (TextView) findViewById(R.id.txtNum);
        txtNum.setOnClickListener(this);
        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setOnClickListener(this);

        tbKeepTop = (ToggleButton) findViewById(R.id.btnKeepTop);
        tbKeepTop.setOnCheckedChangeListener(this);

        tbKeepFree = (ToggleButton) findViewById(R.id.btnKeepFree);
        tbKeepFree.setOnCheckedChangeListener(this);

        // On API 19 and below, both toggles get wrap-content params with zero margins, replacing
        // the layout params they had before.
        if (Build.VERSION.SDK_INT <= 19) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            tbKeepTop.setLayoutParams(params);
            tbKeepFree.setLayoutParams(params);
        }

        txtNickname = (TextView) findViewById(R.id.txtNickname);
        txtNickname.setOnClickListener(this);
        txtClearHistory = (TextView) findViewById(R.id.txtClearHistory);
        txtClearHistory.setOnClickListener(this);
        txtExitGroup = (TextView) findViewById(R.id.txtExitGroup);
        txtExitGroup.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The adapter is attached before the member request below, so the asynchronous onSuccess
        // always has an adapter to fill.
        friendAdapter = new GroupUserAdapter(this);
        memberList.setAdapter(friendAdapter);
        identify = getIntent().getStringExtra("identify");
        TIMGroupManagerExt.getInstance().getGroupMembers(identify, this);
        isInGroup = GroupInfo.getInstance().isInGroup(identify);

        // Any stored GroupProfiles row whose gid equals this group turns keep-free on; only the
        // presence of a row is checked, not its keepFree flag.
        List<GroupProfiles> profiles = BoxStoreManager.getInstance().getBoxStore()
                .boxFor(GroupProfiles.class).find(GroupProfiles_.gid, identify);
        if (profiles.size() > 0) {
            // setChecked fires the listener registered in initView, so opening the screen runs
            // onCheckedChanged, which removes this group's rows and puts a fresh one.
            tbKeepFree.setChecked(true);
        }

        // The keep_top preference holds a single group id, with an empty string meaning none, so
        // at most one group shows as pinned. Setting the toggle here also fires onCheckedChanged,
        // which writes the same id back.
        if (TXShareFileUtil.getInstance().getString("keep_top", "").equals(identify)) {
            tbKeepTop.setChecked(true);
        }

        if (isInGroup) {
            // The profile is looked up in the "Public" list first and then in the "Private" list.
            groupProfile = GroupInfo.getInstance().getGroupProfile("Public", identify);
            if (groupProfile == null) {
                groupProfile = GroupInfo.getInstance().getGroupProfile("Private", identify);
            }
            type = groupProfile.getTIMGroupDetailInfo().getGroupType();
            isGroupOwner = GroupInfo.getInstance().getRole(identify)
                    == TIMGroupMemberRoleType.Owner;
            txtExitGroup.setText(isGroupOwner ? "解散群" : "退出群");
            txtGroupName.setText(groupProfile.getTIMGroupDetailInfo().getGroupName());
            txtName.setText(groupProfile.getTIMGroupDetailInfo().getGroupName());
            // For a group of 12 the header reads "共12人" and the member row reads "12人".
            txtGroupNum.setText("共" + groupProfile.getTIMGroupDetailInfo().getMemberNum() + "人");
            txtNum.setText(groupProfile.getTIMGroupDetailInfo().getMemberNum() + "人");
            imgAvatar.setImageResource(R.drawable.news_ico_team);
        } else {
            // finish() does not return from this method, so requestGroupCard below still runs.
            TXToastUtil.getInstatnce().showMessage("已经退出该群");
            finish();
        }

        requestGroupCard(identify);
    }

    /**
     * Fetches the user's own member info in this group and shows its name card, or "未设置" when the
     * card is null or empty; TextUtils.isEmpty covers both cases. Failures are only logged, and
     * the label keeps its layout text.
     */
    private void requestGroupCard(String identify) {
        TIMGroupManagerExt.getInstance().getSelfInfo(identify, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int i, String s) {
                Logger.o(new Exception(), "code : " + i + ", msg : " + s);
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                txtNickname.setText(TextUtils.isEmpty(timGroupSelfInfo.getNameCard())
                        ? "未设置" : timGroupSelfInfo.getNameCard());
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtCancelClear:
                clearHistoryDialog.dismiss();
                break;
            case R.id.txtCancelExit:
                exitGroupDialog.dismiss();
                break;
            // deleteConversationAndLocalMsgs reports its result synchronously. On true the
            // conversation is also deleted and the user is sent to HomeActivity before this screen
            // closes. On false a failure toast is shown and the screen stays open.
            case R.id.txtClear:
                clearHistoryDialog.dismiss();
                boolean deleted = TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, identify);
                if (deleted) {
                    TIMManagerExt.getInstance().deleteConversation(TIMConversationType.Group, identify);
                    TXToastUtil.getInstatnce().showMessage("删除成功");
                    intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    TXToastUtil.getInstatnce().showMessage("删除失败");
                }
                break;
            case R.id.txtClearHistory:
                clearHistoryDialog();
                break;
            case R.id.txtExitGroup:
                exitGroupDialog();
                break;
            // Opens EditActivity with the current group name. The EditInterface sends the new name
            // through modifyGroupInfo and passes EditActivity's own callback straight through. The
            // edited name comes back under "result" in onActivityResult.
            case R.id.txtName:
                EditActivity.navToEdit(GroupDetailActivity.this, getString(R.string.chat_setting_change_group_name),
                        GroupInfo.getInstance().getGroupName(identify), REQ_CHANGE_NAME, new EditActivity.EditInterface() {
                            @Override
                            public void onEdit(String newName, TIMCallBack callBack) {
                                TIMGroupManagerExt.ModifyGroupInfoParam param = new TIMGroupManagerExt.ModifyGroupInfoParam(identify);
                                param.setGroupName(newName);
                                TIMGroupManagerExt.getInstance().modifyGroupInfo(param, callBack);
                            }
                        }, 20);
                break;
            // The card editor is started for a result, and its "nickname" extra updates
            // txtNickname in onActivityResult.
            case R.id.txtNickname:
                intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("identify", identify);
                intent.putExtra("title", "修改群名片");
                intent.putExtra("action", "group_card;");
                startActivityForResult(intent, REQ_CHANGE_CARD);
                break;
            case R.id.txtNum:
                intent = new Intent(this, GroupMemberActivity.class);
                intent.putExtra("identify", identify);
                startActivity(intent);
                break;
            // Confirm button of the exit dialog. An owner dismisses the group and anyone else
            // quits it. On success either path shows a toast and closes the screen; on failure the
            // screen stays open.
            case R.id.txtOk:
                exitGroupDialog.dismiss();
                if (isGroupOwner) {
                    GroupManagerPresenter.dismissGroup(identify, new TIMCallBack() {
                        @Override
                        public void onError(int code, String s) {
                            Logger.o(new Exception(), "code : " + code + ", msg : " + s);
                            // Only code 10004 on a group whose type is "Private" shows a toast;
                            // every other dismiss failure is only logged.
                            if (code == 10004) {
                                if (type.equals("Private")) {
                                    Toast.makeText(GroupDetailActivity.this, getString(R.string.chat_setting_quit_fail_private), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Toast.makeText(GroupDetailActivity.this, getString(R.string.chat_setting_dismiss_succ), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    GroupManagerPresenter.quitGroup(identify, new TIMCallBack() {
                        @Override
                        public void onError(int code, String msg) {
                            // A failed quit is only logged, and the user sees no message.
                            Logger.o(new Exception(), "code : " + code + ", msg : " + msg);
                        }

                        @Override
                        public void onSuccess() {
                            Toast.makeText(GroupDetailActivity.this, getString(R.string.chat_setting_quit_succ), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Builds the clear-history sheet once, routing its buttons to the txtClear and txtCancelClear
     * cases in onClick. Later calls only show it again.
     */
    private void clearHistoryDialog() {
        if (clearHistoryDialog == null) {
            clearHistoryDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            //填充对话框的布局
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_clear_history, null);
            //初始化控件

            inflate.findViewById(R.id.txtClear).setOnClickListener(this);
            inflate.findViewById(R.id.txtCancelClear).setOnClickListener(this);
            //将布局设置给Dialog
            clearHistoryDialog.setContentView(inflate);
            //获取Dialog所在的窗体
            Window dialogWindow = clearHistoryDialog.getWindow();
            //设置Dialog从窗体底部弹出
            dialogWindow.setGravity(Gravity.BOTTOM);
            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 0;//设置Dialog距离底部的距离
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度为屏幕宽度
            //将属性设置给窗体
            dialogWindow.setAttributes(lp);
        }

        clearHistoryDialog.show();//显示对话框
    }

    /**
     * Builds the exit sheet once, so its tip text reflects isGroupOwner as it was on first open.
     * Its buttons route to the txtOk and txtCancelExit cases in onClick.
     */
    private void exitGroupDialog() {
        if (exitGroupDialog == null) {
            exitGroupDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            //填充对话框的布局
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_exit_group, null);
            //初始化控件

            TextView txtTip = (TextView) inflate.findViewById(R.id.txtTip);
            txtTip.setText(isGroupOwner ? "解散群后，将不再收到消息" : "退出群后，将不再收到消息");
            inflate.findViewById(R.id.txtOk).setOnClickListener(this);
            inflate.findViewById(R.id.txtCancelExit).setOnClickListener(this);
            //将布局设置给Dialog
            exitGroupDialog.setContentView(inflate);
            //获取Dialog所在的窗体
            Window dialogWindow = exitGroupDialog.getWindow();
            //设置Dialog从窗体底部弹出
            dialogWindow.setGravity(Gravity.BOTTOM);
            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 0;//设置Dialog距离底部的距离
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度为屏幕宽度
            //将属性设置给窗体
            dialogWindow.setAttributes(lp);
        }

        exitGroupDialog.show();//显示对话框
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CHANGE_NAME) {
            if (resultCode == Activity.RESULT_OK) {
                txtName.setText(data.getStringExtra("result"));
                txtGroupName.setText(data.getStringExtra("result"));
            }
        } else if (requestCode == REQ_CHANGE_CARD) {
            if (resultCode == Activity.RESULT_OK) {
                txtNickname.setText(data.getStringExtra("nickname"));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.btnKeepFree:
                Box<GroupProfiles> box = BoxStoreManager.getInstance().getBoxStore().boxFor(GroupProfiles.class);
                if (box.find(GroupProfiles_.gid, identify).size() > 0) {
                    box.remove(box.find(GroupProfiles_.gid, identify));
                }
                if (checked) {
                    GroupProfiles profiles = new GroupProfiles();
                    profiles.setGid(identify);
                    // The group name field is filled with the id as well, not with the display
                    // name.
                    profiles.setGname(identify);
                    profiles.setKeepFree(true);
                    box.put(profiles);
                }
                break;
            case R.id.btnKeepTop:
                if (checked) {
                    TXShareFileUtil.getInstance().putString("keep_top", identify);
                } else {
                    TXShareFileUtil.getInstance().putString("keep_top", "");
                }
                break;
        }
    }

    @Override
    public void onError(int code, String msg) {
        Logger.o(new Exception(), "code : " + code + ", msg : " + msg);
    }

    @Override
    public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
        Logger.o(new Exception());
        friendAdapter.updaterMembers(timGroupMemberInfos);
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
