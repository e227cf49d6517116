package com.zensalor.checkit.util;

/**
 * This is a Runnable only so it fits pendingPermissionTasks; run() is a no-op.
 */
abstract public class PermissionCallback implements Runnable {
    abstract public void onPermissionGranted();
    abstract public void onPermissionDenied();

    @Override
    public void run() {}
}
