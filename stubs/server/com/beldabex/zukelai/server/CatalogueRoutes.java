/*
 * 后端替身（stubs/server）· 商品目录的接口：首页、搜索框默认词、分类树、租赁专卖店、销售店。
 * 回复的字段与 bean/HomeInfor、HomePageCommodityInfor、ProductCategory 对应，全部由 State 算出。
 */
package com.beldabex.zukelai.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the catalogue routes from the shared State: the home, rent-shop and sale-shop pages, the
 * search hint and the category tree. Each page route passes its section names to page, which lists
 * that page's banners with show_order counted from 1. For each section, in the order given, page
 * maps its products through item, whose id is pageType × 10000 + section number × 100 + position.
 * The tree has two levels, and each child's parent is its top category's id.
 */
public class CatalogueRoutes {
    /** HomeInfor.page_type：1 首页，2 租赁专卖店，3 销售店 */
    private static final int PAGE_HOME = 1;
    private static final int PAGE_RENT = 2;
    private static final int PAGE_SALE = 3;
    /** HomeInfor.port_type：2 App 端 */
    private static final int PORT_APP = 2;

    private final State mState;

    public CatalogueRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 首页：轮播、热租（rentBL）、热卖（rentSL）
        server.route("/apis/index/index.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return Reply.ok(page("home", PAGE_HOME, "rentBL", "rentSL"));
            }
        });
        // 租赁专卖店：婴儿床（bedBL）、推车（bedSL）、安全座椅（carL）
        server.route("/apis/index/mall-rent.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return Reply.ok(page("rent", PAGE_RENT, "bedBL", "bedSL", "carL"));
            }
        });
        // 销售店：买买买、睡眠、出行、宝贝、妈咪
        server.route("/apis/index/mall-sale.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return Reply.ok(page("sale", PAGE_SALE, "saleL", "sleepL", "tripL", "babyL", "mamiL"));
            }
        });
        // 搜索框默认词（data 为 JSON 字符串）
        server.route("/apis/search/searchfirst.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return Reply.ok(mState.searchHint());
            }
        });
        // 分类树：顶级分类及其子分类
        server.route("/apis/product/productCategoryTree.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<Map<String, Object>> tree = new ArrayList<>();
                for (State.Category top : mState.categories) {
                    List<Map<String, Object>> children = new ArrayList<>();
                    for (State.Category child : top.children) {
                        children.add(category(child, top.id, new ArrayList<Map<String, Object>>()));
                    }
                    tree.add(category(top, 0, children));
                }
                return Reply.ok(tree);
            }
        });
    }

    /** 一个页面：banner 加上各栏目的列表（栏目缺失时为 []） */
    private Map<String, Object> page(String page, int pageType, String... blocks) {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> banners = new ArrayList<>();
        int order = 0;
        for (State.Banner b : mState.banners(page)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", b.id);
            item.put("page_type", pageType);
            item.put("model_type", 0);
            item.put("show_order", ++order);
            item.put("port_type", PORT_APP);
            item.put("fullname", b.title);
            item.put("prod_title", b.title);
            item.put("detail_url", b.url);
            item.put("show_img", b.img);
            item.put("isActive", b.active ? 1 : 0);
            banners.add(item);
        }
        data.put("banner", banners);
        for (int i = 0; i < blocks.length; i++) {
            List<Map<String, Object>> items = new ArrayList<>();
            List<State.Product> products = mState.section(page, blocks[i]);
            for (int j = 0; j < products.size(); j++) {
                items.add(item(products.get(j), pageType, i + 1, j + 1));
            }
            data.put(blocks[i], items);
        }
        return data;
    }

    /** 栏目里的一件商品（HomeInfor） */
    private Map<String, Object> item(State.Product p, int pageType, int modelType, int order) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", (long) pageType * 10000 + modelType * 100 + order);
        item.put("product_id", p.id);
        item.put("page_type", pageType);
        item.put("model_type", modelType);
        item.put("show_order", order);
        item.put("port_type", PORT_APP);
        item.put("fullname", p.name + " " + p.subhead);
        item.put("prod_title", p.name);
        item.put("subhead", p.subhead);
        item.put("rentinfo", p.rent
                ? "押金￥" + money(mState.lowestDeposit(p)) + " " + mState.shortestTerm(p) + "天起租" : "");
        item.put("detail_url", ProductRoutes.pageUrl(p));
        item.put("show_img", p.images.isEmpty() ? "" : p.images.get(0));
        item.put("rentprice", mState.dailyRent(p));
        item.put("market_price", p.marketPrice);
        item.put("price", p.rent ? 0.0 : mState.lowestPrice(p));
        item.put("isMarketable", p.marketable ? 1 : 0);
        item.put("isActive", 1);
        return item;
    }

    /** ProductCategory：id、parent 为字符串（App 用 getStringExtra 读） */
    private static Map<String, Object> category(State.Category c, int parent, List<Map<String, Object>> children) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", String.valueOf(c.id));
        map.put("parent", String.valueOf(parent));
        map.put("name", c.name);
        map.put("imgUrl", c.imgUrl);
        map.put("categorylist", children);
        return map;
    }

    private static String money(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
