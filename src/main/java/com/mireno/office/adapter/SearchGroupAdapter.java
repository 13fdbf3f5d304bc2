/*
 * Searches stored group member records for a keyword and lists the matches. Each row shows the
 * group name and a summary made of "包含:" and the member name, with the keyword coloured blue.
 * search stores the keyword, empties the results, queries the ObjectBox GroupUser box when the
 * keyword is not empty, and redraws the list. getView then reads the same keyword to place the
 * highlight.
 */
package com.mireno.office.adapter;

import android.content.Context;
import android.graphics.Color;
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

import com.mireno.office.model.GroupUser;
import com.mireno.office.model.GroupUser_;
import com.mireno.office.utils.BoxStoreManager;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.BoxStore;

public class SearchGroupAdapter extends BaseAdapter {

    private Context context;

    private String keyword;

    private List<GroupUser> searchList;

    public SearchGroupAdapter(Context context) {
        this.context = context;
        // The list is created once and afterwards only cleared and refilled, never replaced, so
        // getCount and getItem need no null check.
        searchList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        GroupUser group = (GroupUser) getItem(position);
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.search_group_list_item, null);
            holder.imgGroup = (ImageView) view.findViewById(R.id.imgGroup);
            holder.txtGroupName = (TextView) view.findViewById(R.id.txtGroupName);
            holder.txtSummary = (TextView) view.findViewById(R.id.txtSummary);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.txtGroupName.setText(group.getGname());
        // The prefix shifts the match: for member "Tom" and keyword "om", the summary "包含:Tom"
        // gives index 4, and the span covers "om".
        String summary = "包含:" + group.getUname();
        SpannableStringBuilder ssb = new SpannableStringBuilder(summary);
        // The store matches without regard to case, so the match is looked up the same way.
        int index = summary.toLowerCase().indexOf(keyword.toLowerCase());
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3a83fc")),
                index, index + keyword.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.txtSummary.setText(ssb);
        return view;
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Clearing first means an empty keyword leaves no rows instead of the previous results.
        searchList.clear();
        if (!TextUtils.isEmpty(keyword)) {
            BoxStore boxStore = BoxStoreManager.getInstance()
                    .getBoxStore();
            // Finds every GroupUser whose uname contains the keyword and appends them all in the
            // order the query returns them.
            List<GroupUser> list = boxStore.boxFor(GroupUser.class).query()
                    .contains(GroupUser_.uname, keyword)
                    .build().find();
            searchList.addAll(list);
        }
        // The adapter notifies even when nothing was found, so an emptied list also clears on
        // screen.
        this.notifyDataSetChanged();
    }

    public class ViewHolder {

        public ImageView imgGroup;

        public TextView txtGroupName;

        public TextView txtSummary;
    }
}
