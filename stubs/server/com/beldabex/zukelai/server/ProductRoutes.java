/*
 * 后端替身（stubs/server）· 商品详情的接口：详情与参数（bean/ProductDetails）、分享信息、商品评价列表、加入购物车。
 * 全部由 State 的商品目录、评价和购物车算出。
 */
package com.beldabex.zukelai.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ProductRoutes {
    /** 商品不存在或已下架（App 走 requestError，显示网络异常页） */
    private static final String NO_PRODUCT = "PD0001";
    /** 评价列表每页条数（App 以第一页的条数为页大小） */
    private static final int COMMENT_PAGE = 10;

    private final State mState;

    public ProductRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 商品详情：基本信息、参数、规格与 sku 对应表
        server.route("/apis/product/productDetail/detail.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Product p = onSale(req.intParam("productId", -1));
                if (p == null) {
                    return Reply.error(NO_PRODUCT, "商品不存在或已下架");
                }
                return Reply.ok(detail(p));
            }
        });
        // 分享信息：标题、描述、图片、商品页地址
        server.route("/apis/share/prodcutShare.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                State.Product p = onSale(req.intParam("prodcutid", -1));
                if (p == null) {
                    return Reply.error(NO_PRODUCT, "商品不存在或已下架");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("pname", p.name);
                data.put("ptitle", p.subhead == null || p.subhead.isEmpty() ? p.name : p.subhead);
                data.put("pimgurl", "http://img.picstore.example" + (p.images.isEmpty() ? "/product/" + p.id + ".jpg" : p.images.get(0)));
                data.put("pdetailurl", pageUrl(p));
                return Reply.ok(data);
            }
        });
        // 商品评价：新的在前，每页 10 条；isImage=true 时只要带图的
        server.route("/apis/comment/list.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                int product = req.intParam("product", -1);
                boolean withImage = "true".equals(req.param("isImage"));
                List<State.Review> all = new ArrayList<>();
                synchronized (mState) {
                    for (State.Review r : mState.reviews) {
                        if (r.productId == product && (!withImage || !r.img.isEmpty())) {
                            int i = 0;
                            while (i < all.size() && all.get(i).createDate >= r.createDate) {
                                i++;
                            }
                            all.add(i, r);
                        }
                    }
                }
                int from = (Math.max(req.intParam("pageNo", 1), 1) - 1) * COMMENT_PAGE;
                List<Map<String, Object>> result = new ArrayList<>();
                for (int i = from; i < all.size() && i < from + COMMENT_PAGE; i++) {
                    result.add(comment(all.get(i)));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("result", result);
                return Reply.ok(data);
            }
        });
        // 加入购物车：登录时记在 uid 名下，未登录记在 "device:" + device_id 名下；App 只读顶层 msg
        server.route("/apis/cart/add.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return addToCart(req);
            }
        });
    }

    /** 在售的商品；不存在或已下架为 null */
    private State.Product onSale(int id) {
        State.Product p = mState.product(id);
        return p == null || !p.marketable ? null : p;
    }

    static String pageUrl(State.Product p) {
        return "http://m.shop.example/item/productDetail/" + p.id;
    }

    /** bean/ProductDetails */
    private Map<String, Object> detail(State.Product p) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", p.id);
        dto.put("name", p.name);
        dto.put("subhead", p.subhead);
        dto.put("productCode", p.code);
        State.Category parent = null;
        State.Category category = null;
        for (State.Category top : mState.categories) {
            for (State.Category child : top.children) {
                if (child.id == p.categoryId) {
                    parent = top;
                    category = child;
                }
            }
        }
        dto.put("productCategoryName", category == null ? "" : category.name);
        dto.put("productCategoryParentName", parent == null ? "" : parent.name);
        dto.put("productBrandInfoNameCn", p.brand);
        dto.put("marketPrice", p.marketPrice);
        int stock = 0;
        List<Map<String, Object>> skuResource = new ArrayList<>();
        for (State.Sku s : p.skus) {
            stock += s.stock;
            Map<String, Object> sku = new LinkedHashMap<>();
            sku.put("id", s.id);
            sku.put("price", s.price);
            sku.put("vipPrice", s.vipPrice);
            sku.put("stock", s.stock);
            sku.put("deposit", s.deposit);
            skuResource.add(sku);
        }
        dto.put("totalStock", stock);
        List<Map<String, Object>> images = new ArrayList<>();
        for (String img : p.images) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("large", img);
            image.put("medium", img);
            images.add(image);
        }
        dto.put("productImages", images);
        // 参数：每个参数选项归到它的属性下
        Map<Integer, List<State.Option>> params = new LinkedHashMap<>();
        for (Long id : p.params) {
            State.Option o = mState.option(id);
            if (o != null) {
                if (!params.containsKey(o.attribute.id)) {
                    params.put(o.attribute.id, new ArrayList<State.Option>());
                }
                params.get(o.attribute.id).add(o);
            }
        }
        List<Map<String, Object>> attribute = new ArrayList<>();
        for (Map.Entry<Integer, List<State.Option>> e : params.entrySet()) {
            attribute.add(attribute(mState.attributes.get(e.getKey()), e.getValue()));
        }
        dto.put("attribute", attribute);
        // 规格：租期为各租期，其余为各 sku 用到的选项
        List<Map<String, Object>> attributeSku = new ArrayList<>();
        int position = 0;
        for (Integer attrId : p.skuAttrs) {
            List<State.Option> used = new ArrayList<>();
            if (attrId == State.ATTR_RENT_TERM) {
                for (State.RentTerm t : p.rentTerms) {
                    used.add(mState.option(t.option));
                }
            } else {
                for (State.Sku s : p.skus) {
                    State.Option o = mState.option(s.options.get(position));
                    if (!used.contains(o)) {
                        used.add(o);
                    }
                }
                position++;
            }
            attributeSku.add(attribute(mState.attributes.get(attrId), used));
        }
        dto.put("attributeSku", attributeSku);
        dto.put("skuResource", skuResource);
        dto.put("introduction", p.introduction);

        // 规格组合（租期在前，其余按 skuAttrs 的顺序，选项 id 以 ":" 相连） -> sku
        Map<String, Object> skuMap = new LinkedHashMap<>();
        for (State.Sku s : p.skus) {
            StringBuilder key = new StringBuilder();
            for (Long o : s.options) {
                key.append(':').append(o);
            }
            if (!p.rent) {
                skuMap.put(key.length() == 0 ? "" : key.substring(1), skuEntry(s, null));
            }
            for (State.RentTerm t : p.rentTerms) {
                skuMap.put(t.option + key.toString(), skuEntry(s, t));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ProductInfoDto", dto);
        data.put("ProductSkuDtoMap", skuMap);
        data.put("isRent", p.rent);
        data.put("commentNum", commentCount(p.id));
        data.put("tock", stock);
        data.put("initRentPrice", mState.dailyRent(p));
        return data;
    }

    private static Map<String, Object> attribute(State.Attribute a, List<State.Option> options) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Option o : options) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("id", o.id);
            option.put("option", o.option);
            list.add(option);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", a.id);
        map.put("name", a.name);
        map.put("attrOption", list);
        return map;
    }

    /** ProductSkuMapInfor；租赁时带这一租期的总租金和天数 */
    private Map<String, Object> skuEntry(State.Sku s, State.RentTerm term) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", s.id);
        entry.put("image", s.image);
        entry.put("stock", s.stock);
        if (term != null) {
            entry.put("rentPrice", String.valueOf(term.rentPrice));
            entry.put("rentDays", mState.option(term.option).days);
        }
        return entry;
    }

    private int commentCount(int productId) {
        int n = 0;
        synchronized (mState) {
            for (State.Review r : mState.reviews) {
                if (r.productId == productId) {
                    n++;
                }
            }
        }
        return n;
    }

    /** ProductDetailInfor */
    private static Map<String, Object> comment(State.Review r) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("content", r.content);
        map.put("img", r.img == null ? "" : r.img);
        map.put("name", r.name);
        map.put("is_anon", r.isAnon);
        map.put("star_level", r.starLevel);
        map.put("create_date", date(r.createDate));
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.ReviewAppend a : r.list) {
            Map<String, Object> add = new LinkedHashMap<>();
            add.put("content", a.content);
            add.put("create_date", date(a.createDate));
            add.put("img", a.img == null ? "" : a.img);
            add.put("type", a.type);
            list.add(add);
        }
        map.put("list", list);
        return map;
    }

    /** 评价列表的日期：年月日时分秒分开的字符串（App 原样拼成 yyyy-MM-dd HH:mm:ss） */
    private static Map<String, Object> date(long millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        c.setTimeInMillis(millis);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("year", String.valueOf(c.get(Calendar.YEAR)));
        map.put("month", String.format("%02d", c.get(Calendar.MONTH) + 1));
        map.put("day", String.format("%02d", c.get(Calendar.DAY_OF_MONTH)));
        map.put("hours", String.format("%02d", c.get(Calendar.HOUR_OF_DAY)));
        map.put("minutes", String.format("%02d", c.get(Calendar.MINUTE)));
        map.put("seconds", String.format("%02d", c.get(Calendar.SECOND)));
        return map;
    }

    /**
     * 加入购物车：sku_id、num、sale_props（attrId:optId:attrName:optName;…）、buy_type（1 租赁，0 购买）。
     * 购买：同一 sku 的购买行累加数量；租赁：须选了该商品的一个租期，每件 sku 只能租一件。数量不超过库存。
     */
    private Reply addToCart(Request req) {
        String owner = req.owner();
        State.Sku sku = mState.sku(req.intParam("sku_id", -1));
        int num = req.intParam("num", 0);
        int buyType = req.intParam("buy_type", -1);
        if (owner == null) {
            return Reply.error(Reply.NOT_LOGGED_IN, "请先登录");
        }
        if (sku == null || !sku.product.marketable) {
            return Reply.error(NO_PRODUCT, "商品不存在或已下架");
        }
        if (num < 1 || (buyType != 0 && buyType != 1)) {
            return Reply.error(Reply.FAILED, "参数错误");
        }
        long term = 0;
        if (buyType == 1) {
            term = rentTerm(sku.product, req.param("sale_props", ""));
            if (term == 0) {
                return Reply.error(Reply.FAILED, sku.product.rent ? "请选择租期" : "该商品不可租赁");
            }
            if (num > 1) {
                return Reply.error(Reply.FAILED, "租赁的物品只能租一件");
            }
        }
        synchronized (mState) {
            State.CartLine line = null;
            for (State.CartLine l : mState.cart) {
                if (l.owner.equals(owner) && l.skuId == sku.id && l.buyType == buyType) {
                    line = l;
                }
            }
            if (line != null && buyType == 1) {
                return Reply.error(Reply.FAILED, "租赁的物品只能租一件");
            }
            if ((line == null ? 0 : line.num) + num > sku.stock) {
                return Reply.error(Reply.FAILED, "库存不足");
            }
            if (line == null) {
                line = new State.CartLine();
                line.id = mState.nextId();
                line.owner = owner;
                line.skuId = sku.id;
                line.buyType = buyType;
                line.rentOption = term;
                mState.cart.add(line);
            }
            line.num += num;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", line.id);
            data.put("num", line.num);
            return Reply.envelope(Reply.OK, "加入购物车成功", data);
        }
    }

    /** sale_props 里选的租期（属性 35 的选项），须是该商品的租期之一；没有为 0 */
    private static long rentTerm(State.Product p, String saleProps) {
        for (String prop : saleProps.split(";")) {
            String[] parts = prop.split(":");
            if (parts.length >= 2 && parts[0].trim().equals(String.valueOf(State.ATTR_RENT_TERM))) {
                for (State.RentTerm t : p.rentTerms) {
                    if (String.valueOf(t.option).equals(parts[1].trim())) {
                        return t.option;
                    }
                }
            }
        }
        return 0;
    }
}
