/*
 * 后端替身（stubs/server）的内存状态：代替 App 后端的数据库。
 * 商品目录由 stubs/server/seed.json 载入；会话、验证码等在运行时产生。
 * 各业务的路由类（CatalogueRoutes、AccountRoutes、CartOrderRoutes……）的集合都在这里。
 * 多线程访问：改动状态的方法加 synchronized，或在 synchronized (state) 块里改。
 */
package com.beldabex.zukelai.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    /** 租期属性（规格对话框把它排在第一位） */
    public static final int ATTR_RENT_TERM = 35;

    // ---------------- 种子文件的结构 ----------------

    /** 商品分类，两级 */
    public static class Category {
        public int id;
        public String name;
        public String imgUrl;            // 相对路径，App 前置 http://img.store.example
        public List<Category> children = new ArrayList<>();
    }

    /** 属性（规格或参数）及其选项 */
    public static class Attribute {
        public int id;
        public String name;
        public List<Option> options = new ArrayList<>();
    }

    public static class Option {
        public long id;
        public String option;
        public int days;                 // 仅租期选项：天数
        public transient Attribute attribute;
    }

    public static class Product {
        public int id;
        public String name;
        public String subhead;
        public String code;
        public int categoryId;
        public String brand;
        public boolean rent;             // true 租赁商品，false 销售商品
        public boolean marketable = true;
        public double marketPrice;
        public double weight;
        public boolean bigSize;
        public List<String> images = new ArrayList<>();        // 相对路径（图片主机见 api.md §6）
        public List<String> introduction = new ArrayList<>();
        public List<Long> params = new ArrayList<>();          // 参数选项 id（属性由选项推出）
        public List<Integer> skuAttrs = new ArrayList<>();     // 规格属性 id；租赁商品以 35 开头
        public List<RentTerm> rentTerms = new ArrayList<>();   // 租赁商品：各租期的租金
        public List<Sku> skus = new ArrayList<>();
    }

    /** 一个租期的总租金（从押金中扣除） */
    public static class RentTerm {
        public long option;
        public double rentPrice;
    }

    public static class Sku {
        public long id;
        public List<Long> options = new ArrayList<>();  // 除租期外的规格选项，顺序同 skuAttrs
        public double price;
        public double vipPrice;
        public double deposit;           // 租赁押金
        public int stock;
        public String image;
        public transient Product product;
    }

    /** 轮播图；page 为 home / rent / sale */
    public static class Banner {
        public long id;
        public String page;
        public String title;
        public String img;
        public String url;
        public boolean active = true;
    }

    /** 帮助中心：分类及其下的帮助主题（主题页面为 /help/ + enName） */
    public static class HelpTopic {
        public int id;
        public String enName;
        public String chName;
        public List<HelpTopic> children = new ArrayList<>();
    }

    /** 限时抢购：某 sku 按某租期在时间窗内限量抢购（ActActivity 的活动页 23） */
    public static class Panic {
        public long skuId;
        public long option;              // 租期选项 id（属性 35）
        public int quota;                // 限量件数
        public int fromHours;            // 种子：开始于载入时刻之后几小时（负数为已开始）
        public int hours;                // 种子：持续几小时
        public transient long start;     // 毫秒
        public transient long end;
    }

    public static class HotWord {
        public String word;
        public int count;
    }

    public static class Review {
        public long id;
        public int productId;
        public String uid;
        public String name;
        public int isAnon;               // 0 匿名，1 显示昵称
        public int starLevel;
        public String content;
        public String img = "";          // "url;url;"
        public String salesProp;
        public long createDate;          // 毫秒
        public long orderItemId;         // 会员在评价中心写的评价所属的订单商品；0 为没有订单的评价
        public List<ReviewAppend> list = new ArrayList<>();
    }

    /** 追加评论（type 0）或客服回复（type 1） */
    public static class ReviewAppend {
        public int type;
        public String content;
        public String img = "";
        public long createDate;
    }

    /** 会员：password 为明文（App 提交的 RSA 密文由 decryptPassword 解出后比对） */
    public static class User {
        public String uid;
        public String mobile;
        public String password;
        public String nickName;
        public String userName;
        public String isMember = "0";
        // 个人信息（member/personalmessage.action 改写，getMemberInfo 读出）
        public String name;              // 真实姓名
        public String cardNumber;        // 身份证号
        public String gender = "2";      // 0 男，1 女，2 未设置
        public int bearStatus;           // 0 备孕中，1 怀孕中，2 宝宝已出生
        public String email;
        public String path;              // 头像，绝对 URL
    }

    /** 宝宝信息（属于 uid） */
    public static class Baby {
        public long id;
        public String uid;
        public String name;
        public long gender;              // 0 男，1 女，2 保密
        public String birth;             // yyyy-M-d，可为空串
    }

    private static class Seed {
        List<User> users;
        List<Category> categories;
        List<Attribute> attributes;
        List<Product> products;
        List<Banner> banners;
        Map<String, Map<String, List<Integer>>> sections;
        List<HotWord> hotWords;
        Map<Integer, Integer> sales;
        List<Panic> panics;
        List<HelpTopic> helpTopics;
        List<Review> reviews;
        double vipFee;
        List<Coupon> coupons;
        List<ScoreEntry> scores;
        List<Order> orders;
        List<ServiceCity> serviceCities;
        List<ServiceKind> serviceKinds;
        List<ServiceEvent> serviceEvents;
        List<SignUp> signUps;
    }

    // ---------------- 商品目录 ----------------

    public final List<Category> categories;
    public final Map<Integer, Attribute> attributes = new LinkedHashMap<>();
    public final Map<Long, Option> options = new HashMap<>();
    public final Map<Integer, Product> products = new LinkedHashMap<>();
    public final Map<Long, Sku> skus = new LinkedHashMap<>();
    public final List<Banner> banners;
    /** 页面 -> 栏目名 -> 商品 id；栏目名即接口里的列表名（rentBL、bedSL、saleL……） */
    public final Map<String, Map<String, List<Integer>>> sections;
    public final List<HotWord> hotWords;
    /** 商品 id -> 种子给出的已售件数（订单里已支付的件数另加，见 sales(Product)） */
    public final Map<Integer, Integer> sales;
    public final List<Panic> panics;
    public final List<HelpTopic> helpTopics;
    public final List<Review> reviews;

    // ---------------- 账户 ----------------

    public final List<User> users;
    private final Map<String, String> mTokens = new HashMap<>();    // uid -> 本服务签发的 token
    private final Map<String, String> mSmsCodes = new HashMap<>();  // 手机号 -> 最近发出的短信验证码
    private final Map<String, String> mCaptchas = new HashMap<>();  // device_id -> 图片验证码
    private final Map<String, Long> mSmsTimes = new HashMap<>();    // 手机号 -> 最近一条短信验证码的发送时间
    private final Map<String, Integer> mSmsDaily = new HashMap<>(); // 手机号@日期 -> 当天已发条数
    private final Map<String, Long> mVerified = new HashMap<>();    // 已通过短信验证的步骤 -> 验证时间
    private final SecureRandom mRandom = new SecureRandom();

    private State(Seed seed) {
        users = nonNull(seed.users);
        coupons = nonNull(seed.coupons);
        scores = nonNull(seed.scores);
        orders.addAll(nonNull(seed.orders));
        serviceCities = nonNull(seed.serviceCities);
        serviceKinds = nonNull(seed.serviceKinds);
        serviceEvents = nonNull(seed.serviceEvents);
        signUps = nonNull(seed.signUps);
        vipFee = seed.vipFee;
        // 活动时间：种子里写相对载入当天的天数，这里换算成毫秒
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (ServiceEvent e : serviceEvents) {
            e.start = day.getTimeInMillis() + (e.inDays * 24L + e.atHour) * 3600000L;
            e.end = e.start + e.hours * 3600000L;
        }
        categories = nonNull(seed.categories);
        banners = nonNull(seed.banners);
        hotWords = nonNull(seed.hotWords);
        sales = seed.sales == null ? new HashMap<Integer, Integer>() : seed.sales;
        panics = nonNull(seed.panics);
        long now = System.currentTimeMillis();
        for (Panic p : panics) {
            p.start = now + p.fromHours * 3600000L;
            p.end = p.start + p.hours * 3600000L;
        }
        helpTopics = nonNull(seed.helpTopics);
        reviews = nonNull(seed.reviews);
        sections = seed.sections == null ? new HashMap<String, Map<String, List<Integer>>>() : seed.sections;
        for (Attribute a : nonNull(seed.attributes)) {
            attributes.put(a.id, a);
            for (Option o : a.options) {
                o.attribute = a;
                options.put(o.id, o);
            }
        }
        for (Product p : nonNull(seed.products)) {
            products.put(p.id, p);
            for (Sku s : p.skus) {
                s.product = p;
                skus.put(s.id, s);
            }
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /** 载入种子文件：-Dstub.seed=路径，缺省为工作目录下的 stubs/server/seed.json */
    public static State load() throws Exception {
        File file = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
        if (!file.isFile()) {
            throw new IllegalStateException("找不到种子文件 " + file.getAbsolutePath() + "（用 -Dstub.seed=... 指定）");
        }
        Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
        State state;
        try {
            state = new State(new Gson().fromJson(reader, Seed.class));
        } finally {
            reader.close();
        }
        // 省市区表：与 App 的 assets/id.txt 是同一份（-Dstub.areas=路径，缺省为种子文件所在项目的 src/main/assets/id.txt）
        File root = file.getAbsoluteFile().getParentFile().getParentFile().getParentFile();
        File areas = new File(System.getProperty("stub.areas", new File(root, "src/main/assets/id.txt").getPath()));
        reader = new InputStreamReader(Files.newInputStream(areas.toPath()), StandardCharsets.UTF_8);
        try {
            state.areas.addAll(Arrays.asList(new Gson().fromJson(reader, Area[].class)));
        } finally {
            reader.close();
        }
        return state;
    }

    // ---------------- 会员的交易数据（各业务的路由类读写，改动请在 synchronized (state) 内） ----------------

    /** 购物车一行；owner 为 uid，未登录时为 "device:" + device_id */
    public static class CartLine {
        public long id;
        public String owner;
        public long skuId;
        public int num;
        public int buyType;              // 1 租赁，0 购买（同 App 的 buy_type）
        public long rentOption;          // 租期选项 id（属性 35），购买为 0
    }

    /** 收货地址（每个会员至多 5 个，一个默认） */
    public static class Address {
        public long id;
        public String uid;
        public String consignee;
        public String mobile;
        public String address;           // 详细地址（不含省市区）
        public String districtId;        // assets/id.txt 里的区县 value
        public String areaName;          // 省市区名称
        public boolean isDefault;
    }

    public static final int MAX_ADDRESSES = 5;

    /** 省、市或区县（assets/id.txt 的一项） */
    public static class Area {
        public String text;
        public long value;
        public List<Area> children = new ArrayList<>();
    }

    public static class OrderItem {
        public long id;
        public long skuId;
        public int productId;
        public int num;
        public int buyType;
        public long rentOption;
        public double price;             // 单价（租金或售价）
        public double deposit;
        public int evalType;             // 0 待评价，1 待追评，2 已评价
    }

    public static class Order {
        public long id;
        public String orderSn;
        public String uid;
        public List<OrderItem> items = new ArrayList<>();
        public long addressId;
        public double amount;            // 应付金额
        public boolean vip;              // 开通会员的订单（payment/vipPay.action），无商品行
        public long couponId;
        public int scoreUsed;
        public int status;               // 订单状态，由订单与支付的路由定义
        public boolean paid;             // 只由测试自己的“已支付”调用置为 true，替身不会自行置位
        public long createDate;
        public long deliverDate;         // 交付（签收）时间，0 为未交付；交付后订单的商品才进评价中心
        public String memo = "";         // 下单（CartOrderRoutes）：备注、发票
        public String invoice = "";      // 不要发票为空串，否则如 "明细-个人"
    }

    /** 会员的发票抬头（invoice/add.action） */
    public static class InvoiceTitle {
        public long id;
        public String uid;
        public String title;
    }

    /** 优惠券：满 minAmount 减 amount，有效期内、未用于订单者可用 */
    public static class Coupon {
        public long id;
        public String uid;
        public String name;
        public String desc;              // 使用说明
        public double amount;
        public double minAmount;
        public long startDate;
        public long endDate;             // 有效期最后一刻（毫秒）
        public long usedOrderId;

        /** 同接口的 status：1 未使用（未过期），2 已过期（未使用），3 已使用 */
        public int status(long now) {
            return usedOrderId != 0 ? 3 : now > endDate ? 2 : 1;
        }
    }

    /** 积分流水：amount 正为获得，负为消费 */
    public static class ScoreEntry {
        public String uid;
        public int amount;
        public String description;
        public long time;
    }
    public final List<Baby> babies = new ArrayList<>();
    /** 开通会员的费用（种子的 vipFee） */
    public final double vipFee;

    /** 特色服务的城市（id 同 App 的地图城市：2 上海，3 南京，4 成都，5 北京） */
    public static class ServiceCity {
        public int id;
        public String name;
    }

    /** 特色服务的分类 */
    public static class ServiceKind {
        public int id;
        public String name;
        public String url;
    }

    /** 特色服务的活动；speaker 为 null 时详情显示轮播图 images，否则显示演讲嘉宾 */
    public static class ServiceEvent {
        public int id;
        public String title;
        public String image;
        public int kind;
        public int area;
        public String address;
        public int cost;
        public int limit;                // 限报人数，0 不限
        public int others;               // 种子会员以外已报名的人数
        public boolean hot;
        public String recommend;         // HTML
        public List<String> images = new ArrayList<>();
        public Speaker speaker;
        public Organizer organizer;
        public int inDays;               // 种子：开始于载入当天之后第几天（负数为已过去）
        public int atHour;               // 种子：开始的钟点
        public int hours;                // 种子：时长
        public transient long start;     // 毫秒
        public transient long end;
    }

    public static class Speaker {
        public int id;
        public String name;
        public String image;
        public String memo;              // HTML
        public int jobId;
        public String job;
    }

    public static class Organizer {
        public int id;
        public String name;
        public String instruction;       // HTML
        public String contactWay;        // 电话
    }

    /** 会员报名了某活动 */
    public static class SignUp {
        public String uid;
        public int event;
    }

    public final List<CartLine> cart = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Area> areas = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<InvoiceTitle> invoiceTitles = new ArrayList<>();
    public final List<Coupon> coupons;
    public final List<ScoreEntry> scores;
    public final List<ServiceCity> serviceCities;
    public final List<ServiceKind> serviceKinds;
    public final List<ServiceEvent> serviceEvents;
    public final List<SignUp> signUps;
    private long mNextId = 10000;
    /** 每个路径最近一次请求是否经 https（443）到达 */
    public final Map<String, Boolean> overTls = new HashMap<>();

    /** 积分自获得起一年有效；剩余有效期不足 30 天的为“即将过期” */
    public static final long SCORE_VALID_MS = 365L * 24 * 3600 * 1000;
    public static final long SCORE_WARN_MS = 30L * 24 * 3600 * 1000;

    /** 会员某状态（Coupon.status）的优惠券，按种子/发放顺序 */
    public synchronized List<Coupon> coupons(String uid, int status, long now) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if (c.uid.equals(uid) && c.status(now) == status) {
                list.add(c);
            }
        }
        return list;
    }

    /** 积分流水，新的在前；state 1 全部，2 收入，3 支出 */
    public synchronized List<ScoreEntry> scores(String uid, int state) {
        List<ScoreEntry> list = new ArrayList<>();
        for (ScoreEntry e : scores) {
            if (e.uid.equals(uid) && (state == 1 || (state == 2) == (e.amount > 0))) {
                list.add(e);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<ScoreEntry>() {
            @Override
            public int compare(ScoreEntry a, ScoreEntry b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    /** 可用积分：流水之和 */
    public synchronized int usablePoints(String uid) {
        int sum = 0;
        for (ScoreEntry e : scores) {
            if (e.uid.equals(uid)) {
                sum += e.amount;
            }
        }
        return sum;
    }

    /** 即将过期：消费先抵最早获得的积分，剩下的积分里获得满 (一年 - 30 天) 的部分（替身不做过期扣除） */
    public synchronized int willOverduePoints(String uid, long now) {
        List<ScoreEntry> list = scores(uid, 1);
        int spent = 0;
        for (ScoreEntry e : list) {
            if (e.amount < 0) {
                spent -= e.amount;
            }
        }
        int overdue = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            ScoreEntry e = list.get(i);
            if (e.amount > 0) {
                int left = Math.max(0, e.amount - spent);
                spent = Math.max(0, spent - e.amount);
                if (e.time + SCORE_VALID_MS - SCORE_WARN_MS <= now) {
                    overdue += left;
                }
            }
        }
        return overdue;
    }

    /** 记一笔积分流水（时间为现在） */
    public synchronized void addScore(String uid, int amount, String description) {
        ScoreEntry entry = new ScoreEntry();
        entry.uid = uid;
        entry.amount = amount;
        entry.description = description;
        entry.time = System.currentTimeMillis();
        scores.add(entry);
    }

    /** 新建记录用的编号 */
    public synchronized long nextId() {
        return ++mNextId;
    }

    // ---------------- 评价中心与上传的图片 ----------------

    private final Map<String, byte[]> mUploads = new HashMap<>();   // 文件名 -> 上传的字节

    /** 会员已交付的订单，新下的在前（同时下的按编号） */
    public synchronized List<Order> deliveredOrders(String uid) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (uid.equals(o.uid) && o.paid && o.deliverDate > 0) {
                list.add(o);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return a.createDate != b.createDate ? Long.compare(b.createDate, a.createDate) : Long.compare(b.id, a.id);
            }
        });
        return list;
    }

    /** 订单商品的评价，没有为 null */
    public synchronized Review itemReview(long orderItemId) {
        for (Review r : reviews) {
            if (orderItemId != 0 && r.orderItemId == orderItemId) {
                return r;
            }
        }
        return null;
    }

    /** 存下上传的图片，返回文件名 */
    public synchronized String saveUpload(byte[] bytes) {
        String name = nextId() + ".jpg";
        mUploads.put(name, bytes);
        return name;
    }

    /** 上传过的图片，没有为 null */
    public synchronized byte[] upload(String name) {
        return mUploads.get(name);
    }

    // ---------------- 收货地址 ----------------

    /** 区县 id（没有区县的市用市的 id）对应的 {省, 市, 区县}，没有区县时第三项为 null；id 不存在为 null */
    public Area[] areaPath(String districtId) {
        for (Area p : areas) {
            for (Area c : p.children) {
                if (String.valueOf(c.value).equals(districtId) && c.children.isEmpty()) {
                    return new Area[]{p, c, null};
                }
                for (Area d : c.children) {
                    if (String.valueOf(d.value).equals(districtId)) {
                        return new Area[]{p, c, d};
                    }
                }
            }
        }
        return null;
    }

    /** 会员的地址，按新建的先后 */
    public synchronized List<Address> addresses(String uid) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) {
            if (a.uid.equals(uid)) {
                list.add(a);
            }
        }
        return list;
    }

    public synchronized Address address(String uid, long id) {
        for (Address a : addresses(uid)) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /**
     * 保存地址（id 为 0 时新建），省市区名称由 districtId 算出（id 须在 areaPath 里）。
     * 设为默认的清掉该会员其他的默认；会员有地址却没有默认时，另一个（没有就是它自己）成为默认。
     * 已有 5 个时不能再新建，返回 false
     */
    public synchronized boolean saveAddress(Address a) {
        if (a.id == 0) {
            if (addresses(a.uid).size() >= MAX_ADDRESSES) {
                return false;
            }
            a.id = nextId();
            addresses.add(a);
        }
        Area[] path = areaPath(a.districtId);
        // 同 App 的显示：直辖市省名与市名相同，只写一次
        a.areaName = (path[0].text.equals(path[1].text) ? "" : path[0].text) + path[1].text
                + (path[2] == null ? "" : path[2].text);
        if (a.isDefault) {
            for (Address other : addresses(a.uid)) {
                other.isDefault = other == a;
            }
        }
        keepOneDefault(a.uid, a);
        return true;
    }

    public synchronized boolean removeAddress(String uid, long id) {
        Address a = address(uid, id);
        if (a == null) {
            return false;
        }
        addresses.remove(a);
        keepOneDefault(uid, a);
        return true;
    }

    private void keepOneDefault(String uid, Address skip) {
        List<Address> list = addresses(uid);
        Address next = null;
        for (Address a : list) {
            if (a.isDefault) {
                return;
            }
            if (next == null && a != skip) {
                next = a;
            }
        }
        if (next == null && !list.isEmpty()) {
            next = list.get(0);
        }
        if (next != null) {
            next.isDefault = true;
        }
    }

    // ---------------- 目录查询 ----------------

    public Product product(int id) {
        return products.get(id);
    }

    public Sku sku(long id) {
        return skus.get(id);
    }

    public Option option(long id) {
        return options.get(id);
    }

    /** 某页面某栏目的商品，按种子里的顺序；栏目不存在时为空列表 */
    public List<Product> section(String page, String block) {
        List<Product> list = new ArrayList<>();
        Map<String, List<Integer>> blocks = sections.get(page);
        List<Integer> ids = blocks == null ? null : blocks.get(block);
        if (ids != null) {
            for (Integer id : ids) {
                Product p = products.get(id);
                if (p != null) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    public List<Banner> banners(String page) {
        List<Banner> list = new ArrayList<>();
        for (Banner b : banners) {
            if (page.equals(b.page)) {
                list.add(b);
            }
        }
        return list;
    }

    /** 租赁商品的最低日租金（各租期租金 / 天数 取最小），非租赁商品为 0 */
    public double dailyRent(Product p) {
        double min = 0;
        for (RentTerm t : p.rentTerms) {
            Option o = options.get(t.option);
            if (o == null || o.days <= 0) {
                continue;
            }
            double perDay = t.rentPrice / o.days;
            if (min == 0 || perDay < min) {
                min = perDay;
            }
        }
        return round2(min);
    }

    /** 最短租期（天），无租期时为 0 */
    public int shortestTerm(Product p) {
        int min = 0;
        for (RentTerm t : p.rentTerms) {
            Option o = options.get(t.option);
            if (o != null && o.days > 0 && (min == 0 || o.days < min)) {
                min = o.days;
            }
        }
        return min;
    }

    /** 各规格中的最低售价 */
    public double lowestPrice(Product p) {
        double min = 0;
        for (Sku s : p.skus) {
            if (min == 0 || s.price < min) {
                min = s.price;
            }
        }
        return min;
    }

    /** 各规格中的最低押金 */
    public double lowestDeposit(Product p) {
        double min = 0;
        for (Sku s : p.skus) {
            if (min == 0 || s.deposit < min) {
                min = s.deposit;
            }
        }
        return min;
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** 搜索框默认词：搜索次数最多的热词 */
    public synchronized String searchHint() {
        HotWord best = null;
        for (HotWord w : hotWords) {
            if (best == null || w.count > best.count) {
                best = w;
            }
        }
        return best == null ? "" : best.word;
    }

    /** 商品的上级分类 id；顶级分类或未知分类为 0 */
    public int parentCategory(int categoryId) {
        for (Category top : categories) {
            for (Category child : top.children) {
                if (child.id == categoryId) {
                    return top.id;
                }
            }
        }
        return 0;
    }

    /** 销量：种子里的已售件数加上已支付订单里的件数 */
    public synchronized int sales(Product p) {
        Integer seeded = sales.get(p.id);
        int n = seeded == null ? 0 : seeded;
        for (Order o : orders) {
            for (OrderItem item : o.items) {
                if (o.paid && item.productId == p.id) {
                    n += item.num;
                }
            }
        }
        return n;
    }

    // ---------------- 限时抢购 ----------------

    /** sku 的抢购活动，没有为 null */
    public Panic panic(long skuId) {
        for (Panic p : panics) {
            if (p.skuId == skuId) {
                return p;
            }
        }
        return null;
    }

    /**
     * 抢购状态（同 panic/countdown.action 的 state）：0 未开始；1 可抢（时间窗内，限量与库存都有余）；
     * 3 已抢完但有人未支付（还有机会）；2 已抢完或已结束。已抢件数为时间窗内下单的该 sku、该租期的租赁件数
     */
    public synchronized int panicState(Panic p, long now) {
        if (now < p.start) {
            return 0;
        }
        if (now > p.end) {
            return 2;
        }
        int sold = 0;
        boolean unpaid = false;
        for (Order o : orders) {
            for (OrderItem item : o.items) {
                if (item.skuId == p.skuId && item.buyType == 1 && item.rentOption == p.option
                        && o.createDate >= p.start && o.createDate <= p.end) {
                    sold += item.num;
                    unpaid |= !o.paid;
                }
            }
        }
        if (sold < p.quota && sku(p.skuId).stock > 0) {
            return 1;
        }
        return unpaid ? 3 : 2;
    }

    // ---------------- 搜索历史（owner 为 uid，未登录时为 "device:" + device_id） ----------------

    private static final int HISTORY_SIZE = 10;
    private final Map<String, List<String>> mSearchHistory = new HashMap<>();

    /** 某人的搜索历史，最新的在前 */
    public synchronized List<String> searchHistory(String owner) {
        List<String> list = mSearchHistory.get(owner);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** 记下一次搜索：放到最前，去重，最多保留 10 条 */
    public synchronized void addSearchHistory(String owner, String q) {
        List<String> list = mSearchHistory.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            mSearchHistory.put(owner, list);
        }
        list.remove(q);
        list.add(0, q);
        while (list.size() > HISTORY_SIZE) {
            list.remove(list.size() - 1);
        }
    }

    public synchronized void clearSearchHistory(String owner) {
        mSearchHistory.remove(owner);
    }

    // ---------------- 特色服务 ----------------

    public ServiceEvent serviceEvent(int id) {
        for (ServiceEvent e : serviceEvents) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** 已报名人数：其他人加上本服务记下的报名 */
    public synchronized int applyCount(ServiceEvent e) {
        int n = e.others;
        for (SignUp s : signUps) {
            if (s.event == e.id) {
                n++;
            }
        }
        return n;
    }

    /** 会员的报名记录，没有为 null */
    public synchronized SignUp signUp(String uid, int event) {
        for (SignUp s : signUps) {
            if (s.event == event && s.uid.equals(uid)) {
                return s;
            }
        }
        return null;
    }

    // ---------------- 会话与验证码 ----------------

    /** 登录成功时签发 token（同一 uid 再次登录即换新） */
    public synchronized String issueToken(String uid) {
        String token = randomHex(16);
        mTokens.put(uid, token);
        return token;
    }

    /** uid 当前持有的 token，未登录或已退出为 null */
    public synchronized String token(String uid) {
        return uid == null ? null : mTokens.get(uid);
    }

    /** 按手机号找会员，没有为 null */
    public synchronized User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** 按 uid 找会员，没有为 null */
    public synchronized User user(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /** App 用 RSAUtils.PublicKey 加密的密码，服务端用对应私钥解密；解不开为 null */
    public static String decryptPassword(String rsa) {
        if (rsa == null || rsa.isEmpty()) {
            return null;
        }
        try {
            java.security.Key key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
                    new java.security.spec.PKCS8EncodedKeySpec(java.util.Base64.getDecoder()
                            .decode(com.beldabex.zukelai.utils.RSAUtils.privateKey)));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            byte[] in = java.util.Base64.getMimeDecoder().decode(rsa);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < in.length; i += 128) {
                out.write(cipher.doFinal(in, i, Math.min(128, in.length - i)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** 退出登录 */
    public synchronized void dropToken(String uid) {
        mTokens.remove(uid);
    }

    /** 每个手机号每天至多发的短信验证码条数（超过时 P00411） */
    public static final int SMS_PER_DAY = 4;
    /** 短信验证码的有效期（超过时 LR0011） */
    public static final long SMS_VALID_MILLIS = 10 * 60 * 1000;

    /** “发送”短信验证码：6 位数字，记下并打印在控制台；当天已发满 SMS_PER_DAY 条时不发，返回 null */
    public synchronized String sendSmsCode(String mobile) {
        String day = mobile + "@" + java.time.LocalDate.now();
        int sent = mSmsDaily.containsKey(day) ? mSmsDaily.get(day) : 0;
        if (sent >= SMS_PER_DAY) {
            return null;
        }
        mSmsDaily.put(day, sent + 1);
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(mobile, code);
        mSmsTimes.put(mobile, System.currentTimeMillis());
        System.out.println("[stub] 短信验证码 " + mobile + " : " + code);
        return code;
    }

    /** 测试读取发到某手机号的最近一条验证码（就像用户看手机） */
    public synchronized String smsCode(String mobile) {
        return mSmsCodes.get(mobile);
    }

    /**
     * 核对发到手机号的短信验证码：对了就用掉它并返回 null；
     * 没发过、已用过或过期为 LR0011，不符为 LR0010（验证码仍可再试）
     */
    public synchronized String useSmsCode(String mobile, String code) {
        String sent = mSmsCodes.get(mobile);
        if (sent == null || System.currentTimeMillis() - mSmsTimes.get(mobile) > SMS_VALID_MILLIS) {
            return "LR0011";
        }
        if (!sent.equals(code)) {
            return "LR0010";
        }
        mSmsCodes.remove(mobile);
        return null;
    }

    /** 记下一个已通过短信验证的步骤（如 "findpsw:手机号"），有效期同短信验证码 */
    public synchronized void markVerified(String step) {
        mVerified.put(step, System.currentTimeMillis());
    }

    /** 取走已验证的步骤：在有效期内验证过为 true（只能用一次） */
    public synchronized boolean takeVerified(String step) {
        Long time = mVerified.remove(step);
        return time != null && System.currentTimeMillis() - time <= SMS_VALID_MILLIS;
    }

    /** 新注册会员（不建会话，之后由用户登录） */
    public synchronized User addUser(String mobile, String password) {
        User user = new User();
        user.uid = String.valueOf(nextId());
        user.mobile = mobile;
        user.password = password;
        users.add(user);
        return user;
    }

    /** 生成 4 位图片验证码，按 device_id 记下并打印在控制台 */
    public synchronized String newCaptcha(String deviceId) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        mCaptchas.put(deviceId, sb.toString());
        System.out.println("[stub] 图片验证码 " + deviceId + " : " + sb);
        return sb.toString();
    }

    /** 测试读取某设备当前的图片验证码 */
    public synchronized String captcha(String deviceId) {
        return mCaptchas.get(deviceId);
    }

    /** 图片验证码是否与该设备当前的一致（不分大小写） */
    public synchronized boolean captchaMatches(String deviceId, String text) {
        String captcha = mCaptchas.get(deviceId);
        return captcha != null && captcha.equalsIgnoreCase(text);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
