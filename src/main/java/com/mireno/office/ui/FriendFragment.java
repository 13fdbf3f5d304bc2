/*
 * Hosts the contacts tab: a title, a search row that opens SearchActivity, and a radio group that
 * swaps the child fragment in fragmentContainer between MyFriendFragment and MyGroupFragment. The
 * whole layout is built in onCreateView. The AbsFragment hooks initView, initData and createView
 * are left empty, and createView returns null.
 */
package com.mireno.office.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mireno.android.fragment.AbsFragment;
import com.mireno.office.utils.Logger;
import com.zkkj.oa.R;

public class FriendFragment extends AbsFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    private RadioButton rbFriends;
    private RadioButton rbGroups;

    @Override public void initView(View view) {
    }

    @Override public void initData() {
    }

    @Override public boolean handleMessage(Message msg) {
        return false;
    }

    @Override public View createView(LayoutInflater inflater) {
        return null;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend, null);
        TextView txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.title_contact_tab);
        rootView.findViewById(R.id.rlSearch).setOnClickListener(this);
        radioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        rbFriends = (RadioButton)radioGroup.findViewById(R.id.rbFriends);
        rbGroups = (RadioButton)radioGroup.findViewById(R.id.rbGroups);

        // The listener is attached before toggle, so checking rbFriends here can fire
        // onCheckedChanged. The explicit replace below still shows the friend list if the button
        // was already checked in the layout and no event fired.
        rbFriends.toggle();
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new MyFriendFragment()).commit();
        return rootView;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSearch:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
        }
    }

    /**
     * Each switch builds a new child fragment, so the previous tab's fragment and its state are
     * replaced rather than kept. Ids other than the two buttons are ignored.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        Logger.o(new Exception(), "checkedId : " + checkedId);
        switch (checkedId) {
            case R.id.rbFriends:
                getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new MyFriendFragment()).commit();
                break;
            case R.id.rbGroups:
                getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new MyGroupFragment()).commit();
                break;
        }
    }
}
