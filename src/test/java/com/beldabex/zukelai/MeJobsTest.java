/*
 * Exercises the Me tab and the member screens reached from it, against the state of
 * TestSupport.server(). It covers login and the entry rows, a signed request without a session,
 * saving personal information with its one-time points award, adding, editing and deleting a baby,
 * clearing the cache and logging out, member info fetched over TLS, and a VIP order left unpaid.
 * Background work is awaited by polling through TestSupport.waitUntil, wrapped by the small wait
 * helpers below. Some tests hold the State monitor so that a reply cannot be produced while the
 * app is mid-request, and tearDown trims orders added during a test.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldabex.zukelai.activity.BabyInforActivity;
import com.beldabex.zukelai.activity.EvaluateCentreActivity;
import com.beldabex.zukelai.activity.HelpActivity;
import com.beldabex.zukelai.activity.IntegralActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.PayTypeActivity;
import com.beldabex.zukelai.activity.SettingActivity;
import com.beldabex.zukelai.activity.ToVipActivity;
import com.beldabex.zukelai.activity.UserInformationActivity;
import com.beldabex.zukelai.activity.WebViewActivity;
import com.beldabex.zukelai.server.State;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的：登录后显示会员与各入口、会话失效（A00001）回到未登录、个人信息与首次送积分、宝宝信息、清除缓存与退出登录、开通会员（替身答未支付）
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();
    private final State mState = TestSupport.server().state();
    /**
     * JUnit builds a new instance for each test method, so this count is taken before that test's
     * body runs and gives tearDown its cut-off.
     */
    private final int mOrders = mState.orders.size();

    /** 去掉测试下的订单（开通会员） */
    @After
    public void tearDown() {
        // Taken on the same monitor the tests hold to stall replies, so the trim does not
        // interleave with a reply being written.
        synchronized (mState) {
            // Only orders appended during the test are removed; for example, 5 orders at
            // construction and 7 now removes indexes 5 and 6.
            mState.orders.subList(mOrders, mState.orders.size()).clear();
        }
    }

    private static MainActivity openMeTab() {
        // Called only for its side effect, before the activity is built.
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        // Runs the queued main-looper work so the tab switch has taken effect before the caller
        // looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void waitFor(final String what, final Callable<Object> value) {
        TestSupport.waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // String.valueOf lets any value type be compared: an unread view gives "null", and
                // an int count of 4 matches "4".
                return what.equals(String.valueOf(value.call()));
            }
        });
    }

    private static void waitToast(String text) {
        waitFor(text, new Callable<Object>() {
            @Override
            public Object call() {
                return ShadowToast.getTextOfLatestToast();
            }
        });
    }

    private static void waitText(final Activity activity, final int id, String text) {
        waitFor(text, new Callable<Object>() {
            @Override
            public Object call() {
                TextView view = (TextView) activity.findViewById(id);
                // Returns null while the view is not there yet, which waitFor turns into "null" so
                // it keeps polling.
                return view == null ? null : view.getText();
            }
        });
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void waitFinished(final Activity activity) {
        TestSupport.waitUntil("关闭", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static Intent waitStarted(final Activity from, Class<?> to) {
        TestSupport.waitUntil(to.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only peeks, so the start stays queued for the getNextStartedActivity call below.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // Consumes the next queued start and asserts its class. Only that one start is checked, so
        // an unrelated start queued earlier would fail the assertion. The intent is returned so
        // callers can feed a result back or build the target screen from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void meTabShowsMemberAfterLoginAndNickNameFromUserInformation() {
        MainActivity main = openMeTab();
        click(main, R.id.login_regist);
        // The login itself is run separately; feeding RESULT_OK back through receiveResult is what
        // the tab is expected to answer by loading and showing the member name.
        Intent toLogin = waitStarted(main, LoginActivity.class);
        TestSupport.login();
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
        waitText(main, R.id.name, "小明妈妈");
        // The account is not a member, so the VIP badge is hidden and the become-member row is
        // shown.
        assertEquals(View.GONE, main.findViewById(R.id.vip).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tovip).getVisibility());

        // rows and screens are parallel arrays: row i must start screens[i], and three of the rows
        // open the same web-view screen.
        int[] rows = {R.id.order, R.id.unpay, R.id.unevaluate, R.id.integral, R.id.help_center, R.id.zkl, R.id.setting};
        Class<?>[] screens = {WebViewActivity.class, WebViewActivity.class, EvaluateCentreActivity.class,
                IntegralActivity.class, HelpActivity.class, WebViewActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            waitStarted(main, screens[i]);
        }
        click(main, R.id.user_information);
        Intent toInfo = waitStarted(main, UserInformationActivity.class);
        // Result code 100 with a nickname extra must update the name on the tab at once, with no
        // wait.
        shadowOf(main).receiveResult(toInfo, 100, new Intent().putExtra("nickname", "明明妈"));
        assertEquals("明明妈", ((TextView) main.findViewById(R.id.name)).getText().toString());
    }

    /** 签名请求的 uid 在替身没有会话：A00001，App 清除 token 和 uid，我的 显示未登录 */
    @Test
    public void signedRequestWithoutSessionLogsOut() {
        TestSupport.server().state().dropToken("1001");
        // The token value itself does not matter, but it must be stored RSA-encrypted with the
        // public key, the form in which LoginTest reads a stored token back.
        SharedPreferencesUtil.saveString("token", RSAUtils.encrypt("0123456789abcdef", RSAUtils.PublicKey, "UTF-8"));
        SharedPreferencesUtil.saveString("uid", "1001");
        final MainActivity main = openMeTab();
        waitToast("请先登陆");
        // The logged-out layout is recognised by its login button being present.
        TestSupport.waitUntil("未登录界面", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.login_regist) != null;
            }
        });
        assertNull(SharedPreferencesUtil.getString("token", null));
        assertNull(SharedPreferencesUtil.getString("uid", null));
    }

    @Test
    public void userInformationIsSavedAndPointsAwardedOnce() {
        // A second account is used, so the assertions below work on user 1006 rather than 1001.
        assertTrue(TestSupport.login("13700001002", "123456").isFinishing());
        State state = TestSupport.server().state();
        State.User user = state.user("1006");
        UserInformationActivity info = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        waitText(info, R.id.phone, "13700001002");
        assertEquals("lele@mail.example", ((TextView) info.findViewById(R.id.email)).getText().toString());

        // The first save with empty fields must be refused. The next save has a malformed ID
        // number and must also be refused, and the server user then still has no nickname, so
        // nothing was saved.
        click(info, R.id.save);
        waitToast("重要信息不能为空");
        setText(info, R.id.nick_name, "乐乐妈");
        setText(info, R.id.realname, "王芳");
        setText(info, R.id.idcard, "110105194912310021");
        click(info, R.id.save);
        waitToast("身份证格式不对");
        assertNull(user.nickName);

        click(info, R.id.sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        click(info, R.id.set_birth_state);
        // The second birth-state option, bear2, is expected to reach the server as bearStatus 1
        // and to read back as pregnant when the screen is reopened.
        ShadowDialog.getLatestDialog().findViewById(R.id.bear2).performClick();
        assertEquals("女", ((TextView) info.findViewById(R.id.setsex)).getText().toString());
        // Only the last character differs from the refused value, and this form is expected to
        // pass the format check.
        setText(info, R.id.idcard, "11010519491231002X");
        click(info, R.id.save);
        TestSupport.waitUntil("送积分", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog keeps returning the earlier choice dialogs until a new one
                // opens, so the award dialog is recognised by its credits view.
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.findViewById(R.id.credits) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您获得300积分", ((TextView) dialog.findViewById(R.id.credits)).getText().toString());
        assertEquals("王芳", user.name);
        // overTls records, for each path, whether the request came over TLS; the personal-info
        // save must have done so.
        assertEquals(true, state.overTls.get("/apis/member/personalmessage.action"));
        assertEquals("1", user.gender);
        assertEquals(1, user.bearStatus);
        assertEquals(300, state.usablePoints("1006"));
        dialog.findViewById(R.id.save_information_finish).performClick();
        // The dialog button's finish and result only take effect once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());
        assertEquals("乐乐妈", shadowOf(info).getResultIntent().getStringExtra("nickname"));

        // Reopening the screen and saving again must succeed without a second award, so usable
        // points stay at 300.
        UserInformationActivity again = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        waitText(again, R.id.nick_name, "乐乐妈");
        assertEquals("怀孕中", ((TextView) again.findViewById(R.id.birth_state)).getText().toString());
        setText(again, R.id.nick_name, "乐乐的妈妈");
        click(again, R.id.save);
        waitToast("保存成功");
        assertEquals("乐乐的妈妈", user.nickName);
        assertEquals(300, state.usablePoints("1006"));
    }

    @Test
    public void babyIsAddedEditedAndDeleted() {
        TestSupport.login();
        final UserInformationActivity info = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        final ListView list = (ListView) info.findViewById(R.id.bear_infor);
        TestSupport.waitUntil("宝宝列表", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Taken once the list has loaded, so the new baby's row index equals before.
        final int before = list.getAdapter().getCount();
        click(info, R.id.addbear);
        Intent add = waitStarted(info, BabyInforActivity.class);
        // The captured start intent builds the baby screen the same way the app launched it.
        BabyInforActivity baby = Robolectric.buildActivity(BabyInforActivity.class, add).setup().get();
        click(baby, R.id.save);
        waitToast("宝宝姓名不能为空");
        setText(baby, R.id.baby_name, "朵");
        click(baby, R.id.save);
        waitToast("宝宝姓名长度不符合");
        setText(baby, R.id.baby_name, "朵朵");
        click(baby, R.id.setsex);
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        click(baby, R.id.setbirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June and the server is expected to store
        // 2017-6-1.
        picker.updateDate(2017, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(baby, R.id.save);
        // The screen is still open right after the click and only finishes once the server's reply
        // has arrived.
        assertFalse(baby.isFinishing());
        waitFinished(baby);
        waitToast("新增成功");
        State.Baby saved = null;
        // Keeps the last baby with that name in the server's list.
        for (State.Baby b : TestSupport.server().state().babies) {
            if ("朵朵".equals(b.name)) {
                saved = b;
            }
        }
        assertEquals("1001", saved.uid);
        assertEquals(1, saved.gender);
        assertEquals("2017-6-1", saved.birth);

        // Coming back to the info screen, even cancelled and with no data, is expected to reload
        // the list.
        shadowOf(info).receiveResult(add, Activity.RESULT_CANCELED, null);
        TestSupport.waitUntil("列表多一个宝宝", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == before + 1;
            }
        });
        // The row at index before is the appended baby, and its view is built straight from the
        // adapter.
        View row = list.getAdapter().getView(before, null, list);
        assertEquals("朵朵", ((TextView) row.findViewById(R.id.babynumber)).getText().toString());

        // Clicking the row opens the baby screen again in edit mode, which must show the stored
        // date.
        list.performItemClick(row, before, 0);
        BabyInforActivity edit = Robolectric.buildActivity(BabyInforActivity.class, waitStarted(info, BabyInforActivity.class)).setup().get();
        assertEquals("2017-6-1", ((TextView) edit.findViewById(R.id.birthday)).getText().toString());
        setText(edit, R.id.baby_name, "朵朵宝贝");
        click(edit, R.id.save);
        waitFinished(edit);
        // The server changes its existing object in place, so the rename is seen on saved without
        // another lookup.
        assertEquals("朵朵宝贝", saved.name);

        list.performItemClick(row, before, 0);
        BabyInforActivity delete = Robolectric.buildActivity(BabyInforActivity.class, waitStarted(info, BabyInforActivity.class)).setup().get();
        click(delete, R.id.delete);
        waitFinished(delete);
        waitToast("删除成功");
        // Deletion takes that very object out of the server's babies list.
        assertFalse(TestSupport.server().state().babies.contains(saved));
    }

    @Test
    public void settingClearsCacheAndLogsOut() throws Exception {
        TestSupport.login();
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        // Writes 2048 bytes into the cache directory so the size label cannot read 0B.
        FileOutputStream out = new FileOutputStream(new File(cacheDir, "picture.cache"));
        out.write(new byte[2048]);
        out.close();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) setting.findViewById(R.id.cache);
        assertNotEquals("0B", size.getText().toString());
        click(setting, R.id.clean_cache);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button does the clearing; idling the looper lets the label and the toast
        // update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0B", size.getText().toString());
        assertEquals(0, cacheDir.list().length);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

        click(setting, R.id.exit);
        // Exit asks for confirmation in its own dialog, and exit2 confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit2).performClick();
        waitFinished(setting);
        // The settings screen reports logout to its caller with result code 1.
        assertEquals(1, shadowOf(setting).getResultCode());
        assertNull(SharedPreferencesUtil.getString("token", null));
        // Logout also ends the session on the server, not only in local preferences.
        assertNull(TestSupport.server().state().token("1001"));
    }

    /** 我的页经 https 取会员信息；应答到达前就离开（界面关掉）时不崩溃 */
    @Test
    public void memberInfoOverTlsAndReplyAfterLeaving() throws Exception {
        TestSupport.login();
        waitText(openMeTab(), R.id.name, "小明妈妈");
        // The member-info request must have arrived over TLS.
        assertEquals(Boolean.TRUE, mState.overTls.get("/apis/member/getMemberInfo.action"));
        // 首页的数据到齐后，替身停住（持有状态锁）时切到“我的”并关掉界面
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the home data, the search hint and four rental grid items, so no home request
        // is still pending when the lock is taken.
        waitText(main.get(), R.id.search_info, "婴儿推车");
        final GridView rent = (GridView) main.get().findViewById(R.id.homr_grid1);
        waitFor("4", new Callable<Object>() {
            @Override
            public Object call() {
                return rent.getCount();
            }
        });
        synchronized (mState) {
            ((TabHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(3);
            shadowOf(Looper.getMainLooper()).idle();
            main.pause().stop().destroy();
        }
        // Once the lock is released, the late reply gets time to arrive and is run on the main
        // looper; the test passes if nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 开通会员：我的 → 成为会员 → vipPay 生成会员订单 → 选择支付方式 → 支付宝替身答未支付，会员仍不是 VIP */
    @Test
    public void vipPaymentLeftUnpaidKeepsMemberWithoutVip() throws Exception {
        TestSupport.login();
        MainActivity main = openMeTab();
        waitText(main, R.id.name, "小明妈妈");
        click(main, R.id.tovip);
        ToVipActivity vip = Robolectric.buildActivity(ToVipActivity.class, waitStarted(main, ToVipActivity.class)).setup().get();
        WebView web = (WebView) vip.findViewById(R.id.tovip_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page must load the VIP payment address with the logged-in uid as a query parameter.
        assertTrue(url, url.startsWith("https://m.shop-app.example/payment/android_app_vippay?") && url.contains("&uid=1001&"));
        // The page's JS bridge is registered as vip. Its class is only known at run time, so toVip
        // is called through reflection, as the page would call it.
        Object js = shadowOf(web).getJavascriptInterface("vip");
        Method toVip = js.getClass().getMethod("toVip");
        toVip.setAccessible(true);
        toVip.invoke(js);
        Intent toPay = waitStarted(vip, PayTypeActivity.class);
        State state = TestSupport.server().state();
        // The newest order is taken to be the one toVip just created, and it must be marked as a
        // VIP order.
        State.Order order = state.orders.get(state.orders.size() - 1);
        assertEquals(order.orderSn, toPay.getStringExtra("orderSn"));
        assertTrue(order.vip);
        // The amount is passed on as a plain decimal string, and the pay screen adds the currency
        // sign.
        assertEquals("99.00", toPay.getStringExtra("accountsPay"));
        assertEquals(true, state.overTls.get("/apis/payment/vipPay.action"));

        PayTypeActivity pay = Robolectric.buildActivity(PayTypeActivity.class, toPay).setup().get();
        assertEquals("￥99.00", ((TextView) pay.findViewById(R.id.pay_cost)).getText().toString());
        ((RadioGroup) pay.findViewById(R.id.pay_type_group)).check(R.id.pay_alipay);
        click(pay, R.id.pay_confirm);
        // This pay channel also ends on WXPayEntryActivity, which shows the outcome.
        Intent result = waitStarted(pay, WXPayEntryActivity.class);
        WXPayEntryActivity done = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        final View failed = done.findViewById(R.id.pay_failed);
        TestSupport.waitUntil("支付未完成", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.getVisibility() == View.VISIBLE;
            }
        });
        // Unpaid means the order stays unpaid and the member flag stays "0".
        assertFalse(order.paid);
        assertEquals("0", state.user("1001").isMember);

        // 未登录时打开，登录后回来再开通：用登录后的会话
        SharedPreferencesUtil.saveString("token", null);
        SharedPreferencesUtil.saveString("uid", null);
        // The screen is opened while logged out and login happens afterwards, so a start of
        // PayTypeActivity shows that toVip reads the session when it is called, not when the
        // screen was built.
        ToVipActivity later = Robolectric.buildActivity(ToVipActivity.class).setup().get();
        TestSupport.login();
        Object laterJs = shadowOf((WebView) later.findViewById(R.id.tovip_webview)).getJavascriptInterface("vip");
        toVip.invoke(laterJs);
        waitStarted(later, PayTypeActivity.class);
    }

    /** 会员信息到来之前点各行不闪退；没设性别的会员打开性别选择 */
    @Test
    public void userInformationBeforeMemberLoadsAndWithoutGender() {
        TestSupport.login();
        State.User user = mState.user("1001");
        UserInformationActivity info;
        // Under the lock no member info can arrive, so both clicks must do nothing and start no
        // activity.
        synchronized (mState) {
            // 替身答不了：会员信息还没到
            info = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
            click(info, R.id.addbear);
            click(info, R.id.sex);
            // Cleared while the reply is still blocked, so the reply that follows carries no
            // gender.
            user.gender = null;
        }
        assertNull(shadowOf(info).getNextStartedActivity());
        waitText(info, R.id.phone, "13800138000");
        assertEquals(true, mState.overTls.get("/apis/member/getMemberInfo.action"));
        click(info, R.id.sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.man).performClick();
        assertEquals("男", ((TextView) info.findViewById(R.id.setsex)).getText().toString());
        // Puts the user's gender back to "2", since this State object outlives the test.
        user.gender = "2";
    }
}
