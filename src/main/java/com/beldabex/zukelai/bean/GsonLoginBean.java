/*
 * Login response wrapper in which data nests a Datas holding the Member and a TokenIfor. Both
 * nested types are inner classes, so each instance keeps a reference to an enclosing
 * GsonLoginBean.
 */
package com.beldabex.zukelai.bean;

public class GsonLoginBean {

    public String code;

    public Datas data;
    public String msg;
    public String is_member;
    public String loginname;
    public String nick_name;

    public class Datas {
        public Member memberInfo;
        public TokenIfor token;
    }

    public class TokenIfor {
        public String app_id;
        public String device_id;
        public String addtime;
        public String expire;
        public String token;
        public String uid;
    }


}
