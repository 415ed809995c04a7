/*
 * Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu Map SDK (BaiduLBS jar and native libraries, which no
 * registry serves). initialize(Context) is the call the app makes before using the map; with no native map engine
 * here there is nothing for it to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
