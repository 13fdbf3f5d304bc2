package com.mireno.office.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.office.model.DepartmentFriendBean;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a selection of department friends, changed one at a time through addMember and
 * removeMember.
 */
public class MemberAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions options;
    private List<DepartmentFriendBean.DepartmentFriend.Friend> friendList;

    public MemberAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.news_ico_team)
                .showImageOnFail(R.drawable.news_ico_team)
                .showImageOnLoading(R.drawable.news_ico_team)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // Starts empty rather than null, so addMember and removeMember work before anything else
        // is loaded.
        friendList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return friendList != null ? friendList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return friendList != null ? friendList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentFriendBean.DepartmentFriend.Friend friend = (DepartmentFriendBean.DepartmentFriend.Friend) getItem(position);
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.member_list_item, null);
            hodler.icon = convertView.findViewById(R.id.imgAvatar);
            hodler.logo = convertView.findViewById(R.id.txtAvatar);
            convertView.setTag(hodler);
        } else hodler = (ViewHodler) convertView.getTag();

        // Without a head URL, the last character of a non-empty name stands in for the avatar
        // ("Anna" shows "a"). Otherwise the image loader shows the head or the team placeholder.
        if (TextUtils.isEmpty(friend.head) && !TextUtils.isEmpty(friend.name)) {
            hodler.logo.setVisibility(View.VISIBLE);
            hodler.icon.setVisibility(View.INVISIBLE);
            hodler.logo.setText(String.valueOf(friend.name.charAt(friend.name.length() - 1)));
        } else {
            hodler.logo.setVisibility(View.GONE);
            hodler.icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(friend.head, hodler.icon, options);
        }

        return convertView;
    }

    /**
     * There is no duplicate check; adding the same friend twice shows it twice.
     */
    public void addMember(DepartmentFriendBean.DepartmentFriend.Friend friend) {
        friendList.add(friend);
        notifyDataSetChanged();
    }

    public void removeMember(DepartmentFriendBean.DepartmentFriend.Friend friend) {
        // Removes only the first entry equal to friend, as decided by Friend's equals. Nothing
        // happens if it is absent.
        friendList.remove(friend);
        notifyDataSetChanged();
    }

    public class ViewHodler{
        public ImageView icon;
        public TextView logo;
    }
}
