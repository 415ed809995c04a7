/*
 * Drives the special-service screens under Robolectric against the stub backend from
 * TestSupport.server() and checks what a user sees: the event list filtered by city and category,
 * the detail page, signing up and cancelling, ended and full events, the call-phone permission
 * path, and the member's joined and past events. Replies come back on OkHttp threads and are
 * posted to the main thread, so each step that depends on a reply polls through
 * TestSupport.waitUntil or the local waitFor and waitToast helpers. The server State's sign-up
 * list is snapshotted when the test instance is built and restored by tearDown. That keeps tests
 * that add or remove sign-ups from affecting one another. Tests that log in use the seed member,
 * whose uid 1001 is the key they look up in State.
 */
package com.beldabex.zukelai;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldabex.zukelai.activity.BaiduMapActivity;
import com.beldabex.zukelai.activity.ServiceInforActivity;
import com.beldabex.zukelai.activity.ServiceToHtmlActivity;
import com.beldabex.zukelai.activity.SpecialServiceActivity;
import com.beldabex.zukelai.activity.UserServiceActivity;
import com.beldabex.zukelai.adapter.ServiceFragmentAdapter;
import com.beldabex.zukelai.bean.ServiceCategoryInfor;
import com.beldabex.zukelai.fragment.UserServiceFragment;
import com.beldabex.zukelai.server.State;

import org.junit.After;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 特色服务：按城市看活动、活动详情（嘉宾、地图、轮播）、报名与取消、已结束与报满、拨打电话的权限；我的服务
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * After each test this rule cancels pending requests and destroys open activities, so late
     * replies and timers from this test cannot reach the next one.
     */
    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();
    /**
     * Event ids in the stub server's data; tests pass them as the "id" extra and compare them with
     * the "id" extra of started intents.
     */
    private static final int LECTURE = 101, READING = 102, SWIM = 103, PAST = 104, CRAFT = 105;
    /**
     * JUnit builds a new instance for each test, so this copy is taken before every test body
     * runs; calling state() here also starts the stub server if it is not already running.
     */
    private final List<State.SignUp> mSignUps = new ArrayList<>(state().signUps);

    /** 还原报名记录 */
    @After
    public void tearDown() {
        // Takes the same State lock that cancellingLowersCount takes, so the restore is not
        // interleaved with other holders of that lock.
        synchronized (state()) {
            state().signUps.clear();
            state().signUps.addAll(mSignUps);
        }
    }

    @Test
    public void eventsAreListedByCity() {
        TestSupport.server();
        SpecialServiceActivity a = Robolectric.buildActivity(SpecialServiceActivity.class).setup().get();
        final ViewPager hot = (ViewPager) a.findViewById(R.id.special_service_hot);
        final ListView list = (ListView) a.findViewById(R.id.special_service_list);
        // The list is filled from a server reply, so the test waits for exactly two event rows
        // before reading the city label or the hot pager.
        waitFor(list, 2);
        assertEquals("全部城市", text(a, R.id.special_service_city));
        assertEquals(2, hot.getAdapter().getCount());    // 热门：未结束的 101、102
        assertEquals(Arrays.asList("孕期营养讲座", "新生儿护理讲座"), titles(list));

        // Tapping the city label opens a PopupWindow rather than a view in the activity, so the
        // window is fetched from the application shadow.
        a.findViewById(R.id.special_service_city).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 格子复用：选中的“全部城市”的格子再显示未选中的城市时，不留选中的背景
        GridView grid = (GridView) pop.getContentView().findViewById(R.id.service_city_gridview);
        // getView(0) builds the cell for the selected item, and that cell is then passed back as
        // convertView for position 1, which makes the adapter reuse the same cell object.
        assertNull(grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid).findViewById(R.id.city).getBackground());
        ((GridView) pop.getContentView().findViewById(R.id.service_city_gridview)).performItemClick(null, 1, 0);
        waitFor(list, 1);
        assertEquals("上海", text(a, R.id.special_service_city));
        assertEquals(1, hot.getAdapter().getCount());
        final ServiceFragmentAdapter pages = (ServiceFragmentAdapter) hot.getAdapter();
        // After the city change the pager gets new fragments whose views are built later, so the
        // test polls until page 0 has a view before it reads the page.
        TestSupport.waitUntil("热门活动页", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getItem(0).getView() != null;
            }
        });
        View page = pages.getItem(0).getView();
        assertEquals("新生儿护理讲座", ((TextView) page.findViewById(R.id.act_title)).getText().toString());
        assertEquals("免费", ((TextView) page.findViewById(R.id.service_act_cost)).getText().toString());
        // 倒计时到结束时间：5 天后的活动还剩 100 多小时
        assertTrue(((TextView) page.findViewById(R.id.service_act_hour)).getText().toString().matches("1\\d\\d"));
        assertEquals(Arrays.asList("新生儿护理讲座"), titles(list));

        // Child 1 is the second category button; the titles are read with no wait, so this filter
        // is expected to apply locally without a new request.
        RadioGroup kinds = (RadioGroup) a.findViewById(R.id.special_service_category);
        kinds.getChildAt(1).performClick();
        assertEquals(Arrays.asList("周末亲子手工坊"), titles(list));
        list.performItemClick(null, 0, 0);
        // The started intent must carry the clicked event's id, here CRAFT, which is how the
        // detail screen knows which event to load.
        assertEquals(CRAFT, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void detailShowsSpeakerMapDoctorAndCarousel() {
        ServiceInforActivity a = detail(LECTURE);
        // Signed-up count and limit come from the server's seed data for LECTURE.
        assertEquals("已有12人报名(限 50人)", text(a, R.id.apply_content));
        // Only the time range is fixed; the date depends on the current day, so it is matched by
        // pattern.
        assertTrue(text(a, R.id.service_timer).matches("\\d{4}-\\d{2}-\\d{2} 14:00 ~ 16:00"));
        assertEquals("王丽", text(a, R.id.speak_name));
        assertEquals("主任医师", text(a, R.id.speak_job));
        assertEquals("上海妇幼保健院", text(a, R.id.service_org));
        assertEquals("02164001234", text(a, R.id.service_kefu));
        assertEquals("免费", text(a, R.id.service_cost));
        assertEquals("立即报名", text(a, R.id.service_button));

        // The speaker block opens the HTML viewer, passing the doctor's introduction in "infor"
        // and the page title in "title".
        a.findViewById(R.id.service_infor_speak).performClick();
        Intent doctor = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceToHtmlActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("医生简介", doctor.getStringExtra("title"));
        assertTrue(doctor.getStringExtra("infor").contains("儿科主任医师"));

        a.findViewById(R.id.service_act_addresses).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        // The address click's intent is fed straight into a new map activity, so this checks that
        // city and address travel in its extras.
        BaiduMapActivity m = Robolectric.buildActivity(BaiduMapActivity.class, map).setup().get();
        assertEquals("上海市", text(m, R.id.map_city));
        assertEquals("徐汇区漕溪北路88号3楼", text(m, R.id.map_address));

        // 4 张图的轮播每 3 秒翻一页，最后一页之后回到第一页
        ServiceInforActivity b = detail(READING);
        assertEquals("￥99", text(b, R.id.service_cost));
        ViewPager carousel = (ViewPager) b.findViewById(R.id.service_infor_viewpager);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        // The main looper's clock advances 3 s per round, so the expected page is i % 4: pages 1,
        // 2 and 3, then 4 % 4 = 0, which is the wrap back to the first page.
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(i % 4, carousel.getCurrentItem());
        }
    }

    @Test
    public void signingUpRaisesCountAndShowsInMyServices() {
        // Logs in as the seed member uid 1001, whose sign-up record is checked below.
        TestSupport.login();
        ServiceInforActivity a = detail(CRAFT);
        assertEquals("已有3人报名(限 20人)", text(a, R.id.apply_content));
        a.findViewById(R.id.apply).performClick();
        // The toast shows that the sign-up reply has been handled; the count text and button text
        // are read only after it appears.
        waitToast("报名成功！");
        assertEquals("已有4人报名(限 20人)", text(a, R.id.apply_content));
        assertEquals("取消报名", text(a, R.id.service_button));
        assertNotNull(state().signUp("1001", CRAFT));

        UserServiceActivity my = Robolectric.buildActivity(UserServiceActivity.class).setup().get();
        ServiceFragmentAdapter tabs = (ServiceFragmentAdapter) ((ViewPager) my.findViewById(R.id.user_service_viewpager)).getAdapter();
        // Tab 0 of the "my services" pager holds the joined events; its list field is read
        // directly from the fragment.
        ListView joined = ((UserServiceFragment) tabs.getItem(0)).mRefreshListView;
        waitFor(joined, 1);
        assertEquals(Arrays.asList("周末亲子手工坊"), titles(joined));
        // Position 1 is used because the refresh header takes position 0, so the first event row
        // comes after it.
        View row = joined.getAdapter().getView(1, null, joined);
        assertEquals("已有4人报名(限 20人)", ((TextView) row.findViewById(R.id.service_limit)).getText().toString());
        joined.performItemClick(row, 1, 0);
        assertEquals(CRAFT, shadowOf(my).getNextStartedActivity().getIntExtra("id", 0));

        // Clicking the history tab makes fragment 1 of the same adapter load its own list.
        my.findViewById(R.id.service_history).performClick();
        ListView history = ((UserServiceFragment) tabs.getItem(1)).mRefreshListView;
        waitFor(history, 1);
        assertEquals(Arrays.asList("孕期营养讲座"), titles(history));
    }

    @Test
    public void cancellingLowersCount() {
        TestSupport.login();
        State state = state();
        // Makes sure uid 1001 has a READING sign-up and adds one only when it is missing, so there
        // is no duplicate; tearDown later restores the original list.
        synchronized (state) {
            if (state.signUp("1001", READING) == null) {
                State.SignUp s = new State.SignUp();
                s.uid = "1001";
                s.event = READING;
                state.signUps.add(s);
            }
        }
        ServiceInforActivity a = detail(READING);
        // Unlike the limited events above, this text has no "(限 …)" suffix.
        assertEquals("已有9人报名", text(a, R.id.apply_content));
        assertEquals("取消报名", text(a, R.id.service_button));
        // Cancelling first shows a confirmation dialog; the request is sent only when the affirm
        // button inside it is clicked.
        a.findViewById(R.id.apply).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消报名吗？", ((TextView) hint.findViewById(R.id.hint_infor)).getText().toString());
        hint.findViewById(R.id.affirm).performClick();
        waitToast("报名已取消！");
        assertEquals("已有8人报名", text(a, R.id.apply_content));
        assertEquals("立即报名", text(a, R.id.service_button));
        assertNull(state.signUp("1001", READING));
    }

    @Test
    public void endedEventOffersNoSignUpAndFullEventRefuses() {
        TestSupport.login();
        ServiceInforActivity past = detail(PAST);
        assertEquals("报名已结束", text(past, R.id.service_button));
        // For an ended event the apply area is disabled and its arrow image is hidden, as well as
        // showing the closing text.
        assertFalse(past.findViewById(R.id.apply).isEnabled());
        assertEquals(View.GONE, past.findViewById(R.id.apply_img).getVisibility());

        ServiceInforActivity full = detail(SWIM);
        assertEquals("已有2人报名(限 2人)", text(full, R.id.apply_content));
        // For a full event the click still reaches the server, which refuses it; the count stays
        // at 2 and no record is created for uid 1001.
        full.findViewById(R.id.apply).performClick();
        waitToast("报名人数已满");
        assertEquals("已有2人报名(限 2人)", text(full, R.id.apply_content));
        assertNull(state().signUp("1001", SWIM));
    }

    @Test
    public void refusedCallPermissionIsShownAndGrantedOneDials() {
        ServiceInforActivity a = detail(LECTURE);
        // Permission is denied before the click, so the activity has to request it at runtime
        // instead of dialling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.service_kefu).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Simulates the user refusing by calling the result callback with the request code and
        // permissions the activity itself sent.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请求被拒绝!", ShadowToast.getTextOfLatestToast());
        // 只打开了系统的权限对话框，没有拨号
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the same click dials at once, using the hotline number
        // shown on the detail page.
        a.findViewById(R.id.service_kefu).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02164001234", call.getDataString());
    }

    /** 与列表、热门页、我的服务发出的 Intent 相同：id；等详情填好 */
    /** 我的活动下拉刷新时登录已失效：显示网络异常，头部不停在“正在刷新...” */
    @Test
    public void failedPullToRefreshEndsRefreshing() {
        TestSupport.login();
        // The sign-up is added directly so the joined tab has one row to refresh after the token
        // is dropped.
        State.SignUp s = new State.SignUp();
        s.uid = "1001";
        s.event = CRAFT;
        state().signUps.add(s);
        UserServiceActivity my = Robolectric.buildActivity(UserServiceActivity.class).setup().get();
        ServiceFragmentAdapter tabs = (ServiceFragmentAdapter) ((ViewPager) my.findViewById(R.id.user_service_viewpager)).getAdapter();
        final UserServiceFragment joined = (UserServiceFragment) tabs.getItem(0);
        waitFor(joined.mRefreshListView, 1);
        // Invalidates the member's token on the server so the refresh request that follows fails.
        state().dropToken("1001");
        TestSupport.pull(joined.mRefreshListView);
        TestSupport.waitUntil("网络异常页", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return joined.mPoorNetWork.getVisibility() == View.VISIBLE;
            }
        });
        // After the failure the header tip must read the idle pull hint again, not the refreshing
        // text.
        assertEquals("下拉可以刷新", TestSupport.refreshTip(joined.mRefreshListView));
    }

    /**
     * Starts the server if needed and opens the detail screen with the event id, then waits until
     * the title text is non-empty, which shows that the detail reply has been applied.
     */
    private static ServiceInforActivity detail(int id) {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceInforActivity.class).putExtra("id", id);
        final ServiceInforActivity a = Robolectric.buildActivity(ServiceInforActivity.class, intent).setup().get();
        TestSupport.waitUntil("活动详情", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(a, R.id.service_title).isEmpty();
            }
        });
        return a;
    }

    private static State state() {
        // Relies on server() returning the running stub server each time, so every call sees the
        // same shared State.
        return TestSupport.server().state();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(final String toast) {
        // Compares only the text of the latest toast, so an earlier toast with the same text would
        // also satisfy this wait.
        TestSupport.waitUntil(toast, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Counts only event rows (through titles), and the count must equal rows exactly: a list with
     * more rows keeps waiting until the timeout.
     */
    private static void waitFor(final ListView list, final int rows) {
        TestSupport.waitUntil("列表 " + rows + " 条", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list).size() == rows;
            }
        });
    }

    /** 列表里各活动的标题（跳过下拉刷新的头部和加载更多的底部） */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Before the first reply the list may have no adapter; the null check then gives an empty
        // list, so waitFor keeps polling instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Header and footer entries are not ServiceCategoryInfor, so the type check leaves
            // only event rows.
            if (item instanceof ServiceCategoryInfor) {
                titles.add(((ServiceCategoryInfor) item).title);
            }
        }
        return titles;
    }
}
