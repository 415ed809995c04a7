/*
 * 后端替身（stubs/server）· 支付的接口：开通会员的页面与订单（vipPay）、订单的支付信息（orderPay）与支付结果查询（payStatus）、
 * 按订单号给出支付宝 / 微信的支付参数（aliPay、wxPay）。
 * 支付参数由订单算出（PayTypeActivity 交给支付宝、微信的替身，它们回答未支付）；替身从不自行把订单置为已付或把会员置为 VIP。
 */
package com.beldabex.zukelai.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PaymentRoutes {
    /** 替身的收款账户（支付宝 partner / seller，微信商户号）；App 的微信 appid 见 PayTypeActivity */
    private static final String ALI_PARTNER = "2088000000000000";
    private static final String ALI_SELLER = "pay@zukelai.example";
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_PARTNER = "1900000109";

    private final State mState;

    public PaymentRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 开通会员的网页（ToVipActivity 的 WebView，JS 对象 vip）
        server.route("/payment/android_app_vippay", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return Reply.html("<html><head><meta charset=\"utf-8\"><title>开通会员</title></head><body>"
                        + "<p>会员费 ￥" + money(mState.vipFee) + "</p>"
                        + "<button onclick=\"window.vip.toLogin()\">登录</button>"
                        + "<button onclick=\"window.vip.toVip()\">开通会员</button></body></html>");
            }
        });
        // 开通会员：生成一笔会员订单，data = {orderSn, accountsPay}
        server.routeLogin("/apis/payment/vipPay.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Order order = new State.Order();
                order.id = mState.nextId();
                order.orderSn = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + order.id;
                order.uid = req.uid();
                order.amount = mState.vipFee;
                order.vip = true;
                order.createDate = System.currentTimeMillis();
                synchronized (mState) {
                    mState.orders.add(order);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("orderSn", order.orderSn);
                data.put("accountsPay", money(order.amount));
                return Reply.ok(data);
            }
        });
        // 支付宝支付参数（bean/PayData）
        server.routeLogin("/apis/payment/aliPay.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Order order = payable(req);
                if (order == null) {
                    return Reply.error(Reply.FAILED, "订单不存在或已支付");
                }
                Map<String, Object> data = new TreeMap<>();
                data.put("partner", ALI_PARTNER);
                data.put("seller_id", ALI_SELLER);
                data.put("out_trade_no", order.orderSn);
                data.put("subject", order.vip ? "租客来会员" : "租客来订单" + order.orderSn);
                data.put("body", order.vip ? "开通租客来会员" : "订单" + order.orderSn + "，共" + order.items.size() + "件商品");
                data.put("total_fee", money(order.amount));
                data.put("notify_url", "http://m.shop.example/apis/payment/aliNotify.action");
                data.put("service", "mobile.securitypay.pay");
                data.put("payment_type", 1);
                data.put("_input_charset", "utf-8");
                data.put("sign", StubServer.md5(join(data)));
                data.put("sign_type", "MD5");
                return Reply.ok(data);
            }
        });
        // 微信预支付参数（PayTypeActivity 读 appid、partnerid、prepayid、noncestr、timestamp、package、sign）
        server.routeLogin("/apis/payment/wxPay.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Order order = payable(req);
                if (order == null) {
                    return Reply.error(Reply.FAILED, "订单不存在或已支付");
                }
                Map<String, Object> data = new TreeMap<>();
                data.put("appid", WX_APP_ID);
                data.put("partnerid", WX_PARTNER);
                data.put("prepayid", "wx" + StubServer.md5(order.orderSn + order.amount).substring(0, 24));
                data.put("noncestr", StubServer.md5(order.orderSn + System.nanoTime()).substring(0, 16));
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.put("package", "Sign=WXPay");
                data.put("sign", StubServer.md5(join(data)).toUpperCase(Locale.ROOT));
                return Reply.ok(data);
            }
        });
        // 订单支付：调用者的待付款订单（参数 orderId）给出支付用的订单号和应付金额
        server.routeLogin("/apis/payment/orderPay.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Order order = order(req, req.param("orderId"), null);
                if (order == null || order.vip) {
                    return Reply.error(Reply.FAILED, "订单不存在");
                }
                if (order.paid) {
                    return Reply.error(Reply.FAILED, "订单已支付");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("orderSn", order.orderSn);
                data.put("accountsPay", money(order.amount));
                return Reply.ok(data);
            }
        });
        // 支付结果页的查询（参数 sn）：只回答订单现在的状态。App 不把支付宝 / 微信的结果发来，替身也不自行改成已付
        server.routeLogin("/apis/payment/payStatus.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Order order = order(req, null, req.param("sn"));
                if (order == null) {
                    return Reply.error(Reply.FAILED, "订单不存在");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sn", order.orderSn);
                data.put("paid", order.paid);
                data.put("status", order.status);
                return Reply.ok(data);
            }
        });
    }

    /** 调用者名下按 id 或订单号找的订单，没有为 null */
    private State.Order order(Request req, String id, String sn) {
        synchronized (mState) {
            for (State.Order o : mState.orders) {
                if (req.uid().equals(o.uid) && (String.valueOf(o.id).equals(id) || o.orderSn.equals(sn))) {
                    return o;
                }
            }
        }
        return null;
    }

    /** 调用者名下、尚未支付的订单（参数 orderSn） */
    private State.Order payable(Request req) {
        String sn = req.param("orderSn");
        synchronized (mState) {
            for (State.Order o : mState.orders) {
                if (sn != null && sn.equals(o.orderSn) && req.uid().equals(o.uid) && !o.paid) {
                    return o;
                }
            }
        }
        return null;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String join(Map<String, Object> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
