package com.mireno.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.qcloud.timchat.model.GroupProfile;
import com.tencent.qcloud.timchat.model.ProfileSummary;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists groups. In owner mode it shows only the groups whose role is Owner; otherwise it shows
 * every group passed to updateData.
 */
public class GroupAdapter extends BaseAdapter {
    private Context context;
    private List<ProfileSummary> groupList;
    private List<ProfileSummary> ownerList;
    private boolean isGroupOwner;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // getCount and getItem must switch on the same flag, or positions would index the other
        // list.
        if (isGroupOwner) {
            return ownerList != null ? ownerList.size() : 0;
        } else {
            return groupList != null ? groupList.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (isGroupOwner) {
            return ownerList != null ? ownerList.get(position) : null;
        } else {
            return groupList != null ? groupList.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast means updateData must receive only GroupProfile instances; any other
        // ProfileSummary throws here.
        GroupProfile item = (GroupProfile) getItem(position);
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, null);
            hodler.icon = convertView.findViewById(R.id.imgAvatar);
            hodler.name = convertView.findViewById(R.id.txtName);
            hodler.num = convertView.findViewById(R.id.txtNum);
            hodler.line = convertView.findViewById(R.id.viewLine);
            convertView.setTag(hodler);
        } else hodler = (ViewHodler) convertView.getTag();

        hodler.icon.setImageResource(item.getAvatarRes());
        hodler.name.setText(item.getName());
        hodler.num.setText("共" + item.getTIMGroupDetailInfo().getMemberNum() + "人");

        return convertView;
    }

    public void updateData(List<ProfileSummary> groupList){
        this.groupList = groupList;
        ownerList = new ArrayList<>();
        // A null list throws here. ownerList is rebuilt on every call, so it never keeps stale
        // groups, and it follows the order of groupList.
        for (ProfileSummary profile : this.groupList) {
            if (TIMGroupMemberRoleType.Owner.equals(((GroupProfile)profile).getRole())) ownerList.add(profile);
        }
        notifyDataSetChanged();
    }

    /**
     * Switching mode only rebinds the rows; the data already held is not refetched.
     */
    public void setGroupOwner(boolean groupOwner){
        isGroupOwner = groupOwner;
        notifyDataSetChanged();
    }

    public class ViewHodler{
        public ImageView icon;
        public TextView name;
        public TextView num;
        public View line;
    }
}
