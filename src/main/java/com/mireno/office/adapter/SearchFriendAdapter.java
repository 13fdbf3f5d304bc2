/*
 * Shows a list of user profiles found by a search, drawing each row's name with the matched text
 * in blue and giving each row a dial button and a profile button. The caller sets the search text
 * with setKeyword and hands over results with updateView, which redraws the list. getView reads
 * both fields, so the keyword has to be set before any row is drawn. Rows with no picture address
 * show the name's last character in place of the avatar image.
 */
package com.mireno.office.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.office.model.UserProfile;
import com.mireno.office.ui.FriendDetailActivity;
import com.zkkj.oa.R;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {

    private Context context;

    private String keyword;

    private List<UserProfile> userList;

    /**
     * Shared image options: the team icon stands in while loading, on failure and for an empty
     * address. The view is cleared before each load so a recycled row does not keep the old
     * picture, and images are cached on disk and decoded as RGB_565.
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

    public SearchFriendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero rows, so the view can draw before updateView is
        // first called.
        return userList != null ? userList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userList != null ? userList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final UserProfile profile = userList.get(position);
        View view = convertView;
        // A new row is inflated and its child views are cached in a ViewHolder kept as the tag. A
        // recycled row reuses that holder, so everything set below must be set on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.search_friend_list_item, null);
            holder.imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
            holder.txtAvatar = (TextView) view.findViewById(R.id.txtAvatar);
            holder.imgCall = (ImageView) view.findViewById(R.id.imgCall);
            holder.imgUser = (ImageView) view.findViewById(R.id.imgUser);
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(profile.getName());
        // Both strings are lowercased so the match is found regardless of case; for name "Alice"
        // and keyword "li", index is 1 and the span covers characters 1 to 3, which is "li".
        int index = profile.getName().toLowerCase().indexOf(keyword.toLowerCase());
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3a83fc")),
                index, index + keyword.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.txtName.setText(ssb);
        // The listeners are replaced on each bind so a recycled row dials and opens the profile it
        // shows now, not the one it showed before.
        holder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + profile.getPhone()));
                // This flag lets the dial screen start even when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendDetailActivity.class);
                intent.putExtra("fromSearch", true);
                intent.putExtra("id", profile.getAccount());
                context.startActivity(intent);
            }
        });
        // With no picture address but a name, the image is hidden and the name's last character is
        // shown, so "Alice" shows "e". Otherwise the loader fetches the picture and falls back to
        // the team icon.
        if (TextUtils.isEmpty(profile.getHead()) && !TextUtils.isEmpty(profile.getName())) {
            holder.imgAvatar.setVisibility(View.INVISIBLE);
            holder.txtAvatar.setVisibility(View.VISIBLE);
            holder.txtAvatar.setText(
                    String.valueOf(profile.getName().charAt(profile.getName().length() - 1)));
        } else {
            holder.imgAvatar.setVisibility(View.VISIBLE);
            holder.txtAvatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(profile.getHead(), holder.imgAvatar, options);
        }
        return view;
    }

    /**
     * Keeps a reference to the given list rather than a copy, so later changes to that list appear
     * on the next redraw.
     */
    public void updateView(List<UserProfile> userList) {
        this.userList = userList;
        this.notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public class ViewHolder {

        public ImageView imgAvatar;

        public TextView txtAvatar;

        public ImageView imgUser;

        public ImageView imgCall;

        public TextView txtName;
    }
}
