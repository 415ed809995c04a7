/*
 * 后端替身（stubs/server）· 帮助中心的接口：帮助分类及其下的帮助主题。
 * 回复的字段与 bean/HelpBean、HelpBean2 对应（child_list 一律为列表），由 State 算出。
 */
package com.beldabex.zukelai.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HelpRoutes {

    private final State mState;

    public HelpRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 帮助分类与主题（HelpActivity：签名请求，不需登录）
        server.route("/apis/help/list.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return Reply.ok(tree(mState.helpTopics));
            }
        });
    }

    /** HelpBean（分类）与 HelpBean2（主题）：id、en_name、ch_name、child_list */
    private static List<Map<String, Object>> tree(List<State.HelpTopic> topics) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.HelpTopic t : topics) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", String.valueOf(t.id));
            map.put("en_name", t.enName);
            map.put("ch_name", t.chName);
            map.put("child_list", tree(t.children));
            list.add(map);
        }
        return list;
    }
}
