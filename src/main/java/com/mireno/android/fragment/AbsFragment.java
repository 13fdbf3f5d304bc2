package com.mireno.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's pages. initData runs in onCreate, before the view is made; a subclass either
 * builds its view in createView/initView or overrides onCreateView itself. updateView runs each time
 * the page comes back to the user. Answers and app messages arrive only while the page is resumed.
 */
public abstract class AbsFragment extends Fragment implements Handler.Callback, View.OnClickListener {

    protected Handler mHandler = new Handler(Looper.getMainLooper(), this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);
        if (view != null) {
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // a pager page shown again without a new onResume
        if (isVisibleToUser && isResumed()) {
            updateView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(TXNetworkEvent event) {
        onRecvNetworkResponse(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNativeEvent(TXNativeEvent event) {
        onRecvNativeMessage(event);
    }

    public void onRecvNetworkResponse(TXNetworkEvent event) {
    }

    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    protected void updateView() {
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void initView(View view);

    public abstract void initData();
}
