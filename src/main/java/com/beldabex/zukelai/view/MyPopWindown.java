/*
 * A wrap-content popup holding four clickable menu items from the inflated layout, all routed to
 * one caller-supplied listener that can tell them apart by view id.
 */
package com.beldabex.zukelai.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.beldabex.zukelai.R;

public class MyPopWindown extends PopupWindow {
	private View mainView;
	private LinearLayout index, search,shopping, personal_center;
	public MyPopWindown(final Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with no parent means the root's layout size attributes are not applied, so the
		// popup's size comes from the setWidth and setHeight calls below.
		mainView = inflater.inflate(R.layout.popwin_share, null);
		index = (LinearLayout) mainView.findViewById(R.id.index);
		search = (LinearLayout) mainView.findViewById(R.id.search);
		shopping = (LinearLayout) mainView.findViewById(R.id.shopping);
		personal_center = (LinearLayout) mainView.findViewById(R.id.personal_center);

		// With a null listener the items still show but taps do nothing.
		if (itemsOnClick != null) {
			index.setOnClickListener(itemsOnClick);
			search.setOnClickListener(itemsOnClick);
			shopping.setOnClickListener(itemsOnClick);
			personal_center.setOnClickListener(itemsOnClick);
		}
		setContentView(mainView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.AnimTools);
		// The transparent drawable lets the inflated layout's own appearance show through.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}
}
