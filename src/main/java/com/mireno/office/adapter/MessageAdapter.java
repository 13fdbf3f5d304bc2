package com.mireno.office.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.utils.TimeUtil;
import com.mireno.office.model.UserProfile;
import com.mireno.office.model.UserProfile_;
import com.mireno.office.utils.BoxStoreManager;
import com.zkkj.oa.R;

import io.objectbox.Box;

import java.util.List;

/**
 * Conversation list. Single chats take their name and head from the local UserProfile box when a
 * match is found; group chats always show the team icon.
 */
public class MessageAdapter extends ArrayAdapter<Conversation> {
    private int resourceId;
    /**
     * view and viewHolder are reassigned at the start of every getView call and hold only the row
     * being bound in that call.
     */
    private View view;
    private ViewHolder viewHolder;
    private DisplayImageOptions options;
    private Box<UserProfile> userBox;

    public MessageAdapter(Context context, int resource, List<Conversation> list) {
        super(context, resource, list);
        resourceId = resource;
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

        userBox = BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = view.findViewById(R.id.txtMsgTitle);
            viewHolder.avatar = view.findViewById(R.id.imgAvatar);
            viewHolder.txtAvatar = view.findViewById(R.id.txtAvatar);
            viewHolder.lastMessage = view.findViewById(R.id.txtMsgSummary);
            viewHolder.time = view.findViewById(R.id.txtMsgTime);
            viewHolder.unread = view.findViewById(R.id.unread_num);
            view.setTag(viewHolder);
        }

        Conversation conversation = getItem(position);
        if (conversation.getType() == TIMConversationType.C2C) {
            // The profile is looked up on every bind, so changed profiles show up on the next
            // redraw.
            List<UserProfile> userList = userBox.find(UserProfile_.account, conversation.getIdentify());
            if (userList != null && userList.size() > 0) {
                UserProfile user = userList.get(0);
                viewHolder.tvName.setText(user.getName());
                // With no head URL, the last character of the name stands in for the avatar
                // ("Anna" shows "a").
                if (TextUtils.isEmpty(user.getHead()) && !TextUtils.isEmpty(user.getName())) {
                    viewHolder.txtAvatar.setVisibility(View.VISIBLE);
                    viewHolder.txtAvatar.setText(String.valueOf(user.getName().charAt(user.getName().length() - 1)));
                } else {
                    viewHolder.txtAvatar.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(user.getHead(), viewHolder.avatar, options);
                }
            } else {
                // With no local profile, both the name and the avatar come from the conversation
                // itself.
                viewHolder.txtAvatar.setVisibility(View.GONE);
                viewHolder.tvName.setText(conversation.getName());
                conversation.setAvatar(viewHolder.avatar);
            }
        } else {
            viewHolder.txtAvatar.setVisibility(View.GONE);
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.news_ico_team);
            viewHolder.tvName.setText(conversation.getName());
        }

        viewHolder.lastMessage.setText(conversation.getLastMessageSummary());
        viewHolder.time.setText(TimeUtil.getTimeStr(conversation.getLastMessageTime()));
        final long unreadNum = conversation.getUnreadNum();
        // Unread badge rules: 0 or less hides it; 1 to 9 show the number on point1; 10 to 99 show
        // the number on point2; above 99 show the time_more string on point2. For example, 7 shows
        // "7", 42 shows "42", and 150 shows the time_more text.
        if(unreadNum <= 0){
            viewHolder.unread.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.unread.setVisibility(View.VISIBLE);
            String unRead = String.valueOf(unreadNum);
            if(unreadNum < 10){
                viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point1));
            }else {
                viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point2));
                if(unreadNum > 99){
                    unRead = getContext().getResources().getString(R.string.time_more);
                }
            }
            viewHolder.unread.setText(unRead);
        }

        return view;
    }

    /**
     * Fetches the box again and redraws, so profiles stored since the last bind are used.
     */
    public void updateData() {
        userBox = BoxStoreManager.getInstance().getBoxStore().boxFor(UserProfile.class);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView tvName, lastMessage, time, unread;
        public ImageView avatar;
        public TextView txtAvatar;
    }
}
