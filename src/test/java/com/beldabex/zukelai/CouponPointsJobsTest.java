/*
 * Robolectric tests for the member's coupon list, picking a coupon at checkout, and the points
 * ledger, all run against the shared server `State` from `TestSupport.server()`. Each test logs
 * in, builds the activity and clicks a tab with `showTab`. It waits until the tab's list has
 * enough rows, then compares each row against values worked out from `State` in the same way the
 * test expects the app to work them out. Score entries that a test adds are recorded in `mAdded`
 * and removed in `tearDown`, so later tests see the seeded ledger again.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldabex.zukelai.activity.CouponActivity;
import com.beldabex.zukelai.activity.CouponSelectActivity;
import com.beldabex.zukelai.activity.IntegralActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.base.ZKLBaseViewPagerFragment;
import com.beldabex.zukelai.bean.CouponInfo;
import com.beldabex.zukelai.server.State;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的优惠券（三种状态与数量）、结算时选券、我的积分（表头与流水）、空选项卡
 */
@RunWith(RobolectricTestRunner.class)
public class CouponPointsJobsTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();
    /**
     * Indexed by tab type, so `TABS[0]` is the first tab whose fragment is found with
     * `tab(activity, 0)`.
     */
    private static final int[] TABS = {R.id.tab_first, R.id.tab_second, R.id.tab_third};
    /**
     * Every entry a test puts into `state.scores` must also go here, or it stays in the shared
     * server state for later tests.
     */
    private final List<State.ScoreEntry> mAdded = new ArrayList<>();

    /** 去掉测试加的积分流水 */
    @After
    public void tearDown() {
        State state = TestSupport.server().state();
        // Locks `state` as every other change to the shared lists in these tests does.
        synchronized (state) {
            state.scores.removeAll(mAdded);
        }
    }

    /** J34：种子会员的券按今天的日期分到三个选项卡，标题带数量；切回第一页不重复加载 */
    @Test
    public void couponTabsSplitSeededCouponsWithCounts() {
        TestSupport.login();
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class, new Intent()).setup().get();
        String[] titles = {"未使用", "已过期", "已使用"};
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Visits the first tab again at the end; after the one-second `pause`, its row count must
        // still equal the expected count, so a second load appending the same page would fail the
        // `rows.getCount()` check.
        for (int type : new int[]{0, 1, 2, 0}) {
            List<State.Coupon> expected = coupons("1001", type);
            // Each of the three coupon states must have at least one seeded coupon for member
            // 1001, or the row checks would prove nothing.
            assertTrue(titles[type], !expected.isEmpty());
            // The tab title must read the state label followed by the count, e.g. three unused
            // coupons give the first label plus "(3)".
            final ListView list = showTab(activity, type, titles[type] + "(" + expected.size() + ")", expected.size());
            pause();
            ListAdapter rows = rows(list);
            assertEquals(expected.size(), rows.getCount());
            for (int i = 0; i < expected.size(); i++) {
                State.Coupon c = expected.get(i);
                View row = rows.getView(i, null, list);
                assertEquals(c.name, text(row, R.id.item_coupon_name));
                // The amount is cast to `int` before formatting, so an amount of 50.0 must appear
                // as "50", not "50.0".
                assertEquals(String.valueOf((int) c.amount), text(row, R.id.item_coupon_money));
                assertEquals("满" + (int) c.minAmount + "可用", text(row, R.id.item_coupon_limit));
                assertEquals("有效期：" + day.format(new Date(c.startDate)) + "-" + day.format(new Date(c.endDate)),
                        text(row, R.id.item_coupon_outtime));
                // The status mark is hidden only on the unused tab (type 0) and visible on the
                // expired and used tabs.
                assertEquals(type == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.item_coupon_status).getVisibility());
            }
        }
    }

    /** J34：结算页带来可用券与当前选中位置，点选另一张返回其位置，再点一次取消返回 -1 */
    @Test
    public void couponSelectReturnsChosenPosition() {
        ArrayList<CouponInfo> usable = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Builds two coupons: discount 50 gives id 750 and limit 500, and discount 20 gives id 720
        // and limit 200. Both are valid from one day (86400000 ms) before now until 30 days after.
        for (int discount : new int[]{50, 20}) {
            CouponInfo info = new CouponInfo();
            info.id = 700 + discount;
            info.couponName = "满减券" + discount;
            info.discount = discount;
            info.amountLimit = discount * 10;
            info.startTime = String.valueOf(now - 86400000L);
            info.endTime = String.valueOf(now + 86400000L * 30);
            usable.add(info);
        }
        // Each pass starts a fresh activity with position 0 already selected. Clicking row 1 must
        // return 1. Clicking the already selected row 0 deselects it, so the result is -1.
        for (int pick : new int[]{1, 0}) {
            Intent intent = new Intent().putExtra("coupons", usable).putExtra("position", 0);
            CouponSelectActivity activity = Robolectric.buildActivity(CouponSelectActivity.class, intent).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.coupon_list);
            // Counts laid-out child views rather than adapter items, so both rows must be on
            // screen after `setup()`.
            assertEquals(usable.size(), list.getChildCount());
            assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.radio_check)).isChecked());
            list.getChildAt(pick).performClick();
            activity.findViewById(R.id.toolbar_back).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The default of 0 does not match either expected value (1 or -1), so a result without
            // a "position" extra fails.
            assertEquals(pick == 1 ? 1 : -1, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
        }
    }

    /** J35：“我的”页点积分；资料完善得的积分和结算花掉的积分出现在流水和表头 */
    @Test
    public void pointsLedgerAndHeaderFromMeTab() {
        TestSupport.login();
        State state = TestSupport.server().state();
        long now = System.currentTimeMillis();
        synchronized (state) {
            // The deduction is one second newer than the gain, so it must come first on the tabs
            // whose expected first row is the deduction.
            mAdded.add(entry("1001", 300, "完善个人资料", now - 2000));
            mAdded.add(entry("1001", -120, "订单抵扣积分", now - 1000));
            state.scores.addAll(mAdded);
        }
        final IntegralActivity activity = Robolectric.buildActivity(IntegralActivity.class, integralFromMeTab(IntegralActivity.class)).setup().get();
        // Adds up every ledger entry of member 1001, seeded ones included, so the header's usable
        // figure covers all of them, not only the 300 - 120 = 180 this test adds.
        int sum = 0;
        for (State.ScoreEntry e : state.scores) {
            sum += e.uid.equals("1001") ? e.amount : 0;
        }
        final String usable = String.valueOf(sum);
        TestSupport.waitUntil("可用积分", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return usable.equals(text(activity.findViewById(android.R.id.content), R.id.usable_point));
            }
        });
        // The expiring figure is computed by `State` at the moment of the assertion, after the
        // header has loaded.
        assertEquals(String.valueOf(state.willOverduePoints("1001", System.currentTimeMillis())),
                text(activity.findViewById(android.R.id.content), R.id.will_overdue_point));
        // Expected first rows per tab type: type 0 starts with the newest entry (the deduction),
        // type 1 with the gain, and type 2 with the deduction.
        String[][] firstRows = {{"-120", "订单抵扣积分"}, {"+300", "完善个人资料"}, {"-120", "订单抵扣积分"}};
        for (int type : new int[]{0, 1, 2}) {
            ListView list = showTab(activity, type, null, 1);
            View row = rows(list).getView(0, null, list);
            assertEquals(firstRows[type][0], text(row, R.id.integral_change));
            assertEquals(firstRows[type][1], text(row, R.id.integral_change_infor));
        }
    }

    /** 空选项卡：没有券和积分的会员看到空视图（“去看看”回首页、“无记录”）；未登录点积分去登录 */
    @Test
    public void emptyTabsAndLoginRequired() {
        State state = TestSupport.server().state();
        // Runs before this test logs in, and asserts that the click starts the login screen
        // instead of the points screen.
        assertEquals(LoginActivity.class.getName(), integralFromMeTab(null).getComponent().getClassName());
        synchronized (state) {
            // The user is added only when absent, so running the test again against the same
            // server state does not duplicate member 1616.
            if (state.user("1616") == null) {
                State.User user = new State.User();
                user.uid = "1616";
                user.mobile = "13800001616";
                user.password = "161616";
                state.users.add(user);
            }
        }
        TestSupport.login("13800001616", "161616");
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, new Intent()).setup().get();
        ZKLBaseViewPagerFragment tab = emptyTab(coupons, "未使用(0)");
        assertEquals("去看看", tab.mGoHome.getText().toString());
        tab.mGoHome.performClick();
        Intent home = shadowOf(coupons).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes a missing "model" extra fail the check against 0.
        assertEquals(0, home.getIntExtra("model", -1));

        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class, new Intent()).setup().get();
        tab = emptyTab(points, null);
        assertEquals("无记录", tab.mDescribe.getText().toString());
        assertEquals("回首页", tab.mGoHome.getText().toString());
        assertEquals("0", text(points.findViewById(android.R.id.content), R.id.usable_point));
        assertEquals("0", text(points.findViewById(android.R.id.content), R.id.will_overdue_point));
    }

    /** 下拉刷新时登录已失效：重新登录后点“重新加载”，第一页只出现一次、头部不停在“正在刷新...”；券经 https 取；加载中离开界面不崩溃 */
    @Test
    public void reloadAfterExpiredLoginAndLeavingWhileLoading() throws Exception {
        State state = TestSupport.server().state();
        for (Class<? extends FragmentActivity> cls : Arrays.asList(CouponActivity.class, IntegralActivity.class)) {
            TestSupport.login();
            FragmentActivity activity = Robolectric.buildActivity(cls, new Intent()).setup().get();
            ListView list = showTab(activity, 0, null, 1);
            int count = rows(list).getCount();
            final ZKLBaseViewPagerFragment tab = tab(activity, 0);
            // Invalidates member 1001's token on the server, so the pull-to-refresh that follows
            // fails and the error page appears.
            state.dropToken("1001");
            TestSupport.pull(list);
            TestSupport.waitUntil("网络异常页", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return tab.mPoorNetWork.getVisibility() == View.VISIBLE;
                }
            });
            TestSupport.login();
            tab.mRefresh.performClick();
            TestSupport.waitUntil("重新加载", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return tab.mPoorNetWork.getVisibility() == View.GONE;
                }
            });
            // After logging in again and reloading, the row count must match the count before the
            // failure, so the first page appears only once.
            assertEquals(count, rows(list).getCount());
            assertEquals("下拉可以刷新", TestSupport.refreshTip(list));
            synchronized (state) {
                // The activity is built and destroyed while this test holds the `state` monitor.
                // Any server code that locks `state` cannot answer before `destroy()`, so the
                // reply arrives after the activity has gone; `pause` then gives it time to be
                // handled.
                Robolectric.buildActivity(cls, new Intent()).setup().pause().stop().destroy();
            }
            pause();
        }
        // `overTls` is keyed by request path, and the test expects the coupon list path to have
        // been fetched over TLS.
        assertEquals(Boolean.TRUE, state.overTls.get("/apis/coupon/mycoupon_new.action"));
    }

    /** 积分流水第二页加载失败（登录已失效）：重新登录后再点“加载更多”，取到的仍是第二页 */
    @Test
    public void loadMoreAfterFailedPageGetsThatPage() {
        State state = TestSupport.server().state();
        synchronized (state) {
            // Eight +10 entries, with times one millisecond apart and the newest first, added to
            // member 1001's seeded ledger.
            for (int i = 0; i < 8; i++) {
                mAdded.add(entry("1001", 10, "签到", System.currentTimeMillis() - i));
            }
            state.scores.addAll(mAdded);
        }
        TestSupport.login();
        IntegralActivity activity = Robolectric.buildActivity(IntegralActivity.class, new Intent()).setup().get();
        // Waits for at least ten rows, which is the first page this test then asks to extend.
        final ListView list = showTab(activity, 0, null, 10);
        final ZKLBaseViewPagerFragment tab = tab(activity, 0);
        state.dropToken("1001");
        // The last position of the wrapping adapter is the view past the data rows; clicking it
        // asks for the next page, which fails because the token was dropped.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        TestSupport.waitUntil("网络异常页", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.mPoorNetWork.getVisibility() == View.VISIBLE;
            }
        });
        TestSupport.login();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // After the retry, the list must reach 12 rows, so the second page is appended rather than
        // the first page being loaded again.
        showTab(activity, 0, null, 12);
    }

    /** 测试里的券状态规则：用于订单的为已使用，否则过了有效期为已过期，其余为未使用（type 0/1/2） */
    private static List<State.Coupon> coupons(String uid, int type) {
        long now = System.currentTimeMillis();
        List<State.Coupon> list = new ArrayList<>();
        for (State.Coupon c : TestSupport.server().state().coupons) {
            // Order of precedence: a coupon used on an order is type 2 even if it has also
            // expired, an unused coupon past `endDate` is type 1, and every other coupon is type
            // 0.
            int t = c.usedOrderId != 0 ? 2 : now > c.endDate ? 1 : 0;
            if (c.uid.equals(uid) && t == type) {
                list.add(c);
            }
        }
        return list;
    }

    /** 从“我的”页点“积分”，返回 App 启动的界面 */
    private static Intent integralFromMeTab(Class<?> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Runs the posted main-looper work, so the switch to tab index 3 takes effect before its
        // button is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.integral).performClick();
        // Takes the next activity that was started without launching it; the caller checks or
        // builds from the returned intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    private static State.ScoreEntry entry(String uid, int amount, String description, long time) {
        State.ScoreEntry e = new State.ScoreEntry();
        e.uid = uid;
        e.amount = amount;
        e.description = description;
        e.time = time;
        return e;
    }

    /**
     * Finds the fragment that `FragmentPagerAdapter` tags "android:switcher:<pager
     * id>:<position>", with the tab type used as the position.
     */
    private static ZKLBaseViewPagerFragment tab(FragmentActivity activity, int type) {
        return (ZKLBaseViewPagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + type);
    }

    /** 点选项卡，等到标题（可为 null）和至少 min 行出现，返回该页的列表 */
    private static ListView showTab(final FragmentActivity activity, final int type, final String title, final int min) {
        activity.findViewById(TABS[type]).performClick();
        TestSupport.waitUntil("选项卡 " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = tab(activity, type).mRefreshListView;
                // `text(..., 0)` reads the tab button's own label. A null title skips the title
                // check, so only the row count decides.
                return (title == null || title.equals(text(activity.findViewById(TABS[type]), 0)))
                        && list.getAdapter() != null && rows(list).getCount() >= min;
            }
        });
        return tab(activity, type).mRefreshListView;
    }

    /** 等第一页的回复把空视图显示出来 */
    private static ZKLBaseViewPagerFragment emptyTab(final FragmentActivity activity, final String title) {
        final ZKLBaseViewPagerFragment tab = tab(activity, 0);
        TestSupport.waitUntil("空选项卡", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.mEvaluateNull.getVisibility() == View.VISIBLE
                        && (title == null || title.equals(text(activity.findViewById(TABS[0]), 0)));
            }
        });
        // While the empty view is shown, the list itself must be `GONE`.
        assertEquals(View.GONE, tab.mRefreshListView.getVisibility());
        return tab;
    }

    /** 再处理一秒消息：迟到的重复加载会在这期间到达 */
    private static void pause() {
        final long end = System.currentTimeMillis() + 1000;
        TestSupport.waitUntil("等待", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps the header and footer wrapper, so counts and `getView` positions refer to data
        // rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** id 为 0 时取 view 自己的文字 */
    private static String text(View view, int id) {
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }
}
