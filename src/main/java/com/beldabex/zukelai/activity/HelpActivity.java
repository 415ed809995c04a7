/*
 * Help center. It fetches a JSON list of help categories, each with a child_list of topics, into
 * mHelpList. The inner HelpAdapter reads that list directly to fill an ExpandableListView. After
 * each load every group is expanded. Tapping a topic opens WebViewActivity in help mode with a
 * relative path built from the topic's en_name.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.HelpBean;
import com.beldabex.zukelai.bean.HelpBean2;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心：帮助分类及其下的帮助主题，点击主题打开对应的帮助页面
 */
public class HelpActivity extends ZKLBaseActivity implements ExpandableListView.OnChildClickListener {
    private static final String TAG = "HelpActivity";
    private ExpandableListView mLv_help;
    /**
     * Single source for the adapter. It is refilled in place (clear then addAll), so the adapter
     * always sees the current contents.
     */
    private List<HelpBean> mHelpList = new ArrayList<>();
    private HelpAdapter mHelpAdapter;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void initIntent() {
    }

    @Override
    protected Object setTitle() {
        return R.string.prompt_me_helpcenter;
    }

    @Override
    protected void initParams() {
        mLv_help = (ExpandableListView) findViewById(R.id.help_list);
        mHelpAdapter = new HelpAdapter();
        mLv_help.setAdapter(mHelpAdapter);
    }

    @Override
    protected void initListener() {
        mLv_help.setOnChildClickListener(this);
    }

    @Override
    protected void initData() {
        // This request needs no parameters, but the shared map is cleared so leftovers from
        // another request are not sent.
        map.clear();
        ZKLApplication.getOkHttpClientManager().postRequest("http://m.shop.example/apis/help/list.action", map)
                .enqueue(new ZKLCallback(this, progress) {
                    @Override
                    protected void requestSucess(String json) {
                        LogUtils.d(TAG, json);
                        // The TypeToken keeps the generic element type, so Gson builds HelpBean
                        // objects rather than plain maps.
                        List<HelpBean> list = new Gson().fromJson(json, new TypeToken<List<HelpBean>>() {
                        }.getType());
                        mHelpList.clear();
                        mHelpList.addAll(list);
                        mHelpAdapter.notifyDataSetChanged();
                        // Expansion comes after notifyDataSetChanged so the groups exist. Each
                        // group is opened so topics are visible without tapping headers.
                        for (int i = 0; i < mHelpList.size(); i++) {
                            mLv_help.expandGroup(i);
                        }
                    }
                });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The positions index the same list the adapter displays, so they map straight to the
        // tapped HelpBean2.
        HelpBean2 helpBean2 = mHelpList.get(groupPosition).child_list.get(childPosition);
        // 帮助页面的相对地址，WebViewActivity会加上域名
        Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
        intent.putExtra("model", WebViewActivity.HELP_CENTER);
        // An en_name of "faq" gives "/help/faq".
        intent.putExtra("url", "/help/" + helpBean2.en_name);
        startAct(intent);
        // Returning true marks the click as handled.
        return true;
    }

    class HelpAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mHelpList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mHelpList.get(groupPosition).child_list.size();
        }

        @Override
        public HelpBean getGroup(int groupPosition) {
            return mHelpList.get(groupPosition);
        }

        @Override
        public HelpBean2 getChild(int groupPosition, int childPosition) {
            return mHelpList.get(groupPosition).child_list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions and hasStableIds is false, so the list does not rely on ids
            // surviving a reload.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is offered. The text is rebound
            // every time, so a reused row never shows a stale name.
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_help_group);
            }
            ((TextView) convertView.findViewById(R.id.help_name)).setText(getGroup(groupPosition).ch_name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.item_help_child);
            }
            ((TextView) convertView.findViewById(R.id.help_name)).setText(getChild(groupPosition, childPosition).ch_name);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
