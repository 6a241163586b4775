/*
 * A pod's load error and reload flag, volatile so writes are visible across threads.
 */
package com.fenvetra.android.alpha;

class PodExtraData {
   public volatile Throwable exception;
   public volatile boolean isReloading;
}
