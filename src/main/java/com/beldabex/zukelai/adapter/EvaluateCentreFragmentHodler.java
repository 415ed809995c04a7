/*
 * Holds one row's nested list, divider and three text views so an adapter can reuse them without
 * looking them up again.
 */
package com.beldabex.zukelai.adapter;

import android.view.View;
import android.widget.TextView;

import com.beldabex.zukelai.view.ListViewForScrollView;

/**
 * EvaluateCentreFragment的Holder
 */
class EvaluateCentreFragmentHodler {
    ListViewForScrollView lv_for_lv;
    View item_divider;
    TextView orderStatus;
    TextView countPaid;
    TextView itemCount;
}
