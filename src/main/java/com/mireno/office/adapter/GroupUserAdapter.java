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
import com.mireno.office.utils.BoxStoreManager;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only the avatars of group members, built by updaterMembers.
 */
public class GroupUserAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions options;
    private List<MemberBean> memberList;

    public GroupUserAdapter(Context context) {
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
    }

    /**
     * Only members whose account exists in the local UserProfile box appear, in the order given;
     * unlike GroupMemberAdapter, nothing is sorted here. A non-empty name card wins over the
     * stored name. A null list throws.
     */
    public void updaterMembers(List<TIMGroupMemberInfo> list) {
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

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows until the first updaterMembers call, since memberList starts null.
        return memberList != null ? memberList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return memberList != null ? memberList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberBean bean = (MemberBean) getItem(position);
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.member_list_item, null);
            hodler.icon = convertView.findViewById(R.id.imgAvatar);
            hodler.logo = convertView.findViewById(R.id.txtAvatar);
            convertView.setTag(hodler);
        } else hodler = (ViewHodler) convertView.getTag();

        // With no head URL but a name, the last character of the name is shown instead ("Anna"
        // shows "a"). A member with neither a head nor a name falls through to the image loader,
        // which shows the team placeholder for an empty URI. Both visibilities are set each time
        // because a recycled row may have shown the other view.
        if (TextUtils.isEmpty(bean.head) && !TextUtils.isEmpty(bean.name)) {
            hodler.logo.setVisibility(View.VISIBLE);
            hodler.icon.setVisibility(View.INVISIBLE);
            hodler.logo.setText(String.valueOf(bean.name.charAt(bean.name.length() - 1)));
        } else {
            hodler.logo.setVisibility(View.GONE);
            hodler.icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.head, hodler.icon, options);
        }

        return convertView;
    }

    public class ViewHodler {
        public ImageView icon;
        public TextView logo;
    }
}
