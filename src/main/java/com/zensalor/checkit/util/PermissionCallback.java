package com.zensalor.checkit.util;

/**
 * The permission result calls onPermissionGranted or onPermissionDenied; run() is a no-op.
 */
abstract public class PermissionCallback implements Runnable {
    abstract public void onPermissionGranted();
    abstract public void onPermissionDenied();

    @Override
    public void run() {}
}
