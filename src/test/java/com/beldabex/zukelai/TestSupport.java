/*
 * Shared helpers for the Robolectric tests: they start the stub backend, log in through the real
 * login screen, poll the main looper until a condition holds, fake a pull-to-refresh drag and read
 * a paged list's header tip. closeActivities returns a JUnit rule whose after step resets the pay
 * stubs' next results, cancels OkHttp calls, drains the main looper and drives every tracked
 * activity through its remaining pause, stop and destroy callbacks. waitUntil is the common
 * waiting point; login and the test classes rely on it so that replies posted from OkHttp threads
 * get processed on the main thread.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.application.ZKLApplication;

import com.beldabex.zukelai.server.StubServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试公用：启动后端替身（每个 JVM 一次），在主线程消息循环里等待界面出现期望的状态
 */
public final class TestSupport {

    /**
     * Holds only static helpers, so it cannot be instantiated.
     */
    private TestSupport() {
    }

    public static StubServer server() {
        // Called on every use; callers such as the state() helpers in the tests rely on it
        // returning the server that is already running.
        return StubServer.start();
    }

    /**
     * 每个测试结束时取消未应答的请求，并让还开着的界面走完 onPause…onDestroy：它们的 Timer（首页轮播、倒计时）随之停下，
     * 否则 OkHttp 与定时器线程会把旧界面的刷新投到下一个测试的主线程
     */
    public static TestRule closeActivities() {
        return new ExternalResource() {
            @Override
            protected void after() {
                // 没被支付用掉的“已支付”回应不留给下一个测试
                PayTask.setNextResultStatus("6001");
                WXAPIFactory.setNextPayErrCode(-2);
                // 取消还没应答的请求，已投到主线程的应答在本测试里处理掉
                ZKLApplication.getOkHttpClientManager().cancelAllCall();
                // The short sleep lets replies already in flight post to the main thread, and
                // idle() then runs them inside this test rather than the next one.
                try {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (Exception e) {
                    // 收尾时界面自己的异常不影响测试结果
                }
                Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
                // Lists stages from most to least active; each activity gets only the callbacks
                // its stage still needs: a resumed one is paused, stopped and destroyed; a paused
                // or started one is stopped and destroyed; a stopped or created one is only
                // destroyed.
                Stage[] stages = {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED};
                for (Stage stage : stages) {
                    // Iterates over a copy because the lifecycle callbacks move activities between
                    // the monitor's stage lists during the loop.
                    for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance()
                            .getActivitiesInStage(stage))) {
                        try {
                            if (stage == Stage.RESUMED) {
                                instrumentation.callActivityOnPause(activity);
                            }
                            if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
                                instrumentation.callActivityOnStop(activity);
                            }
                            instrumentation.callActivityOnDestroy(activity);
                            // 从窗口上拿下界面：迟到的图片、应答改到旧界面时不再排下一帧的布局
                            View decor = activity.getWindow().peekDecorView();
                            // Only a decor that exists and is still attached is removed; for an
                            // activity whose window was never shown, peekDecorView gives null.
                            if (decor != null && decor.isAttachedToWindow()) {
                                activity.getWindowManager().removeViewImmediate(decor);
                            }
                        } catch (RuntimeException e) {
                            // 收尾时界面自己的异常不影响测试结果
                        }
                    }
                }
            }
        };
    }

    /** 种子会员（stubs/server/seed.json） */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    /** 像用户一样在 LoginActivity 输入手机号和密码并点登录，等它关闭；返回该界面以便查看结果 */
    public static LoginActivity login(String phone, String password) {
        server();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // Records the toast count before the click, so that only a toast raised by this login
        // attempt counts as the failure signal.
        final int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.login).performClick();
        // 成功时界面关闭；失败时按钮恢复可点，并提示错误
        waitUntil("登录", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // && binds tighter than ||, so the condition is: finished, or (button enabled
                // again and a new toast shown).
                return activity.isFinishing() || activity.findViewById(R.id.login).isEnabled()
                        && ShadowToast.shownToastCount() > toasts;
            }
        });
        return activity;
    }

    /** 以种子会员登录 */
    public static void login() {
        // login(phone, password) returns on failure as well, so this overload turns a login screen
        // that did not finish into a test failure.
        if (!login(PHONE, PASSWORD).isFinishing()) {
            fail("种子会员登录失败");
        }
    }

    /** OkHttp 在自己的线程上应答再投递到主线程：反复处理主线程消息，直到条件成立（最多 15 秒） */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is 15 000 ms; each round idles the main looper, checks the condition and
        // sleeps 20 ms, so there are at most about 750 rounds when the checks take no time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // Boolean.TRUE.equals treats a null result as false, so the loop keeps going
                // instead of failing.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition or from the sleep is wrapped in an AssertionError
            // labelled with what was being waited for.
            throw new AssertionError(what, e);
        }
        fail("等待超时：" + what);
    }

    /** 像用户一样在分页列表（RefreshListView）顶部往下拉再松开：下拉刷新 */
    public static void pull(ListView list) {
        // All events share one timestamp; DOWN is at y 0, then two MOVEs and the UP at y 1000, a
        // 1000 px drag down at x 10.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            // Each MotionEvent is passed straight to onTouchEvent, so the list handles the drag
            // without it going through a parent view.
            list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
        }
    }

    /** 分页列表头部的提示文字：“正在刷新...”时下拉刷新还没结束 */
    public static String refreshTip(ListView list) {
        // Position 0 is the refresh header; the text is taken from the second child of its first
        // child group, so a layout change there breaks this lookup.
        ViewGroup header = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        return ((TextView) header.getChildAt(1)).getText().toString();
    }
}
