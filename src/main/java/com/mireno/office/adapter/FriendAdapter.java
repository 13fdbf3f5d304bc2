/*
 * Lists friends in the department row layout, each with a name and either a picture or a
 * single-character avatar. The adapter starts with four built-in sample friends. updateData swaps
 * in the caller's list by reference, and cleanup empties whichever list is current.
 */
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
import com.mireno.office.model.DepartmentFriendBean.DepartmentFriend.Friend;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an owned list, then after updateData is the very list the caller passed in.
     */
    private List<Friend> friendList;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.news_ico_team)
            .showImageOnFail(R.drawable.news_ico_team)
            .showImageOnLoading(R.drawable.news_ico_team)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    public FriendAdapter(Context context) {
        this.context = context;
        this.friendList = new ArrayList<>();
        // None of the four sample entries has a head URL, so each draws as a text avatar from the
        // last character of its name.
        Friend friend = new Friend();
        friend.name = "张三";
        friendList.add(friend);
        friend = new Friend();
        friend.name = "李四";
        friendList.add(friend);
        friend = new Friend();
        friend.name = "王五";
        friendList.add(friend);
        friend = new Friend();
        friend.name = "赵六";
        friendList.add(friend);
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
        Friend friend = (Friend) getItem(position);
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.department_list_item, null);
            hodler.icon = (ImageView) convertView.findViewById(R.id.imgAvatar);
            hodler.logo = (TextView) convertView.findViewById(R.id.txtAvatar);
            hodler.name = (TextView) convertView.findViewById(R.id.txtName);
            hodler.line = convertView.findViewById(R.id.viewLine);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        // A missing URL with a non-empty name gives a text avatar of the name's last character.
        // Otherwise the loader draws the URL, or the team icon when the URL is empty or the load
        // fails. Rows are recycled, so both visibilities are set on each branch.
        if (TextUtils.isEmpty(friend.head) && !TextUtils.isEmpty(friend.name)) {
            hodler.logo.setVisibility(View.VISIBLE);
            hodler.icon.setVisibility(View.INVISIBLE);
            hodler.logo.setText(String.valueOf(friend.name.charAt(friend.name.length() - 1)));
        } else {
            hodler.logo.setVisibility(View.GONE);
            hodler.icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(friend.head, hodler.icon, options);
        }
        hodler.name.setText(friend.name);
        return convertView;
    }

    public void updateData(List<Friend> friendList) {
        this.friendList = friendList;
        notifyDataSetChanged();
    }

    /**
     * Clears the current list in place, which also empties the list the caller gave to updateData;
     * it does not call notifyDataSetChanged.
     */
    public void cleanup() {
        if (friendList != null){
            friendList.clear();
        }
    }

    public class ViewHodler {
        public ImageView icon;
        public TextView logo;
        public TextView name;
        public View line;
    }
}
