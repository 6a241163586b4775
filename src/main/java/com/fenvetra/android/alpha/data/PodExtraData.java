/*
 * Two volatile fields, so writes made on one thread are visible on others.
 */
package com.fenvetra.android.alpha.data;

class PodExtraData {
    public volatile boolean isReloading;
    public volatile Throwable exception;
}
