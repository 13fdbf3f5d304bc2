/*
 * Lists the cached groups of type "Public" in a ListView that shows an empty view when there are
 * none, and opens that group's chat when a row is tapped. onCreateView does all the setup, and the
 * AbsFragment hooks below are left empty.
 */
package com.mireno.office.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.model.GroupInfo;
import com.tencent.qcloud.timchat.model.ProfileSummary;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.office.adapter.GroupAdapter;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

public class GroupListFragment extends AbsFragment implements AdapterView.OnItemClickListener {

    private ListView groupList;
    private View emptyView;
    private GroupAdapter groupAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_group_list, null);
        groupList = (ListView) view.findViewById(R.id.lvGroupList);
        emptyView = view.findViewById(R.id.emptyView);
        groupList.setEmptyView(emptyView);
        groupList.setOnItemClickListener(this);
        groupAdapter = new GroupAdapter(getActivity());
        groupList.setAdapter(groupAdapter);
        // The list is filled straight from the GroupInfo cache, with no network request from this
        // fragment.
        groupAdapter.updateData(GroupInfo.getInstance().getGroupListByType("Public"));
        return view;
    }

    @Override
    public void updateView() {
        // The null check lets updateView be called before onCreateView has created the adapter;
        // such a call does nothing.
        if (null != groupAdapter) {
            groupAdapter.updateData(GroupInfo.getInstance().getGroupListByType("Public"));
        }
    }

    /**
     * Forwards the owner flag to the adapter; it does nothing until the view exists.
     */
    public void setGroupOwner(boolean isGroupOwner) {
        if (null != groupAdapter) {
            groupAdapter.setGroupOwner(isGroupOwner);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped position gives a ProfileSummary whose identify is used as the group
        // conversation id.
        ProfileSummary summary = (ProfileSummary) groupAdapter.getItem(i);
        Logger.o(new Exception(), "groupId : " + summary.getIdentify());
        // This is the timchat ChatActivity named in full, the same chat screen GroupMemberActivity opens.
        com.tencent.qcloud.timchat.ui.ChatActivity.navToChat(getContext(), summary.getIdentify(), TIMConversationType.Group);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Returns null because the view comes from onCreateView instead.
        return null;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
