/*
 * Immutable carrier for one message string, read back through getMsg.
 */
package com.beldabex.zukelai.event;

public class PassMessageEvent {
    private String msg;

    public PassMessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
