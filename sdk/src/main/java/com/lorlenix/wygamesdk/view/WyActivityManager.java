/*
 * Keeps a list of registered activities and finishes all of them on exit.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理，退出时关闭所有登记的 Activity
 */
public class WyActivityManager {
    private static volatile WyActivityManager sInstance;
    /**
     * Weak references let a destroyed activity be garbage-collected; cleared entries stay in the
     * list until appExit runs.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static WyActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (WyActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new WyActivityManager();
                }
            }
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * The context argument is not used.
     */
    public void appExit(Context context) {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Skips collected activities and ones that are already finishing, so finish is not
            // called on them again.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied, so activities must be added again after an exit.
        activities.clear();
    }
}
