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
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.mireno.office.model.MemberBean;
import com.mireno.office.model.UserProfile;
import com.mireno.office.model.UserProfile_;
import com.mireno.office.ui.GroupMemberActivity;
import com.mireno.office.utils.BoxStoreManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Member list with letter headers, optional check marks and a search mode that shows a filtered
 * copy of memberList.
 */
public class GroupMemberAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions options;
    private boolean checkable;
    private boolean isSearching;
    private List<MemberBean> memberList;
    private List<MemberBean> searchList;

    public GroupMemberAdapter(Context context) {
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

        // Replaced only by a search's results, so in search mode getCount never sees null.
        searchList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (isSearching) return searchList != null ? searchList.size() : 0;
        else return memberList != null ? memberList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (isSearching) return searchList != null ? searchList.get(position) : null;
        else return memberList != null ? memberList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberBean bean = (MemberBean) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
            holder.groupName = convertView.findViewById(R.id.txtGroupName);
            holder.checkBox = convertView.findViewById(R.id.imgCheckbox);
            holder.avatar = convertView.findViewById(R.id.imgAvatar);
            holder.txtAvatar = convertView.findViewById(R.id.txtAvatar);
            holder.name = convertView.findViewById(R.id.txtName);
            holder.role = convertView.findViewById(R.id.txtRole);
            holder.line = convertView.findViewById(R.id.vLine);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // A header shows only when this row's getFirstLatter value differs from the row above.
        // Rows with the same value must therefore be adjacent: values A, A, B show headers on rows
        // 0 and 2 only.
        String groupName = bean.getFirstLatter();
        if (position == 0) holder.groupName.setVisibility(View.VISIBLE);
        else {
            if (groupName.equals(((MemberBean) getItem(position - 1)).getFirstLatter())) holder.groupName.setVisibility(View.GONE);
            else holder.groupName.setVisibility(View.VISIBLE);
        }

        // setCheckable does not call notifyDataSetChanged, so rows already on screen keep their
        // old check state until the next refresh.
        if (checkable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (bean.isChecked) holder.checkBox.setImageResource(R.drawable.chat_ico_choose_press);
            else holder.checkBox.setImageResource(R.drawable.chat_ico_choose_nor);
        } else holder.checkBox.setVisibility(View.GONE);

        // With no head URL but a name, the last character of the name stands in for the avatar
        // ("Anna" shows "a"). Otherwise the image loader shows the head, or the team placeholder
        // for an empty URI. Both views are set every time because a recycled row may have shown
        // the other one.
        if (TextUtils.isEmpty(bean.head) && !TextUtils.isEmpty(bean.name)) {
            holder.txtAvatar.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.txtAvatar.setText(String.valueOf(bean.name.charAt(bean.name.length() - 1)));
        } else {
            holder.txtAvatar.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.head, holder.avatar, options);
        }
        holder.groupName.setText(groupName);
        holder.name.setText(bean.name);
        return convertView;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void updateData(List<MemberBean> memberList) {
        this.memberList = memberList;
        notifyDataSetChanged();
    }

    /**
     * Keeps only members whose account is found in the local UserProfile box; others are dropped.
     * A non-empty name card wins over the stored name. A null list throws.
     */
    public void updateMenber(List<TIMGroupMemberInfo> list) {
        Box<UserProfile> userBox = BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class);

        memberList = new ArrayList<>();
        for (TIMGroupMemberInfo member: list) {
            List<UserProfile> userList = userBox.find(UserProfile_.account, member.getUser());

            if (userList != null && userList.size() > 0) {
                UserProfile userProfile = userList.get(0);
                MemberBean mb = new MemberBean(TextUtils.isEmpty(member.getNameCard()) ? userProfile.getName() : member.getNameCard());
                mb.setIdentify(member.getUser());
                mb.setHead(userProfile.getHead());
                memberList.add(mb);
                Logger.o(new Exception(), "member : " + member.getNameCard() + ", id : " + member.getUser());
            }
        }

        // Sorted ascending by getPinyin so that the header check in getView sees related rows next
        // to each other.
        Collections.sort(memberList, new Comparator<MemberBean>() {
            @Override
            public int compare(MemberBean o1, MemberBean o2) {
                return o1.getPinyin().compareTo(o2.getPinyin());
            }
        });

        notifyDataSetChanged();
    }

    /**
     * An empty or null keyword leaves search mode, yet the filter still runs. context must be a
     * GroupMemberActivity or the cast throws.
     */
    public void search(String keyWord) {
        final GroupMemberActivity activity = (GroupMemberActivity) context;
        activity.mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<MemberBean> found = new ArrayList<>();
                for (MemberBean mb : memberList) {
                    // A case-sensitive substring match. A member with a null name throws here.
                    if (mb.name.contains(keyWord)) found.add(mb);
                }

                // Results and mode change on the main thread together with the notify.
                activity.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(keyWord)) isSearching = false;
                        else isSearching = true;
                        searchList = found;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public class ViewHolder{
        public TextView groupName;
        public ImageView checkBox;
        public ImageView avatar;
        public TextView txtAvatar;
        public TextView name;
        public TextView role;
        public View line;
    }
}
