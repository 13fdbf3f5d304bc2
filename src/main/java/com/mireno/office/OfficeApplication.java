/*
 * Tracks every live activity through lifecycle callbacks: each one is added when created and
 * removed when destroyed, and exitApp finishes whatever is still listed. onCreate also initialises
 * the shared-file and toast helpers with the application context before any activity starts.
 */
package com.mireno.office;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.office.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities so that exitApp can finish them all.
 */
public class OfficeApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private List<Activity> mActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        TXShareFileUtil.getInstance().init(this);
        TXToastUtil.getInstatnce().init(this);
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        Logger.o(new Exception(), "activity count : " + mActivityList.size());
        // Walks a copy of the list, so removals made by onActivityDestroyed cannot change the list
        // while it is being iterated.
        for (Activity activity : new ArrayList<>(mActivityList)) {
            activity.finish();
        }
        // Clearing right away empties the list before the finished activities reach onDestroy, so
        // their later remove calls find nothing.
        mActivityList.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityList.remove(activity);
    }
}
