/*
 * Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener of the Weibo SDK 3.x (weibosdkcore, which no registry serves): receives the result of a Weibo login.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
