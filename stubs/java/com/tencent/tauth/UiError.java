/*
 * Stand-in for com.tencent.tauth.UiError of the QQ Open SDK (open_sdk 2.9.x lite, which no registry serves):
 * the error the QQ app reports. The project's code only passes it around.
 */
package com.tencent.tauth;

public class UiError {
}
