/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ Open SDK (open_sdk 2.9.x lite, which no registry serves),
 * together with the QQ app behind it, which is not on this host. Share to QQ / Qzone hands the listener the
 * answer the QQ app gives when the message is not sent: the user went back, onCancel(). (A shared message
 * cannot really be shown here.) The answer is handed over at once, so no activity result comes back for
 * onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    /** QQ 的回应已在分享时交给 listener，这里没有属于 QQ 的结果 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
