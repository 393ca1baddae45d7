/*
 * Swaps a fragment into a container in a single transaction, with or without a back-stack entry.
 */
package com.lorlenix.wygamesdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Fragment 切换工具类
 */
public class FragmentUtils {

    //替换容器中的页面
    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId) {
        // commitAllowingStateLoss does not throw after the state has been saved, but such a change
        // can be lost if the activity is recreated.
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    //替换容器中的页面，并加入返回栈
    public static void showFragment(FragmentManager manager, Fragment fragment, int containerId) {
        // Because of the back-stack entry, Back pops this transaction and restores the previous
        // fragment.
        manager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
