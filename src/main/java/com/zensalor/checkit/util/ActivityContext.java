/*
 * Stores the main activity in a package-visible static field that helpers in this package read;
 * init must run before they use it.
 */
package com.zensalor.checkit.util;

import com.zensalor.checkit.MainActivity;

/**
 * Keeps the running activity for helpers that have no context of their own, such as AssetUtils.
 */
public class ActivityContext {

    static MainActivity activity;

    public static void init(MainActivity mainActivity) {
        activity = mainActivity;
    }
}
