/*
 * Lets the user pick members for a group chat from a contact list built in code and sorted by
 * pinyin. A side letter index jumps the list to the first contact under the touched letter and
 * briefly flashes that letter. Scrolling the list updates the sticky header and the index
 * highlight to match the top visible row. Tapping a row toggles that member's checked flag and
 * redraws the list. The confirm button is hidden, and only the back button has a click action.
 */
package com.mireno.office.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mireno.android.view.TXLetterIndexView;
import com.mireno.office.adapter.GroupMemberAdapter;
import com.mireno.office.adapter.MemberAdapter;
import com.mireno.office.model.MemberBean;
import com.mireno.office.ui.view.HorizontalListView;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberSelectActivity extends BaseActivity
        implements TXLetterIndexView.onLetterChangedListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private EditText edtSearch;
    private HorizontalListView memberList;
    private TextView txtStickHeader;
    private ListView lvContact;
    private TXLetterIndexView letterIndex;
    private TextView txtTip;
    private MemberAdapter memberAdapter;
    private GroupMemberAdapter adapter;
    private TextView txtConfirm;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_member_select, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("发起群聊");
        txtConfirm = (TextView) findViewById(R.id.txtConfirm);
        // Confirm stays hidden; it has this activity as its listener, but onClick does nothing for
        // it.
        txtConfirm.setVisibility(View.GONE);
        txtConfirm.setOnClickListener(this);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        memberList = (HorizontalListView) findViewById(R.id.memberList);
        txtStickHeader = (TextView) findViewById(R.id.txtStickHeader);
        lvContact = (ListView) findViewById(R.id.lvContact);
        txtTip = (TextView) findViewById(R.id.txtTip);
        letterIndex = (TXLetterIndexView) findViewById(R.id.letterIndex);
        letterIndex.setOnLetterChangedListener(this);
    }

    @Override
    protected void initData() {
        memberAdapter = new MemberAdapter(this);
        memberList.setAdapter(memberAdapter);
        adapter = new GroupMemberAdapter(this);
        lvContact.setAdapter(adapter);
        lvContact.setOnScrollListener(this);
        lvContact.setOnItemClickListener(this);
        List<MemberBean> list = new ArrayList<>();
        list.add(new MemberBean("Dave"));
        list.add(new MemberBean("王小明"));
        list.add(new MemberBean("李大伟"));
        list.add(new MemberBean("阿钟"));
        list.add(new MemberBean("陈一鸣"));
        list.add(new MemberBean("林子涵"));
        list.add(new MemberBean("周文博"));
        list.add(new MemberBean("宋某人"));
        list.add(new MemberBean("刘某人"));
        list.add(new MemberBean("Tony"));
        list.add(new MemberBean("老刘"));
        list.add(new MemberBean("隔壁老王"));
        list.add(new MemberBean("何家乐"));
        list.add(new MemberBean("郑浩"));
        list.add(new MemberBean("成龙"));
        list.add(new MemberBean("那英"));
        list.add(new MemberBean("孙磊"));
        list.add(new MemberBean("沙宝亮"));
        list.add(new MemberBean("谢强"));
        list.add(new MemberBean("张大爷"));
        list.add(new MemberBean("张哥"));
        list.add(new MemberBean("张娃子"));
        list.add(new MemberBean("樟脑丸"));
        list.add(new MemberBean("梁斌"));
        list.add(new MemberBean("Tom"));
        list.add(new MemberBean("阿三"));
        list.add(new MemberBean("肖奈"));
        list.add(new MemberBean("贝微微"));
        list.add(new MemberBean("马小虎"));
        list.add(new MemberBean("高峰"));
        list.add(new MemberBean("罗志远"));
        // Sorting by pinyin puts contacts with the same first letter next to each other, and
        // updateListView relies on that to find the start of a letter group. Names in either
        // script are ordered by their getPinyin strings alone.
        Collections.sort(list, new Comparator<MemberBean>() {
            @Override
            public int compare(MemberBean o1, MemberBean o2) {
                return o1.getPinyin().compareTo(o2.getPinyin());
            }
        });
        adapter.setCheckable(true);
        adapter.updateData(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }


    /**
     * Scans linearly for the first item whose first letter equals the touched letter. Because the
     * list is sorted, that item is the top of its group: touching "Z" selects the first name filed
     * under Z. If no item has that letter, the list does not move.
     */
    private void updateListView(String firstLetter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            MemberBean bean = (MemberBean) adapter.getItem(i);
            if (firstLetter.equals(bean.getFirstLatter())) {
                lvContact.setSelection(i);
                return;
            }
        }
    }


    /**
     * Shows the letter in the sticky header and in the tip, then hides the tip 500 ms later
     * through BaseActivity's mMainHandler.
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
    public void onLetterChanged(final String letter) {
        updateLetter(letter);
        updateListView(letter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reads the top visible row so that the header and the index follow scrolling; if the
        // adapter returns null, both stay unchanged.
        MemberBean bean = (MemberBean) adapter.getItem(firstVisibleItem);
        if (bean != null) {
            txtStickHeader.setText(bean.getFirstLatter());
            letterIndex.setTouchIndex(bean.getFirstLatter());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberBean bean = (MemberBean) adapter.getItem(position);
        // The checked state lives on the bean itself, so it survives row recycling;
        // notifyDataSetChanged then redraws the rows to show it.
        bean.isChecked = !bean.isChecked;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
