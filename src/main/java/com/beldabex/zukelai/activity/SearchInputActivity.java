/*
 * Shows live search suggestions while the user types: each text change posts the whole current
 * text to the suggest endpoint, and the success callback replaces mList with the parsed entries
 * and notifies the list adapter. Tapping a suggestion, or pressing search or Enter with non-empty
 * trimmed text, calls startSearch, which opens SearchResultActivity with the keyword under "data"
 * and finishes this screen. The adapter has no list of its own; it reads the mList field on every
 * call, so it always shows whichever list was stored last. A "data" extra, if present, prefills
 * the input.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 用户输入查询时，获取到的数据显示界面
 */
public class SearchInputActivity extends ZKLBaseActivity implements TextWatcher, TextView.OnEditorActionListener {

    private EditText mEt_SearchInput;
    private TextView mTv_Cancel;
    private ListView mLv_ListView;
    private ImageView mIv_Delete;
    private List<Entity> mList;
    /**
     * Read from the "data" extra in initIntent and may be null, which initData treats the same as
     * empty.
     */
    private String q;// 用户输入的搜索内容

    @Override
    protected <T> T setTitle() {
        return null;
    }

    @Override
    protected void initToolBar() {
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_search_input);
    }

    @Override
    protected void initData() {

        // mList must be non-null before the adapter is attached, since getCount calls
        // mList.size().
        if (mList == null) {
            mList = new ArrayList<Entity>();
        } else {
            mList.clear();
        }
        final SearchAdapter adapter = new SearchAdapter();
        mLv_ListView.setAdapter(adapter);
        // 设置搜索内容
        if (TextUtils.isEmpty(q)) {
            mEt_SearchInput.setText("");
        } else {
            mEt_SearchInput.setText(q);
            // Puts the cursor after the prefilled text so typing continues at its end.
            mEt_SearchInput.setSelection(mEt_SearchInput.length());
        }

    }

    @Override
    protected void initParams() {
        mEt_SearchInput = (EditText) findViewById(R.id.search_search_info);
        mTv_Cancel = (TextView) findViewById(R.id.cancel);
        mLv_ListView = (ListView) findViewById(R.id.list_view);
        mIv_Delete = (ImageView) findViewById(R.id.delete);
    }

    @Override
    protected void initListener() {
        mEt_SearchInput.addTextChangedListener(this);
        mTv_Cancel.setOnClickListener(this);
        mIv_Delete.setOnClickListener(this);
        mEt_SearchInput.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                mEt_SearchInput.setText("");
                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
        // Runs after the local switch, so the base class also receives delete and cancel clicks.
        super.onClick(view);
    }

    @Override
    protected void initIntent() {
        q = getIntent().getStringExtra("data");
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 读取输入的内容
        // 若查询到内容则进行显示

        map.clear();
        // The whole current text is sent on each change, e.g. typing "ab" sends q="a" and then
        // q="ab"; whichever success callback runs last decides what mList holds.
        map.put("q", s.toString());

        // 搜索联想接口
        ZKLApplication.getOkHttpClientManager()
                .post("http://m.shop.example/apis/search/suggest.action", map)
                .enqueue(new ZKLCallback(SearchInputActivity.this, null) {
                    @Override
                    protected void requestSucess(String result) {

                        LogUtils.d("CESHI", result);
                        Gson gson = new Gson();// Json转List<Entity>
                        if (mList == null) {
                            mList = new ArrayList<Entity>();
                        } else {
                            mList.clear();
                        }
                        // The body is parsed as an array of objects whose fields match Entity,
                        // e.g. [{"key":"shoe","qre":"x"}] gives one row showing "shoe"; the parsed
                        // list replaces the field the adapter reads.
                        mList = gson.fromJson(result, new TypeToken<ArrayList<Entity>>() {
                        }.getType());
                        ((BaseAdapter) mLv_ListView.getAdapter()).notifyDataSetChanged();

                    }
                });
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Stays false for empty input or other actions, so the event is not consumed in those
        // cases.
        boolean handled = false;
        // 实体回车键按下、抬起各回调一次：只在按下时搜索
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            // 获取到用户输入的搜索内容
            String key = mEt_SearchInput.getText().toString().trim();
            // 跳转到搜索结果界面
            if (TextUtils.isEmpty(key)) {
                ToastUtil.toast("请输入您要搜索的内容");
                handled = false;
            } else {
                handled = true;
                startSearch(key);
            }
        }
        return handled;
    }

    private void startSearch(String key) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("data", key);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing SearchResultActivity in the task to the front
        // and removes the activities above it instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startAct(intent);
        finish();
    }

    /**
     * Draws one row per entry of the current mList, showing its key.
     */
    private class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            Holder holder = null;
            if (convertView == null) {

                convertView = UIUtils.inflate(R.layout.search_input_listview_item);
                holder = new Holder();
                // The inflated layout's root is the TextView itself, so it is cast directly rather
                // than looked up by id.
                holder.view = (TextView) convertView;
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.view.setText(mList.get(position).getKey());
            // Rebound on every bind so a recycled row searches for the entry now at its position.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取到用户点击的搜索内容
                    String key = mList.get(position).getKey();
                    // 跳转到搜索结果界面
                    startSearch(key);
                }
            });
            convertView.setTag(holder);
            return convertView;
        }

        private class Holder {
            TextView view;
        }

    }

    /**
     * 键值
     */
    private class Entity {
        private String key;
        private String qre;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getQre() {
            return qre;
        }

        public void setQre(String qre) {
            this.qre = qre;
        }
    }
}
