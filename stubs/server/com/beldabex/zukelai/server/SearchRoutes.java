/*
 * 后端替身（stubs/server）· 搜索的接口：热词、输入联想、搜索结果、搜索历史。
 * 搜索结果的字段与 bean/SearchResultBean 对应；搜索历史按 uid 保存，未登录时按 device_id 保存。
 * （搜索框默认词 search/searchfirst.action 在 CatalogueRoutes。）
 */
package com.beldabex.zukelai.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchRoutes {
    /** 每页条数（App 不传，按 10 条分页，不足 10 条即最后一页） */
    private static final int PAGE_SIZE = 10;
    private static final int HOT_SIZE = 8;
    private static final int SUGGEST_SIZE = 10;

    private final State mState;

    public SearchRoutes(State state) {
        mState = state;
    }

    public void register(StubServer server) {
        // 热门搜索：按搜索次数从多到少
        server.route("/apis/search/hotsearch.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<State.HotWord> words = new ArrayList<>(mState.hotWords);
                Collections.sort(words, new Comparator<State.HotWord>() {
                    @Override
                    public int compare(State.HotWord a, State.HotWord b) {
                        return b.count - a.count;
                    }
                });
                List<String> data = new ArrayList<>();
                for (State.HotWord w : words.subList(0, Math.min(HOT_SIZE, words.size()))) {
                    data.add(w.word);
                }
                return Reply.ok(data);
            }
        });
        // 输入联想：含输入内容的热词和商品名；qre 为该词能搜到的商品数。没有输入或没有匹配时为 []
        server.route("/apis/search/suggest.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String q = req.param("q", "").trim();
                List<String> keys = new ArrayList<>();
                if (!q.isEmpty()) {
                    for (State.HotWord w : mState.hotWords) {
                        keys.add(w.word);
                    }
                    for (State.Product p : mState.products.values()) {
                        keys.add(p.name);
                    }
                }
                List<Map<String, Object>> data = new ArrayList<>();
                for (String key : keys) {
                    if (key.contains(q) && data.size() < SUGGEST_SIZE && !contains(data, key)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("key", key);
                        item.put("qre", find(key, null, null, null).size());
                        data.add(item);
                    }
                }
                return Reply.ok(data);
            }
        });
        // 搜索：关键词（商品名包含）或分类，租/买，排序，按 s 分页
        server.route("/apis/search/search.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                List<State.Product> found = find(req.param("q"), req.param("cateId"), req.param("pid"), req.param("b_t"));
                sort(found, req.intParam("sort", 0));
                int from = (Math.max(req.intParam("s", 1), 1) - 1) * PAGE_SIZE;
                List<Map<String, Object>> data = new ArrayList<>();
                for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
                    data.add(bean(found.get(i)));
                }
                return Reply.ok(data);
            }
        });
        // 搜索历史：未登录也回 A00000（按设备保存）
        server.route("/apis/searchhistory/list.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return Reply.ok(mState.searchHistory(req.owner()));
            }
        });
        server.route("/apis/searchhistory/add.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                String q = req.param("q");
                if (q == null || q.trim().isEmpty()) {
                    return Reply.error(Reply.FAILED, "请输入您要搜索的内容");
                }
                mState.addSearchHistory(req.owner(), q.trim());
                return Reply.ok("");
            }
        });
        server.route("/apis/searchhistory/clear.action", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                mState.clearSearchHistory(req.owner());
                return Reply.ok("");
            }
        });
    }

    /**
     * 按条件找上架商品（种子顺序即“综合”顺序）。
     * 有分类时按分类找（q 是分类名，不再要求商品名包含它）：cateId 为商品的分类或其上级，否则 pid 为商品的上级分类。
     * bt：0 只要购买商品，1 只要租赁商品，null 全部。
     */
    private List<State.Product> find(String q, String cateId, String pid, String bt) {
        List<State.Product> list = new ArrayList<>();
        for (State.Product p : mState.products.values()) {
            int parent = mState.parentCategory(p.categoryId);
            boolean match;
            if (cateId != null) {
                match = cateId.equals(String.valueOf(p.categoryId)) || cateId.equals(String.valueOf(parent));
            } else if (pid != null) {
                match = pid.equals(String.valueOf(parent));
            } else {
                match = q == null || p.name.contains(q.trim());
            }
            if (match && p.marketable && (bt == null || bt.equals(p.rent ? "1" : "0"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** sort：0 综合（不变），1 销量从高到低，2 价格从低到高，3 价格从高到低 */
    private void sort(List<State.Product> list, final int sort) {
        if (sort < 1 || sort > 3) {
            return;
        }
        Collections.sort(list, new Comparator<State.Product>() {
            @Override
            public int compare(State.Product a, State.Product b) {
                if (sort == 1) {
                    return mState.sales(b) - mState.sales(a);
                }
                int c = Double.compare(price(a), price(b));
                return sort == 2 ? c : -c;
            }
        });
    }

    /** 行里显示的价格：租赁商品为每天的折旧费（最低日租金），购买商品为最低售价 */
    private double price(State.Product p) {
        return p.rent ? mState.dailyRent(p) : mState.lowestPrice(p);
    }

    /** SearchResultBean */
    private Map<String, Object> bean(State.Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("pNa", p.name);
        m.put("procId", p.categoryId);
        m.put("procPid", mState.parentCategory(p.categoryId));
        m.put("p", price(p));
        m.put("mp", p.marketPrice);
        m.put("b_t", p.rent ? 1 : 0);
        m.put("img", p.images.isEmpty() ? "" : p.images.get(0));
        m.put("brand", p.brand);
        m.put("subhead", p.subhead);
        return m;
    }

    private static boolean contains(List<Map<String, Object>> data, String key) {
        for (Map<String, Object> item : data) {
            if (key.equals(item.get("key"))) {
                return true;
            }
        }
        return false;
    }
}
