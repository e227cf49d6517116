/*
 * Blocks repeated taps with one lock shared by the whole process. tryAcquire succeeds only while
 * unlocked, then locks for 200 ms through a Handler on the calling thread's looper. release
 * cancels that timer and unlocks at once.
 */
package com.zensalor.checkit.util;

import android.os.Handler;

public class ClickGuard {

    private static boolean locked = false;
    private static Handler handler;
    private static Runnable unlockTask = new Runnable() {
        @Override
        public void run() {
            locked = false;
        }
    };

    public static boolean tryAcquire() {
        if (!locked) {
            locked = true;
            // A new Handler is created on each successful acquire, and release cancels the task
            // through the most recent one.
            handler = new Handler();
            handler.postDelayed(unlockTask, 200);
            return true;
        }
        return false;
    }

    public static void release() {
        handler.removeCallbacks(unlockTask);
        locked = false;
    }
}
