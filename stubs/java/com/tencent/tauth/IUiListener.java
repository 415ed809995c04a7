/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ Open SDK (open_sdk 2.9.x lite, which no registry serves):
 * receives the answer of the QQ app to a share.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
