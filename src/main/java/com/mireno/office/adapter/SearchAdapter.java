package com.mireno.office.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mireno.office.model.SearchBean;

import java.util.List;

/**
 * Search results adapter. searchList is private and never assigned in this class, so getCount
 * returns 0 and getView is never asked for a row.
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<SearchBean> searchList;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return searchList != null ? searchList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return searchList != null ? searchList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
