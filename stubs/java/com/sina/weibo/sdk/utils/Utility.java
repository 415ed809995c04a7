/*
 * Stand-in for com.sina.weibo.sdk.utils.Utility of the Weibo SDK 3.x (weibosdkcore, which no registry serves): generateGUID() gives a unique id.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
