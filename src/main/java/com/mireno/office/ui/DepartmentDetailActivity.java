/*
 * Member list for one department. The department name from the "department" extra fills the
 * header, and a GET to the member interface with the token and the department id loads users into
 * FriendAdapter. Tapping a row opens FriendDetailActivity with that user, and the search bar opens
 * SearchActivity. Rows are shown in the order the server returns them.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.office.adapter.FriendAdapter;
import com.mireno.office.model.BaseBean;
import com.mireno.office.model.DepartmentFriendBean;
import com.mireno.office.utils.InterfaceManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import org.json.JSONObject;

/**
 * 部门详情成员列表
 */
public class DepartmentDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView txtSearch;
	private TextView txtDepartment;
	private ListView lvFriendList;
	private FriendAdapter friendAdapter;


	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_department_detail, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText("详情");
		findViewById(R.id.rlSearch).setOnClickListener(this);
		txtDepartment = (TextView) findViewById(R.id.txtDepartment);
		lvFriendList = (ListView) findViewById(R.id.lvFriendList);
		lvFriendList.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		txtDepartment.setText(getIntent().getStringExtra("department"));

		// A fresh adapter is created and cleaned up before it is attached to the list, so the list
		// starts empty until the reply arrives.
		friendAdapter = new FriendAdapter(this);
		friendAdapter.cleanup();
		lvFriendList.setAdapter(friendAdapter);
		requestMember();
	}

	/**
	 * 请求成员信息列表
	 */
	private void requestMember() {
		RequestParams params = new RequestParams();
		String did = getIntent().getStringExtra("department_id");
		Logger.o(new Exception(), "did : "+did);
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		// Sends the department id from the intent as "did"; this is what scopes the request to the
		// department shown.
		params.put("did", getIntent().getStringExtra("department_id"));

		// The "member" tag must match the check in onRecvNetworkResponse, which also ends the
		// spinner started here.
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_MEMBER, params, "member");
		showLoading();
	}

	/**
	 * 接收到网络请求回调
	 * @param event
	 */
	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		super.onRecvNetworkResponse(event);
		if(event instanceof TXNetworkEvent){
			if("member".equals(event.requestTag)){
				// Hidden for every "member" reply, including null or failed ones.
				hideLoading();
				Logger.o(new Exception(), "event.response : "+event.response);
				JSONObject jsonObject = (JSONObject) event.response;
				if(jsonObject != null){
					DepartmentFriendBean departmentFriendBean = new Gson().fromJson(jsonObject.toString(), DepartmentFriendBean.class);
					// The list is replaced only when the code is CODE_OK; any other code keeps the
					// current, empty, contents.
					if(departmentFriendBean.code == BaseBean.CODE_OK){
						friendAdapter.updateData(departmentFriendBean.data.userlist);
					}
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rlSearch:
				// Search has its own screen; nothing typed there comes back to this list.
				startActivity(new Intent(this, SearchActivity.class));
				break;

			case R.id.imgBack:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// i is the row position in friendAdapter, and the Friend object is taken directly from it.
		DepartmentFriendBean.DepartmentFriend.Friend friend = (DepartmentFriendBean.DepartmentFriend.Friend) friendAdapter.getItem(i);
        Intent intent = new Intent(this, FriendDetailActivity.class);
		intent.putExtra("username", friend.name);
		// The whole Friend object travels as an extra, so it must be Serializable or Parcelable to
		// match a putExtra overload. The name is also sent separately as "username".
		intent.putExtra("friend", friend);
		startActivity(intent);
	}
}
