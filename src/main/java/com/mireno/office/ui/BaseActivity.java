/*
 * Gives every screen a main-thread Handler and a private background HandlerThread named after the
 * subclass, both delivering messages to the subclass's handleMessage, plus a lazily built loading
 * dialog. Subclasses supply inflateContentView, initView and initData, and override
 * onRecvNetworkResponse to receive TXNetworkEvent posts.
 */
package com.mireno.office.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mireno.android.event.TXNetworkEvent;
import com.mireno.office.OfficeApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: builds the view in onCreate (beforeSetContentView, inflateContentView,
 * initView, initData), refreshes it in onResume (updateView), and receives network answers only
 * while it is in front (EventBus registered between onResume and onPause).
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, Handler.Callback {

    protected OfficeApplication mApplication;

    /** 主线程Handler */
    public Handler mMainHandler;

    /** 后台线程Handler */
    public Handler mWorkHandler;

    private HandlerThread mWorkThread;

    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (OfficeApplication) getApplication();
        // The same callback serves both handlers: handleMessage runs on the main thread for
        // mMainHandler and on the work thread for mWorkHandler.
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        mWorkThread = new HandlerThread(getClass().getSimpleName());
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), this);
        // Order matters: beforeSetContentView runs before the content is set, and initView runs
        // after it so findViewById finds the inflated views; initData follows once those views
        // exist.
        beforeSetContentView();
        setContentView(inflateContentView());
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the calls paired; EventBus
        // throws if the same object is registered twice, so both calls should stay in these two
        // methods.
        EventBus.getDefault().register(this);
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog before the window goes away, so the dialog's window is not
        // leaked.
        hideLoading();
        // quit stops the work looper; messages still queued on mWorkHandler are dropped.
        mWorkThread.quit();
        super.onDestroy();
    }

    protected void beforeSetContentView() {
    }

    protected abstract View inflateContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected void updateView() {
    }

    public void showLoading() {
        // Built once on first use and then reused by later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("加载中...");
        }
        mLoadingDialog.show();
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread whatever thread posted it, so
     * onRecvNetworkResponse may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(TXNetworkEvent event) {
        onRecvNetworkResponse(event);
    }

    public void onRecvNetworkResponse(TXNetworkEvent event) {
    }
}
