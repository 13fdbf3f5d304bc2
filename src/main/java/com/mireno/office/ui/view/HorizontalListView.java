/*
 * Lays out every adapter item side by side in one horizontal LinearLayout inside the scroll view,
 * with no recycling: each data change removes all children and asks the adapter for a fresh view
 * per position. setAdapter moves the observer from the old adapter to the new one, so only the
 * current adapter triggers rebuilds.
 */
package com.mireno.office.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows a ListAdapter's items in one scrollable row and rebuilds the row when the data changes.
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private ListAdapter mAdapter;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView takes only one direct child, so all item views go into mContainer.
        addView(mContainer);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    private void fillViews() {
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null as convertView means the adapter must build a new view every time, so
            // the cost of each rebuild grows with the item count.
            mContainer.addView(mAdapter.getView(i, null, mContainer));
        }
    }
}
