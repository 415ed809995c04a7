/*
 * Binds a list of HomeInfor items to grid cells, using one of two cell layouts picked by the model
 * value fixed at construction. A recycled convertView is reused rather than inflated again, which
 * works because every cell in one adapter uses the same layout. Model 1 shows image, title and a
 * per-day rent price, and model 2 shows image, title and subhead.
 */
package com.beldabex.zukelai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.bean.HomeInfor;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.List;

public class GridHomeAdapter extends BaseAdapter {

	/**
	 * The pattern always gives at least one integer digit and exactly two decimals, so 3.5 becomes
	 * "3.50".
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("######0.00");
	/**
	 * Only 1 and 2 are handled in getView; any other value inflates nothing and returns
	 * convertView as passed.
	 */
	private int model;
	private List<HomeInfor> homeInforList;

	public GridHomeAdapter(int model, List<HomeInfor> homeInforList) {
		this.model=model;
		this.homeInforList = homeInforList;
	}

	@Override
	public int getCount() {
		// The cell count follows the list's current size, so the list must be non-null.
		return homeInforList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (model){
			case 1:
				// A recycled view came from the same layout, because model never changes for this
				// adapter.
				if (convertView == null) {
					convertView = UIUtils.inflate(R.layout.item_grid_home1);
				}
				ImageView item_imageView = (ImageView) convertView
						.findViewById(R.id.item_img);
				TextView mTv_shoppingName = (TextView) convertView
						.findViewById(R.id.shopping_name);
				TextView mTv_rentMoney = (TextView) convertView
						.findViewById(R.id.rent_money);
				TextView mTv_costMoney = (TextView) convertView
						.findViewById(R.id.cost_money);

				PicassoUtil.setImage(homeInforList.get(position).getShow_img(),
						item_imageView);
				mTv_shoppingName.setText(homeInforList.get(position).getProd_title());
				// The rent_money field is always a fixed zero amount, and the cost field below
				// gets the item's rent price, e.g. 12 renders as "￥12.00/天".
				mTv_rentMoney.setText("￥0.00");
				mTv_costMoney.setText("￥"
						+ decimalFormat.format(homeInforList.get(position).getRentprice())+"/天");
				break;
			case 2:
				if (convertView == null) {
					convertView = UIUtils.inflate(R.layout.item_grid_home2);
				}
				ImageView item_imageView2= (ImageView) convertView.findViewById(R.id.item_img);
                TextView mTv_shoppingName2 = (TextView) convertView.findViewById(R.id.shopping_name);
                TextView mTv_des=(TextView)convertView.findViewById(R.id.shopping_des);

				PicassoUtil.setImage(homeInforList.get(position).getShow_img(),
						item_imageView2);
				mTv_shoppingName2.setText(homeInforList.get(position).getProd_title());
				// Model 2 shows the subhead in place of any price.
				mTv_des.setText(homeInforList.get(position).getSubhead());
				break;
		}

		return convertView;
	}

}
