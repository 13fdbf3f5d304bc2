/*
 * Backs a list of work app tiles, each showing a name and an icon loaded from an address. Entries
 * marked isMore are drawn from a local image resource and have no label. updateWorkApp replaces
 * every entry, and both addWorkApp overloads insert just ahead of the current last entry, so
 * whatever sits last stays last. Each change calls notifyDataSetChanged so the view redraws.
 */
package com.mireno.office.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.office.model.HomeBean;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.List;

public class WorkAppAdapter extends BaseAdapter {

    private Context mContext;
    private List<HomeBean.JobBean> mAppList;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Options for remote icons: the bus icon stands in while loading, on failure or for an empty
     * address. The view resets before each load so a recycled row does not show a stale icon.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.home_ico_bus)
            .showImageOnFail(R.drawable.home_ico_bus)
            .showImageOnLoading(R.drawable.home_ico_bus)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    public WorkAppAdapter(Context context) {
        mContext = context;

        mAppList = new ArrayList<>();
    }

    /**
     * Inserts at index size minus one: with three entries the new one lands at index 2 and the old
     * last entry moves to 3. The list must already hold at least one entry, because an empty list
     * gives index -1.
     */
    public void addWorkApp(HomeBean.JobBean appItem) {
        mAppList.add(mAppList.size() - 1, appItem);
        this.notifyDataSetChanged();
    }

    /**
     * Inserts the whole batch at the same spot, keeping the batch's own order ahead of the last
     * entry.
     */
    public void addWorkApp(List<HomeBean.JobBean> appList) {
        mAppList.addAll(mAppList.size() - 1, appList);
        this.notifyDataSetChanged();
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to appList do not
     * reach the adapter.
     */
    public void updateWorkApp(List<HomeBean.JobBean> appList) {
        mAppList.clear();
        mAppList.addAll(appList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAppList != null ? mAppList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHodler hodler;
        View view = convertView;
        HomeBean.JobBean item = (HomeBean.JobBean) getItem(i);
        Logger.o(new Exception(), item.toString());
        // A new row is inflated and its views are cached in a holder tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            hodler = new ViewHodler();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_work_app, null);
            hodler.icon = (ImageView) view.findViewById(R.id.appIcon);
            hodler.name = (TextView) view.findViewById(R.id.appName);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // Both branches set the label and the icon, because a recycled row keeps the previous
        // item's state, and the local icon cancels a picture still loading for the row.
        if (item.isMore) {
            hodler.name.setText("");
            imageLoader.cancelDisplayTask(hodler.icon);
            hodler.icon.setImageResource(item.appResId);
        } else {
            hodler.name.setText(item.content);
            imageLoader.displayImage(item.pic, hodler.icon, options);
        }
        return view;
    }

    public class ViewHodler {
        public ImageView icon;
        public TextView name;
    }
}
