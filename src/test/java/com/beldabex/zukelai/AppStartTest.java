/*
 * Checks that `MainActivity` shows four tabs tagged in a fixed order. It also checks that a new
 * intent carrying extra `model` n (0 to 3) switches to tab n.
 */
package com.beldabex.zukelai;

import android.content.Intent;
import android.widget.TabHost;

import com.beldabex.zukelai.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * 启动：四个标签，onNewIntent 的 model 切换标签
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();

    @Test
    public void startShowsFourTabsAndModelSelectsTab() {
        // Only the server's start is needed here; the test reads nothing from it.
        TestSupport.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TabHost tabHost = (TabHost) controller.get().findViewById(R.id.tabhost);
        String[] names = {"首页", "分类", "购物车", "我的"};
        for (int i = 0; i < names.length; i++) {
            tabHost.setCurrentTab(i);
            assertEquals(names[i], tabHost.getCurrentTabTag());
        }
        for (int model = 0; model <= 3; model++) {
            // `newIntent` delivers the intent to the running activity through `onNewIntent`; the
            // tab index is expected to equal `model`.
            controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("model", model));
            assertEquals(model, tabHost.getCurrentTab());
        }
    }
}
