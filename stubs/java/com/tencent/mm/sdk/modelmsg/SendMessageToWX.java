/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.SendMessageToWX of the WeChat SDK (libammsdk.jar, which no registry
 * serves): the "share to a friend / to Moments" request. Only what the project's code uses.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** 分享给好友 */
        public static final int WXSceneSession = 0;
        /** 分享到朋友圈 */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
