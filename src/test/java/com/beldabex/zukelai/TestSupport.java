package com.beldabex.zukelai;

import android.os.Looper;

import com.beldabex.zukelai.server.StubServer;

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
