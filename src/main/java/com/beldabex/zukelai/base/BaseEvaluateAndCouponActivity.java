/*
 * Base for screens with three radio tabs over a ViewPager. Subclasses supply the fragments and the
 * tab labels. Tabs and pages stay in sync both ways: checking a tab moves the pager, and selecting
 * a page checks its tab. The layout and the three tab ids are fixed here.
 */
package com.beldabex.zukelai.base;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.adapter.ServiceFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个选项卡 + ViewPager 的界面基类（评价中心、优惠券、积分）
 */
public abstract class BaseEvaluateAndCouponActivity extends ZKLBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Page order follows the order the subclass adds fragments; indexes 0 to 2 match the three
     * tabs.
     */
    protected List<Fragment> mFragmentList = new ArrayList<>();
    private RadioGroup mRadioGroup;
    private RadioButton mRb_first, mRb_second, mRb_third;
    private ViewPager mViewPager;

    /**
     * 设置三个选项卡的文字
     */
    protected abstract void setRadioButtonText(RadioButton first, RadioButton second, RadioButton third);

    /**
     * 添加三个选项卡对应的Fragment
     */
    protected abstract void initFragmentList(List<Fragment> mFragmentList);

    @Override
    protected void setView() {
        setContentView(R.layout.activity_evaluate_and_coupon);
    }

    @Override
    protected void initIntent() {
    }

    @Override
    protected void initParams() {
        mRadioGroup = (RadioGroup) findViewById(R.id.tab_radio_group);
        mRb_first = (RadioButton) findViewById(R.id.tab_first);
        mRb_second = (RadioButton) findViewById(R.id.tab_second);
        mRb_third = (RadioButton) findViewById(R.id.tab_third);
        mViewPager = (ViewPager) findViewById(R.id.tab_viewpager);
    }

    @Override
    protected void initListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab-to-page mapping is fixed: first to 0, second to 1, third to 2.
                switch (checkedId) {
                    case R.id.tab_first:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.tab_second:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.tab_third:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        // The two listeners call each other, but the loop stops after one round. Checking a tab
        // moves the pager, onPageSelected checks the already-checked tab, and RadioGroup ignores a
        // check on the id it already holds.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        // Fragments must be added before the offscreen limit and adapter below read the list.
        initFragmentList(mFragmentList);
        setRadioButtonText(mRb_first, mRb_second, mRb_third);
        // 三页都保留，已加载的数据不会因为页面销毁而丢失
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mViewPager.setAdapter(new ServiceFragmentAdapter(mFragmentList, getSupportFragmentManager()));
        // The initial check moves the pager to page 0 through the listener.
        mRadioGroup.check(R.id.tab_first);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions above 2 have no tab and are ignored.
        switch (position) {
            case 0:
                mRadioGroup.check(R.id.tab_first);
                break;
            case 1:
                mRadioGroup.check(R.id.tab_second);
                break;
            case 2:
                mRadioGroup.check(R.id.tab_third);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
