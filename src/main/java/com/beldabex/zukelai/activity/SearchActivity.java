/*
 * Shows a search screen with server-provided hot keywords in a grid and the user's search history
 * in a list, both fetched asynchronously when data is initialized. A typed query (search button or
 * keyboard search action), a tapped history row or a tapped hot keyword all go through toSearch,
 * which posts the keyword to the history-add endpoint and, in the success callback, opens
 * SearchResultActivity and closes this screen. The clear button posts to the clear endpoint and
 * empties searchList, which is also the list backing the history adapter. The history list, clear
 * and addSearchHistory requests first clear the inherited map so that no earlier "q" is sent
 * along.
 */
package com.beldabex.zukelai.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.util.List;

public class SearchActivity extends ZKLBaseActivity {

    private EditText mEt_searchInfor;
    private TextView mBt_search;
    private TextView mBt_delSearchHistory;
    private GridView mGv_hitSearch;
    private ListView mLv_listView;
    private GridAdapter gridAdapter;
    private ListAdapter listAdapter;
    private String hint;
    private ImageButton mIb_back;
    /**
     * Filled from the history response; the ListAdapter is created over this list object, so
     * clearing it in the clear callback and notifying removes the shown rows.
     */
    private List<String> searchList;

    @Override
    protected <T> T setTitle() {
        return null;
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected boolean setToolbarShow() {
        return false;
    }

    @Override
    protected void initData() {
        // Both requests are asynchronous and each fills its own view from its own callback, so
        // their order does not matter and both views stay empty until the responses arrive.
        getHintSearch();
        getHistorySearch();
    }

    @Override
    protected void initParams() {
        mEt_searchInfor = (EditText) findViewById(R.id.search_search_info);
        // 设置热词
        mEt_searchInfor.setHint(hint);
        mBt_search = (TextView) findViewById(R.id.search_search);
        mGv_hitSearch = (GridView) findViewById(R.id.gv_hit_search);
        mLv_listView = (ListView) findViewById(R.id.history_search);
        mBt_delSearchHistory = (TextView) findViewById(R.id.delete_history);
        mIb_back = (ImageButton) findViewById(R.id.search_back);
    }

    @Override
    protected void initListener() {
        mBt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mBt_delSearchHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // map is shared with the add and list requests, so it is emptied here to keep a
                // leftover "q" out of the clear request.
                map.clear();
                ZKLApplication.getOkHttpClientManager()

                        .postRequest("http://m.shop.example/apis/searchhistory/clear.action", map)

                        .enqueue(new ZKLCallback(SearchActivity.this, mBt_delSearchHistory, progress) {
                            @Override
                            protected void requestSucess(String result) {
                                // With no history left the button is disabled and relabelled,
                                // matching the empty branch of getHistorySearch.
                                mBt_delSearchHistory.setEnabled(false);
                                mBt_delSearchHistory.setText("无历史纪录");
                                ToastUtil.toast("删除成功");

                                searchList.clear();
                                listAdapter.notifyDataSetChanged();
                            }
                        });
            }
        });
        mIb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 监听回车
        mEt_searchInfor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action is consumed; any other action returns false so
                // the system keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void initIntent() {
        hint = getIntent().getStringExtra("hint");
        // Normalizes a missing or empty extra to "" so setHint in initParams never gets null.
        if (TextUtils.isEmpty(hint)) {
            hint = "";
        }
    }

    private void getHistorySearch() {
        // 历史纪录
        map.clear();
        ZKLApplication.getOkHttpClientManager()

                .postRequest("http://m.shop.example/apis/searchhistory/list.action", map)

                .enqueue(new ZKLCallback(SearchActivity.this, null, progress) {
                    @Override
                    protected void requestSucess(String result) {
                        LogUtils.d("CESHI", "serch" + result);
                        // The body is parsed as a JSON array of strings, e.g. ["shoes","bag"]
                        // gives two history rows and enables the clear button.
                        searchList = new Gson().fromJson(result, new TypeToken<List<String>>() {
                        }.getType());
                        if (searchList.size() > 0) {
                            mBt_delSearchHistory.setText("清空历史纪录");
                            mBt_delSearchHistory.setEnabled(true);
                            // The adapter is created only on the first load that returns entries,
                            // and it wraps that first searchList instance.
                            if (listAdapter == null) {
                                listAdapter = new ListAdapter(SearchActivity.this, R.layout.item_search_listview, searchList);
                            }
                            mLv_listView.setAdapter(listAdapter);
                        } else {
                            mBt_delSearchHistory.setText("无历史纪录");
                            mBt_delSearchHistory.setEnabled(false);
                        }
                    }
                });

    }

    private void getHintSearch() {
        ZKLApplication.getOkHttpClientManager()

                .post("http://m.shop.example/apis/search/hotsearch.action")

                .enqueue(new ZKLCallback(SearchActivity.this, null, progress) {
                    @Override
                    protected void requestSucess(String result) {
                        // Hot words use the same string-array format; the grid adapter keeps this
                        // list and the adapter is built only once.
                        List<String> hotList = new Gson().fromJson(result, new TypeToken<List<String>>() {
                        }.getType());
                        if (gridAdapter == null) {
                            gridAdapter = new GridAdapter(hotList);
                        }
                        mGv_hitSearch.setAdapter(gridAdapter);
                    }
                });
    }

    /**
     * Binds history strings to rows of the given layout, keeping each row's TextView in a holder
     * stored as the view's tag.
     */
    private class ListAdapter extends ArrayAdapter<String> {
        private int resourceid;

        public ListAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            resourceid = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = UIUtils.inflate(resourceid);
                holder.name = (TextView) convertView.findViewById(R.id.history_name);
            } else {
                // A recycled row already carries its holder, because setTag below runs on every
                // bind, new or recycled.
                holder = (Holder) convertView.getTag();
            }
            holder.name.setText(getItem(position));
            // The listener is set again on every bind so a recycled row searches for the item now
            // at its position, not the one it first showed.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSearch(getItem(position));
                }
            });
            convertView.setTag(holder);
            return convertView;
        }

        private class Holder {
            TextView name;
        }

    }

    /**
     * Binds hot keywords to grid cells; each getView inflates a new cell, and the cell count
     * follows hotList.size().
     */
    private class GridAdapter extends BaseAdapter {

        private List<String> hotList;

        public GridAdapter(List hotList) {
            super();
            this.hotList = hotList;
        }

        @Override
        public int getCount() {
            return hotList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View tagView = UIUtils.inflate(R.layout.item_search_gridview);
            TextView tag = (TextView) tagView.findViewById(R.id.hit_name);
            tag.setText(hotList.get(position));
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toSearch(hotList.get(position));
                }
            });
            return tagView;
        }
    }

    /**
     * Common entry point for the search button, the keyboard action, history rows and hot-keyword
     * cells.
     */
    private void toSearch(String keyword) {
        addSearchHistory(keyword);// 添加历史后再跳转到搜索结果
    }

    private void search() {
        // 获取文本编辑框的输入
        String info = mEt_searchInfor.getText().toString().trim();
        // The input is trimmed first, so text of only spaces counts as empty and shows a toast
        // without any request.
        if (TextUtils.isEmpty(info)) {
            ToastUtil.toast("请输入您要搜索的内容");
        } else {// 添加本次
            toSearch(info);
        }
    }

    /**
     * Posts the keyword to the add endpoint without clearing map first, then on success opens
     * WebViewActivity with a results URL built by appending the keyword to the query string,
     * marked with the SEARCH_RESULT model.
     */
    private void addSearchHistorytest(String keyword) {
        map.put("q", keyword);
        ZKLApplication.getOkHttpClientManager()
                .postRequest("http://m.shop.example/apis/searchhistory/add.action", map)
                .enqueue(new ZKLCallback(SearchActivity.this, null, progress) {
                    @Override
                    protected void requestSucess(String result) {
                        Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        String url = "http://m.shop.example/searchResult.html?q=" + keyword;
                        intent.putExtra("url", url);
                        intent.putExtra("model", WebViewActivity.SEARCH_RESULT);
                        LogUtils.d("CESHI", url);
                        startAct(intent);
                    }
                });
    }

    private void addSearchHistory(String keyword) {
        // Emptied so that "q" is the only parameter sent.
        map.clear();
        map.put("q", keyword);
        ZKLApplication.getOkHttpClientManager()
                .postRequest("http://m.shop.example/apis/searchhistory/add.action", map)
                .enqueue(new ZKLCallback(SearchActivity.this, null, progress) {
                    // Navigation happens only inside the success callback, so the result screen
                    // opens only after the add request has succeeded.
                    @Override
                    protected void requestSucess(String result) {
                        Intent intent = new Intent(UIUtils.getContext(), SearchResultActivity.class);
                        intent.putExtra("data", keyword);
                        startAct(intent);
                        // Closing this screen means going back from the results does not return to
                        // it.
                        finish();
                    }
                });
    }
}
