package com.beldabex.zukelai.bean;

/** 帮助基本类 */
public class HelpBean3 {
}
