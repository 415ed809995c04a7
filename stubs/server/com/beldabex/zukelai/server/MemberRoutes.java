/*
 * 后端替身（stubs/server）· 会员信息的接口：我的（getMemberInfo）、个人信息（personalmessage）、宝宝信息（BabyList、newBaby、updateBaby、deleteBaby）。
 * 回复的字段与 bean/Member、bean/Baby 对应；首次完善个人信息送 300 积分（记入 State.scores）。
 */
package com.beldabex.zukelai.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemberRoutes {
    /** 首次完善个人信息送的积分（UserInformationActivity 的对话框写的也是 300） */
    static final int PROFILE_POINTS = 300;

    private final State mState;

    public MemberRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 会员信息：bean/Member，point 为积分余额
        server.routeLogin("/apis/member/getMemberInfo.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                synchronized (mState) {
                    State.User user = mState.user(req.uid());
                    Map<String, Object> member = AccountRoutes.member(user);
                    member.put("point", String.valueOf(mState.usablePoints(user.uid)));
                    return Reply.ok(member);
                }
            }
        });
        // 保存个人信息：昵称、性别、真实姓名、身份证号、生育状态；只改带来的字段
        server.routeLogin("/apis/member/personalmessage.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String card = req.param("card_number");
                if (card != null && !isIdNumber(card)) {
                    return Reply.error("ID0001", "身份证格式不对");
                }
                synchronized (mState) {
                    State.User user = mState.user(req.uid());
                    boolean first = empty(user.nickName) && empty(user.name) && empty(user.cardNumber);
                    user.nickName = req.param("nick_name", user.nickName);
                    user.name = req.param("name", user.name);
                    user.cardNumber = req.param("card_number", user.cardNumber);
                    user.gender = req.param("gender", user.gender);
                    user.bearStatus = req.intParam("bear_status", user.bearStatus);
                    if (first && !empty(user.nickName) && !empty(user.name) && !empty(user.cardNumber)) {
                        mState.addScore(user.uid, PROFILE_POINTS, "完善个人信息");
                    }
                    return Reply.ok("");
                }
            }
        });
        // 宝宝列表：bean/Baby
        server.routeLogin("/apis/member/BabyList.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<Map<String, Object>> list = new ArrayList<>();
                synchronized (mState) {
                    for (State.Baby b : mState.babies) {
                        if (b.uid.equals(req.uid())) {
                            list.add(baby(b));
                        }
                    }
                }
                return Reply.ok(list);
            }
        });
        // 新增宝宝：baby = {"member_id","baby_name","baby_gender","baby_birth"}，属于调用者
        server.routeLogin("/apis/member/newBaby.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                JsonObject json = babyJson(req);
                String refused = refuse(json);
                if (refused != null) {
                    return Reply.error(Reply.FAILED, refused);
                }
                State.Baby b = new State.Baby();
                b.id = mState.nextId();
                b.uid = req.uid();
                fill(b, json);
                synchronized (mState) {
                    mState.babies.add(b);
                }
                return Reply.ok(baby(b));
            }
        });
        // 修改宝宝：baby = {"id","baby_name","baby_gender","baby_birth"}
        server.routeLogin("/apis/member/updateBaby.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                JsonObject json = babyJson(req);
                String refused = refuse(json);
                if (refused != null) {
                    return Reply.error(Reply.FAILED, refused);
                }
                synchronized (mState) {
                    State.Baby b = json.has("id") ? find(req.uid(), json.get("id").getAsLong()) : null;
                    if (b == null) {
                        return Reply.error(Reply.FAILED, "宝宝信息不存在");
                    }
                    fill(b, json);
                    return Reply.ok(baby(b));
                }
            }
        });
        // 删除宝宝：id
        server.routeLogin("/apis/member/deleteBaby.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                synchronized (mState) {
                    State.Baby b = find(req.uid(), req.intParam("id", -1));
                    if (b == null) {
                        return Reply.error(Reply.FAILED, "宝宝信息不存在");
                    }
                    mState.babies.remove(b);
                    return Reply.ok("");
                }
            }
        });
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** 身份证号：15 位数字，或 17 位数字加校验位（GB 11643） */
    static boolean isIdNumber(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static JsonObject babyJson(Request req) {
        try {
            return JsonParser.parseString(req.param("baby", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** 宝宝姓名 2–10 个字（同 BabyInforActivity 的检查） */
    private static String refuse(JsonObject json) {
        String name = json.has("baby_name") ? json.get("baby_name").getAsString().trim() : "";
        if (name.isEmpty()) {
            return "宝宝姓名不能为空";
        }
        return name.length() < 2 || name.length() > 10 ? "宝宝姓名长度不符合" : null;
    }

    private static void fill(State.Baby b, JsonObject json) {
        b.name = json.get("baby_name").getAsString().trim();
        b.gender = json.has("baby_gender") ? json.get("baby_gender").getAsLong() : 2;
        b.birth = json.has("baby_birth") ? json.get("baby_birth").getAsString() : "";
    }

    private State.Baby find(String uid, long id) {
        for (State.Baby b : mState.babies) {
            if (b.id == id && b.uid.equals(uid)) {
                return b;
            }
        }
        return null;
    }

    private static Map<String, Object> baby(State.Baby b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("member_id", Long.parseLong(b.uid));
        m.put("baby_name", b.name);
        m.put("baby_gender", b.gender);
        m.put("baby_birth", b.birth);
        return m;
    }
}
