/*
 * Drives the search screens against the test server from TestSupport: SearchActivity for hot words
 * and history, SearchInputActivity for suggestions, and SearchResultActivity for filtering,
 * sorting and paging. Each test builds an activity with Robolectric and polls with
 * TestSupport.waitUntil until asynchronous loads reach the views. It then compares rows and the
 * next Intent with the server's State. The helper next turns a navigation into its Intent, and
 * rows turns the result list into comparable strings.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldabex.zukelai.activity.ProductDetailsActivity;
import com.beldabex.zukelai.activity.SearchActivity;
import com.beldabex.zukelai.activity.SearchInputActivity;
import com.beldabex.zukelai.activity.SearchResultActivity;
import com.beldabex.zukelai.server.State;
import com.beldabex.zukelai.utils.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 搜索（J6–J8）：搜索页的热词与历史、输入联想、搜索结果的筛选、排序与分页
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();

    /**
     * Gives the server's State, so assertions compare the screen with the same data the server
     * answers from.
     */
    private static State state() {
        return TestSupport.server().state();
    }

    /** 首页、分类页的搜索框打开的搜索页（带 hint），等热词和历史载入 */
    private static SearchActivity openSearch() {
        TestSupport.server();
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("hint", state().searchHint())).setup().get();
        TestSupport.waitUntil("热词和历史", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready once the hot-word grid has an adapter and history has settled. That is
                // either a history adapter or the "无历史纪录" label shown when there is none, so users
                // with and without history both pass.
                return ((AdapterView<?>) activity.findViewById(R.id.gv_hit_search)).getAdapter() != null
                        && (((AdapterView<?>) activity.findViewById(R.id.history_search)).getAdapter() != null
                        || "无历史纪录".equals(text(activity, R.id.delete_history)));
            }
        });
        return activity;
    }

    /** 等界面关闭并打开下一个界面，返回它的 Intent */
    private static Intent next(final Activity activity) {
        // Navigation counts as done once the activity is finishing. getNextStartedActivity then
        // yields the Intent it started, or null if it started none.
        TestSupport.waitUntil("跳转", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static SearchResultActivity openResults(Intent intent) {
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /** 结果列表各行“名称|价格栏|价格”（列表头是下拉刷新，尾是加载更多） */
    private static List<String> rows(SearchResultActivity activity) {
        // Position 0 is the pull-to-refresh header and the last position is the load-more footer,
        // so only positions 1 to count-2 are read. For example, an adapter count of 12 gives 10
        // rows, and no adapter gives an empty list.
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.search_result_listview);
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 1; adapter != null && i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.search_result_name) + "|" + text(row, R.id.item_search_result_buy_type) + " "
                    + text(row, R.id.mark_price) + " " + text(row, R.id.item_search_rent_cash));
        }
        return rows;
    }

    private static void waitRows(final SearchResultActivity activity, final int count, final String first) {
        TestSupport.waitUntil("搜索结果", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> rows = rows(activity);
                // Requiring both the count and the first name followed by "|" keeps a same-sized
                // list from the previous sort from passing. The "|" also stops a longer name that
                // merely starts with the expected one from matching.
                return rows.size() == count && rows.get(0).startsWith(first + "|");
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void typedWordListsMatchesAndIsRemembered() {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.search_search_info)).setText("安全座椅");
        // The typed word travels to the results screen as the "data" extra. Without a login, the
        // server puts it at the front of the history kept under "device:" plus the device id.
        search.findViewById(R.id.search_search).performClick();
        Intent intent = next(search);
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("安全座椅", intent.getStringExtra("data"));
        assertEquals("安全座椅", state().searchHistory("device:" + Util.getDeviceId()).get(0));

        SearchResultActivity result = openResults(intent);
        // 综合排序（种子顺序）：按销量提篮式会排在前面
        waitRows(result, 2, "儿童安全座椅");
        assertTrue(((RadioButton) result.findViewById(R.id.synthesize_bt)).isChecked());
        // Each row reads "name|buy type, mark price, price", and rental prices carry a per-day
        // suffix.
        assertEquals(Arrays.asList("儿童安全座椅|租赁 ￥0.00 ￥8.00/天", "提篮式安全座椅|租赁 ￥0.00 ￥6.00/天"), rows(result));

        AdapterView<?> list = (AdapterView<?>) result.findViewById(R.id.search_result_listview);
        // Position 1 is the first product because position 0 is the list header; its product id
        // reaches the detail screen as "productid".
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(34, detail.getIntExtra("productid", 0));
    }

    @Test
    public void hotAndHistoryWordsSearchAndHistoryClears() {
        // After login the history is kept under "1001" rather than the device key, as checked
        // below.
        TestSupport.login();
        SearchActivity search = openSearch();
        AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.gv_hit_search);
        assertEquals(state().hotWords.size(), hot.getAdapter().getCount());
        // The third hot word is opened by tapping its inner name view, not the grid item.
        View word = hot.getAdapter().getView(2, null, hot).findViewById(R.id.hit_name);
        assertEquals("婴儿床", ((TextView) word).getText().toString());
        word.performClick();
        assertEquals("婴儿床", next(search).getStringExtra("data"));
        assertEquals("婴儿床", state().searchHistory("1001").get(0));

        // Reopening the page shows the word just searched first in the history, with the label
        // offering to clear it.
        search = openSearch();
        AdapterView<?> history = (AdapterView<?>) search.findViewById(R.id.history_search);
        assertEquals("清空历史纪录", text(search, R.id.delete_history));
        word = history.getAdapter().getView(0, null, history).findViewById(R.id.history_name);
        assertEquals("婴儿床", ((TextView) word).getText().toString());
        word.performClick();
        assertEquals("婴儿床", next(search).getStringExtra("data"));

        final SearchActivity again = openSearch();
        // Clearing history shows a toast, switches the label to the empty text, disables the
        // button, and empties the server-side list.
        again.findViewById(R.id.delete_history).performClick();
        TestSupport.waitUntil("清空", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "无历史纪录".equals(text(again, R.id.delete_history));
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(again.findViewById(R.id.delete_history).isEnabled());
        assertTrue(state().searchHistory("1001").isEmpty());
    }

    @Test
    public void emptyKeywordIsRefused() {
        SearchActivity search = openSearch();
        // An empty keyword only raises a toast: the page stays open and starts nothing.
        search.findViewById(R.id.search_search).performClick();
        assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void tappedSuggestionOpensResults() {
        SearchResultActivity result = openResults(new Intent().putExtra("data", "奶瓶"));
        // Tapping the search box on the results page opens the input page and carries the current
        // word in "data".
        result.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals("奶瓶", intent.getStringExtra("data"));
        final SearchInputActivity input = Robolectric.buildActivity(SearchInputActivity.class, intent).setup().get();
        final AdapterView<?> list = (AdapterView<?>) input.findViewById(R.id.list_view);
        waitSuggestions(list, "奶瓶", "宽口径奶瓶");

        // Delete empties the field, and the suggestion list then drains to nothing
        // (waitSuggestions with no keys expects an empty list).
        input.findViewById(R.id.delete).performClick();
        assertEquals("", text(input, R.id.search_search_info));
        waitSuggestions(list);
        ((EditText) input.findViewById(R.id.search_search_info)).setText("推车");
        waitSuggestions(list, "婴儿推车", "高景观婴儿推车", "推车防雨罩");
        // The suggestion list has no header, so position 1 is the second suggestion. The results
        // page it opens carries FLAG_ACTIVITY_CLEAR_TOP.
        list.getAdapter().getView(1, null, list).performClick();
        Intent open = next(input);
        assertEquals(SearchResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("高景观婴儿推车", open.getStringExtra("data"));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A fresh input page built from the same Intent checks that cancel simply finishes it.
        SearchInputActivity cancel = Robolectric.buildActivity(SearchInputActivity.class, intent).setup().get();
        cancel.findViewById(R.id.cancel).performClick();
        assertTrue(cancel.isFinishing());
    }

    /**
     * Each suggestion row is itself a TextView. The wait ends only when the shown texts equal keys
     * exactly and in order.
     */
    private static void waitSuggestions(final AdapterView<?> list, final String... keys) {
        TestSupport.waitUntil("联想", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    shown.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
                }
                return shown.equals(Arrays.asList(keys));
            }
        });
    }

    @Test
    public void priceAscendingSortsRowsAndNextPageLoads() {
        TestSupport.server();
        // With no extras, the first page holds 10 rows, and the box hint becomes the server's
        // search hint.
        final SearchResultActivity result = openResults(new Intent());
        waitRows(result, 10, "高景观婴儿推车");
        TestSupport.waitUntil("默认词", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state().searchHint().equals(String.valueOf(((TextView) result.findViewById(R.id.search_result_info)).getHint()));
            }
        });

        // Each tap on the price tab changes the order. After the second tap the list runs from the
        // cheapest product upward, and that order is what paging is checked against.
        result.findViewById(R.id.prices).performClick();
        waitRows(result, 10, "双边电动吸奶器");
        result.findViewById(R.id.prices).performClick();
        waitRows(result, 10, "轻便伞车");
        assertEquals("推车防雨罩|购买 ￥89.00 ￥49.00", rows(result).get(6));

        AdapterView<?> list = (AdapterView<?>) result.findViewById(R.id.search_result_listview);
        // Tapping the footer loads further pages until every product in State is listed, still led
        // by the cheapest.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitRows(result, state().products.size(), "轻便伞车");
        double last = 0;
        for (String row : rows(result)) {
            // Takes the amount after the last "￥" and strips "/天" from rental rows, then checks
            // the amounts never decrease. For example, "推车防雨罩|购买 ￥89.00 ￥49.00" gives 49.00.
            double price = Double.parseDouble(row.substring(row.lastIndexOf('￥') + 1).replace("/天", ""));
            assertTrue(row, price >= last);
            last = price;
        }
    }

    @Test
    public void categoryAndBuyFilterNarrowRows() {
        TestSupport.server();
        // 销售店“睡眠”的“更多”
        SearchResultActivity result = openResults(new Intent().putExtra("pid", "4"));
        waitRows(result, 4, "实木婴儿床");
        result.findViewById(R.id.filtrate).performClick();
        result.findViewById(R.id.filtrate_buy).performClick();
        waitRows(result, 2, "纯棉床品四件套");
        assertEquals("婴儿防踢睡袋|购买 ￥269.00 ￥189.00", rows(result).get(1));

        // 分类页：q 是分类名，按分类找（“多功能拼接床”名里没有“婴儿床”）
        result = openResults(new Intent().putExtra("cateId", "401").putExtra("pid", "4").putExtra("data", "婴儿床"));
        waitRows(result, 2, "实木婴儿床");
        assertTrue(rows(result).get(1).startsWith("多功能拼接床|"));
    }

    @Test
    public void unknownWordShowsNoDataView() {
        TestSupport.server();
        // A word nothing matches shows the no-data view and hides the result list entirely.
        final SearchResultActivity result = openResults(new Intent().putExtra("data", "电动滑板车"));
        TestSupport.waitUntil("无结果", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.findViewById(R.id.searchresult_no_data).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, result.findViewById(R.id.search_result_listview).getVisibility());
    }
}
