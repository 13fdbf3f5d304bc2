/*
 * Backs a contact list view with either the full friend list or the result of the latest name
 * search, and the isSearching flag chooses between them. getView draws each row with a letter
 * group header, a picture or single-character avatar, and an optional check mark. The header
 * appears only where the first letter changes from the row above. search filters on the owning
 * ContactActivity's work handler, then swaps in the result on its main handler. So the adapter
 * must be created with a ContactActivity context, and updateData must supply a list before search
 * is called.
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
import com.mireno.office.ui.ContactActivity;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the list passed to updateData by reference; it is null until then, which getCount
     * treats as zero rows.
     */
    private List<Friend> friendList;
    /**
     * Replaced wholesale by each search result; starts empty.
     */
    private List<Friend> searchList;
    /**
     * When true, getCount and getItem read searchList instead of friendList; it is set only inside
     * the main-handler step of search.
     */
    private boolean isSearching;
    private boolean checkable;

    /**
     * One options object shared by all rows: the same team icon stands in while loading, on
     * failure and for an empty URL, and RGB_565 stores two bytes per pixel instead of four.
     */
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

    public ContactAdapter(Context context) {
        this.context = context;
        this.searchList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (isSearching) {
            return searchList != null ? searchList.size() : 0;
        } else {
            return friendList != null ? friendList.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (isSearching) {
            return searchList != null ? searchList.get(position) : null;
        } else {
            return friendList != null ? friendList.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever the list or the search mode changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Friend friend = (Friend) getItem(position);
        ViewHolder holder;
        // Rows are recycled, so each branch below sets visibility both ways rather than relying on
        // the inflated defaults.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
            holder.groupName = (TextView) convertView.findViewById(R.id.txtGroupName);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.imgCheckbox);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
            holder.txtAvatar = (TextView) convertView.findViewById(R.id.txtAvatar);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.role = (TextView) convertView.findViewById(R.id.txtRole);
            holder.line = convertView.findViewById(R.id.vLine);
            convertView.setTag(holder);
        } else {
            holder =  (ViewHolder) convertView.getTag();
        }

        String groupName = friend.getFirstLatter();
        // Headers mark where the first letter changes: for rows with letters A, A, B, the header
        // shows on rows 0 and 2 only. The previous row comes from the same active list, so in
        // search mode headers follow the filtered order.
        if (position == 0) {
            holder.groupName.setVisibility(View.VISIBLE);
        } else {
            // 获取当前位置前一个联系人的组名
            String preGroupName = ((Friend) getItem(position - 1)).getFirstLatter();
            // 如果相等，则说明这两个联系人处于同一个组，那么隐藏该组名
            if (groupName.equals(preGroupName)) {
                holder.groupName.setVisibility(View.GONE);
            } else {
                holder.groupName.setVisibility(View.VISIBLE);
            }
        }

        // With no picture URL but a non-empty name, the name's last character becomes a text
        // avatar; a three-character name shows its third character. An empty name with an empty
        // URL goes to the loader, which shows the empty-URI placeholder.
        if (TextUtils.isEmpty(friend.head) && !TextUtils.isEmpty(friend.name)) {
            holder.txtAvatar.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.txtAvatar.setText(String.valueOf(friend.name.charAt(friend.name.length() - 1)));
        } else {
            holder.txtAvatar.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(friend.head, holder.avatar, options);
        }

        // Each check mark reflects that Friend's isChecked flag.
        if (checkable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (friend.isChecked) {
                holder.checkBox.setImageResource(R.drawable.chat_ico_choose_press);
            } else {
                holder.checkBox.setImageResource(R.drawable.chat_ico_choose_nor);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.groupName.setText(groupName);
        holder.name.setText(friend.name);

        return convertView;
    }

    /**
     * Stores the list without copying and redraws; results already shown by a search stay until
     * search runs again.
     */
    public void updateData(List<Friend> friendList) {
        this.friendList = friendList;
        notifyDataSetChanged();
    }

    /**
     * The cast requires the context to be a ContactActivity, and friendList is read on the work
     * thread, so updateData must have set it first. Matching is a case-sensitive substring test on
     * the name.
     */
    public void search(final String keyword) {
        final ContactActivity activity = (ContactActivity) context;
        activity.mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<Friend> found = new ArrayList<>();
                for (Friend friend : friendList) {
                    if (friend.name.contains(keyword)) {
                        found.add(friend);
                    }
                }
                // The filtering runs on the work handler; the results and the mode change on the
                // main handler together with the notify, so the list never sees them change alone.
                activity.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchList = found;
                        // An empty keyword matches every name, but it turns search mode off, so
                        // the full friendList is shown rather than the filtered copy.
                        if (TextUtils.isEmpty(keyword)) {
                            isSearching = false;
                        } else {
                            isSearching = true;
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Only changes the flag; it shows after the next redraw of the rows.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Kept on each row through setTag, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        public TextView groupName;
        public ImageView checkBox;
        public ImageView avatar;
        public TextView txtAvatar;
        public TextView name;
        public TextView role;
        public View line;
    }
}
