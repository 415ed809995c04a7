package com.beldabex.zukelai.adapter;

import android.view.View;

public class OnClickListener implements View.OnClickListener{
	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
	}
}
