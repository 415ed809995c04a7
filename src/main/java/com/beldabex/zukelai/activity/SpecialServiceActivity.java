/*
 * Loads special-service data from one POST request, filtered by area only when an area is chosen.
 * The response fills three parts in order: the city label, a pager of hot activities, and category
 * radio tabs that drive a list. mAreaId and mCategoryIndex persist across reloads. Choosing a city
 * in the popup sets mAreaId and repeats the request. The previous category is selected again if it
 * is still in range. Tapping a list item opens ServiceInforActivity with that item's id.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.ServiceFragmentAdapter;
import com.beldabex.zukelai.adapter.UserServiceAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.ServiceCategory;
import com.beldabex.zukelai.bean.ServiceCategoryInfor;
import com.beldabex.zukelai.bean.ServiceCitys;
import com.beldabex.zukelai.bean.SpecialServiceBean;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.fragment.ServiceActFragment;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.ServiceCityPopWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 特色服务：按城市筛选，热门活动，分类活动列表
 */
public class SpecialServiceActivity extends ZKLBaseActivity implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "SpecialServiceActivity";
    private TextView mTv_city;
    private ViewPager mVp_hot;
    private RadioGroup mRg_category;
    private ListView mLv_service;
    private ServiceCityPopWindow mCityPopWindow;
    /**
     * Null until the first successful response; showCity checks for that before opening the popup.
     */
    private SpecialServiceBean mSpecialServiceBean;
    private List<Fragment> mHotFragmentList = new ArrayList<>();
    private int mAreaId;// 选中的城市，0为全部城市
    private int mCategoryIndex;// 选中的分类

    @Override
    protected void setView() {
        setContentView(R.layout.activity_special_service);
    }

    @Override
    protected void initIntent() {
    }

    @Override
    protected Object setTitle() {
        return "特色服务";
    }

    @Override
    protected void initParams() {
        mTv_city = (TextView) findViewById(R.id.special_service_city);
        mVp_hot = (ViewPager) findViewById(R.id.special_service_hot);
        mRg_category = (RadioGroup) findViewById(R.id.special_service_category);
        mLv_service = (ListView) findViewById(R.id.special_service_list);
    }

    @Override
    protected void initListener() {
        mTv_city.setOnClickListener(this);
        mLv_service.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        getServiceList();
    }

    private void getServiceList() {
        // map is the base class's shared parameter map. Clearing it keeps an earlier "area" value
        // from leaking into an all-cities request (mAreaId 0).
        map.clear();
        if (mAreaId != 0) {
            map.put("area", Integer.toString(mAreaId));
        }
        // The callback receives the progress dialog. Only the success path is handled here.
        ZKLApplication.getOkHttpClientManager().postRequest("https://m.app-host.example/apis/support/list.action", map)
                .enqueue(new ZKLCallback(this, progress) {
                    @Override
                    protected void requestSucess(String json) {
                        LogUtils.d(TAG, json);
                        // Each response replaces the whole bean; the three fill steps all read
                        // from it.
                        mSpecialServiceBean = new Gson().fromJson(json, SpecialServiceBean.class);
                        fillCity();
                        fillHot();
                        fillCategory();
                    }
                });
    }

    private void fillCity() {
        // Reset first so that, when no city id equals mAreaId (for example 0 for all cities), the
        // label stays "全部城市".
        mTv_city.setText("全部城市");
        for (ServiceCitys city : mSpecialServiceBean.area) {
            // Each city's isCheck flag is rewritten so that at most the city whose id equals
            // mAreaId is marked.
            city.isCheck = city.id == mAreaId;
            if (city.isCheck) {
                mTv_city.setText(city.name);
            }
        }
    }

    /**
     * 热门活动，每个活动一页
     */
    private void fillHot() {
        // 先移除上次的页面，否则FragmentPagerAdapter会复用旧的Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mHotFragmentList) {
            transaction.remove(fragment);
        }
        // Allowing state loss avoids an exception if the response arrives after the activity saved
        // its state.
        transaction.commitAllowingStateLoss();
        // Runs the removal synchronously so it is finished before the new adapter is attached
        // below.
        getSupportFragmentManager().executePendingTransactions();
        mHotFragmentList.clear();
        for (ServiceCategoryInfor hot : mSpecialServiceBean.hot) {
            Bundle bundle = new Bundle();
            // Each hot item reaches its page as a Serializable argument under "hot".
            bundle.putSerializable("hot", hot);
            ServiceActFragment fragment = new ServiceActFragment();
            fragment.setArguments(bundle);
            mHotFragmentList.add(fragment);
        }
        mVp_hot.setAdapter(new ServiceFragmentAdapter(mHotFragmentList, getSupportFragmentManager()));
        // The pager is hidden entirely when the response has no hot items.
        mVp_hot.setVisibility(mHotFragmentList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 分类选项卡，选中后显示该分类的活动列表
     */
    private void fillCategory() {
        List<ServiceCategory> categoryList = mSpecialServiceBean.category;
        // Detached while rebuilding because clearCheck would report checkedId -1. onCheckedChanged
        // would then index the category list at -2 and throw.
        mRg_category.setOnCheckedChangeListener(null);
        mRg_category.clearCheck();
        mRg_category.removeAllViews();
        for (int i = 0; i < categoryList.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            // Ids start at 1 so that checkedId - 1 is the list index. For example, the third
            // category (i = 2) gets id 3.
            radioButton.setId(i + 1);
            radioButton.setText(categoryList.get(i).name);
            mRg_category.addView(radioButton);
        }
        mRg_category.setOnCheckedChangeListener(this);
        if (categoryList.size() == 0) {
            // With no categories, the list is emptied.
            mLv_service.setAdapter(null);
        } else {
            // A saved index past the end of a shorter new list falls back to the first tab. For
            // example, index 4 with 3 categories becomes 0.
            if (mCategoryIndex >= categoryList.size()) {
                mCategoryIndex = 0;
            }
            // The rebuilt buttons are all unchecked and the listener is attached again, so this
            // check always fires onCheckedChanged, which fills the list.
            mRg_category.check(mCategoryIndex + 1);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reverses the id mapping from fillCategory and stores the index for the next reload.
        mCategoryIndex = checkedId - 1;
        ServiceCategory category = mSpecialServiceBean.category.get(mCategoryIndex);
        mLv_service.setAdapter(new UserServiceAdapter(this, category.result, category.name));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects the list adapter to return ServiceCategoryInfor items.
        ServiceCategoryInfor item = (ServiceCategoryInfor) parent.getItemAtPosition(position);
        Intent intent = new Intent(UIUtils.getContext(), ServiceInforActivity.class);
        intent.putExtra("id", item.id);
        startAct(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.special_service_city:
                showCity();
                break;
            default:
                break;
        }
        // The base class handles the toolbar back button.
        super.onClick(v);
    }

    private void showCity() {
        // Before the first response there is no area list, so the tap does nothing.
        if (mSpecialServiceBean == null) {
            return;
        }
        // A new popup is built on each tap from the current area list.
        mCityPopWindow = new ServiceCityPopWindow(this, mSpecialServiceBean.area, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCityPopWindow.dismiss();
                // The position indexes the same area list the popup was built from. The new area
                // takes effect through a fresh request.
                mAreaId = mSpecialServiceBean.area.get(position).id;
                getServiceList();
            }
        });
        mCityPopWindow.showAsDropDown(mTv_city);
    }
}
