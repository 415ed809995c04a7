/*
 * Points screen built on the same three-tab base as the coupon page. The all, income and expense
 * tabs each hold an IntegralFragment with its index as "type". Two header views show usable points
 * and points about to expire.
 */
package com.beldabex.zukelai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.BaseEvaluateAndCouponActivity;
import com.beldabex.zukelai.fragment.IntegralFragment;

import java.util.List;

/**
 * 我的积分：可用积分、即将过期积分，以及全部、收入、支出明细
 */
public class IntegralActivity extends BaseEvaluateAndCouponActivity {
    private TextView mTv_usablePoint;
    private TextView mTv_willOverduePoint;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_integral);
    }

    @Override
    protected Object setTitle() {
        return "我的积分";
    }

    @Override
    protected void initParams() {
        // Keeps the base class setup ahead of binding the two header views.
        super.initParams();
        mTv_usablePoint = (TextView) findViewById(R.id.usable_point);
        mTv_willOverduePoint = (TextView) findViewById(R.id.will_overdue_point);
    }

    @Override
    protected void setRadioButtonText(RadioButton mRb_all, RadioButton mRb_income, RadioButton mRb_expend) {
        mRb_all.setText("全部");
        mRb_income.setText("收入");
        mRb_expend.setText("支出");
    }

    @Override
    protected void initFragmentList(List<Fragment> mFragmentList) {
        for (int i = 0; i < 3; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            mFragmentList.add(IntegralFragment.newInstance(bundle));
        }
    }

    /**
     * 显示可用积分和即将过期的积分
     */
    public void setIntegralCout(int usablePoint, int willOverduePoint) {
        // Integer.toString is needed because setText with a bare int would be treated as a string
        // resource id.
        mTv_usablePoint.setText(Integer.toString(usablePoint));
        mTv_willOverduePoint.setText(Integer.toString(willOverduePoint));
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        ((IntegralFragment) mFragmentList.get(position)).getData();
    }
}
