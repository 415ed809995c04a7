/*
 * Robolectric tests for the browsing screens: home (including the cached copy shown offline),
 * categories, the rent and sale stores, the help centre, the about pages and the order item list.
 * Most tests open a screen, poll until the server's reply has filled a list or text, compare the
 * visible texts, then click items and check the next started intent. Helpers collapse each row
 * into its visible texts, click every banner page into a map keyed by target screen, and match
 * started intents by class simple name. Two tests change process-wide state (banner activity,
 * proxy properties) and undo it in `finally`.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldabex.zukelai.activity.AboutActivity;
import com.beldabex.zukelai.activity.CopyrightInformationActivity;
import com.beldabex.zukelai.activity.HelpActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.ProductListActivity;
import com.beldabex.zukelai.activity.RentActivity;
import com.beldabex.zukelai.activity.SaleActivity;
import com.beldabex.zukelai.activity.SettingActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.activity.ZKLActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.bean.CreateOrderData;
import com.beldabex.zukelai.bean.ProductSku;
import com.beldabex.zukelai.bean.PropertyValueDetail;
import com.beldabex.zukelai.bean.ShoppingCartView;
import com.beldabex.zukelai.fragment.ClassifyFragment;
import com.beldabex.zukelai.fragment.HomeFragment;
import com.beldabex.zukelai.server.State;
import com.beldabex.zukelai.utils.OkHttpClientManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 浏览：首页（含断网时的缓存）、分类、租大牌、购大牌、帮助中心、关于、订单商品清单
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Rule supplied by `TestSupport` and applied around every test in this class.
     */
    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();

    @Before
    public void startServer() {
        // Each test expects the server to be reachable before its first activity starts.
        TestSupport.server();
    }

    @Test
    public void homeShowsSeedAndOpensWhatUserTaps() throws Exception {
        final MainActivity a = open(MainActivity.class, null);
        final GridView rent = (GridView) a.findViewById(R.id.homr_grid1);
        final TextView search = (TextView) a.findViewById(R.id.search_info);
        // Four rent tiles from the server reply; the search hint shows up once the same reply has
        // been handled.
        waitCount(rent, 4);
        waitText(search, "婴儿推车");
        assertEquals(Arrays.asList("高景观婴儿推车", "￥0.00", "￥5.00/天"), texts(rent, 0));
        GridView sale = (GridView) a.findViewById(R.id.homr_grid2);
        assertEquals(Arrays.asList("透气婴儿背带", "四季通用 多种背法"), texts(sale, 0));
        final ViewPager pager = (ViewPager) a.findViewById(R.id.home_viewpager);
        // Three banners are shown and three dots drawn, one dot per banner.
        assertEquals(3, pager.getAdapter().getCount()); // 已结束的活动不显示
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.line_point)).getChildCount());

        rent.performItemClick(null, 0, 0);
        // The first rent tile opens product detail for product id 30.
        assertEquals(30, next(a, "ProductDetailsActivity").getIntExtra("productid", -1));
        Map<String, Intent> banners = clickBanners(a, pager);
        assertEquals("http://m.shop.example/act/act23.html?platform=androidapp", banners.get("ActActivity").getStringExtra("url"));
        assertEquals("婴儿推车", banners.get("SearchResultActivity").getStringExtra("data"));
        assertEquals(34, banners.get("ProductDetailsActivity").getIntExtra("productid", -1));
        search.performClick();
        assertEquals("婴儿推车", next(a, "SearchActivity").getStringExtra("hint"));
        // The four shortcut buttons and the screens they must open, paired by index.
        String[] targets = {"RentActivity", "SaleActivity", "HelpActivity", "SpecialServiceActivity"};
        int[] buttons = {R.id.zdp, R.id.gdp, R.id.bzzx, R.id.about_zkl};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            next(a, targets[i]);
        }

        // 下拉刷新：轮播停在最后一页时替身少了一张图；重新载入不出错，列表和小点不重复
        State.Banner last = TestSupport.server().state().banners("home").get(2);
        last.active = false;
        try {
            pager.setCurrentItem(2, false);
            final View oldPage = pager.getChildAt(0);
            ((HomeFragment) a.getSupportFragmentManager().findFragmentByTag("首页")).TopLoad();
            TestSupport.waitUntil("刷新", new Callable<Boolean>() {
                public Boolean call() {
                    // Reload is done once the pager's first child view is no longer the page
                    // captured before it.
                    return pager.getChildCount() > 0 && pager.getChildAt(0) != oldPage;
                }
            });
        } finally {
            last.active = true;
        }
        // After the reload the rent grid still has four tiles, and the pager and dots dropped to
        // two each, so nothing was appended twice.
        assertEquals(4, rent.getAdapter().getCount());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.line_point)).getChildCount());
    }

    @Test
    public void homeOfflineShowsCachedHome() throws Exception {
        // An online first load lets the home content be kept for later; the second activity below
        // must show it with no network.
        waitCount((GridView) open(MainActivity.class, null).findViewById(R.id.homr_grid1), 4);
        // 断网：系统报告无网络，连接全部失败（代理指向无人监听的端口）
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The default `ProxySelector` honours these properties, so new HTTP connections go to a
        // local port where the test expects no listener and fail.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        // The client field is private, so it is read by reflection to evict pooled connections;
        // otherwise live connections from the first load could still be reused.
        Field f = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
        f.setAccessible(true);
        ((OkHttpClient) f.get(ZKLApplication.getOkHttpClientManager())).connectionPool().evictAll();
        try {
            MainActivity a = open(MainActivity.class, null);
            GridView rent = (GridView) a.findViewById(R.id.homr_grid1);
            waitCount(rent, 4);
            // The app's interruption flag is set once the fetch has failed.
            assertTrue(ZKLApplication.NETWORK_LINK_INTERRUPT);
            assertEquals("高景观婴儿推车", texts(rent, 0).get(0));
            rent.performItemClick(null, 0, 0);
            // With the network down a tile tap only shows a toast and starts no screen.
            assertEquals("网络已断开！请检查网络设置", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Only the proxy properties are cleared here.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void categoriesShowSubCategoriesOfCheckedButtonAlsoAfterRefresh() {
        MainActivity a = open(MainActivity.class, null);
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Runs the pending fragment transaction for the tab switch, so the category fragment and
        // its view exist.
        shadowOf(Looper.getMainLooper()).idle();
        ClassifyFragment f = (ClassifyFragment) a.getSupportFragmentManager().findFragmentByTag("分类");
        final FrameLayout content = (FrameLayout) f.getView().findViewById(R.id.classify_content);
        // A null previous adapter means any non-null grid adapter counts as loaded.
        waitGrid(content, null);
        assertEquals(Arrays.asList("婴儿推车", "安全座椅", "背带腰凳"), names(content));
        RadioButton third = (RadioButton) f.getView().findViewById(R.id.radiobutton3);
        assertEquals("宝贝", third.getText().toString());
        third.performClick();
        // Switching the radio button swaps the sub-category grid at once, without another wait.
        assertEquals(Arrays.asList("玩具", "喂养", "洗护"), names(content));

        // 下拉刷新后仍显示第三个分类（§e 15）
        f.TopLoad();
        waitGrid(content, ((GridView) content.getChildAt(0)).getAdapter());
        assertTrue(third.isChecked());
        assertEquals(Arrays.asList("玩具", "喂养", "洗护"), names(content));

        ((GridView) content.getChildAt(0)).performItemClick(null, 2, 0);
        Intent it = next(a, "SearchResultActivity");
        // The sub-category intent carries the category id, the parent id and the shown name, all
        // as strings.
        assertEquals(Arrays.asList("503", "5", "洗护"),
                Arrays.asList(it.getStringExtra("cateId"), it.getStringExtra("pid"), it.getStringExtra("data")));
    }

    @Test
    public void rentStoreShowsSectionsStickyBarAndBanners() {
        RentActivity r = open(RentActivity.class, null);
        // Waits on the first section only; the assertions assume the other sections come from the
        // same reply.
        waitCount((GridView) r.findViewById(R.id.rent_grid1), 2);
        assertEquals("实木婴儿床", texts((GridView) r.findViewById(R.id.rent_grid1), 0).get(0));
        assertEquals("轻便伞车", texts((GridView) r.findViewById(R.id.rent_grid2), 1).get(0));
        assertEquals(Arrays.asList("儿童安全座椅", "￥0.00", "￥8.00/天"), texts((GridView) r.findViewById(R.id.rent_grid3), 0));

        // 滚到“童车”一栏：吸顶的栏目条出现并选中第二项
        View bar = r.findViewById(R.id.rent_radiogroup);
        assertEquals(View.GONE, bar.getVisibility());
        // Scrolling one pixel past the top of the second section shows the sticky bar and checks
        // its second button.
        r.findViewById(R.id.rent_scroll).scrollTo(0, r.findViewById(R.id.linear2).getTop() + 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(((RadioButton) r.findViewById(R.id.radio_2)).isChecked());

        r.findViewById(R.id.lease_notes).performClick();
        Intent notes = next(r, "WebViewActivity");
        // Lease notes open the web page with `model` 14.
        assertEquals(14, notes.getIntExtra("model", -1));
        assertEquals("http://m.rentshop.example/act/act13.html?platform=androidapp", notes.getStringExtra("url"));

        // 轮播：关键词解码（§e 16），已带参数的活动地址用 & 接上（§e 17）
        Map<String, Intent> banners = clickBanners(r, (ViewPager) r.findViewById(R.id.home_viewpager));
        assertEquals("婴儿床", banners.get("SearchResultActivity").getStringExtra("data"));
        assertEquals(30, banners.get("ProductDetailsActivity").getIntExtra("productid", -1));
        // This banner's URL already has a query, so `platform` is joined with `&`; the next one
        // has none and gets `?`.
        assertEquals("http://m.rentshop.example/act/act15.html?from=rent&platform=androidapp",
                banners.get("WebViewActivity:act15").getStringExtra("url"));
        assertEquals("http://m.rentshop.example/act/act13.html?platform=androidapp",
                banners.get("WebViewActivity:act13").getStringExtra("url"));
    }

    @Test
    public void saleStoreShowsTilesMoreLinksAndBanners() {
        SaleActivity s = open(SaleActivity.class, null);
        waitText((TextView) s.findViewById(R.id.hot_sale_image1_name), "双边电动吸奶器");
        assertEquals("静音按摩 多档调节", text(s, R.id.hot_sale_image1_desc));
        assertEquals("婴儿防踢睡袋", text(s, R.id.sleep_sale_image2_name));
        // The sleep section has two items, so its third tile is hidden with INVISIBLE rather than
        // removed.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.sleep_sale_image3_name).getVisibility()); // 睡眠只有 2 件
        s.findViewById(R.id.hot_sale1).performClick();
        assertEquals(56, next(s, "ProductDetailsActivity").getIntExtra("productid", -1));
        s.findViewById(R.id.sleep_sale_more).performClick();
        assertEquals("4", next(s, "SearchResultActivity").getStringExtra("pid"));

        Map<String, Intent> banners = clickBanners(s, (ViewPager) s.findViewById(R.id.home_viewpager));
        assertEquals(56, banners.get("ProductDetailsActivity").getIntExtra("productid", -1));
        // Both keyword banners open `SearchResultActivity`, so they are told apart by their `data`
        // keys.
        assertTrue(banners.containsKey("SearchResultActivity:妈咪包"));
        assertTrue(banners.containsKey("SearchResultActivity:奶瓶"));
        // The server records this endpoint as requested over TLS.
        assertEquals(Boolean.TRUE, TestSupport.server().state().overTls.get("/apis/index/mall-sale.action"));
    }

    /** 购大牌：应答到达前已离开，轮播不再起动（关掉的界面上没有定时器翻页） */
    @Test
    public void saleStoreLeftBeforeReplyStartsNoCarousel() throws Exception {
        // Only created, never resumed, then finished and destroyed before the reply can arrive.
        ActivityController<SaleActivity> c = Robolectric.buildActivity(SaleActivity.class).create();
        c.get().finish();
        c.destroy();
        final ViewPager pager = (ViewPager) c.get().findViewById(R.id.home_viewpager);
        // The reply still sets the pager's adapter, which marks that the response was handled.
        TestSupport.waitUntil("应答", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // Waits 3.5 s and then drains the main looper, so a page-turn timer started by the reply
        // would have fired; the page must still be 0.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void helpCentreListsTopicsAndOpensTopicPage() {
        HelpActivity h = open(HelpActivity.class, null);
        final ExpandableListView list = (ExpandableListView) h.findViewById(R.id.help_list);
        TestSupport.waitUntil("帮助主题", new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the help reply has produced three topic groups.
                return list.getExpandableListAdapter().getGroupCount() == 3;
            }
        });
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<String>();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // Group views give their title; child titles get a leading space so the flat list
            // shows which group they belong to.
            titles.addAll(texts(ad.getGroupView(g, true, null, list)));
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                titles.add(" " + texts(ad.getChildView(g, c, false, null, list)).get(0));
            }
        }
        assertEquals(Arrays.asList("新手指南", " 注册与登录", " 租赁流程", " 购买流程", "租赁服务", " 押金与退还",
                " 租期与续租", "售后服务", " 清洁与消毒", " 退换货"), titles);

        // `performItemClick` on an expandable list needs a flat position, so group 1 child 0 is
        // packed and then converted.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent topic = next(h, "WebViewActivity");
        assertEquals(13, topic.getIntExtra("model", -1));
        WebViewActivity web = open(WebViewActivity.class, topic);
        // Only the prefix is checked; more may follow `platform` in the loaded URL.
        assertTrue(loaded(web, R.id.web_view).startsWith("http://m.rentshop.example/help/2zlfw01?platform=androidapp"));
    }

    @Test
    public void aboutPagesFromSettingsAndMe() {
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.about).performClick();
        // Each screen is opened from the intent its parent started, so the click wiring is tested
        // along the way.
        AboutActivity about = open(AboutActivity.class, next(setting, "AboutActivity"));
        about.findViewById(R.id.copyright_information).performClick();
        Activity copyright = open(CopyrightInformationActivity.class, next(about, "CopyrightInformationActivity"));
        assertEquals("版权信息", text(copyright, R.id.title));

        ZKLActivity zkl = open(ZKLActivity.class, null);
        // Opened directly with no intent; it loads its fixed about page.
        assertEquals("http://m.shop-app.example/help/about.html?platform=androidapp", loaded(zkl, R.id.zklwebview));

        MainActivity a = open(MainActivity.class, null);
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Runs the fragment transaction, so the "我的" fragment's view exists before it is queried.
        shadowOf(Looper.getMainLooper()).idle();
        View me = a.getSupportFragmentManager().findFragmentByTag("我的").getView();
        me.findViewById(R.id.help_center).performClick();
        next(a, "HelpActivity");
        me.findViewById(R.id.zkl).performClick();
        Intent web = next(a, "WebViewActivity");
        // The entry in "我的" opens the web view with `model` 2, which sets both the URL and the
        // title.
        assertEquals(2, web.getIntExtra("model", -1));
        WebViewActivity page = open(WebViewActivity.class, web);
        assertEquals("http://m.rental.example/help/about.html?platform=androidapp", loaded(page, R.id.web_view));
        assertEquals("关于租客来", text(page, R.id.title));
    }

    @Test
    public void productListShowsTheOrderItemsItWasGiven() {
        CreateOrderData data = new CreateOrderData();
        // One rented item (`buy_type` 1) and one bought item (0); the row layouts differ by type.
        data.productItems = Arrays.asList(item(30, "高景观婴儿推车", 1, "红色"), item(50, "透气婴儿背带", 0, "灰色"));
        data.productItems.get(0).rentPrice = 49;
        data.productItems.get(0).expire_refund = 1151;
        data.productItems.get(1).netPay = 199.0;
        data.productItems.get(1).num = 2;
        Intent checkout = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("product", data);
        ProductListActivity p = open(ProductListActivity.class, checkout);
        ListView list = (ListView) p.findViewById(R.id.order_listview);
        // The rent row shows the rent price as the depreciation fee, the SKU deposit, and
        // `expire_refund` as the amount returned at expiry.
        assertEquals(Arrays.asList("高景观婴儿推车", "*1  红色 小号", "租赁", "折旧费", "￥49.00", "押金:", "￥1200.00", "到期返还:", "￥1151.00"),
                texts(list.getAdapter().getView(0, null, list)));
        assertEquals(Arrays.asList("透气婴儿背带", "*2  灰色 小号", "购买", "价格:", "￥199.00"),
                texts(list.getAdapter().getView(1, null, list)));
        // Clicking a row view built fresh by the adapter still runs its click listener.
        list.getAdapter().getView(1, null, list).performClick();
        Intent it = next(p, "WebViewActivity");
        // A product row opens the detail page URL ending in the item id.
        assertEquals("http://m.shop.example/item/productDetail/50", it.getStringExtra("url"));
    }

    /**
     * Builds a cart item with one colour property, `object_size` 0 and a deposit of 1200; the rows
     * expect the size label shown for `object_size` 0.
     */
    private static ShoppingCartView item(long id, String name, int buyType, String color) {
        ShoppingCartView v = new ShoppingCartView();
        v.item_id = id;
        v.item_name = name;
        v.buy_type = buyType;
        PropertyValueDetail prop = new PropertyValueDetail();
        prop.value = color;
        v.sku_props = Arrays.asList(prop);
        v.sku_info = new ProductSku();
        v.sku_info.object_size = 0;
        v.sku_info.deposit = 1200.0;
        return v;
    }

    /** 下一个被打开的界面，须为 simpleName */
    private static Intent next(Activity a, String simpleName) {
        // Takes the next started intent off Robolectric's queue, so every call consumes one.
        Intent it = shadowOf(a).getNextStartedActivity();
        // Strips everything up to the last dot of the short class name; a null intent compares as
        // null, so the assertion reports which screen was expected.
        assertEquals(simpleName, it == null ? null : it.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return it;
    }

    /** 逐页点开轮播图，按打开的界面记下（另以“界面:活动页”“界面:关键词”区分同一界面的几张） */
    private static Map<String, Intent> clickBanners(Activity a, ViewPager pager) {
        // Insertion order is kept, and a later intent with the same key replaces an earlier one.
        Map<String, Intent> opened = new LinkedHashMap<String, Intent>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Jumps to page `i` without animation; idling the main looper then lets the pager lay
            // out its pages.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Clicks every attached child, including off-screen neighbours, so a banner may be
            // recorded more than once under the same keys.
            for (int c = 0; c < pager.getChildCount(); c++) {
                pager.getChildAt(c).performClick();
                Intent it = shadowOf(a).getNextStartedActivity();
                String key = it.getComponent().getShortClassName().replaceAll(".*\\.", "");
                opened.put(key, it);
                if (it.getStringExtra("url") != null) {
                    // The `act` number is taken from the URL as an extra key. If the URL has no
                    // `act` segment the regex leaves it whole, and the full URL is used.
                    opened.put(key + ":" + it.getStringExtra("url").replaceAll(".*/(act\\d+).*", "$1"), it);
                }
                if (it.getStringExtra("data") != null) {
                    opened.put(key + ":" + it.getStringExtra("data"), it);
                }
            }
        }
        return opened;
    }

    private static <T extends Activity> T open(Class<T> c, Intent it) {
        // A null intent gives the activity Robolectric's default launch intent; `setup` takes it
        // through to visible.
        return Robolectric.buildActivity(c, it).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String loaded(Activity a, int webViewId) {
        // Last URL the `WebView` was asked to load, as recorded by its shadow.
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static void waitText(final TextView view, final String text) {
        TestSupport.waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                // `contentEquals` compares against the `CharSequence` as it is, so spans do not
                // matter.
                return text.contentEquals(view.getText());
            }
        });
    }

    private static void waitCount(final GridView grid, final int count) {
        TestSupport.waitUntil("列表", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
    }

    /** 等分类区换上新的网格适配器 */
    private static void waitGrid(final FrameLayout content, final Object old) {
        TestSupport.waitUntil("分类", new Callable<Boolean>() {
            public Boolean call() {
                // Loaded means exactly one grid child whose adapter is set and is not the same
                // object as `old`.
                return content.getChildCount() == 1 && ((GridView) content.getChildAt(0)).getAdapter() != null
                        && ((GridView) content.getChildAt(0)).getAdapter() != old;
            }
        });
    }

    private static List<String> names(FrameLayout content) {
        GridView grid = (GridView) content.getChildAt(0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Only the first text of each tile is kept, which is the category name.
            names.add(texts(grid, i).get(0));
        }
        return names;
    }

    private static List<String> texts(GridView grid, int position) {
        // Builds a fresh view for the position, with no view to recycle.
        return texts(grid.getAdapter().getView(position, null, grid));
    }

    /** 界面上看得见的非空文字，按布局顺序 */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // INVISIBLE or GONE views drop out with their whole subtree, so hidden tiles add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // An empty `TextView` adds nothing and is not searched further, since it is not a
        // `ViewGroup`.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
