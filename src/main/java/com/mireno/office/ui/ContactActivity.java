/*
 * Multi-select screen for picking contacts for a new group chat. On start it loads the member list
 * with the stored token, sorts users by pinyin and shows them in a checkable list. Tapping a row
 * toggles it and keeps three things in step: the row's own flag, the horizontal strip of chosen
 * members, and the `friends` account list. The right-hand letter index and the list scroll drive
 * each other through the sticky header. Confirm creates a "Public" group named by the "group_name"
 * extra and, on success, opens its chat and closes this screen.
 */
package com.mireno.office.ui;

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

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.TXLetterIndexView;
import com.mireno.office.adapter.ContactAdapter;
import com.mireno.office.adapter.MemberAdapter;
import com.mireno.office.model.BaseBean;
import com.mireno.office.model.DepartmentFriendBean;
import com.mireno.office.ui.view.HorizontalListView;
import com.mireno.office.utils.InterfaceManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 多选界面
 */
public class ContactActivity extends BaseActivity implements TXLetterIndexView.onLetterChangedListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TextWatcher {
	private ListView lvContact;
	private TextView txtConfirm;
	private TextView txtTip;
	private TextView txtStickHeader;
	private TXLetterIndexView letterIndex;
	private EditText edtSearch;
	private HorizontalListView memberList;
	private ContactAdapter adapter;
	private MemberAdapter memberAdapter;
	/**
	 * Accounts of the checked contacts, in the order they were checked; this is the member list
	 * handed to group creation. It is changed only in onItemClick, together with memberAdapter, so
	 * both always hold the same selection.
	 */
	private List<String> friends = new ArrayList<>();

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_member_select, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		((TextView)findViewById(R.id.txtTitle)).setText("添加群成员");
		txtConfirm = (TextView) findViewById(R.id.txtConfirm);
		txtConfirm.setVisibility(View.VISIBLE);
		txtConfirm.setOnClickListener(this);
		txtConfirm.setText("完成");
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(this);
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

		adapter = new ContactAdapter(this);
		lvContact.setAdapter(adapter);
		lvContact.setOnScrollListener(this);
		lvContact.setOnItemClickListener(this);
		// Turned on before any data arrives so rows are drawn with their check state from the
		// first update.
		adapter.setCheckable(true);

		// The reply arrives later in onRecvNetworkResponse, matched by the "member" tag.
		requestMember();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBack:
				finish();
				break;

			case R.id.rlSearch:
				break;

			case R.id.txtConfirm:
				// memberAdapter's count gates creation; since onItemClick adds and removes from it
				// and from friends together, an empty strip means an empty friends list.
				if(memberAdapter.getCount() > 0){
					createGroup();
				}else{
					TXToastUtil.getInstatnce().showMessage("请至少选择一个联系人");
				}
				break;
		}
	}


	/**
	 * 创建群组
	 */
	private void createGroup() {
		// Set by EditUserInfoActivity in its "create_group_name" branch before it opens this
		// screen.
		final String groupName = getIntent().getStringExtra("group_name"); // 群名称
		GroupManagerPresenter.createGroup(groupName, "Public", friends, new TIMValueCallBack<String>() {
			@Override
			public void onError(int i, String s) {
				Logger.o(new Exception(), "code : "+i+", msg : "+s);
				// Error code 80001 gets its own message resource; every other code shows the
				// generic failure text.
				if(i == 80001) {
					TXToastUtil.getInstatnce().showMessage(R.string.create_group_fail_because_wording);
				}else{
					TXToastUtil.getInstatnce().showMessage(R.string.create_group_fail);
				}
			}

			@Override
			public void onSuccess(String s) {
				Logger.o(new Exception(), "groupId : "+s);
				TXToastUtil.getInstatnce().showMessage(R.string.create_group_succeed);
				// The success value s is the new group id, used to open the group conversation
				// titled with the group name; finishing afterwards keeps Back from returning to
				// the selection list.
				com.tencent.qcloud.timchat.ui.ChatActivity.navToChat(ContactActivity.this, s, TIMConversationType.Group, groupName);
				ContactActivity.this.finish();
			}
		});
	}
		/**
		 * 请求成员信息列表
		 */
	private void requestMember() {
		RequestParams params = new RequestParams();
		String did = getIntent().getStringExtra("department_id");
		Logger.o(new Exception(), "did : "+did);
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		// Only the token is sent here. The "member" tag routes the reply to onRecvNetworkResponse,
		// where hideLoading ends the spinner started below.
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_MEMBER, params, "member");
		showLoading();
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		super.onRecvNetworkResponse(event);
		if(event instanceof TXNetworkEvent){
			if("member".equals(event.requestTag)){
				// The spinner is hidden for any "member" reply, even a null or failed one, so it
				// cannot stay on screen.
				hideLoading();
				Logger.o(new Exception(), "event.response : "+event.response);
				JSONObject jsonObject = (JSONObject) event.response;
				if(jsonObject != null) {
					DepartmentFriendBean departmentFriendBean = new Gson().fromJson(jsonObject.toString(), DepartmentFriendBean.class);
					// A code other than CODE_OK is ignored silently, leaving the list empty.
					if(departmentFriendBean.code == BaseBean.CODE_OK){
						// Sorting by pinyin puts names with the same leading letter next to each
						// other, for example "li", "liu", "wang". updateListView relies on this,
						// since it jumps to the first row with a matching letter.
						Collections.sort(departmentFriendBean.data.userlist, new Comparator<DepartmentFriendBean.DepartmentFriend.Friend>() {
							@Override
							public int compare(DepartmentFriendBean.DepartmentFriend.Friend friend, DepartmentFriendBean.DepartmentFriend.Friend t1) {
								return friend.getPinyin().compareTo(t1.getPinyin());
							}
						});
						adapter.updateData(departmentFriendBean.data.userlist);
					}
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}


	/**
	 * 滚动 lvContact 到该字母的第一项
	 */
	private void updateListView(String letter) {
		// Linear scan that stops at the first matching row. For rows with letters L, L, W and
		// letter "W" the list moves to position 2; a letter with no rows leaves the list where it
		// is.
		for (int i = 0; i < adapter.getCount(); i++) {
			if(letter.equals(((DepartmentFriendBean.DepartmentFriend.Friend)adapter.getItem(i)).getFirstLatter())){
				lvContact.setSelection(i);
				return;
			}
		}
	}

	/**
	 * 右侧字母索引改变
	 */
	private void updateLetter(String letter) {
		txtStickHeader.setText(letter);
		txtTip.setText(letter);
		txtTip.setVisibility(View.VISIBLE);
		// The tip bubble shows the chosen letter and is hidden again 500 ms later through the main
		// handler.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				txtTip.setVisibility(View.GONE);
			}
		}, 500L);
	}

	@Override
	public void onLetterChanged(String letter) {
		// Header and tip are updated first; the setSelection in updateListView then fires
		// onScroll, which resets the header from the new top row.
		updateLetter(letter);
		updateListView(letter);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}


	/**
	 * lvContact 滑动联动效果
	 */
	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		try {
			// i is the first visible position. The guard covers scroll callbacks that arrive
			// before data has loaded, when the count is 0. Any exception is printed and swallowed
			// so scrolling never crashes the screen.
			if(adapter.getCount() > i) {
				DepartmentFriendBean.DepartmentFriend.Friend friend = (DepartmentFriendBean.DepartmentFriend.Friend) adapter.getItem(i);
				if (friend != null) {
					txtStickHeader.setText(friend.getFirstLatter());
					// Highlights the index letter of the top row, the reverse of onLetterChanged.
					letterIndex.setTouchIndex(friend.getFirstLatter());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		DepartmentFriendBean.DepartmentFriend.Friend friend = (DepartmentFriendBean.DepartmentFriend.Friend) adapter.getItem(i);
		// The check flag lives on the row's data object, and notifyDataSetChanged redraws the box
		// from it.
		friend.isChecked = !friend.isChecked;
		adapter.notifyDataSetChanged();
		if(friend.isChecked) {
			memberAdapter.addMember(friend);
			friends.add(friend.account);
		}else{
			// Removes the first list entry equal to this account.
			friends.remove(friend.account);
			memberAdapter.removeMember(friend);
		}

		if(memberAdapter.getCount() > 0){
			// Shows the selection size on the button: 3 checked reads "完成(3)", and 0 falls back to
			// plain "完成".
			txtConfirm.setText("完成("+memberAdapter.getCount()+")");
		}else{
			txtConfirm.setText("完成");
		}
	}

	/**
	 * 搜索框输入回调
	 * @param s
	 * @param i
	 * @param i1
	 * @param i2
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence s, int i, int i1, int i2) {

	}

	/**
	 * 搜索框输入回调
	 * @param editable
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		// Runs after every edit with the full current text, so clearing the box passes an empty
		// string to the adapter's search.
		adapter.search(editable.toString());
	}
}
