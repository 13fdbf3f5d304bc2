/*
 * Shows the members of the group whose id arrives in the "identify" extra, in a list with a letter
 * index, a sticky letter header and a search box. initData requests the members, and onSuccess
 * hands them to the adapter. Touching a letter jumps to the first member under it, and scrolling
 * keeps the header and the index highlight in step with the top row. Typing filters through
 * adapter.search, and tapping a member opens a one-to-one chat.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.mireno.android.view.TXLetterIndexView;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.adapter.GroupMemberAdapter;
import com.mireno.office.model.MemberBean;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import java.util.List;

public class GroupMemberActivity extends BaseActivity implements TXLetterIndexView.onLetterChangedListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TIMValueCallBack<List<TIMGroupMemberInfo>>, TextWatcher {
    private TXLetterIndexView letterIndex;
    private ListView lvContact;
    private TextView txtTip;
    private TextView txtStickHeader;

    private GroupMemberAdapter adapter;

    private EditText edtSearch;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_group_members, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("群成员");

        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(this);

        txtStickHeader = (TextView) findViewById(R.id.txtStickHeader);
        lvContact = (ListView) findViewById(R.id.lvContact);

        txtTip = (TextView) findViewById(R.id.txtTip);
        letterIndex = (TXLetterIndexView) findViewById(R.id.letterIndex);
        letterIndex.setOnLetterChangedListener(this);
    }

    @Override
    protected void initData() {
        adapter = new GroupMemberAdapter(this);
        lvContact.setAdapter(adapter);
        lvContact.setOnScrollListener(this);
        lvContact.setOnItemClickListener(this);
        // The member request is asynchronous; its result goes to onSuccess or onError in this
        // class.
        String identify = getIntent().getStringExtra("identify");
        TIMGroupManagerExt.getInstance().getGroupMembers(identify, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Scans from the top and selects the first item whose first letter matches; with rows A, A, B
     * and letter "B", it selects position 2. With no match the list does not move.
     */
    private void updateListView(String letter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            MemberBean bean = (MemberBean) adapter.getItem(i);
            if (letter.equals(bean.getFirstLatter())) {
                lvContact.setSelection(i);
                break;
            }
        }
    }

    /**
     * Shows the letter in the sticky header and in a tip that the activity's mMainHandler hides
     * again after 500 ms.
     */
    private void updateLetter(String letter) {
        txtStickHeader.setText(letter);
        txtTip.setText(letter);
        txtTip.setVisibility(View.VISIBLE);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtTip.setVisibility(View.GONE);
            }
        }, 500);
    }

    @Override
    public void onLetterChanged(String letter) {
        updateLetter(letter);
        updateListView(letter);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstItem, int i1, int i2) {
        try {
            if (adapter.getCount() > firstItem) {
                MemberBean bean = (MemberBean) (adapter.getItem(firstItem));
                if (bean != null) {
                    txtStickHeader.setText(bean.getFirstLatter());
                    letterIndex.setTouchIndex(bean.getFirstLatter());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // This opens the timchat ChatActivity. C2C is passed as a Serializable extra under "type".
        MemberBean bean = (MemberBean) adapter.getItem(i);
        // The intent targets ChatActivity directly, with the tapped member's identify as the chat
        // partner.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("identify", bean.getIdentify());
        intent.putExtra("type", TIMConversationType.C2C);
        Logger.o(new Exception(), "identify : " + bean.getIdentify());
        startActivity(intent);
    }

    @Override
    public void onError(int code, String msg) {
        Logger.o(new Exception(), "code : " + code + ", msg : " + msg);
        TXToastUtil.getInstatnce().showMessage("获取群成员失败");
    }

    @Override
    public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
        Logger.o(new Exception());
        // Hands the raw SDK member list to the adapter, which builds the MemberBean rows read by
        // the scroll and letter code.
        adapter.updateMenber(timGroupMemberInfos);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        adapter.search(editable.toString());
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
