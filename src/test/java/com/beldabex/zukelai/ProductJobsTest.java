/*
 * Tests the product detail screen against the server state: name, prices and parameter rows, the
 * off-shelf error page and reload, reviews and the full-size photo viewer, and choosing spec and
 * rent term to add to the cart as guest and then as member. It also covers the stock limit on
 * quantity, rent-now needing login, copying the link, the share channels, the older web-based
 * detail page's JS bridge, and clicks made before the details arrive. Each test starts with an
 * empty cart; the previous contents are saved aside and put back afterwards, both under the State
 * monitor. Helpers at the end open screens, find options and share entries by their text, and poll
 * with TestSupport.waitUntil.
 */
package com.beldabex.zukelai;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldabex.zukelai.activity.CreateOrderActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.OriginalDrawingActivity;
import com.beldabex.zukelai.activity.ProductDetailActivity;
import com.beldabex.zukelai.activity.ProductDetailsActivity;
import com.beldabex.zukelai.server.State;
import com.beldabex.zukelai.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 商品详情：详情与参数、评价、看原图、选规格加入购物车、立即租赁/购买、分享；旧的网页商品详情的 JS
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();

    private State mState;
    /**
     * The cart as it was before the test, kept so restoreCart can put it back after the test's
     * changes.
     */
    private List<State.CartLine> mCartBefore;

    @Before
    public void emptyCart() {
        mState = TestSupport.server().state();
        synchronized (mState) {
            // The copy is taken before clear, or the saved list would be emptied too.
            mCartBefore = new ArrayList<>(mState.cart);
            mState.cart.clear();
        }
    }

    @After
    public void restoreCart() {
        synchronized (mState) {
            mState.cart.clear();
            mState.cart.addAll(mCartBefore);
        }
    }

    @Test
    public void detailShowsNamePriceAndParameters() {
        ProductDetailsActivity a = open(30);
        assertEquals("高景观婴儿推车", text(a, R.id.pro_name));
        // Product 30 shows a price of 0.00 against a line price of 1699.00, and the comment tab
        // label carries the review count.
        assertEquals("￥0.00", text(a, R.id.price));
        assertEquals("￥1699.00", text(a, R.id.line_price));
        assertEquals("评价(2)", text(a, R.id.comment_rb));
        a.findViewById(R.id.parameter_rb).performClick();
        // The parameter list only becomes visible after the tab switch, so the test waits for it.
        TestSupport.waitUntil("参数", visible(a, R.id.product_para));
        ListView para = (ListView) a.findViewById(R.id.product_para);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < para.getAdapter().getCount(); i++) {
            View row = para.getAdapter().getView(i, null, para);
            // Name and value are joined with nothing in between, so the name text is expected to
            // carry its own colon.
            rows.add(((TextView) row.findViewById(R.id.para_name)).getText() + "" + ((TextView) row.findViewById(R.id.para_value)).getText());
        }
        assertEquals("[品牌:乐途, 类别:出行>婴儿推车, 材质:铝合金, 适用年龄:0-3岁, 产地:中国, 型号:ZKL-TC30]", rows.toString());
    }

    @Test
    public void offShelfProductShowsPoorNetworkAndReloads() {
        State.Product p = mState.product(50);
        // Marking product 50 off-shelf makes the detail load fail. The finally block restores the
        // flag even if an assertion fails, because this State object outlives the test.
        p.marketable = false;
        try {
            ProductDetailsActivity a = open(50, false);
            TestSupport.waitUntil("网络异常页", visible(a, R.id.poorNetwork));
            // While the error page is up, tab clicks only show a toast.
            a.findViewById(R.id.parameter_rb).performClick();
            assertEquals("网络异常，请重新加载", ShadowToast.getTextOfLatestToast());
            // The product is back on the shelf before the reload, so the second request succeeds.
            p.marketable = true;
            a.findViewById(R.id.refresh_network).performClick();
            TestSupport.waitUntil("重新加载", visible(a, R.id.content));
            assertEquals("透气婴儿背带", text(a, R.id.pro_name));
            assertEquals("￥299.00", text(a, R.id.price));
        } finally {
            p.marketable = true;
        }
    }

    @Test
    public void reviewsListedAndPhotoOpensFullSize() {
        ProductDetailsActivity a = open(30);
        ListAdapter comments = comments(a);
        // The tab label's count must match the real number of review rows.
        assertEquals("评价(" + comments.getCount() + ")", text(a, R.id.comment_rb));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < comments.getCount(); i++) {
            // Each row is flattened to name, date, content and the first add-on type, and is
            // matched with contains, so row order does not matter.
            View row = comments.getView(i, null, null);
            rows.add(text(row, R.id.anonymity_evaluate) + " " + text(row, R.id.evaluate_create_date) + " "
                    + text(row, R.id.evaluate_content) + " " + addText(row));
        }
        assertTrue(rows.toString(), rows.contains("阿**** 2016-05-13 14:07:09 租了一个月，很新，押金退得也快。 追加评论"));
        assertTrue(rows.toString(), rows.contains("小鱼妈妈 2016-05-03 14:07:09 推车很轻，收车方便，宝宝坐着很舒服。 客服回复"));

        ProductDetailsActivity b = open(34);
        comments = comments(b);
        // The last review of product 34 carries two photos. Clicking index 1 opens the viewer at
        // 2/2, since its title counts from one.
        View row = comments.getView(comments.getCount() - 1, null, null);
        assertEquals("安装简单，消毒过很干净。", text(row, R.id.evaluate_content));
        GridView photos = (GridView) row.findViewById(R.id.evaluate_img);
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, photos.getAdapter().getItemId(1));
        Intent intent = shadowOf(b).getNextStartedActivity();
        assertEquals(OriginalDrawingActivity.class.getName(), intent.getComponent().getClassName());
        OriginalDrawingActivity viewer = Robolectric.buildActivity(OriginalDrawingActivity.class, intent).setup().get();
        assertEquals("2/2", text(viewer, R.id.title));
    }

    @Test
    public void chosenTermIsAddedToCartOfGuestThenMember() {
        ProductDetailsActivity a = open(30);
        a.findViewById(R.id.product_classify).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        choose(d, "蓝色");
        d.findViewById(R.id.dialog_add).performClick();
        // A colour alone is refused until a rent term has also been picked.
        assertEquals("请选择租期", ShadowToast.getTextOfLatestToast());
        choose(d, "15天");
        // 选项用应用的 Context 填出，字色要由布局给，否则是主题的白字
        assertEquals(0xFF333333, find((ViewGroup) d.findViewById(R.id.pro_standard), "15天").getCurrentTextColor());
        assertEquals("￥6.00/天", text(d, R.id.depreciation_value));
        // A term of 15 days at 6.00 a day gives 90.00, which is taken from the deposit.
        assertEquals("租期15天,共计￥90.00 从押金中扣除", text(d, R.id.depreciation_infor));
        d.findViewById(R.id.dialog_add).performClick();
        waitToast("加入购物车成功");
        // A guest's cart line is keyed by "device:" plus the device id; blue with 15 days is sku
        // 149, with buyType 1 and rent option 4002.
        State.CartLine line = line("device:" + Util.getDeviceId(), 149);
        assertEquals(1, line.buyType);
        assertEquals(4002, line.rentOption);
        assertEquals(1, line.num);
        d.findViewById(R.id.dialog_add).performClick();
        // A second add of the same rented sku is refused, because a rental is limited to one
        // piece.
        waitToast("租赁的物品只能租一件");

        TestSupport.login();
        a = open(30);
        a.findViewById(R.id.add_pro).performClick();
        d = ShadowDialog.getLatestDialog();
        choose(d, "7天");
        // Options can be chosen in either order. After login the line goes to uid 1001, and red
        // with 7 days is sku 148 with option 4001.
        choose(d, "红色");
        d.findViewById(R.id.dialog_add).performClick();
        waitToast("加入购物车成功");
        assertEquals(4001, line("1001", 148).rentOption);
    }

    @Test
    public void quantityStopsAtSkuStock() {
        ProductDetailsActivity a = open(56);
        assertEquals("￥899.00", text(a, R.id.price));
        a.findViewById(R.id.product_classify).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        choose(d, "单个装");
        // The count starts at 1, so seven presses reach 8 and the eighth is refused with the
        // stock-limit toast.
        for (int i = 0; i < 8; i++) {
            d.findViewById(R.id.add_num).performClick();
        }
        assertEquals("已达库存上限", ShadowToast.getTextOfLatestToast());
        assertEquals("8", text(d, R.id.num));
        d.findViewById(R.id.dialog_add).performClick();
        waitToast("加入购物车成功");
        assertEquals(8, line("device:" + Util.getDeviceId(), 170).num);
    }

    @Test
    public void rentNowNeedsLoginThenOpensCheckout() {
        ProductDetailsActivity a = open(30);
        a.findViewById(R.id.buy).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        choose(d, "7天");
        choose(d, "红色");
        d.findViewById(R.id.dialog_add).performClick();
        // As a guest, rent-now starts LoginActivity instead of checkout.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login();
        a = open(30);
        a.findViewById(R.id.product_classify).performClick();
        d = ShadowDialog.getLatestDialog();
        choose(d, "7天");
        choose(d, "红色");
        assertEquals("立即租赁", text(d, R.id.dialog_buy));
        d.findViewById(R.id.dialog_buy).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), intent.getComponent().getClassName());
        // items is packed as sku:num:buyType:rentOption, here sku 148, one piece, rental with
        // option 4001.
        assertEquals("148:1:1:4001", intent.getStringExtra("items"));
    }

    @Test
    public void copyLinkPutsProductUrlOnClipboard() {
        ProductDetailsActivity a = open(30);
        share(a, "复制链接");
        waitToast("链接已经复制");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link puts the product's page address for id 30 on the clipboard.
        assertEquals("http://m.shop.example/item/productDetail/30", cm.getText().toString());
    }

    @Test
    public void shareChannelsAnswerThroughStandIns() throws Exception {
        ProductDetailsActivity a = open(30);
        // 微博授权等别的 RESULT_OK 回来时还没有 QQ 分享
        shadowOf(a).callOnActivityResult(32973, android.app.Activity.RESULT_OK, null);
        share(a, "QQ好友");
        // With the first channel's app package not installed, the share reports that it is
        // missing.
        TestSupport.waitUntil("QQ未安装", shareToast("您的QQ未安装"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Registering the package with the shadow package manager makes the next channel treat the
        // app as installed, and that share is expected to end as cancelled.
        shadowOf(a.getPackageManager()).installPackage(qq);
        share(a, "QQ空间");
        TestSupport.waitUntil("QQ空间", shareToast("分享已取消"));
        share(a, "微信好友");
        // Clearing toasts keeps the final wait from being met by the cancelled toast left over
        // from the earlier channel.
        ShadowToast.reset();
        share(a, "新浪微博");
        final ProductDetailsActivity act = a;
        final Intent[] back = new Intent[1];
        TestSupport.waitUntil("微博", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                back[0] = shadowOf(act).getNextStartedActivity();
                return back[0] != null;
            }
        });
        // This channel answers by starting an activity. Its intent is handed back through
        // onNewIntent by reflection, because that method is protected.
        Method onNewIntent = android.app.Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(a, back[0]);
        TestSupport.waitUntil("微博取消", shareToast("分享已取消"));
    }

    @Test
    public void oldWebProductPageAddsToCartAndBuys() throws Exception {
        TestSupport.login();
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("pro_url", "http://m.shop.example/item/productDetail/50")).setup().get();
        // The older screen loads the page from a pro_url extra and exposes a JS bridge named
        // interaction.
        Object js = shadowOf((WebView) a.findViewById(R.id.productdetail_webview)).getJavascriptInterface("interaction");
        Method add = js.getClass().getMethod("addShopping", String.class);
        add.setAccessible(true);
        // addShopping takes the JSON string the page would send: sku 161, two pieces, buy type 0.
        add.invoke(js, "{\"sku_id\":\"161\",\"num\":\"2\",\"sale_props\":\"20:204:颜色:粉色\",\"buy_type\":\"0\"}");
        waitToast("加入购物车成功");
        assertEquals(2, line("1001", 161).num);
        Method buy = js.getClass().getMethod("buy", String.class);
        buy.setAccessible(true);
        buy.invoke(js, "{\"items\":\"161\",\"num\":\"1\",\"buy_type\":\"0\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), intent.getComponent().getClassName());
        // A purchase has no rent option, so buying one piece of sku 161 packs as 161:1:0:0.
        assertEquals("161:1:0:0", intent.getStringExtra("items"));
    }

    /** 详情还没到时点选型、加入、购买只提示不开弹窗；详情到达前就离开界面不崩溃 */
    @Test
    public void actionsBeforeDetailArrivesAndLeavingEarly() throws Exception {
        // Under the lock the detail request cannot be answered, so each of the three buttons must
        // only show a toast. The screen is then destroyed while the request is still open.
        synchronized (mState) {
            ActivityController<ProductDetailsActivity> c = Robolectric.buildActivity(ProductDetailsActivity.class,
                    new Intent().putExtra("productid", 30)).setup();
            for (int id : new int[]{R.id.product_classify, R.id.add_pro, R.id.buy}) {
                c.get().findViewById(id).performClick();
                assertEquals("数据加载异常，请重新进入", ShadowToast.getTextOfLatestToast());
            }
            c.pause().stop().destroy();
        }
        // After the lock is released, the late reply gets time and the looper runs; passing means
        // the destroyed screen did not crash.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---------------- 工具 ----------------

    private static ProductDetailsActivity open(int productId) {
        return open(productId, true);
    }

    private static ProductDetailsActivity open(int productId, boolean loaded) {
        final ProductDetailsActivity a = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productid", productId)).setup().get();
        // When loaded is false the name wait is skipped, for screens that are expected to fail.
        if (loaded) {
            TestSupport.waitUntil("商品详情", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    TextView name = (TextView) a.findViewById(R.id.pro_name);
                    return name != null && name.getText().length() > 0;
                }
            });
        }
        return a;
    }

    private static ListAdapter comments(final ProductDetailsActivity a) {
        a.findViewById(R.id.comment_rb).performClick();
        TestSupport.waitUntil("评价", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) a.findViewById(R.id.evaluate_product_lv);
                return list != null && list.getAdapter() instanceof HeaderViewListAdapter;
            }
        });
        // Once the reviews arrive the list has a header-wrapping adapter; the inner adapter is
        // returned so header rows do not shift indexes.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.evaluate_product_lv)).getAdapter()).getWrappedAdapter();
    }

    /** 评价下第一条追加评论/客服回复的类型 */
    private static String addText(View comment) {
        ListView adds = (ListView) comment.findViewById(R.id.evaluate_infor);
        // An empty add-on list gives an empty string, so that row's flattened text ends in a
        // space.
        return adds.getAdapter().isEmpty() ? "" : text(adds.getAdapter().getView(0, null, adds), R.id.evaluate_create_type);
    }

    private static void choose(Dialog d, String option) {
        RadioButton button = find((ViewGroup) d.findViewById(R.id.pro_standard), option);
        button.performClick();
    }

    /**
     * Depth-first search for a RadioButton whose text equals the option, returning null when there
     * is none.
     */
    private static RadioButton find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof RadioButton && text.contentEquals(((RadioButton) v).getText())) {
                return (RadioButton) v;
            }
            if (v instanceof ViewGroup && !(v instanceof RadioButton)) {
                RadioButton r = find((ViewGroup) v, text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void share(ProductDetailsActivity a, String name) {
        a.findViewById(R.id.share_iv).performClick();
        shareItem((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view), name).performClick();
    }

    private static View shareItem(GridView grid, String name) {
        // Builds each cell through the adapter and returns the button whose label matches; an
        // unknown name fails the test with that name.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView button = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.share_dialog_grid_view_item_button);
            if (name.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError(name);
    }

    private State.CartLine line(String owner, long skuId) {
        // Read under the lock while the server may still be writing the cart; if no line matches
        // the owner and sku, the test fails.
        synchronized (mState) {
            for (State.CartLine l : mState.cart) {
                if (l.owner.equals(owner) && l.skuId == skuId) {
                    return l;
                }
            }
        }
        throw new AssertionError("购物车里没有 " + owner + " " + skuId);
    }

    private static String text(Object screen, int id) {
        // Accepts a dialog, a view or an activity, so one helper reads text from any of them.
        View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : screen instanceof View
                ? ((View) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static Callable<Boolean> visible(final android.app.Activity a, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static void waitToast(final String text) {
        TestSupport.waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static Callable<Boolean> shareToast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Share results come as a toast with a custom view, so the text is read from
                // product_share_toast_text; an absent toast or one without a view counts as not
                // yet.
                if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
                    return false;
                }
                TextView t = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.product_share_toast_text);
                return t != null && text.contentEquals(t.getText());
            }
        };
    }
}
