/*
 * 后端替身（stubs/server）· 购物车与下单的接口：购物车列表、改数量、删除、清空（登录时记在 uid 名下，未登录记在
 * "device:" + device_id 名下），确认订单的预览（地址、商品、合计、可用优惠券、积分、租赁合同）、运费、发票抬头、提交订单。
 * 金额：购买为售价 × 数量；租赁收押金（租金从押金里扣，到期退 押金 - 租金），每件只能租一件；商品合计满 FREE_FREIGHT 包邮；
 * 积分每 100 抵 1 元（整元，同 App 的 score/100）。提交的订单为待付款（UNPAID），支付见 PaymentRoutes。
 */
package com.beldabex.zukelai.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the cart and checkout routes over the shared State. Cart lines belong to req.owner(), and
 * list, update, delete and clear read or change them under a lock on State. The checkout preview
 * and order submission both run parse first, which turns the items string into Item entries and
 * rejects unknown, off-sale, out-of-stock or badly formed ones; total, weight and usableCoupons
 * then work on that list. generate runs under the State lock and matches the address, coupon,
 * points and invoice title from memberOrderInfo. It then recomputes the amount, stores an UNPAID
 * order, marks the coupon used, deducts the points and removes the listed cart lines.
 */
public class CartOrderRoutes {
    /** 新增发票抬头失败（App 的提示：新增发票抬头操作失败） */
    private static final String INVOICE_FAILED = "IN0003";
    /** 商品合计满这个数免运费 */
    public static final double FREE_FREIGHT = 299;
    /** 订单状态：待付款 */
    public static final int UNPAID = 0;

    private final State mState;

    public CartOrderRoutes(State state) {
        mState = state;
    }

    /** 订单或购物车里的一种商品 */
    private static class Item {
        State.Sku sku;
        int num;
        int buyType;                     // 1 租赁，0 购买
        long term;                       // 租期选项 id，购买为 0
        State.RentTerm rent;
        long lineId;                     // 购物车行 id，不是购物车里的为 0
    }

    public void register(StubServer server) {
        // 购物车：各行与合计（合计同 App 的算法：购买 售价×数量，租赁 押金×数量）
        server.route("/apis/cart/list.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String owner = req.owner();
                if (owner == null) {
                    return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
                }
                List<Map<String, Object>> lines = new ArrayList<>();
                double total = 0;
                int num = 0;
                synchronized (mState) {
                    for (State.CartLine l : mState.cart) {
                        if (l.owner.equals(owner)) {
                            Item item = item(l);
                            lines.add(view(item));
                            total += pay(item);
                            num += l.num;
                        }
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("total_cost", PaymentRoutes.money(total));
                data.put("total_num", num);
                data.put("cartItems", lines);
                data.put("uid", req.uid() == null ? "" : req.uid());
                data.put("login_status", req.uid() == null ? 0 : 1);
                return Reply.ok(data);
            }
        });
        // 改数量：sku_id 的购买行改为 num（新的数量）
        server.route("/apis/cart/update.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String owner = req.owner();
                int num = req.intParam("num", 0);
                if (owner == null) {
                    return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
                }
                synchronized (mState) {
                    State.CartLine line = null;
                    for (State.CartLine l : mState.cart) {
                        if (l.owner.equals(owner) && String.valueOf(l.skuId).equals(req.param("sku_id"))
                                && (line == null || l.buyType == 0)) {
                            line = l;
                        }
                    }
                    if (line == null) {
                        return Reply.error(Reply.FAILED, "购物车里没有该商品");
                    }
                    if (num < 1) {
                        return Reply.error(Reply.FAILED, "商品数量不能小于1");
                    }
                    if (line.buyType == 1 && num > 1) {
                        return Reply.error(Reply.FAILED, "租赁的物品只能租一件");
                    }
                    if (num > mState.sku(line.skuId).stock) {
                        return Reply.error(Reply.FAILED, "已达到库存上限");
                    }
                    line.num = num;
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("id", line.id);
                    data.put("num", line.num);
                    return Reply.ok(data);
                }
            }
        });
        // 删除：ids 为购物车行 id，以 ":" 相连
        server.route("/apis/cart/del.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String owner = req.owner();
                if (owner == null) {
                    return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
                }
                return Reply.ok(removeLines(owner, req.param("ids", "").split(":"), false));
            }
        });
        // 清空
        server.route("/apis/cart/clear.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String owner = req.owner();
                if (owner == null) {
                    return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
                }
                return Reply.ok(removeLines(owner, new String[0], true));
            }
        });
        // 确认订单：items 为 "sku_id:数量:buy_type:租期选项id" 以 ";" 相连（末尾多余的分隔符不计）
        server.routeLogin("/apis/order/submit.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<Item> items = new ArrayList<>();
                String error = parse(req.param("items"), items);
                if (error != null) {
                    return Reply.error(Reply.FAILED, error);
                }
                List<Map<String, Object>> products = new ArrayList<>();
                StringBuilder contract = new StringBuilder();
                int num = 0;
                boolean big = false;
                for (Item item : items) {
                    products.add(view(item));
                    num += item.num;
                    big |= item.sku.product.bigSize;
                    if (item.rent != null) {
                        contract.append(contract.length() > 0 ? ";" : "").append(item.sku.id).append(":1:1:").append(item.term);
                    }
                }
                double total = total(items);
                List<Map<String, Object>> addresses = new ArrayList<>();
                for (State.Address a : mState.addresses(req.uid())) {
                    addresses.add(AddressRoutes.bean(mState, a));
                }
                long now = System.currentTimeMillis();
                List<Map<String, Object>> coupons = new ArrayList<>();
                for (State.Coupon c : usableCoupons(req.uid(), total, now)) {
                    coupons.add(CouponRoutes.couponInfo(c, now));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("addresses", addresses);
                data.put("score", mState.usablePoints(req.uid()));
                data.put("addresseCount", addresses.size());
                data.put("productItems", products);
                data.put("rentContractP", contract.toString());
                data.put("total_cost", total);
                data.put("uid", req.uid());
                data.put("total_num", num);
                data.put("coupons", coupons);
                data.put("couponNum", coupons.size());
                data.put("isNeedFreight", total < FREE_FREIGHT);
                data.put("login_status", 1);
                data.put("isBigSize", big);
                data.put("totalWeight", weight(items));
                return Reply.ok(data);
            }
        });
        // 运费：按重量与是否大件，收货地区须在省市区表里
        server.routeLogin("/apis/logisticsTemplate/getLogisticsTemplate.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                if (mState.areaPath(req.param("area")) == null) {
                    return Reply.error(Reply.FAILED, "收货地区不在配送范围内");
                }
                double weight;
                try {
                    weight = Double.parseDouble(req.param("weight", "0"));
                } catch (NumberFormatException e) {
                    return Reply.error(Reply.FAILED, "参数错误");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("result", freight(weight, "1".equals(req.param("objectSize"))));
                return Reply.ok(data);
            }
        });
        // 发票抬头：同一会员的同一抬头用同一个 id
        server.routeLogin("/apis/invoice/add.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String title = req.param("title", "").trim();
                if (title.isEmpty()) {
                    return Reply.error(INVOICE_FAILED, "发票抬头为空");
                }
                synchronized (mState) {
                    State.InvoiceTitle found = null;
                    for (State.InvoiceTitle t : mState.invoiceTitles) {
                        if (t.uid.equals(req.uid()) && t.title.equals(title)) {
                            found = t;
                        }
                    }
                    if (found == null) {
                        found = new State.InvoiceTitle();
                        found.id = mState.nextId();
                        found.uid = req.uid();
                        found.title = title;
                        mState.invoiceTitles.add(found);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("id", String.valueOf(found.id));
                    return Reply.ok(data);
                }
            }
        });
        // 提交订单：items、cartIds、memberOrderInfo（bean/MemberOrderInfo 的 JSON）；金额由替身重新算
        server.routeLogin("/apis/order/generateOrder.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<Item> items = new ArrayList<>();
                String error = parse(req.param("items"), items);
                if (error != null) {
                    return Reply.error(Reply.FAILED, error);
                }
                JsonObject info;
                try {
                    info = Reply.GSON.fromJson(req.param("memberOrderInfo"), JsonObject.class);
                } catch (RuntimeException e) {
                    info = null;
                }
                if (info == null) {
                    return Reply.error(Reply.FAILED, "订单信息不完整");
                }
                synchronized (mState) {
                    return generate(req, items, info);
                }
            }
        });
    }

    private Reply generate(Request req, List<Item> items, JsonObject info) {
        String uid = req.uid();
        State.Address address = null;
        for (State.Address a : mState.addresses(uid)) {
            if (a.districtId.equals(text(info, "area")) && a.consignee.equals(text(info, "consignee"))
                    && a.mobile.equals(text(info, "phone"))) {
                address = a;
            }
        }
        if (address == null) {
            return Reply.error(Reply.FAILED, "请先选择收货地址");
        }
        double total = total(items);
        boolean rent = false;
        boolean big = false;
        for (Item item : items) {
            rent |= item.rent != null;
            big |= item.sku.product.bigSize;
        }
        int shipping = (int) number(info, "shippingMethod");
        double freight = shipping == 1 && total < FREE_FREIGHT ? freight(weight(items), big) : 0;
        long now = System.currentTimeMillis();
        State.Coupon coupon = null;
        for (State.Coupon c : usableCoupons(uid, total, now)) {
            if (c.id == (long) number(info, "couponCode")) {
                coupon = c;
            }
        }
        if (coupon == null && number(info, "couponCode") != 0) {
            return Reply.error(Reply.FAILED, "优惠券不可用");
        }
        int score = (int) number(info, "used_score");
        if (score < 0 || score > mState.usablePoints(uid) || (score > 0 && rent)) {
            return Reply.error(Reply.FAILED, "积分不可用");
        }
        String memo = text(info, "memo");
        if (memo.length() > 50) {
            return Reply.error(Reply.FAILED, "订单备注不能超过50个字");
        }
        String invoice = "";
        if (number(info, "isInvoice") == 1) {
            // "抬头类型(0 个人，1 单位);抬头 id(0 为未填);内容(0 明细，1 用品)"
            String[] f = text(info, "invoiceTitle").split(";");
            String title = f.length == 3 && f[1].equals("0") ? (f[0].equals("1") ? null : "个人") : null;
            for (State.InvoiceTitle t : mState.invoiceTitles) {
                if (f.length == 3 && t.uid.equals(uid) && String.valueOf(t.id).equals(f[1])) {
                    title = t.title;
                }
            }
            if (title == null) {
                return Reply.error(Reply.FAILED, "发票抬头不存在");
            }
            invoice = (f[2].equals("1") ? "用品" : "明细") + "-" + title;
        }
        State.Order order = new State.Order();
        order.id = mState.nextId();
        order.orderSn = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now)) + order.id;
        order.uid = uid;
        order.addressId = address.id;
        order.memo = memo;
        order.invoice = invoice;
        order.couponId = coupon == null ? 0 : coupon.id;
        order.scoreUsed = score;
        order.amount = Math.max(0, State.round2(total - (coupon == null ? 0 : coupon.amount) + freight - score / 100));
        order.status = UNPAID;
        order.createDate = now;
        for (Item item : items) {
            State.OrderItem oi = new State.OrderItem();
            oi.id = mState.nextId();
            oi.skuId = item.sku.id;
            oi.productId = item.sku.product.id;
            oi.num = item.num;
            oi.buyType = item.buyType;
            oi.rentOption = item.term;
            oi.price = item.rent != null ? item.rent.rentPrice : item.sku.price;
            oi.deposit = item.rent != null ? item.sku.deposit : 0;
            order.items.add(oi);
        }
        mState.orders.add(order);
        if (coupon != null) {
            coupon.usedOrderId = order.id;
        }
        if (score > 0) {
            mState.addScore(uid, -score, "订单抵扣积分");
        }
        removeLines(uid, req.param("cartIds", "").split(":"), false);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isSuccess", true);
        data.put("orderCode", order.orderSn);
        data.put("orderId", String.valueOf(order.id));
        data.put("isSubmitZero", order.amount == 0);
        return Reply.ok(data);
    }

    /** 删掉主人的 ids 行（all 时全部），回删掉的行数 */
    private Map<String, Object> removeLines(String owner, String[] ids, boolean all) {
        int removed = 0;
        synchronized (mState) {
            for (Iterator<State.CartLine> it = mState.cart.iterator(); it.hasNext(); ) {
                State.CartLine l = it.next();
                if (l.owner.equals(owner) && (all || java.util.Arrays.asList(ids).contains(String.valueOf(l.id)))) {
                    it.remove();
                    removed++;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("removed", removed);
        return data;
    }

    private Item item(State.CartLine l) {
        Item item = new Item();
        item.sku = mState.sku(l.skuId);
        item.num = l.num;
        item.buyType = l.buyType;
        item.term = l.rentOption;
        item.rent = rentTerm(item.sku.product, l.rentOption);
        item.lineId = l.id;
        return item;
    }

    /** 解析 items，每项都须可下单；有错时回错误提示 */
    private String parse(String items, List<Item> out) {
        for (String part : (items == null ? "" : items).split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            String[] f = part.trim().split(":");
            Item item = new Item();
            try {
                item.sku = mState.sku(Long.parseLong(f[0]));
                item.num = Integer.parseInt(f[1]);
                item.buyType = Integer.parseInt(f[2]);
                item.term = f.length > 3 ? Long.parseLong(f[3]) : 0;
            } catch (RuntimeException e) {
                return "商品参数错误";
            }
            if (item.sku == null || !item.sku.product.marketable) {
                return "商品不存在或已下架";
            }
            if (item.num < 1 || (item.buyType != 0 && item.buyType != 1)) {
                return "商品参数错误";
            }
            if (item.buyType == 1) {
                item.rent = rentTerm(item.sku.product, item.term);
                if (item.rent == null) {
                    return "请选择租期";
                }
                if (item.num > 1) {
                    return "租赁的物品只能租一件";
                }
            }
            if (item.num > item.sku.stock) {
                return item.sku.product.name + "库存不足";
            }
            out.add(item);
        }
        return out.isEmpty() ? "请选择要结算的商品" : null;
    }

    private static State.RentTerm rentTerm(State.Product p, long option) {
        for (State.RentTerm t : p.rentTerms) {
            if (t.option == option) {
                return t;
            }
        }
        return null;
    }

    /** 这一项要付的钱：购买为售价×数量，租赁为押金×数量 */
    private static double pay(Item item) {
        return (item.rent != null ? item.sku.deposit : item.sku.price) * item.num;
    }

    private static double total(List<Item> items) {
        double total = 0;
        for (Item item : items) {
            total += pay(item);
        }
        return State.round2(total);
    }

    private static double weight(List<Item> items) {
        double weight = 0;
        for (Item item : items) {
            weight += item.sku.product.weight * item.num;
        }
        return State.round2(weight);
    }

    /** 运费：首公斤 10 元（大件 20 元），续重每公斤 2 元 */
    static double freight(double weight, boolean big) {
        return (big ? 20 : 10) + 2 * Math.max(0, Math.ceil(weight) - 1);
    }

    /** 会员可用于这笔合计的券：未使用、未过期、已开始、满足金额门槛 */
    private List<State.Coupon> usableCoupons(String uid, double total, long now) {
        List<State.Coupon> list = new ArrayList<>();
        for (State.Coupon c : mState.coupons(uid, 1, now)) {
            if (c.startDate <= now && total >= c.minAmount) {
                list.add(c);
            }
        }
        return list;
    }

    /** ShoppingCartView：购物车行与确认订单的商品行同一形状 */
    private Map<String, Object> view(Item item) {
        State.Sku s = item.sku;
        State.Product p = s.product;
        List<Long> options = new ArrayList<>();
        if (item.rent != null) {
            options.add(item.term);
        }
        options.addAll(s.options);
        List<Map<String, Object>> props = new ArrayList<>();
        StringBuilder saleProps = new StringBuilder();
        for (Long id : options) {
            State.Option o = mState.option(id);
            Map<String, Object> prop = new LinkedHashMap<>();
            prop.put("pid", o.attribute.id);
            prop.put("vid", o.id);
            prop.put("pname", o.attribute.name);
            prop.put("value", o.option);
            props.add(prop);
            saleProps.append(saleProps.length() > 0 ? ";" : "").append(o.attribute.id).append(':').append(o.id)
                    .append(':').append(o.attribute.name).append(':').append(o.option);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", s.id);
        info.put("price", s.price);
        info.put("deposit", s.deposit);
        info.put("stock", s.stock);
        info.put("productId", p.id);
        info.put("object_size", p.bigSize ? 1 : 0);
        info.put("weight", p.weight);
        double rent = item.rent == null ? 0 : item.rent.rentPrice;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", item.lineId);
        m.put("item_id", p.id);
        m.put("thumbnail", s.image);
        m.put("item_name", p.name);
        m.put("category_id", p.categoryId);
        m.put("rentPrice", rent);
        m.put("expire_refund", item.rent == null ? 0 : State.round2(s.deposit - rent));
        m.put("sku_id", s.id);
        m.put("sku_props", props);
        m.put("sale_props", saleProps.toString());
        m.put("sku_info", info);
        m.put("num", item.num);
        m.put("marketPrice", p.marketPrice);
        m.put("netPay", State.round2(pay(item)));
        m.put("buy_type", item.buyType);
        return m;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double number(JsonObject o, String key) {
        try {
            return Double.parseDouble(text(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
