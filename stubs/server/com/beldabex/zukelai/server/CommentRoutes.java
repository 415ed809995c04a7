/*
 * 后端替身（stubs/server）· 评价中心的接口：按评价状态列订单（order/list）、订单里的商品与评价（personal_comment）、
 * 上传评价图片（imgUpload，存下字节并在返回的网址上提供）、发表评价与追加评价（comment_submit，写 State.reviews，
 * 商品的评价列表 comment/list 由此读到）。
 * 订单商品的评价状态 OrderItem.evalType：0 待评价 → 1 已评价（可追评）→ 2 已追评。
 * 回复与 bean/EvaluateCentreBean、ProductInfor、Evaluate、ProductCommentExtend、PicListBean 对应。
 */
package com.beldabex.zukelai.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommentRoutes {
    private static final int PAGE = 10;
    private static final int MAX_CONTENT = 300;
    /** 上传的图片：缩略图与原图两个网址（看大图时 App 把 thumb 换成 source） */
    private static final String UPLOAD_HOST = "http://img.m.picstore.example";
    private static final String UPLOAD_PATH = "/upload/";

    private final State mState;

    public CommentRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 评价中心：eval_type 为选项卡，每个订单只带该状态的商品，没有这种商品的订单不列出
        server.routeLogin("/apis/order/list.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                int evalType = req.intParam("eval_type", 0);
                List<Map<String, Object>> orders = new ArrayList<>();
                synchronized (mState) {
                    for (State.Order o : mState.deliveredOrders(req.uid())) {
                        List<Map<String, Object>> items = items(o, evalType);
                        if (!items.isEmpty()) {
                            orders.add(order(o, items));
                        }
                    }
                }
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("result", page(orders, req));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("page", page);
                return Reply.ok(data);
            }
        });
        // 一个订单里该评价状态的商品（顺序固定，App 按位置取），已评价的带上评价
        server.routeLogin("/apis/comment/personal_comment.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<Map<String, Object>> items = new ArrayList<>();
                synchronized (mState) {
                    State.Order o = order(req.uid(), req.param("id"));
                    if (o == null) {
                        return Reply.error(Reply.FAILED, "订单不存在");
                    }
                    items = items(o, req.intParam("eval_type", 0));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("result", page(items, req));
                return Reply.ok(data);
            }
        });
        // 上传图片：file0、file1…… 按顺序各给一个网址
        server.routeLogin("/apis/fileUpload/imgUpload.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<Map<String, Object>> urls = new ArrayList<>();
                for (byte[] bytes : req.files().values()) {
                    String name = mState.saveUpload(bytes);
                    Map<String, Object> url = new LinkedHashMap<>();
                    url.put("url", UPLOAD_HOST + UPLOAD_PATH + "thumb/" + name);
                    url.put("url_source", UPLOAD_HOST + UPLOAD_PATH + "source/" + name);
                    urls.add(url);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("urlList", urls);
                return Reply.ok(data);
            }
        });
        // 上传的图片（缩略图和原图是同一份字节）
        server.routePrefix(UPLOAD_PATH, new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                byte[] bytes = mState.upload(req.path().substring(req.path().lastIndexOf('/') + 1));
                return bytes == null ? Reply.notFound() : Reply.bytes("image/jpeg", bytes);
            }
        });
        // 发表评价（comment_type 0）或追加评价（comment_type 1）
        server.routeLogin("/apis/comment/comment_submit.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                synchronized (mState) {
                    return submit(req);
                }
            }
        });
    }

    private Reply submit(Request req) {
        int type = req.intParam("comment_type", -1);
        String content = req.param("content", "");
        if (type != 0 && type != 1) {
            return Reply.error(Reply.FAILED, "评价类型不正确");
        }
        if (content.length() > MAX_CONTENT) {
            return Reply.error(Reply.FAILED, "评价不能超过" + MAX_CONTENT + "字");
        }
        State.OrderItem item = null;
        for (State.Order o : mState.deliveredOrders(req.uid())) {
            for (State.OrderItem it : o.items) {
                if (String.valueOf(it.id).equals(req.param("orderItemId"))) {
                    item = it;
                }
            }
        }
        if (item == null || item.evalType != type) {
            return Reply.error(Reply.FAILED, item == null ? "订单商品不存在" : type == 0 ? "该商品已评价" : "该商品不能追加评价");
        }
        long now = System.currentTimeMillis();
        State.Review review = mState.itemReview(item.id);
        if (type == 0) {
            int star = req.intParam("star_level", -1);
            if (star < 0 || star > 5) {
                return Reply.error(Reply.FAILED, "星级不正确");
            }
            State.User user = mState.user(req.uid());
            review = new State.Review();
            review.id = mState.nextId();
            review.productId = item.productId;
            review.uid = req.uid();
            review.name = user.nickName != null ? user.nickName : user.userName;
            review.isAnon = req.intParam("is_anon", 1);
            review.starLevel = star;
            review.content = content;
            review.img = req.param("img", "");
            review.salesProp = join(props(item), ";");
            review.createDate = now;
            review.orderItemId = item.id;
            mState.reviews.add(review);
        } else {
            if (review == null || !String.valueOf(review.id).equals(req.param("comment_id"))) {
                return Reply.error(Reply.FAILED, "评价不存在");
            }
            State.ReviewAppend append = new State.ReviewAppend();
            append.type = 0;
            append.content = content;
            append.img = req.param("img", "");
            append.createDate = now;
            review.list.add(append);
        }
        item.evalType = type + 1;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(review.id));
        return Reply.ok(data);
    }

    private State.Order order(String uid, String id) {
        for (State.Order o : mState.deliveredOrders(uid)) {
            if (String.valueOf(o.id).equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** bean/EvaluateCentreBean */
    private Map<String, Object> order(State.Order o, List<Map<String, Object>> items) {
        int quantity = 0;
        for (State.OrderItem it : o.items) {
            quantity += it.num;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(o.id));
        m.put("sn", o.orderSn);
        m.put("sumPrice", PaymentRoutes.money(o.amount));
        m.put("sumQuantity", quantity);
        m.put("create_date", String.valueOf(o.createDate));
        m.put("order_status", o.status);
        m.put("oiList", items);
        return m;
    }

    /** 订单里评价状态为 evalType 的商品（bean/ProductInfor），按下单时的顺序 */
    private List<Map<String, Object>> items(State.Order o, int evalType) {
        State.User user = mState.user(o.uid);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.OrderItem it : o.items) {
            if (it.evalType != evalType) {
                continue;
            }
            State.Product p = mState.product(it.productId);
            State.Sku sku = mState.sku(it.skuId);
            List<String> props = props(it);
            boolean rent = it.buyType == 1;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(it.id));
            m.put("product", String.valueOf(it.productId));
            m.put("member", o.uid);
            m.put("nick_name", user == null ? "" : user.nickName);
            m.put("sku_id", String.valueOf(it.skuId));
            m.put("sku", p.code + "-" + it.skuId);
            m.put("sn", o.orderSn);
            m.put("full_name", p.name);
            m.put("thumbnail", sku.image != null ? sku.image : p.images.isEmpty() ? "" : p.images.get(0));
            m.put("create_date", String.valueOf(o.createDate));
            m.put("item_status", o.status);
            m.put("eval_type", it.evalType);
            m.put("quantity", it.num);
            m.put("props", props);
            m.put("sale_props", join(props, ";"));
            m.put("buy_type", rent ? 1 : 0);
            m.put("price", (int) Math.round(it.price));
            if (rent) {
                m.put("lease_paid", State.round2(it.price * it.num));
                m.put("deposit_paid", State.round2(it.deposit * it.num));
            }
            List<Map<String, Object>> comments = new ArrayList<>();
            State.Review r = mState.itemReview(it.id);
            if (r != null) {
                comments.add(evaluate(r));
            }
            m.put("commentlist", comments);
            list.add(m);
        }
        return list;
    }

    /** bean/Evaluate：会员自己的评价与追评、客服回复（bean/ProductCommentExtend） */
    private static Map<String, Object> evaluate(State.Review r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(r.id));
        m.put("orderItemId", String.valueOf(r.orderItemId));
        m.put("member", r.uid);
        m.put("name", r.name);
        m.put("content", r.content);
        m.put("star_level", r.starLevel);
        m.put("is_anon", r.isAnon);
        m.put("img", r.img);
        m.put("imgList", images(r.img));
        m.put("sales_prop", r.salesProp);
        m.put("create_date", String.valueOf(r.createDate));
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.ReviewAppend a : r.list) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("comment_id", String.valueOf(r.id));
            e.put("type", a.type);
            e.put("content", a.content);
            e.put("img", a.img);
            e.put("imgList", images(a.img));
            e.put("create_date", String.valueOf(a.createDate));
            list.add(e);
        }
        m.put("list", list);
        return m;
    }

    /** 订单商品的属性：租期（租赁）在前，再是规格，如 ["租期:7天", "颜色:红色"] */
    private List<String> props(State.OrderItem it) {
        List<Long> ids = new ArrayList<>();
        if (it.rentOption != 0) {
            ids.add(it.rentOption);
        }
        State.Sku sku = mState.sku(it.skuId);
        if (sku != null) {
            ids.addAll(sku.options);
        }
        List<String> props = new ArrayList<>();
        for (Long id : ids) {
            State.Option o = mState.option(id);
            if (o != null) {
                props.add(o.attribute.name + ":" + o.option);
            }
        }
        return props;
    }

    /** "url;url;" -> [url, url] */
    private static List<String> images(String img) {
        List<String> list = new ArrayList<>();
        for (String url : (img == null ? "" : img).split(";")) {
            if (!url.trim().isEmpty()) {
                list.add(url.trim());
            }
        }
        return list;
    }

    private static String join(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(sb.length() > 0 ? separator : "").append(s);
        }
        return sb.toString();
    }

    private static <T> List<T> page(List<T> list, Request req) {
        int from = (Math.max(1, req.intParam("pageNo", 1)) - 1) * PAGE;
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }
}
