/*
 * Stand-in for com.tencent.open.utils.ThreadManager of the QQ Open SDK (open_sdk 2.9.x lite, which no registry
 * serves): gives a Handler on the main thread.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadManager {
    private static Handler sMainHandler;

    private ThreadManager() {
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
