/*
 * Lists GeneralContact entries in the department row layout, each with a name and either a picture
 * loaded by URL or a text avatar. The list stays null until updateContact hands one over by
 * reference, and the row count then follows that list.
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
import com.mireno.office.model.GeneralContact;
import com.zkkj.oa.R;

import java.util.List;

public class GeneralContactAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until updateContact is called; getCount treats null as zero rows.
     */
    private List<GeneralContact> contactList;

    /**
     * The same team icon is the placeholder for an empty URL, while loading and on failure.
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

    public GeneralContactAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return contactList != null ? contactList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contactList != null ? contactList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeneralContact contact = (GeneralContact) getItem(position);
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

        // Reads head and name through getters. With no head but a non-empty name, the name's last
        // character stands in, so a four-character name shows its fourth character. Visibility is
        // set on both branches because recycled rows keep their old state.
        if (TextUtils.isEmpty(contact.getHead()) && !TextUtils.isEmpty(contact.getName())) {
            hodler.logo.setVisibility(View.VISIBLE);
            hodler.icon.setVisibility(View.INVISIBLE);
            hodler.logo.setText(String.valueOf(contact.getName().charAt(contact.getName().length() - 1)));
        } else {
            hodler.logo.setVisibility(View.GONE);
            hodler.icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(contact.getHead(), hodler.icon, options);
        }
        hodler.name.setText(contact.getName());
        return convertView;
    }

    /**
     * Stores the list without copying, so later edits to it appear on the next redraw.
     */
    public void updateContact(List<GeneralContact> contactList) {
        this.contactList = contactList;
        notifyDataSetChanged();
    }

    public class ViewHodler {
        public ImageView icon;
        public TextView logo;
        public TextView name;
        public View line;
    }
}
