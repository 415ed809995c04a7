/*
 * Hosts three EvaluateCentreFragment pages under a base activity that pairs three radio buttons
 * with a fragment list; this class labels the buttons and builds one fragment for each type 0, 1
 * and 2. A new intent carrying needRefersh set to true reloads all three pages, and selecting a
 * page asks that page's fragment to fetch its data.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.BaseEvaluateAndCouponActivity;
import com.beldabex.zukelai.fragment.EvaluateCentreFragment;

import java.util.List;

public class EvaluateCentreActivity extends BaseEvaluateAndCouponActivity {

    @Override
    protected Object setTitle() {
        return R.string.prompt_evaluate_centre;
    }

    @Override
    protected void setRadioButtonText(RadioButton mRb_commodityEvaluate, RadioButton mRb_appendEvaluate, RadioButton mRb_completeEvaluate) {
        mRb_commodityEvaluate.setText("商品评价");
        mRb_appendEvaluate.setText("追加评价");
        mRb_completeEvaluate.setText("完成评价");
    }

    /**
     * The order of the adds fixes each page's position: index 0 holds type 0, index 1 type 1 and
     * index 2 type 2, and refreshEvaluate and onPageSelected cast by these indexes.
     */
    @Override
    protected void initFragmentList(List<Fragment> mFragmentList) {
        Bundle b1 = new Bundle();
        b1.putInt("type", 0);
        mFragmentList.add(EvaluateCentreFragment.newInstance(b1));
        Bundle b2 = new Bundle();
        b2.putInt("type", 1);
        mFragmentList.add(EvaluateCentreFragment.newInstance(b2));
        Bundle b3 = new Bundle();
        b3.putInt("type", 2);
        mFragmentList.add(EvaluateCentreFragment.newInstance(b3));
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to false, so an intent without needRefersh leaves the pages as they
        // are.
        boolean needRefersh = intent.getBooleanExtra("needRefersh", false);
        if (needRefersh) {
            refreshEvaluate();
        }
    }

    /**
     * Relies on initFragmentList having filled all three positions; each cast holds because only
     * EvaluateCentreFragment instances are added there.
     */
    public void refreshEvaluate() {
        ((EvaluateCentreFragment) mFragmentList.get(0)).initData(3);
        ((EvaluateCentreFragment) mFragmentList.get(1)).initData(3);
        ((EvaluateCentreFragment) mFragmentList.get(2)).initData(3);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        ((EvaluateCentreFragment) mFragmentList.get(position)).getData();
    }


}
