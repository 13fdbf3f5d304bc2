/*
 * Builds the groups tab, where a radio group switches a child GroupListFragment between groups the
 * user joined and groups the user created. A third button opens the create-group screen and then
 * restores the previous choice. initData creates the child fragment, onCreateView places it in the
 * container, and lastCheckId remembers the last real filter.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mireno.android.fragment.AbsFragment;
import com.zkkj.oa.R;

public class MyGroupFragment extends AbsFragment implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup radioGroup;
	private RadioButton rbMyJoin;
	private RadioButton rbMyCreate;
	private GroupListFragment groupListFragment;
	private RadioButton rbMyStartup;
	/**
	 * Holds the id of the last filter button chosen, which is restored after the create-group
	 * button is pressed.
	 */
	private int lastCheckId;

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_group,null);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		rbMyJoin = (RadioButton) view.findViewById(R.id.rbMyJoin);
		rbMyCreate = (RadioButton) view.findViewById(R.id.rbMyCreate);
		rbMyStartup = (RadioButton) view.findViewById(R.id.rbStartup);
		// The listener is already set, so this call runs onCheckedChanged. That stores rbMyJoin in
		// lastCheckId and calls setGroupOwner(false), which needs groupListFragment to exist from
		// initData.
		rbMyJoin.setChecked(true);
		getChildFragmentManager().beginTransaction().replace(R.id.groupContainer,groupListFragment).commit();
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
		groupListFragment = new GroupListFragment();
	}

	@Override
	public void updateView() {
		// The refresh is passed on to the child list.
		groupListFragment.updateView();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		switch (i){
			case R.id.rbMyJoin:
				lastCheckId = i;
				groupListFragment.setGroupOwner(false);
				break;
			case R.id.rbMyCreate:
				lastCheckId = i;
				groupListFragment.setGroupOwner(true);
				break;
			// This button only opens the create-group screen and does not change the filter.
			case R.id.rbStartup:
				Intent intent = new Intent(getActivity(),EditUserInfoActivity.class);
				intent.putExtra("action", "create_group_name");
				intent.putExtra("title", "创建群");
				startActivity(intent);
				// 发起建群不保持选中，恢复到上一个选项
				radioGroup.check(lastCheckId);

				break;
		}
	}

	@Override
	public void onClick(View view) {

	}
}
