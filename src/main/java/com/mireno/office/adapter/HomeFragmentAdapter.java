/*
 * Supplies HomeActivity's four tab fragments by position, creating a new instance each time
 * FragmentPagerAdapter asks for one.
 */
package com.mireno.office.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mireno.office.ui.FriendFragment;
import com.mireno.office.ui.HomeFragment;
import com.mireno.office.ui.MessageFragment;
import com.mireno.office.ui.MineFragment;

/**
 * HomeActivity's tabs: 0 首页, 1 消息, 2 通讯录, 3 我的.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {

    public HomeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new MessageFragment();
            case 2:
                return new FriendFragment();
            // Any position other than 0 to 2 lands here, so position 3 gives MineFragment;
            // getCount keeps the pager to positions 0 to 3.
            default:
                return new MineFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
