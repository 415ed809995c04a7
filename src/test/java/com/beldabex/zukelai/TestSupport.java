package com.beldabex.zukelai;

import android.os.Looper;
import android.widget.EditText;

import com.beldabex.zukelai.activity.LoginActivity;

import com.beldabex.zukelai.server.StubServer;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试公用：启动后端替身（每个 JVM 一次），在主线程消息循环里等待界面出现期望的状态
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static StubServer server() {
        return StubServer.start();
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
        activity.findViewById(R.id.login).performClick();
        waitUntil("登录", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || activity.findViewById(R.id.login).isEnabled();
            }
        });
        return activity;
    }

    /** 以种子会员登录 */
    public static void login() {
        if (!login(PHONE, PASSWORD).isFinishing()) {
            fail("种子会员登录失败");
        }
    }

    /** OkHttp 在自己的线程上应答再投递到主线程：反复处理主线程消息，直到条件成立（最多 15 秒） */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("等待超时：" + what);
    }
}
