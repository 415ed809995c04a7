/*
 * 后端替身（stubs/server）· 特色服务（活动）的接口：列表（按城市）、详情、报名与取消、我的服务。
 * 活动字段与 bean/ServiceCategoryInfor 对应，列表与 bean/SpecialServiceBean 对应；报名人数、是否已报名由 State 算出。
 */
package com.beldabex.zukelai.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceRoutes {

    private final State mState;

    public ServiceRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 特色服务首页：area 为城市 id，缺省为全部城市
        server.route("/apis/support/list.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                int area = req.intParam("area", 0);
                long now = System.currentTimeMillis();
                List<Map<String, Object>> cities = new ArrayList<>();
                cities.add(city(0, "全部城市", 1));
                for (State.ServiceCity c : mState.serviceCities) {
                    int open = 0;
                    for (State.ServiceEvent e : mState.serviceEvents) {
                        if (e.area == c.id && e.end >= now) {
                            open = 1;
                        }
                    }
                    cities.add(city(c.id, c.name, open));
                }
                List<Map<String, Object>> hot = new ArrayList<>();
                for (State.ServiceEvent e : sorted(area, 0)) {
                    if (e.hot && e.end >= now) {
                        hot.add(event(e, req.uid()));
                    }
                }
                List<Map<String, Object>> categories = new ArrayList<>();
                for (State.ServiceKind k : mState.serviceKinds) {
                    List<Map<String, Object>> result = new ArrayList<>();
                    for (State.ServiceEvent e : sorted(area, k.id)) {
                        result.add(event(e, req.uid()));
                    }
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("id", k.id);
                    c.put("name", k.name);
                    c.put("url", k.url);
                    c.put("result", result);
                    categories.add(c);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("category", categories);
                data.put("area", cities);
                data.put("hot", hot);
                return Reply.ok(data);
            }
        });
        // 活动详情：imageList 供轮播（无演讲嘉宾的活动）
        server.route("/apis/support/detail.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.ServiceEvent e = mState.serviceEvent(req.intParam("id", 0));
                if (e == null) {
                    return Reply.error(Reply.FAILED, "活动不存在");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("result", event(e, req.uid()));
                data.put("imageList", e.speaker == null ? e.images : new ArrayList<String>());
                return Reply.ok(data);
            }
        });
        // 报名（apply=true）或取消报名（apply=false）
        server.routeLogin("/apis/support/apply.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.ServiceEvent e = mState.serviceEvent(req.intParam("id", 0));
                if (e == null) {
                    return Reply.error(Reply.FAILED, "活动不存在");
                }
                boolean apply = "true".equals(req.param("apply"));
                synchronized (mState) {
                    State.SignUp mine = mState.signUp(req.uid(), e.id);
                    if (e.end < System.currentTimeMillis()) {
                        return Reply.error(Reply.FAILED, "报名已结束");
                    }
                    if (apply) {
                        if (mine != null) {
                            return Reply.error(Reply.FAILED, "您已报名该活动");
                        }
                        if (e.limit > 0 && mState.applyCount(e) >= e.limit) {
                            return Reply.error(Reply.FAILED, "报名人数已满");
                        }
                        State.SignUp s = new State.SignUp();
                        s.uid = req.uid();
                        s.event = e.id;
                        mState.signUps.add(s);
                    } else {
                        if (mine == null) {
                            return Reply.error(Reply.FAILED, "您未报名该活动");
                        }
                        mState.signUps.remove(mine);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("is_apply", apply ? 1 : 0);
                    data.put("apply_amount", mState.applyCount(e));
                    return Reply.ok(data);
                }
            }
        });
        // 我的服务：type 0 报名的未结束活动（按开始时间），1 已结束的（最近的在前）；分页 pageNo、pageSize
        server.routeLogin("/apis/support/mylist.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                boolean past = req.intParam("type", 0) == 1;
                long now = System.currentTimeMillis();
                List<State.ServiceEvent> mine = new ArrayList<>();
                for (State.ServiceEvent e : sorted(0, 0)) {
                    if (mState.signUp(req.uid(), e.id) != null && (e.end < now) == past) {
                        mine.add(e);
                    }
                }
                if (past) {
                    Collections.reverse(mine);
                }
                int size = Math.max(1, req.intParam("pageSize", 10));
                int from = (Math.max(1, req.intParam("pageNo", 1)) - 1) * size;
                List<Map<String, Object>> page = new ArrayList<>();
                for (int i = from; i < mine.size() && i < from + size; i++) {
                    page.add(event(mine.get(i), req.uid()));
                }
                return Reply.ok(page);
            }
        });
    }

    /** 某城市（0 全部）某分类（0 全部）的活动，按开始时间 */
    private List<State.ServiceEvent> sorted(int area, int kind) {
        List<State.ServiceEvent> list = new ArrayList<>();
        for (State.ServiceEvent e : mState.serviceEvents) {
            if ((area == 0 || e.area == area) && (kind == 0 || e.kind == kind)) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<State.ServiceEvent>() {
            @Override
            public int compare(State.ServiceEvent a, State.ServiceEvent b) {
                return Long.compare(a.start, b.start);
            }
        });
        return list;
    }

    private static Map<String, Object> city(int id, String name, int state) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("name", name);
        c.put("state", state);
        return c;
    }

    /** ServiceCategoryInfor；is_apply 按调用者：1 已报名，0 未报名 */
    private Map<String, Object> event(State.ServiceEvent e, String uid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id);
        m.put("title", e.title);
        m.put("image", e.image);
        String kind = "";
        for (State.ServiceKind k : mState.serviceKinds) {
            if (k.id == e.kind) {
                kind = k.name;
            }
        }
        m.put("category_name", kind);
        m.put("address", e.address);
        m.put("cost", e.cost);
        m.put("apply_amount", mState.applyCount(e));
        m.put("limit_amount", e.limit);
        m.put("area", e.area);
        m.put("is_apply", uid != null && mState.signUp(uid, e.id) != null ? 1 : 0);
        m.put("keynote_speaker", e.speaker == null ? 0 : e.speaker.id);
        m.put("recommend_reason", e.recommend);
        m.put("start_time", e.start);
        m.put("end_time", e.end);
        if (e.speaker != null) {
            Map<String, Object> job = new LinkedHashMap<>();
            job.put("id", e.speaker.jobId);
            job.put("name", e.speaker.job);
            m.put("jobTitle", job);
            Map<String, Object> sp = new LinkedHashMap<>();
            sp.put("id", e.speaker.id);
            sp.put("image", e.speaker.image);
            sp.put("memo", e.speaker.memo);
            sp.put("name", e.speaker.name);
            m.put("keynoteSpeaker", sp);
        }
        Map<String, Object> org = new LinkedHashMap<>();
        org.put("id", e.organizer.id);
        org.put("name", e.organizer.name);
        org.put("instruction", e.organizer.instruction);
        org.put("contactWay", e.organizer.contactWay);
        m.put("organizerDetail", org);
        return m;
    }
}
