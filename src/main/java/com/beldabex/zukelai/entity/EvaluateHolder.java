/*
 * Plain holder of the widget references for one evaluation entry: an icon, product name, buy type
 * and content labels, a rating bar, anonymity and date labels, a nested list view and an image
 * grid.
 */
package com.beldabex.zukelai.entity;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldabex.zukelai.view.GridViewForScrollView;
import com.beldabex.zukelai.view.ListViewForScrollView;

public class EvaluateHolder {
	public ImageView icon;
	public TextView productname, buy_type, evaluate_content;
	public RatingBar rating_bar;
	public TextView anonymity_evaluate, evaluate_create_date;
	public ListViewForScrollView evaluate_infor;
	public GridViewForScrollView evaluate_img;
}
