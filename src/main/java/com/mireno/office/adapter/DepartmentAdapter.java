/*
 * Shows departments as rows with a fixed team icon and each department's content text, hiding the
 * divider under the last row. updateData copies the given items into the adapter's own list and
 * redraws, so later edits to the caller's list do not reach the view.
 */
package com.mireno.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.office.model.DepartmentBean;
import com.zkkj.oa.R;

import java.util.ArrayList;
import java.util.List;

public class DepartmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned list that is refilled but never replaced, so it is never null.
     */
    private List<DepartmentBean.Department> departmentList;

    public DepartmentAdapter(Context context) {
        this.context = context;
        this.departmentList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return departmentList != null ? departmentList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return departmentList != null ? departmentList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DepartmentBean.Department department = (DepartmentBean.Department) getItem(position);
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.department_list_item, null);
            hodler.icon = (ImageView) convertView.findViewById(R.id.imgAvatar);
            hodler.name = (TextView) convertView.findViewById(R.id.txtName);
            hodler.line = convertView.findViewById(R.id.viewLine);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        hodler.icon.setImageResource(R.drawable.news_ico_team);
        hodler.name.setText(department.content);
        // With three rows getCount() is 3, so only row 2 hides its divider; the else branch shows
        // it again on recycled rows.
        if (position == getCount() - 1) {
            hodler.line.setVisibility(View.INVISIBLE);
        } else {
            hodler.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void updateData(List<DepartmentBean.Department> list) {
        // Clearing first makes each call a full replacement; a null argument makes addAll throw a
        // NullPointerException after the list has already been cleared.
        departmentList.clear();
        departmentList.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHodler {
        public ImageView icon;
        public TextView name;
        public View line;
    }
}
