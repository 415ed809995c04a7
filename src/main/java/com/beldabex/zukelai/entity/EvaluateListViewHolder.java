/*
 * Plain holder of the widget references for one evaluation line: content, date and type labels
 * plus an image grid.
 */
package com.beldabex.zukelai.entity;

import android.widget.TextView;

import com.beldabex.zukelai.view.GridViewForScrollView;

public class EvaluateListViewHolder {
	public TextView evaluate_content , evaluate_create_date,evaluate_create_type;
	public GridViewForScrollView evaluate_img;
}
