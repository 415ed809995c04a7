/*
 * Coupon list with three tabs (unused, expired, used), each backed by a CouponFragment created
 * with its tab index as the "type" argument. The same index links TITLES, the radio buttons and
 * the fragment list, so all three must keep the same order and length.
 */
package com.beldabex.zukelai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.BaseEvaluateAndCouponActivity;
import com.beldabex.zukelai.fragment.CouponFragment;

import java.util.List;

/**
 * 我的优惠券：未使用、已过期、已使用
 */
public class CouponActivity extends BaseEvaluateAndCouponActivity {
    private static final String[] TITLES = {"未使用", "已过期", "已使用"};
    private RadioButton[] mRadioButtons;

    @Override
    protected Object setTitle() {
        return R.string.prompt_me_coupon;
    }

    @Override
    protected void setRadioButtonText(RadioButton mRb_unused, RadioButton mRb_overdue, RadioButton mRb_used) {
        // Kept in a field so setTitleBar can later rewrite a single tab label.
        mRadioButtons = new RadioButton[]{mRb_unused, mRb_overdue, mRb_used};
        for (int i = 0; i < mRadioButtons.length; i++) {
            mRadioButtons[i].setText(TITLES[i]);
        }
    }

    @Override
    protected void initFragmentList(List<Fragment> mFragmentList) {
        for (int i = 0; i < TITLES.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            mFragmentList.add(CouponFragment.newInstance(bundle));
        }
    }

    /**
     * 选项卡上显示该类优惠券的数量
     */
    public void setTitleBar(int type, Integer countNum) {
        // type must be 0 to 2. A count of 5 on type 0 gives "未使用(5)", and a null count prints
        // "null".
        mRadioButtons[type].setText(TITLES[type] + "(" + countNum + ")");
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        ((CouponFragment) mFragmentList.get(position)).getData();
    }
}
