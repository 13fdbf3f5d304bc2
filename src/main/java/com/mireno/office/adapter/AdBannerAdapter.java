/*
 * Feeds a ViewPager banner from HomeBean.BannerBean items. updateDate replaces the adapter's own
 * copy of the list, and each page is a new full-size ImageView that Universal Image Loader fills
 * asynchronously using the shared options. Because getItemPosition returns POSITION_NONE, the
 * pager drops and rebuilds every page after notifyDataSetChanged, so new banner data always shows.
 */
package com.mireno.office.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.office.model.HomeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banner: one ImageView per banner, showing banPic, or pic when banPic is empty.
 */
public class AdBannerAdapter extends PagerAdapter {

    private Context mContext;
    private List<HomeBean.BannerBean> mBannerList = new ArrayList<>();

    /**
     * One options object is shared by every page, with memory and disk caching on; RGB_565 uses
     * two bytes per pixel instead of four, halving bitmap memory for pictures without alpha.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    public AdBannerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list reach the pager
     * only through another call; null is treated as an empty list, which gives zero pages.
     */
    public void updateDate(List<HomeBean.BannerBean> bannerList) {
        mBannerList.clear();
        if (bannerList != null) {
            mBannerList.addAll(bannerList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeBean.BannerBean banner = mBannerList.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // banPic is used whenever it is non-empty; for example, banPic "" with pic set loads pic.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(banner.banPic) ? banner.pic : banner.banPic, imageView, options);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
