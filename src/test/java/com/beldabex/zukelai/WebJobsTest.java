/*
 * Tests the web-backed screens against the stub server: the order list, order detail, logistics
 * and rental contract pages, product and activity pages, web search and the flash sale screen.
 * Most checks go through the WebView shadow. The last loaded URL must carry session parameters
 * whose sign this file recomputes from the server's token for uid 1001. Links are routed by
 * calling the WebViewClient's shouldOverrideUrlLoading directly and reading the next started
 * intent. The JS bridge named interaction is called by reflection with JSON strings, and flash
 * sale tests change the shared panic record and orders in State, restoring them in finally.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldabex.zukelai.activity.ActActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.LogisticsInfoActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.MyOrderActivity;
import com.beldabex.zukelai.activity.OrderDetailActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.server.State;
import com.beldabex.zukelai.utils.Md5Utils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 网页：订单、订单详情、物流与租赁合同（带会话的地址与各自的链接分流），网页的链接分流与 JS 接口 interaction，限时抢购
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();

    /**
     * Already carries the platform parameter and is expected to load unchanged; the banner intent
     * passes it as the "url" extra.
     */
    private static final String ACT23 = "http://m.shop.example/act/act23.html?platform=androidapp";

    @Test
    public void orderRowLoadsSignedListAndRoutesDetailsLogisticsAndContract() {
        TestSupport.login();
        MainActivity main = open(MainActivity.class, null);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.order).performClick();
        Intent all = next(main, "WebViewActivity");
        // Model 8 is the mode that gives the order list screen its "我的订单" title.
        assertEquals(8, all.getIntExtra("model", -1));
        WebViewActivity list = open(WebViewActivity.class, all);
        WebView web = web(list);
        // The list URL has no query, so the session parameters follow a "?" here, while the routed
        // URLs below that already carry a query continue with "&".
        assertSigned("http://m.rental.example/center/order_h5/list.html?", loaded(web));
        assertEquals("我的订单", text(list, R.id.title));
        assertNotNull(shadowOf(web).getJavascriptInterface("interaction"));
        // 页内切换到“未取车”：list.html 带上会话重新载入
        route(list, web, "http://m.rental.example/center/order_h5/list.html?order_status=4");
        assertSigned("http://m.rental.example/center/order_h5/list.html?order_status=4&", loaded(web));

        Intent details = route(list, web, "http://m.store.example/center/OrderDetails.html?sn=2018052110001");
        // In the new-style screens, order details open another WebViewActivity in model 9, not a
        // separate activity.
        assertEquals("WebViewActivity", name(details));
        assertEquals(9, details.getIntExtra("model", -1));
        WebViewActivity detail = open(WebViewActivity.class, details);
        assertEquals("订单详情", text(detail, R.id.title));
        assertSigned("http://m.store.example/center/OrderDetails.html?sn=2018052110001&platform=androidapp&", loaded(web(detail)));

        // Logistics opens its own activity, whose page sits in a WebView with the orderweb id
        // instead of web_view.
        Intent logistics = route(detail, web(detail), "http://m.store.example/center/showLogisticsInfo.html?sn=2018052110001");
        assertEquals("LogisticsInfoActivity", name(logistics));
        Activity info = open(LogisticsInfoActivity.class, logistics);
        assertEquals("物流信息", text(info, R.id.title));
        assertSigned("http://m.store.example/center/showLogisticsInfo.html?sn=2018052110001&", loaded((WebView) info.findViewById(R.id.orderweb)));

        // The contract link starts an intent with model 14, which the test opens in the logistics
        // activity class and expects to show the contract title.
        Intent contract = route(detail, web(detail), "http://m.shop.example/center/rentcontract?items=148:1:1:4001");
        assertEquals(14, contract.getIntExtra("model", -1));
        Activity paper = open(LogisticsInfoActivity.class, contract);
        assertEquals("租赁合同", text(paper, R.id.title));
        assertSigned("http://m.shop.example/center/rentcontract?items=148:1:1:4001&", loaded((WebView) paper.findViewById(R.id.orderweb)));

        // 支付结果页的“订单管理”（model 12）：返回键回到“我的”
        WebViewActivity manage = open(WebViewActivity.class, new Intent().putExtra("model", 12)
                .putExtra("url", "http://m.shop.example/center/order_h5/list.html?order_status=0"));
        assertSigned("http://m.shop.example/center/order_h5/list.html?order_status=0&", loaded(web(manage)));
        pressBack(manage);
        // The intent back to the main screen carries model 3, matching the tab index used above
        // for "我的".
        assertEquals(3, next(manage, "MainActivity").getIntExtra("model", -1));
    }

    @Test
    public void olderOrderScreensRouteTheirOwnLinks() {
        TestSupport.login();
        MyOrderActivity orders = open(MyOrderActivity.class,
                new Intent().putExtra("url", "http://m.rental.example/center/order_h5/list.html"));
        WebView web = (WebView) orders.findViewById(R.id.orderweb);
        assertSigned("http://m.rental.example/center/order_h5/list.html?", loaded(web));
        // The older list screen sends order details to OrderDetailActivity rather than to
        // WebViewActivity.
        Intent details = route(orders, web, "http://m.store.example/center/OrderDetails.html?sn=2018052110001");
        assertEquals("OrderDetailActivity", name(details));
        OrderDetailActivity detail = open(OrderDetailActivity.class, details);
        WebView page = (WebView) detail.findViewById(R.id.orderweb);
        assertSigned("http://m.store.example/center/OrderDetails.html?sn=2018052110001&platform=androidapp&", loaded(page));
        assertEquals("LogisticsInfoActivity", name(route(detail, page, "http://m.store.example/center/showLogisticsInfo.html?sn=1")));
        Intent product = route(detail, page, "http://m.shop.example/item/productDetail/30");
        assertEquals("ProductDetailActivity", name(product));
        // A product link is passed on whole as "pro_url", query and all.
        assertEquals("http://m.shop.example/item/productDetail/30", product.getStringExtra("pro_url"));
    }

    @Test
    public void productPageRoutesProductLinksAndBridgeAddsToCartBuysAndReviews() throws Exception {
        TestSupport.login();
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("model", 1)
                .putExtra("url", "http://m.shop.example/item/productDetail/31"));
        WebView web = web(page);
        assertSigned("http://m.shop.example/item/productDetail/31?", loaded(web));
        assertEquals(View.VISIBLE, page.findViewById(R.id.share).getVisibility());
        // The product id is parsed from the path even when a query follows it, so this link gives
        // 34.
        assertEquals(34, route(page, web, "http://m.shop.example/item/productDetail/34?from=web").getIntExtra("productid", -1));

        // The cart is emptied so that index 0 is the line this test adds; the original lines are
        // put back in finally.
        State state = TestSupport.server().state();
        List<State.CartLine> before;
        synchronized (state) {
            before = new ArrayList<>(state.cart);
            state.cart.clear();
        }
        try {
            // sale_props carries the rent option 4002 as its second field, which becomes
            // rentOption, and the line's owner is the logged-in uid 1001.
            bridge(web, "addShopping", "{\"sku_id\":\"150\",\"num\":\"1\",\"sale_props\":\"35:4002:租期:15天\",\"buy_type\":\"1\"}");
            waitToast("加入购物车成功");
            State.CartLine line = state.cart.get(0);
            assertEquals("1001", line.owner);
            assertEquals(150, line.skuId);
            assertEquals(4002, line.rentOption);
            // The same rental item added again is refused with a toast, and the cart still holds
            // one line.
            bridge(web, "addShopping", "{\"sku_id\":\"150\",\"num\":\"1\",\"sale_props\":\"35:4002:租期:15天\",\"buy_type\":\"1\"}");
            waitToast("租赁的物品只能租一件");
            assertEquals(1, state.cart.size());
        } finally {
            synchronized (state) {
                state.cart.clear();
                state.cart.addAll(before);
            }
        }

        bridge(web, "buy", "{\"items\":\"150\",\"num\":\"1\",\"buy_type\":\"1\",\"rentDateID\":\"4002\"}");
        // The items string joins items, num, buy_type and rentDateID with colons: 150, 1, 1, 4002
        // give "150:1:1:4002".
        assertEquals("150:1:1:4002", next(page, "CreateOrderActivity").getStringExtra("items"));
        // orderTypeAndId opens the review list, passing orderItemId as "id" and type as "type".
        bridge(web, "orderTypeAndId", "{\"orderItemId\":\"10086\",\"type\":1}");
        Intent review = next(page, "EvalyateCentreProductListActivity");
        assertEquals("10086", review.getStringExtra("id"));
        assertEquals(1, review.getIntExtra("type", -1));

        // 未登录时购买与评价都先去登录
        SharedPreferencesUtil.saveString("token", null);
        bridge(web, "buy", "{\"items\":\"150\",\"num\":\"1\",\"buy_type\":\"1\"}");
        next(page, "LoginActivity");
        bridge(web, "orderTypeAndId", "{\"orderItemId\":\"10086\",\"type\":1}");
        next(page, "LoginActivity");
    }

    @Test
    public void activityPageRoutesEachLinkKind() {
        WebViewActivity act = open(WebViewActivity.class, new Intent().putExtra("model", 4).putExtra("title", "活动中心")
                .putExtra("url", "http://m.rentshop.example/act/act15.html?from=rent&platform=androidapp"));
        WebView web = web(act);
        // Here the URL is expected exactly as given, with no session parameters appended.
        assertEquals("http://m.rentshop.example/act/act15.html?from=rent&platform=androidapp", loaded(web));
        assertEquals("活动中心", text(act, R.id.title));
        // Each route call asserts that the client handled the link and then takes the single
        // intent it started.
        assertEquals("SearchActivity", name(route(act, web, "http://search_focus/")));
        assertEquals("HelpActivity", name(route(act, web, "http://m.shop.example/help/2xszn01")));
        assertEquals(2, route(act, web, "http://m.shop.example/help/about.html").getIntExtra("model", -1));
        // §e 18：关键词链接按关键词搜索；分类链接仍取 pid 与 cateId
        Intent keyword = route(act, web, "http://m.shop.example/searchResult.html?q=%E5%A9%B4%E5%84%BF%E5%BA%8A");
        assertEquals("婴儿床", keyword.getStringExtra("data"));
        // A keyword link puts the decoded q value in "data" and an empty pid.
        assertEquals("", keyword.getStringExtra("pid"));
        Intent category = route(act, web, "http://m.shop.example/searchResult.html?pid=1&cateId=101");
        assertNull(category.getStringExtra("data"));
        assertEquals("1", category.getStringExtra("pid"));
        assertEquals("101", category.getStringExtra("cateId"));
        // §e 17：没有参数的活动地址用 ? 接上 platform
        assertEquals("http://m.rentshop.example/act/act16.html?platform=androidapp",
                route(act, web, "http://m.rentshop.example/act/act16.html").getStringExtra("url"));
        // §e 19：含 back 字样的物流链接照常打开物流
        assertEquals("LogisticsInfoActivity", name(route(act, web, "http://m.store.example/center/showLogisticsInfo.html?sn=1&from=feedback")));
        // A bare site link routes with model 0.
        assertEquals(0, route(act, web, "http://m.shop.example/").getIntExtra("model", -1));

        Intent register = route(act, web, "http://m.shop.example/register.html");
        assertEquals("LoginActivity", name(register));
        assertEquals(1, register.getIntExtra("model", -1));
        // Opening the login screen with model 1 forwards at once to the registration screen.
        next(open(LoginActivity.class, register), "RegistActivity1");

        // A brand list link is handled but starts nothing, so route returns null; a link ending in
        // back finishes the activity.
        assertNull(route(act, web, "http://m.shop.example/brand/list"));
        assertFalse(act.isFinishing());
        route(act, web, "http://m.shop.example/back");
        assertTrue(act.isFinishing());
    }

    /** §e 20：网页搜索里按返回键先后退一页，退到头才关闭 */
    @Test
    public void backKeyInWebSearchGoesBackAPageFirst() {
        WebViewActivity search = open(WebViewActivity.class, new Intent().putExtra("model", 3)
                .putExtra("url", "http://m.shop.example/searchResult.html?q=stroller"));
        // With history available, back calls goBack once and the screen stays open; with none
        // left, back closes it.
        shadowOf(web(search)).setCanGoBack(true);
        pressBack(search);
        assertEquals(1, shadowOf(web(search)).getGoBackInvocations());
        assertFalse(search.isFinishing());
        shadowOf(web(search)).setCanGoBack(false);
        pressBack(search);
        assertTrue(search.isFinishing());
    }

    private static void pressBack(Activity a) {
        // Sends a full press, down then up, so the test passes whichever of the two the activity
        // acts on.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void flashSaleInWindowAsksForLoginThenOpensCheckoutWithTheSaleItem() {
        State.Panic panic = TestSupport.server().state().panic(148);
        // start and end are saved because the panic record is shared server state; finally
        // restores them even when an assertion fails.
        long[] saved = {panic.start, panic.end};
        // The sale started 1 s ago and lasts 3 600 000 ms, one hour, so it is open for the whole
        // test.
        panic.start = System.currentTimeMillis() - 1000;
        panic.end = panic.start + 3600000;
        try {
            ActActivity act = open(ActActivity.class, banner());
            assertEquals(ACT23, loaded(web(act)));
            assertEquals("活动中心", text(act, R.id.title));
            TextView buy = (TextView) act.findViewById(R.id.buy);
            // Waits for the sale status reply and the screen updates it triggers before checking
            // the event area and clicking.
            settled();
            assertEquals(View.VISIBLE, act.findViewById(R.id.event).getVisibility());
            buy.performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            // Without a login the click only shows a toast and starts nothing.
            assertNull(shadowOf(act).getNextStartedActivity());

            TestSupport.login();
            buy.performClick();
            // The checkout intent comes after a server round trip, so it is waited for; sku 148 is
            // the panic item and 4001 its rent option.
            assertEquals("148:1:1:4001", waitStarted(act, "CreateOrderActivity").getStringExtra("items"));
        } finally {
            panic.start = saved[0];
            panic.end = saved[1];
        }
    }

    @Test
    public void flashSaleStateFollowsTheWindowAndTheSaleOrders() {
        State state = TestSupport.server().state();
        State.Panic panic = state.panic(148);
        // quota is kept in the long array with start and end and cast back to int when restored.
        long[] saved = {panic.start, panic.end, panic.quota};
        long now = System.currentTimeMillis();
        // An order by another member, uid 1002, for one unit of sku 148 with rent option 4001,
        // created now; whether it is paid decides which sale state the button shows below.
        State.Order order = new State.Order();
        State.OrderItem item = new State.OrderItem();
        item.skuId = 148;
        item.num = 1;
        item.buyType = 1;
        item.rentOption = 4001;
        order.items.add(item);
        order.uid = "1002";
        order.createDate = now;
        try {
            // The window opens in one hour, so the button shows the not-yet-started text on its
            // green background.
            panic.start = now + 3600000;
            panic.end = panic.start + 3600000;
            assertButton("敬请期待", 0xFF34B865);

            // The window is now open with a quota of 1; the unpaid order gives "还有机会", and once it
            // is paid the same quota gives "已抢完", both on the grey background.
            panic.start = now - 1000;
            panic.quota = 1;
            synchronized (state) {
                state.orders.add(order);
            }
            assertButton("还有机会", 0xFF707072);
            order.paid = true;
            assertButton("已抢完", 0xFF707072);

            // 界面显示可抢，点下时抢购已结束：显示替身给的原因，不去下单
            synchronized (state) {
                // With the order removed the fresh screen shows the sale as open; the end is then
                // moved into the past, so only the click's request sees it closed.
                state.orders.remove(order);
            }
            ActActivity act = open(ActActivity.class, banner());
            settled();
            TestSupport.login();
            // An end 1 ms ago makes sure the sale has ended by the time the click's request
            // reaches the server.
            panic.end = System.currentTimeMillis() - 1;
            ((TextView) act.findViewById(R.id.buy)).performClick();
            waitToast("抢购已结束");
            assertNull(shadowOf(act).getNextStartedActivity());
        } finally {
            panic.start = saved[0];
            panic.end = saved[1];
            panic.quota = (int) saved[2];
            synchronized (state) {
                state.orders.remove(order);
            }
        }
    }

    // ---------------- 工具 ----------------

    /** 首页轮播图打开活动页 23 的 Intent（HomeFragment） */
    private static Intent banner() {
        return new Intent().putExtra("model", 4).putExtra("url", ACT23).putExtra("title", "活动中心");
    }

    private static void assertButton(final String text, int color) {
        // Each call opens a fresh screen, so the button reflects the State as changed just before
        // the call.
        ActActivity act = open(ActActivity.class, banner());
        final TextView buy = (TextView) act.findViewById(R.id.buy);
        TestSupport.waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(buy.getText().toString());
            }
        });
        // In each of these states the button must not be clickable, and its background must be a
        // ColorDrawable of the given colour, or the cast fails.
        assertFalse(buy.isClickable());
        assertEquals(color, ((ColorDrawable) buy.getBackground()).getColor());
    }

    /** 抢购状态的请求：等加载框关掉（回复已到），再处理随后投递的界面更新 */
    private static void settled() {
        // The latest dialog being present and hidden marks the loading box as closed; the sleep
        // and idle then run updates posted just after it.
        TestSupport.waitUntil("抢购状态", new Callable<Boolean>() {
            public Boolean call() {
                Dialog progress = ShadowDialog.getLatestDialog();
                return progress != null && !progress.isShowing();
            }
        });
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 网页带着会话：platform、sign、device_id、uid=1001、timestamp，sign 由替身发给该会员的 token 算出 */
    private static void assertSigned(String prefix, String url) {
        // The session parameters must follow the prefix at once, starting with platform and then
        // sign.
        assertTrue(url, url.startsWith(prefix + "platform=androidapp&sign="));
        Uri uri = Uri.parse(url);
        assertEquals("1001", uri.getQueryParameter("uid"));
        // Rebuilds the signed map from the server's token for uid 1001, the device id, the uid and
        // the URL's own timestamp; its MD5 after Util.sort must equal the sign in the URL.
        Map<String, String> signed = new HashMap<>();
        signed.put("token", TestSupport.server().state().token("1001"));
        signed.put("device_id", Util.getDeviceId());
        signed.put("uid", "1001");
        signed.put("timestamp", uri.getQueryParameter("timestamp"));
        assertEquals(Util.getDeviceId(), uri.getQueryParameter("device_id"));
        assertEquals(Md5Utils.md5(Util.sort(signed)), uri.getQueryParameter("sign"));
    }

    /** 像网页一样调用 JS 接口 interaction 的方法 */
    private static void bridge(WebView web, String method, String json) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface("interaction");
        // Looks up a public method taking one String by name; setAccessible lets the call work
        // even if the bridge class itself is not public.
        Method m = js.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(js, json);
        // Runs work the bridge method posted to the main thread, so its toasts and started intents
        // can be checked straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 网页里点了一个链接：交给该 WebView 的 WebViewClient，返回随之打开的界面（没有为 null） */
    private static Intent route(Activity a, WebView web, String link) {
        // Fails unless the client reports the link as handled; idle() then runs any posted work
        // before the started intent is read.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent next(Activity a, String simpleName) {
        Intent it = shadowOf(a).getNextStartedActivity();
        // Consumes the intent and fails when nothing was started, since a null intent gives a null
        // name that cannot equal simpleName.
        assertEquals(simpleName, it == null ? null : name(it));
        return it;
    }

    private static Intent waitStarted(final Activity a, String simpleName) {
        TestSupport.waitUntil(simpleName, new Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the intent on the queue, so next() can then take it and check its
                // class.
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return next(a, simpleName);
    }

    private static void waitToast(final String text) {
        TestSupport.waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String name(Intent it) {
        // The greedy pattern removes everything up to the last dot, leaving the simple class name.
        return it.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static <T extends Activity> T open(Class<T> c, Intent it) {
        // setup() runs create, start and resume, so the screen has sent its first requests when it
        // is returned.
        return Robolectric.buildActivity(c, it).setup().get();
    }

    private static WebView web(Activity a) {
        // The shared page id of the web screens; the older order, logistics and contract screens
        // use orderweb instead.
        return (WebView) a.findViewById(R.id.web_view);
    }

    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
