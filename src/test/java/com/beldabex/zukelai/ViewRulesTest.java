/*
 * Unit tests of custom widgets, each created in code inside a bare Activity instead of an app
 * screen: the RefreshListView paging guard, WheelView change notifications, clamping and dragging,
 * CustomRelativeLayout built without XML, and the MainGVAdapter add tile. No request is made here;
 * the rule still destroys each activity afterwards.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldabex.zukelai.activity.PhotoWallActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.view.CustomRelativeLayout;
import com.beldabex.zukelai.view.OnWheelChangedListener;
import com.beldabex.zukelai.view.RefreshListView;
import com.beldabex.zukelai.view.WheelView;
import com.beldabex.zukelai.view.adapters.ArrayWheelAdapter;
import com.beldabex.zukelai.view.adapters.MainGVAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 分页列表、地区滚轮和评价图片网格的规则
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();

    @Test
    public void refreshListViewStopsOfferingNextPageAfterShortPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshListView list = new RefreshListView(activity);
        // Three string items, so with the header at position 0 and the load-more footer last, the
        // adapter holds five entries.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        final int[] loads = {0};
        list.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loads[0]++;
            }
        });
        // 头部占position 0
        assertEquals("a", list.getItemAtPosition(1));
        ListAdapter adapter = list.getAdapter();
        // The last adapter position is the load-more footer; clicking that view asks the listener
        // for the next page.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);

        // Page size 3 and result size 3 mean the last page was full, so a next page may exist and
        // the first click loads.
        list.setPageSize(3);
        list.setResultSize(3);
        footer.performClick();
        footer.performClick(); // 正在加载时不重复加载
        assertEquals(1, loads[0]);

        // onLoadComplete clears the loading flag; a result of 2 is below the page size of 3, so
        // the list treats it as the last page and the click leaves the load count at 1.
        list.onLoadComplete();
        list.setResultSize(2); // 不满一页：没有下一页了
        footer.performClick();
        assertEquals(1, loads[0]);
    }

    @Test
    public void wheelViewTellsChangingListenersOldAndNewItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[]{"北京市", "天津市", "上海市"}));
        final List<int[]> changes = new ArrayList<int[]>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });

        // Moving from 0 to 2 fires once with {0, 2}; setting the same index again, or index 5 with
        // only 3 items, fires nothing.
        wheel.setCurrentItem(2);
        wheel.setCurrentItem(2); // 没变
        wheel.setCurrentItem(5); // 越界，忽略
        assertEquals(1, changes.size());
        assertArrayEquals(new int[]{0, 2}, changes.get(0));
        assertEquals(2, wheel.getCurrentItem());

        // 向下拖动很远：滚到第一个
        wheel.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 300, 500);
        long t = SystemClock.uptimeMillis();
        // The drag moves 2000 px down from y 250 to y 2250, which is far more than three items, so
        // the wheel stops at the first item and reports {2, 0}.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 250, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 2250, 0));
        assertEquals(0, wheel.getCurrentItem());
        assertArrayEquals(new int[]{2, 0}, changes.get(changes.size() - 1));

        // 换成条目更少的适配器：当前条目收回到范围内
        wheel.setCurrentItem(2);
        // The current item is 2 when the one-item adapter is set, so it is pulled back to 0, the
        // only valid index.
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[]{"北京市"}));
        assertEquals(0, wheel.getCurrentItem());
    }

    @Test
    public void customRelativeLayoutBuildsFromCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built only from code; the layout must create its two children itself.
        assertEquals(2, new CustomRelativeLayout(activity).getChildCount());
    }

    @Test
    public void mainGridShowsAddTileOnlyBelowFourPhotos() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> paths = new ArrayList<String>(Arrays.asList("/sdcard/1.jpg", "/sdcard/2.jpg", "/sdcard/3.jpg"));
        MainGVAdapter adapter = new MainGVAdapter(activity, paths);
        // Three photos give four cells: the three photos plus the add tile.
        assertEquals(4, adapter.getCount());

        View add = adapter.getView(3, null, null);
        assertEquals("+", ((TextView) add).getText().toString());
        // Clicking the add tile records the starting activity's class name in the application and
        // then starts the photo wall.
        add.performClick();
        assertEquals(Activity.class.getName(), ((ZKLApplication) activity.getApplication()).getPictureStartActivity());
        assertEquals(PhotoWallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The path is added to the same list the adapter was given; the count stays at 4 because
        // the add tile disappears once there are four photos.
        paths.add("/sdcard/4.jpg");
        assertEquals(4, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(3)); // 第4格是图片，没有"+"
    }
}
