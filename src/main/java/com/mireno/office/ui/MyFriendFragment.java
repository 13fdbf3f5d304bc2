/*
 * Builds the contacts tab with two lists. One holds departments fetched from the server, and the
 * other holds the four most recently used contacts from the local object store. initData creates
 * both adapters and sends the department request, and onCreateView attaches those adapters, so
 * initData has to run first. The server reply comes back tagged "department" and is parsed with
 * Gson into the department adapter. Tapping a department opens its detail screen, and tapping a
 * contact opens a one-to-one chat.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMConversationType;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.view.TXListViewForScrollView;
import com.mireno.office.adapter.DepartmentAdapter;
import com.mireno.office.adapter.GeneralContactAdapter;
import com.mireno.office.model.BaseBean;
import com.mireno.office.model.DepartmentBean;
import com.mireno.office.model.GeneralContact;
import com.mireno.office.model.GeneralContact_;
import com.mireno.office.utils.BoxStoreManager;
import com.mireno.office.utils.InterfaceManager;
import com.zkkj.oa.R;

import java.util.List;

import org.json.JSONObject;

public class MyFriendFragment extends AbsFragment implements AdapterView.OnItemClickListener {
	private TXListViewForScrollView departmentList;
	private DepartmentAdapter departmentAdapter;
	private TXListViewForScrollView generalContactList;
	private GeneralContactAdapter generalContactAdapter;


	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_friend, null);
		departmentList = (TXListViewForScrollView) view.findViewById(R.id.lvDepartment);
		generalContactList = (TXListViewForScrollView) view.findViewById(R.id.lvGeneralContact);
		// The adapters come from initData. If they were null at this point, the lists would show
		// nothing.
		departmentList.setAdapter(departmentAdapter);
		generalContactList.setAdapter(generalContactAdapter);
		departmentList.setOnItemClickListener(this);
		generalContactList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void initView(View view) {

	}

	@Override
	public void initData() {
		departmentAdapter = new DepartmentAdapter(getActivity());
		generalContactAdapter = new GeneralContactAdapter(getActivity());
		requestDepartment();
	}

	@Override
	public void updateView() {
		// Sorts newest timestamp first and takes offset 0 with limit 4. For example, with 10
		// stored contacts only the 4 newest are shown.
		List<GeneralContact> list = BoxStoreManager.getInstance().getBoxStore()
				.boxFor(GeneralContact.class).query().orderDesc(GeneralContact_.timestamp)
				.build().find(0, 4);
		generalContactAdapter.updateContact(list);
	}

	private void requestDepartment(){
		RequestParams params = new RequestParams();
		// The token is read from shared preferences, and an empty string is sent when none is
		// stored.
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		// The tag "department" is what onRecvNetworkResponse checks to recognise this reply.
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_DEPARTMENT, params, "department");
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		super.onRecvNetworkResponse(event);
		if (event instanceof TXNetworkEvent) {
			if ("department".equals(event.requestTag)) {
				if (event.response != null) {
					JSONObject json = (JSONObject) event.response;
					DepartmentBean bean = new Gson().fromJson(json.toString(),DepartmentBean.class);
					// Data is replaced only when the code is CODE_OK. Any other code leaves the
					// list as it was.
					if (bean.code == BaseBean.CODE_OK){
						departmentAdapter.updateData(bean.data);
					}
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Both lists share this listener, so the view id of the clicked list decides what to do.
		switch (adapterView.getId()){
			case R.id.lvDepartment:
				DepartmentBean.Department department = (DepartmentBean.Department) departmentAdapter.getItem(i);
				Intent depIntent = new Intent(getContext(), DepartmentDetailActivity.class);
				// The department's content and did values are passed as extras to the detail
				// screen.
				depIntent.putExtra("department",department.content);
				depIntent.putExtra("department_id",department.did);
				startActivity(depIntent);
				break;
			case R.id.lvGeneralContact:
				GeneralContact contact = (GeneralContact) generalContactAdapter.getItem(i);
				Intent intent = new Intent(getContext(), com.tencent.qcloud.timchat.ui.ChatActivity.class);
				// The contact's account is used as the chat identifier, and the conversation type
				// is C2C.
				intent.putExtra("identify", contact.getAccount());
				intent.putExtra("type", TIMConversationType.C2C);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onClick(View view) {

	}
}
