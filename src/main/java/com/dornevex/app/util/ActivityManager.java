/*
 * Keeps a single list of open Activities that callers add and remove themselves. exit finishes
 * every listed Activity and empties the list. The list is not synchronized, so calls are expected
 * from the main thread.
 */
package com.dornevex.app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity管理，exit关闭全部页面
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void exit() {
        // The loop runs over a copy so that removeActivity calls made while Activities finish
        // cannot change the list being iterated.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
