package com.beldabex.zukelai.bean;

public class UserInfor {

    /**
     * type  -1 空  1：QQ 2：微信 3:新浪 4：默认账号
     */

    public String figureurl_2;
    public String nickname;
    public String openid;
    public int type;
}
