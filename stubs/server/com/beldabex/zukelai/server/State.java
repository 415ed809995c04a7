/*
 * 后端替身（stubs/server）的内存状态：代替 App 后端的数据库。
 * 商品目录由 stubs/server/seed.json 载入；会话、验证码等在运行时产生。
 * 各业务路由（CatalogueRoutes、以后的 AccountRoutes、CartRoutes……）在这里加上自己的集合。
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

    public static class HotWord {
        public String word;
        public int count;
    }

    public static class Review {
        public long id;
        public int productId;
        public long skuId;
        public String uid;
        public String name;
        public int isAnon;               // 0 匿名，1 显示昵称
        public int starLevel;
        public String content;
        public String img = "";          // "url;url;"
        public String salesProp;
        public long createDate;          // 毫秒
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
    }

    private static class Seed {
        List<User> users;
        List<Category> categories;
        List<Attribute> attributes;
        List<Product> products;
        List<Banner> banners;
        Map<String, Map<String, List<Integer>>> sections;
        List<HotWord> hotWords;
        List<Review> reviews;
        List<Coupon> coupons;
        List<ScoreEntry> scores;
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
        categories = nonNull(seed.categories);
        banners = nonNull(seed.banners);
        hotWords = nonNull(seed.hotWords);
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
        try {
            return new State(new Gson().fromJson(reader, Seed.class));
        } finally {
            reader.close();
        }
    }

    // ---------------- 会员的交易数据（各业务的路由类读写，改动请在 synchronized (state) 内） ----------------

    /** 购物车一行；owner 为 uid，未登录时为 "device:" + device_id */
    public static class CartLine {
        public long id;
        public String owner;
        public long skuId;
        public int num;
        public int buyType;              // 1 租赁，2 购买（同 App 的 buy_type）
        public long rentOption;          // 租期选项 id（属性 35），购买为 0
        public boolean selected = true;
    }

    /** 收货地址（每个会员至多 5 个，一个默认） */
    public static class Address {
        public long id;
        public String uid;
        public String consignee;
        public String mobile;
        public String address;
        public String districtId;        // assets/id.txt 里的区县 value
        public String areaName;          // 省市区名称
        public boolean isDefault;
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
        public long couponId;
        public int scoreUsed;
        public int status;               // 订单状态，由订单与支付的路由定义
        public boolean paid;             // 只由测试自己的“已支付”调用置为 true，替身不会自行置位
        public long createDate;
    }

    /** 优惠券：满 minAmount 减 amount，有效期内、未用于订单者可用 */
    public static class Coupon {
        public long id;
        public String uid;
        public String name;
        public double amount;
        public double minAmount;
        public long startDate;
        public long endDate;
        public long usedOrderId;
    }

    /** 积分流水：amount 正为获得，负为消费 */
    public static class ScoreEntry {
        public String uid;
        public int amount;
        public String description;
        public long time;
    }

    public final List<CartLine> cart = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Coupon> coupons;
    public final List<ScoreEntry> scores;
    private long mNextId = 10000;

    /** 新建记录用的编号 */
    public synchronized long nextId() {
        return ++mNextId;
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
