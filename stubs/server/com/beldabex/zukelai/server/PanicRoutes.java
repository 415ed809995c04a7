/*
 * 后端替身（stubs/server）· 限时抢购的接口（ActActivity，活动页 23）：抢购状态 panic/countdown.action（skuID）
 * 与能否抢购 panic/panicbuyjudge.action（items）。App 两处都只发 sku、不带 uid，自己解析顶层的 state / isSuccess、msg，
 * 不看 code；回答由 State 里该 sku 的抢购时间窗、限量、库存与时间窗内的订单算出（State.panicState）。
 */
package com.beldabex.zukelai.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class PanicRoutes {

    private final State mState;

    public PanicRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 抢购状态：state 0 敬请期待，1 立即抢购，2 已抢完，3 还有机会
        server.route("/apis/panic/countdown.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Panic panic = mState.panic(req.intParam("skuID", -1));
                Map<String, Object> top = new LinkedHashMap<>();
                if (panic == null) {
                    top.put("code", Reply.FAILED);
                    top.put("msg", "该商品没有抢购活动");
                } else {
                    top.put("code", Reply.OK);
                    top.put("msg", "成功");
                    top.put("state", mState.panicState(panic, System.currentTimeMillis()));
                }
                return Reply.json(top);
            }
        });
        // 能否抢购：可抢时 isSuccess 为 true（App 随即去下单），否则给出原因
        server.route("/apis/panic/panicbuyjudge.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Panic panic = mState.panic(req.intParam("items", -1));
                long now = System.currentTimeMillis();
                int state = panic == null ? -1 : mState.panicState(panic, now);
                Map<String, Object> top = new LinkedHashMap<>();
                top.put("code", state == 1 ? Reply.OK : Reply.FAILED);
                top.put("isSuccess", state == 1);
                if (state != 1) {
                    top.put("msg", state == -1 ? "该商品没有抢购活动" : state == 0 ? "抢购尚未开始"
                            : state == 3 ? "已抢完，还有未支付的订单，请稍后再试" : now > panic.end ? "抢购已结束" : "已抢完");
                }
                return Reply.json(top);
            }
        });
    }
}
