/*
 * Drives the cart, order confirmation, payment and web order-list pages through Robolectric and
 * checks both the screens and the server State that the tests read and edit directly. Each test
 * seeds cart lines, addresses or orders owned by UID into that State. It then builds activities,
 * clicks views and waits for text, started intents or toasts through the TestSupport.waitUntil
 * polls. setUp and tearDown snapshot and restore the parts of State the tests touch, so tests can
 * run in any order. The sub and reply helpers must be called in pairs, because the pending result
 * request is kept in the shared mSub field between them.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.beldabex.zukelai.activity.CommentActivity;
import com.beldabex.zukelai.activity.CouponSelectActivity;
import com.beldabex.zukelai.activity.CreateOrderActivity;
import com.beldabex.zukelai.activity.InvoiceActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.MyOrderActivity;
import com.beldabex.zukelai.activity.PayTypeActivity;
import com.beldabex.zukelai.activity.PayWaysActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.server.State;
import com.beldabex.zukelai.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 购物车、确认订单与提交、支付订单（支付宝 / 微信的替身）、从网页订单列表去支付
 */
@RunWith(RobolectricTestRunner.class)
public class CartOrderJobsTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();
    private static final String UID = "1001";

    /**
     * The State object the tests seed and assert on; every change made here must be undone in
     * tearDown.
     */
    private State mState;
    private final List<State.CartLine> mCart = new ArrayList<>();
    private final List<State.Address> mAddresses = new ArrayList<>();
    /**
     * Result request captured by the latest sub call and read back by reply; only one can be
     * pending at a time.
     */
    private ShadowActivity.IntentForResult mSub;
    /**
     * List sizes recorded in setUp; tearDown trims each list back to these lengths, which works
     * because the code under test only appends.
     */
    private int mOrders, mScores, mTitles;

    /** 状态共用：收起购物车（测试的行都是 1001 的）和 1001 的地址，之后还原，去掉新订单（还回用掉的券）、积分流水、发票抬头 */
    @Before
    public void setUp() {
        mState = TestSupport.server().state();
        // Holds the State's monitor so the snapshot and the clearing happen as one step for any
        // other code that synchronizes on it.
        synchronized (mState) {
            mCart.addAll(mState.cart);
            mState.cart.clear();
            mAddresses.addAll(mState.addresses);
            // Only UID's addresses are removed, so a test starts with no address unless it calls
            // address().
            mState.addresses.removeAll(mState.addresses(UID));
            mOrders = mState.orders.size();
            mScores = mState.scores.size();
            mTitles = mState.invoiceTitles.size();
        }
    }

    @After
    public void tearDown() {
        // The whole cart and address lists are replaced by the copies, which also drops any
        // address a test saved through saveAddress.
        synchronized (mState) {
            mState.cart.clear();
            mState.cart.addAll(mCart);
            mState.addresses.clear();
            mState.addresses.addAll(mAddresses);
            // subList is a live view, so clearing it removes the new orders from mState.orders
            // itself.
            List<State.Order> added = mState.orders.subList(mOrders, mState.orders.size());
            // Coupons are released before added.clear(), while the new orders can still be read; a
            // coupon whose usedOrderId matches a new order goes back to 0.
            for (State.Order o : added) {
                for (State.Coupon c : mState.coupons) {
                    c.usedOrderId = c.usedOrderId == o.id ? 0 : c.usedOrderId;
                }
            }
            added.clear();
            mState.scores.subList(mScores, mState.scores.size()).clear();
            mState.invoiceTitles.subList(mTitles, mState.invoiceTitles.size()).clear();
        }
    }

    /** J13：未登录去登录后购物车重载；+1、租赁 +1、库存上限、取消勾选、侧滑删除、全选、去结算、清空 */
    @Test
    public void cartChangesQuantitiesDeletesAndChecksOut() {
        // The cart fragment is reached through tab 2 and is looked up by its tag, after the looper
        // runs the tab switch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        View cart = main.getSupportFragmentManager().findFragmentByTag("购物车").getView();
        TestSupport.waitUntil("登录按钮", shown(cart, R.id.login));
        cart.findViewById(R.id.login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // The mask keeps the low 16 bits of a request code started from a fragment, so a
        // LoginActivity started with code 11 reads as "LoginActivity 11".
        assertEquals(LoginActivity.class.getName() + " 11", login.intent.getComponent().getClassName() + " " + (login.requestCode & 0xffff));

        // Lines are added while logged out; they must appear only after the login result below
        // makes the cart reload.
        State.CartLine bottle = line(167, 1, 0);
        State.CartLine stroller = line(150, 1, 4001);
        State.CartLine pump = line(170, 8, 0);
        TestSupport.login();
        // Delivers RESULT_OK as though LoginActivity had returned, which triggers the reload.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        TestSupport.waitUntil("购物车三行", shown(cart, R.id.shoppingcart_listview));
        final ListView list = (ListView) cart.findViewById(R.id.shoppingcart_listview);
        // Three rows, and the pay button counts checked lines, not units: 1 + 1 + 8 units still
        // read "(3)".
        assertEquals("3 ￥8081.00 去结算(3)", list.getAdapter().getCount() + " " + totals(cart));
        View rent = row(list, 1);
        assertEquals("租赁 ￥35.00 ￥800.00 租期:7天  颜色:灰色  ", text(rent, R.id.buy_type) + " " + text(rent, R.id.rentPrice)
                + " " + text(rent, R.id.deposit) + " " + text(rent, R.id.product_props));

        row(list, 0).findViewById(R.id.add).performClick();
        waitNum(bottle, 2);
        // One more bottle moves the total from 8081.00 to 8170.00, so that line adds ￥89.00 per
        // unit.
        assertEquals("￥8170.00", text(cart, R.id.total_post));
        rent.findViewById(R.id.add).performClick();
        // The rental row refuses +1 with a toast; no wait is needed because the toast is checked
        // at once.
        assertEquals("租赁的物品只能租一件", ShadowToast.getTextOfLatestToast());
        View pumpRow = row(list, 2);
        pumpRow.findViewById(R.id.add).performClick();
        assertEquals("已达到库存上限", ShadowToast.getTextOfLatestToast());
        // The pump already holds 8 units and +1 hit the stock limit, so -1 must bring State down
        // to 7.
        pumpRow.findViewById(R.id.reduce).performClick();
        waitNum(pump, 7);
        pumpRow.findViewById(R.id.radio).performClick();
        // Unchecking the pump drops the total from 8170.00 to 978.00 and the checked-line count to
        // 2.
        assertEquals("￥978.00 去结算(2)", totals(cart));
        // 侧滑删除没勾选的行：件数合计不变
        ((ViewGroup) ((ViewGroup) pumpRow).getChildAt(1)).getChildAt(0).performClick();
        TestSupport.waitUntil("删掉一行", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The deletion must reach State, not only the adapter.
        assertEquals(2, mState.cart.size());
        assertEquals("￥978.00 去结算(2)", totals(cart));
        // select_all unchecks every line, so the count disappears from the button label;
        // select_all2 checks them all again.
        cart.findViewById(R.id.select_all).performClick();
        assertEquals("￥0.00 去结算", totals(cart));
        cart.findViewById(R.id.select_all2).performClick();
        assertEquals("￥978.00 去结算(2)", totals(cart));

        cart.findViewById(R.id.topay).performClick();
        // next skips other started activities until it finds the order page intent.
        Intent order = next(main, CreateOrderActivity.class);
        // Entries are joined by ";" and their fields by ":", and they follow each checked line's
        // sku, quantity, buy type and rent option: the bottle is 167, 2, 0, 0 and the stroller is
        // 150, 1, 1, 4001.
        assertEquals("167:2:0:0;150:1:1:4001", order.getStringExtra("items"));
        assertEquals(bottle.id + ":" + stroller.id, order.getStringExtra("cartIds"));

        // Clearing the cart empties State and shows the empty view with its go_home button.
        cart.findViewById(R.id.delete_shoppingcart).performClick();
        TestSupport.waitUntil("清空后的空购物车", shown(cart, R.id.go_home));
        assertTrue(mState.cart.isEmpty());
        cart.findViewById(R.id.go_home).performClick();
        // go_home reopens MainActivity with model 0.
        assertEquals(0, next(main, MainActivity.class).getIntExtra("model", -1));
    }

    /** J14：默认地址、默认（最大）优惠券、积分、重选优惠券、备注（不要发票），提交后替身里有订单，去支付页 */
    @Test
    public void checkoutWithAddressCouponAndPointsCreatesOrder() {
        State.CartLine bottles = line(168, 2, 0);
        // The saved address is the default, so the order page fills it in without a selection.
        State.Address home = address();
        TestSupport.login();
        // Read before the order is placed; afterwards the same call must return 0.
        int points = mState.usablePoints(UID);
        CreateOrderActivity a = checkout("168:2:0:0", String.valueOf(bottles.id));
        assertEquals(home.consignee + " " + home.mobile, text(a, R.id.consignee) + " " + text(a, R.id.phone));
        // With this address and cart, the page starts with free freight, a ￥20 coupon already
        // applied and ￥298.00 to pay.
        assertEquals("￥0.00 -￥20 ￥298.00", text(a, R.id.freight) + " " + text(a, R.id.coupon_text_view) + " " + text(a, R.id.total));
        // The money value uses integer division: 1250 points would show "1250 12 元".
        assertEquals(points + " " + points / 100 + " 元", text(a, R.id.integral_count) + " " + text(a, R.id.integral_money));
        a.findViewById(R.id.integral_select).performClick();
        // Mirrors the page's arithmetic; with 1250 points this gives 298.0 - 12 = "286.00".
        String pay = String.format("%.2f", 298.0 - points / 100);
        assertEquals("￥" + pay, text(a, R.id.total));

        CouponSelectActivity coupons = sub(a, R.id.coupon, CouponSelectActivity.class);
        // Backing out without choosing a coupon must keep the ￥20 coupon and leave the total as it
        // was.
        coupons.onBackPressed();
        reply(a, coupons);
        assertEquals("-￥20 ￥" + pay, text(a, R.id.coupon_text_view) + " " + text(a, R.id.total));

        CommentActivity comment = sub(a, R.id.comment, CommentActivity.class);
        ((EditText) comment.findViewById(R.id.comment_edittext)).setText("工作日送货");
        comment.findViewById(R.id.complete).performClick();
        reply(a, comment);
        assertEquals("工作日送货", text(a, R.id.comment_text_view));

        // 自提再改回物流配送：满额包邮，不加运费
        for (int way : new int[]{R.id.logistics2, R.id.logistics1}) {
            PayWaysActivity ways = sub(a, R.id.ways, PayWaysActivity.class);
            ways.findViewById(way).performClick();
            ways.findViewById(R.id.toolbar_back).performClick();
            reply(a, ways);
        }
        final View toPay = a.findViewById(R.id.topay);
        // The page disables topay until it has settled the freight after the delivery change, so
        // freight and total are read only once the button is enabled again.
        TestSupport.waitUntil("运费", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toPay.isEnabled();
            }
        });
        assertEquals("￥0.00 ￥" + pay, text(a, R.id.freight) + " " + text(a, R.id.total));

        toPay.performClick();
        // waitNext polls because submitting the order finishes off the main thread's synchronous
        // path.
        Intent payType = waitNext(a, PayTypeActivity.class);
        // State records, per path, whether the request came over TLS; the pay call must have used
        // it.
        assertEquals(true, mState.overTls.get("/apis/payment/orderPay.action"));
        State.Order o = mState.orders.get(mState.orders.size() - 1);
        // The empty invoice field produces the double space before the memo; "0 []" means every
        // point was spent and the checked-out line left the cart.
        assertEquals(UID + " " + pay + " 501 " + points + " " + home.id + "  工作日送货 0 false 168x2 0 []",
                o.uid + " " + String.format("%.2f", o.amount) + " " + o.couponId + " " + o.scoreUsed + " " + o.addressId + " "
                        + o.invoice + " " + o.memo + " " + o.status + " " + o.paid + " " + o.items.get(0).skuId + "x"
                        + o.items.get(0).num + " " + mState.usablePoints(UID) + " " + mState.cart);
        // Ties the first coupon to the new order; tearDown resets this link.
        assertEquals(o.id, mState.coupons.get(0).usedOrderId);
        assertEquals(o.orderSn + " " + pay + " " + pay, payType.getStringExtra("orderSn") + " "
                + String.format("%.2f", payType.getDoubleExtra("cost", 0)) + " " + payType.getStringExtra("accountsPay"));
    }

    /** J14 的拒绝：租赁合同没勾选，没有收货地址（发票抬头已存下）；不生成订单 */
    @Test
    public void checkoutRefusesWithoutContractOrAddress() {
        // A rental-only cart, with no address because setUp removed UID's addresses.
        line(150, 1, 4001);
        TestSupport.login();
        // With null the intent carries no cartIds extra at all.
        CreateOrderActivity a = checkout("150:1:1:4001", null);
        // With only a rental line, the page hides the points row and shows the lease contract row.
        assertEquals(View.GONE, a.findViewById(R.id.to_integral).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.contract).getVisibility());
        a.findViewById(R.id.topay).performClick();
        assertEquals("请选择租赁合同", ShadowToast.getTextOfLatestToast());
        // Refusing for the missing contract also leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.lease_check).performClick();
        InvoiceActivity invoice = sub(a, R.id.invoice, InvoiceActivity.class);
        ((RadioButton) invoice.findViewById(R.id.invoice_header_company)).setChecked(true);
        ((EditText) invoice.findViewById(R.id.invoice_header_str)).setText("租客来科技有限公司");
        invoice.findViewById(R.id.invoice_confirm).performClick();
        reply(a, invoice);
        assertEquals("明细（纸质）- 单位", text(a, R.id.invoice_text_view));
        a.findViewById(R.id.topay).performClick();
        // The contract is now checked, so the next refusal is for the missing address.
        waitToast("请先选择收货地址");
        // The company invoice title was stored in State even though no order was created.
        assertEquals("租客来科技有限公司", mState.invoiceTitles.get(mState.invoiceTitles.size() - 1).title);
        assertEquals(mOrders, mState.orders.size());
    }

    /** J15：支付宝、微信的替身回答未支付：结果页按支付方式显示失败，订单仍未支付；两个按钮 */
    @Test
    public void unpaidAnswersShowFailurePageAndOrderStaysUnpaid() {
        TestSupport.login();
        State.Order o = order();
        // Iteration 0 pays with Alipay and iteration 1 with WeChat; each iteration builds a fresh
        // payment page.
        for (int i = 0; i < 2; i++) {
            WXPayEntryActivity result = pay(o, i == 0 ? R.id.pay_alipay : R.id.pay_wechat);
            TestSupport.waitUntil("支付失败页", shown(result.findViewById(android.R.id.content), R.id.pay_failed));
            assertEquals(i == 0 ? "支付宝支付" : "微信支付", text(result, R.id.pay_mode));
            assertFalse(o.paid);
            result.findViewById(i == 0 ? R.id.to_view_the_order_details : R.id.returns_the_order_management).performClick();
            Intent to = shadowOf(result).getNextStartedActivity();
            // The package prefix is stripped; the Alipay page's button opens MainActivity with
            // model 0 and no url, and the WeChat page's button opens the web order list.
            assertEquals(i == 0 ? "MainActivity 0 null" : "WebViewActivity 12 http://m.shop.example/center/order_h5/list.html?order_status=0",
                    to.getComponent().getClassName().replaceAll(".*\\.", "") + " " + to.getIntExtra("model", -1) + " " + to.getStringExtra("url"));
        }
    }

    /** J15：测试让替身回答已支付：成功页显示金额和订单号（替身不因此把订单置为已付） */
    @Test
    public void paidAnswerShowsSuccessPageWithAmount() throws Exception {
        TestSupport.login();
        State.Order o = order();
        // Makes the next PayTask answer the status that the result page treats as paid, as the
        // success page check below confirms.
        PayTask.setNextResultStatus("9000");
        WXPayEntryActivity alipay = pay(o, R.id.pay_alipay);
        TestSupport.waitUntil("支付宝成功页", shown(alipay.findViewById(android.R.id.content), R.id.pay_success));
        // The amount shows with the currency sign after it, unlike the "￥123.40" on the payment
        // page.
        assertEquals("123.40￥ " + o.orderSn, text(alipay, R.id.pay_money) + " " + text(alipay, R.id.pay_sn));

        WXAPIFactory.setNextPayErrCode(0);
        WXPayEntryActivity wechat = pay(o, R.id.pay_wechat);
        TestSupport.waitUntil("微信成功页", shown(wechat.findViewById(android.R.id.content), R.id.pay_success));
        // Waits, then drains the main looper so work queued after the success page appeared runs
        // before the final checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信支付 123.40￥", text(wechat, R.id.pay_mode) + " " + text(wechat, R.id.pay_money));
        // Fails if the order was marked paid or if the failure view came up after the success
        // page.
        assertFalse(o.paid || wechat.findViewById(R.id.pay_failed).isShown());
    }

    /** J16：网页订单列表的去支付链接（WebViewActivity、MyOrderActivity）打开支付页；已付的不再支付 */
    @Test
    public void payLinkInWebOrderListOpensPayType() {
        TestSupport.login();
        State.Order o = order();
        Intent list = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("model", 12).putExtra("url", "http://m.shop.example/center/order_h5/list.html?order_status=0");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, list).setup().get();
        // The link is fed straight to the WebView's client, as though the page had navigated to
        // it.
        tap(web, R.id.web_view, "http://m.shop.example/order/pay.action?orderId=" + o.id);
        Intent pay = waitNext(web, PayTypeActivity.class);
        // Opening the payment page also finishes the web list.
        assertTrue(web.isFinishing());
        assertEquals(true, mState.overTls.get("/apis/payment/orderPay.action"));
        PayTypeActivity page = Robolectric.buildActivity(PayTypeActivity.class, pay).setup().get();
        assertEquals(o.orderSn + " ￥123.40 ￥123.40", text(page, R.id.pay_order_sn) + " " + text(page, R.id.pay_cost) + " " + text(page, R.id.pay_accounts));

        // Copies the list intent with its model and url extras, and only switches the target to
        // MyOrderActivity.
        MyOrderActivity old = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(list).setClass(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        // This page is given a link on the www host instead of m, and must handle it the same way.
        tap(old, R.id.orderweb, "http://www.shop.example/order/pay.action?orderId=" + o.id);
        assertEquals(o.orderSn, waitNext(old, PayTypeActivity.class).getStringExtra("orderSn"));
        assertEquals(true, mState.overTls.get("/apis/payment/orderPay.action"));

        // Set directly on the shared object; the next link must now be refused with a toast and
        // start nothing.
        o.paid = true;
        web = Robolectric.buildActivity(WebViewActivity.class, list).setup().get();
        tap(web, R.id.web_view, "http://m.shop.example/order/pay.action?orderId=" + o.id);
        waitToast("订单已支付");
        assertEquals(null, shadowOf(web).getNextStartedActivity());
    }

    /** J13：复用的行照常显示规格和市场价；最后一行没勾选时去结算的 items、cartIds 末尾没有多余的分隔符 */
    @Test
    public void recycledRowsAndCheckoutWithoutLastLine() {
        // Options of sku 166 are emptied for this test only; the finally block restores them even
        // if an assertion fails, so other tests see the original list.
        State.Sku blocks = mState.sku(166);
        List<Long> options = blocks.options;
        blocks.options = new ArrayList<>();
        try {
            State.CartLine plain = line(166, 1, 0);
            State.CartLine stroller = line(150, 1, 4001);
            line(170, 1, 0);
            TestSupport.login();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
            shadowOf(Looper.getMainLooper()).idle();
            View cart = main.getSupportFragmentManager().findFragmentByTag("购物车").getView();
            TestSupport.waitUntil("购物车三行", shown(cart, R.id.shoppingcart_listview));
            ListView list = (ListView) cart.findViewById(R.id.shoppingcart_listview);
            // Passes row 0's view as convertView for row 1, so the rental row is drawn into a
            // recycled purchase row; its props must still show.
            View rent = list.getAdapter().getView(1, row(list, 0), list);
            assertEquals(View.VISIBLE, rent.findViewById(R.id.product_props).getVisibility());
            // The reverse case: the purchase row is drawn into a rental row's view and must still
            // show old1.
            View buy = list.getAdapter().getView(0, row(list, 1), list);
            assertEquals(View.VISIBLE, buy.findViewById(R.id.old1).getVisibility());

            // Unchecks the last line, the one that could leave a trailing separator in the extras.
            row(list, 2).findViewById(R.id.radio).performClick();
            cart.findViewById(R.id.topay).performClick();
            Intent order = next(main, CreateOrderActivity.class);
            assertEquals("166:1:0:0;150:1:1:4001", order.getStringExtra("items"));
            assertEquals(plain.id + ":" + stroller.id, order.getStringExtra("cartIds"));
        } finally {
            blocks.options = options;
        }
    }

    /** 点一行，打开它为结果启动的界面 */
    private <T extends Activity> T sub(Activity from, int row, Class<T> cls) {
        // Must be followed by reply for the same from; a second sub before reply overwrites mSub.
        from.findViewById(row).performClick();
        mSub = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(cls, mSub.intent).setup().get();
    }

    private void reply(Activity from, Activity sub) {
        // Hands the sub-activity's result code and data back to from, under the intent that was
        // used to start it.
        shadowOf(from).receiveResult(mSub.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** 网页里点链接 */
    private static void tap(Activity a, int webView, String url) {
        WebView view = (WebView) a.findViewById(webView);
        // Calls the client's shouldOverrideUrlLoading directly; the WebView loads nothing.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** 在支付页选支付方式付款，打开结果页 */
    private static WXPayEntryActivity pay(State.Order o, int way) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayTypeActivity.class)
                .putExtra("cost", o.amount).putExtra("orderSn", o.orderSn).putExtra("accountsPay", "123.40");
        PayTypeActivity payType = Robolectric.buildActivity(PayTypeActivity.class, intent).setup().get();
        assertEquals("￥123.40", text(payType, R.id.pay_cost));
        ((RadioButton) payType.findViewById(way)).setChecked(true);
        payType.findViewById(R.id.pay_confirm).performClick();
        // The result page is built from the intent the payment page started, and the payment page
        // must have finished itself.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, waitNext(payType, WXPayEntryActivity.class)).setup().get();
        assertTrue(payType.isFinishing());
        return result;
    }

    private CreateOrderActivity checkout(String items, String cartIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateOrderActivity.class).putExtra("items", items);
        final CreateOrderActivity a = Robolectric.buildActivity(CreateOrderActivity.class,
                cartIds == null ? intent : intent.putExtra("cartIds", cartIds)).setup().get();
        TestSupport.waitUntil("确认订单", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page is treated as loaded once the product cost carries the currency sign.
                return text(a, R.id.product_cost).startsWith("￥");
            }
        });
        return a;
    }

    /** 1001 待付款的订单 */
    private State.Order order() {
        State.Order o = new State.Order();
        o.id = mState.nextId();
        // The order number is a fixed prefix followed by the new id, so it is unique for each
        // order added here.
        o.orderSn = "20261201" + o.id;
        o.uid = UID;
        // 123.4 is the amount behind every "123.40" the tests expect.
        o.amount = 123.4;
        mState.orders.add(o);
        return o;
    }

    private State.CartLine line(long sku, int num, long term) {
        State.CartLine l = new State.CartLine();
        l.id = mState.nextId();
        l.owner = UID;
        l.skuId = sku;
        l.num = num;
        // A term of 0 marks a purchase (buy type 0); any other term marks a rental (buy type 1)
        // that uses that term as its rent option.
        l.buyType = term == 0 ? 0 : 1;
        l.rentOption = term;
        // setUp emptied the cart, so the lines added here are the only ones shown.
        mState.cart.add(l);
        return l;
    }

    private State.Address address() {
        State.Address a = new State.Address();
        a.uid = UID;
        a.consignee = "王小明";
        a.mobile = "13912345678";
        a.districtId = "440305";
        a.address = "科技园路1号";
        a.isDefault = true;
        // The assertion fails the test at once if State rejects the address.
        assertTrue(mState.saveAddress(a));
        return a;
    }

    private static void waitNum(final State.CartLine l, final int num) {
        TestSupport.waitUntil("数量 " + num, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls State, because quantity changes reach it only after the cart page writes
                // them.
                return l.num == num;
            }
        });
    }

    private static View row(ListView list, int position) {
        // A null convertView makes a new row view each call, detached from the ListView's own
        // children.
        return list.getAdapter().getView(position, null, list);
    }

    private static Intent waitNext(final Activity from, final Class<?> cls) {
        // One-element array so the anonymous Callable can hand back the intent it found.
        final Intent[] found = new Intent[1];
        TestSupport.waitUntil("打开 " + cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = next(from, cls);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static Intent next(Activity from, Class<?> cls) {
        Intent intent;
        // Each call removes intents from the started queue, and intents for other classes are
        // dropped; returns null once the queue is empty.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static void waitToast(final String text) {
        TestSupport.waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static Callable<Boolean> shown(final View root, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = root.findViewById(id);
                // The view may not exist yet, and isShown also needs every ancestor to be visible.
                return v != null && v.isShown();
            }
        };
    }

    private static String totals(View cart) {
        // The total and the pay button label, joined by one space, as the cart assertions expect.
        return text(cart, R.id.total_post) + " " + text(cart, R.id.topay);
    }

    private static String text(Activity a, int id) {
        // Searches under the activity's content view, so ids are resolved from the layout the
        // activity set.
        return text(a.findViewById(android.R.id.content), id);
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
