/*
 * 后端替身（stubs/server）· 优惠券与积分的接口：我的优惠券（三种状态，分页）、积分明细（三个选项卡，分页）。
 * 回复与 bean/CouponBean、CouponInfo 和 IntegralFragment 读的 usablePoint、willOverduePoint、scoreDetails 对应。
 * 过期按今天的日期算，已使用的是用于订单的券；积分为 State.scores 流水。
 */
package com.beldabex.zukelai.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CouponRoutes {

    private final State mState;

    public CouponRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 我的优惠券：status 1 未使用，2 已过期，3 已使用；countNum 为该状态的总数
        server.routeLogin("/apis/coupon/mycoupon_new.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                long now = System.currentTimeMillis();
                List<State.Coupon> all = mState.coupons(req.uid(), req.intParam("status", 1), now);
                List<Map<String, Object>> coupons = new ArrayList<>();
                for (State.Coupon c : page(all, req)) {
                    coupons.add(couponInfo(c, now));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("countNum", all.size());
                data.put("coupons", coupons);
                return Reply.ok(data);
            }
        });
        // 积分明细：state 1 全部，2 收入，3 支出；operator 1 为扣减
        server.routeLogin("/apis/score/score_detail.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<Map<String, Object>> details = new ArrayList<>();
                for (State.ScoreEntry e : page(mState.scores(req.uid(), req.intParam("state", 1)), req)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("score", Math.abs(e.amount));
                    m.put("operator", e.amount < 0 ? 1 : 0);
                    m.put("describe", e.description);
                    m.put("create_date", String.valueOf(e.time));
                    m.put("modify_date", String.valueOf(e.time));
                    details.add(m);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("usablePoint", mState.usablePoints(req.uid()));
                data.put("willOverduePoint", mState.willOverduePoints(req.uid(), System.currentTimeMillis()));
                data.put("scoreDetails", details);
                return Reply.ok(data);
            }
        });
    }

    /** bean/CouponInfo：金额为整数元，有效期为毫秒字符串 */
    static Map<String, Object> couponInfo(State.Coupon c, long now) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("couponid", c.id);
        m.put("couponName", c.name);
        m.put("desc", c.desc == null ? "" : c.desc);
        m.put("discount", (int) c.amount);
        m.put("amountLimit", (int) c.minAmount);
        m.put("startTime", String.valueOf(c.startDate));
        m.put("endTime", String.valueOf(c.endDate));
        m.put("couponStatus", c.status(now));
        m.put("isExpire", c.status(now) == 2);
        m.put("orderId", c.usedOrderId);
        return m;
    }

    /** pageNo（从 1 起）、pageSize（缺省 10）取一页 */
    private static <T> List<T> page(List<T> list, Request req) {
        int size = Math.max(1, req.intParam("pageSize", 10));
        int from = (Math.max(1, req.intParam("pageNo", 1)) - 1) * size;
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }
}
