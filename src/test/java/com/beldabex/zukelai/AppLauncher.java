/*
 * Not a check but a runner: starts the test server, opens `MainActivity` under Robolectric, waits
 * until the first home grid has items, and prints a text summary of the home page. The summary
 * covers the four tab tags, the search hint, the banner count and the visible texts of both
 * product grids. It asserts nothing beyond the wait succeeding.
 */
package com.beldabex.zukelai;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldabex.zukelai.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动命令：mvn -q test -Dtest=AppLauncher
 * 启动后端替身，在 Robolectric 里打开入口 MainActivity，等首页数据到达后打印首页所显示的内容
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        // Started first so the activity's first requests have a server to reach.
        TestSupport.server();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView rent = (GridView) activity.findViewById(R.id.homr_grid1);
        TestSupport.waitUntil("首页数据", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns false until the home reply has filled the rent grid; the grids are read
                // only after this.
                return rent.getAdapter() != null && rent.getAdapter().getCount() > 0;
            }
        });
        TabHost tabHost = (TabHost) activity.findViewById(R.id.tabhost);
        StringBuilder out = new StringBuilder("\n==== 租客来 首页 ====\n标签：");
        // Visits tabs 0 to 3 to read each tag, then goes back to tab 0 so the home fragment is
        // current again.
        for (int i = 0; i < 4; i++) {
            tabHost.setCurrentTab(i);
            out.append(tabHost.getCurrentTabTag()).append(' ');
        }
        tabHost.setCurrentTab(0);
        out.append("\n搜索框：").append(((TextView) activity.findViewById(R.id.search_info)).getText());
        out.append("\n轮播图：").append(((android.support.v4.view.ViewPager) activity.findViewById(R.id.home_viewpager))
                .getAdapter().getCount()).append(" 张");
        out.append("\n热门租赁：");
        appendGrid(out, rent);
        out.append("\n热门销售：");
        appendGrid(out, (GridView) activity.findViewById(R.id.homr_grid2));
        System.out.println(out.append("\n"));
    }

    private static void appendGrid(StringBuilder out, GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item view is built fresh from the adapter, with no recycled view.
            View item = grid.getAdapter().getView(i, null, grid);
            out.append("\n  ");
            appendTexts(out, item);
        }
    }

    private static void appendTexts(StringBuilder out, View view) {
        // Depth-first walk that appends each non-empty `TextView`'s text followed by two spaces;
        // views that are neither text nor groups add nothing.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(text).append("  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(out, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
