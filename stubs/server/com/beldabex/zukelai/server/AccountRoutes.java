/*
 * 后端替身（stubs/server）· 账户的接口：登录、退出登录。
 * 登录回复与 bean/GsonLoginBean.Datas 对应：memberInfo（bean/Member）与 token（uid、token……）。
 */
package com.beldabex.zukelai.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers two routes on a StubServer: login looks up the user by mobile number, compares the
 * decrypted password and answers with the member fields and a newly issued token; logout drops the
 * token of the request's uid.
 */
public class AccountRoutes {

    private final State mState;

    public AccountRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 登录：loginname 为手机号，password 为 RSA 密文
        server.route("/apis/login/login.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.User user = mState.userByMobile(req.param("loginname"));
                if (user == null) {
                    return Reply.error("LR0005", "用户不存在");
                }
                String password = State.decryptPassword(req.param("password"));
                if (password == null || !password.equals(user.password)) {
                    return Reply.error("LR0008", "用户名或密码错误");
                }
                Map<String, Object> token = new LinkedHashMap<>();
                token.put("uid", user.uid);
                token.put("token", mState.issueToken(user.uid));
                token.put("app_id", req.param("app_id", ""));
                token.put("device_id", req.deviceId());
                token.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("memberInfo", member(user));
                data.put("token", token);
                return Reply.ok(data);
            }
        });
        // 退出登录：作废 uid 的 token
        server.routeLogin("/apis/login/loginOut.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                mState.dropToken(req.uid());
                return Reply.ok("");
            }
        });
    }

    /** bean/Member 的字段（除 bear_status 外都是字符串） */
    static Map<String, Object> member(State.User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", user.uid);
        m.put("mobile", user.mobile);
        m.put("username", user.userName);
        m.put("nick_name", user.nickName);
        m.put("is_member", user.isMember);
        m.put("password", user.password == null || user.password.isEmpty() ? "" : "******");
        m.put("name", user.name);
        m.put("card_number", user.cardNumber);
        m.put("gender", user.gender);
        m.put("bear_status", user.bearStatus);
        m.put("email", user.email);
        m.put("path", user.path);
        return m;
    }
}
