/*
 * Lists the products of an order in a ListView. The order is read as a serialized CreateOrderData
 * from the "product" extra, and the adapter reads its productItems directly. initIntent and
 * initParams must both run before initData, because initData dereferences the order and the list
 * view. Each row shows a thumbnail, the name, a quantity and spec line, and a purchase or rental
 * price block. Tapping a row opens WebViewActivity on that item's detail page.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.CreateOrderData;
import com.beldabex.zukelai.bean.PropertyValueDetail;
import com.beldabex.zukelai.bean.ShoppingCartView;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ProductListActivity extends ZKLBaseActivity {

	private CreateOrderData mCartItem;
	private List<ShoppingCartView> mList;
    private ProductListAdapter productListAdapter;

	private DecimalFormat mDecimalFormat;

	private ListView mLv_orderLv;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_product_list);
	}

	@Override
	protected void initData() {
		mList = mCartItem.productItems;
		// Always two decimals with at least one integer digit: 5 formats as 5.00, 0.5 as 0.50.
		mDecimalFormat = new DecimalFormat("######0.00");
		productListAdapter = new ProductListAdapter();
		mLv_orderLv.setAdapter(productListAdapter);
	}

	@Override
	protected Object setTitle() {
		return R.string.prompt_productlist;
	}

	@Override
	protected void initParams() {
		mLv_orderLv = (ListView) findViewById(R.id.order_listview);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initIntent() {
		mCartItem = (CreateOrderData) getIntent().getSerializableExtra("product");
	}

    private class ProductListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				// Rows are reused without a holder, so every child view is looked up again on each
				// bind.
				view = View.inflate(UIUtils.getContext(), R.layout.item_order_product, null);
			} else {
				view = convertView;
			}
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView productName = (TextView) view.findViewById(R.id.productname);
            TextView buyType = (TextView) view.findViewById(R.id.buy_type);
            TextView rentName = (TextView) view.findViewById(R.id.rentname);
            TextView rentPrice = (TextView) view.findViewById(R.id.rentPrice);
            TextView deposit = (TextView) view.findViewById(R.id.deposit);
            TextView orderefund = (TextView) view.findViewById(R.id.order_refund);
			TextView number = (TextView) view.findViewById(R.id.num);
			// Builds, for example, *2  A  B 小号 for num 2, sku values A and B, and object_size 0;
			// any nonzero object_size gives 大号 instead.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("*"+mList.get(position).num);
			List<PropertyValueDetail> lists = mList.get(position).sku_props;
			for(int i = 0; i < lists.size(); i++){
				stringBuffer.append("  "+lists.get(i).value);
			}
			stringBuffer.append(" ");
			if(mList.get(position).sku_info.object_size == 0){
				stringBuffer.append("小号");
			}else{
				stringBuffer.append("大号");
			}
			number.setText(stringBuffer.toString());
            LinearLayout item2 = (LinearLayout) view.findViewById(R.id.item2);
            LinearLayout item3 = (LinearLayout) view.findViewById(R.id.item3);
			// The thumbnail field is a path appended to the image host. The loading picture serves
			// as both the placeholder and the error image.
			Picasso
				.with(UIUtils.getContext())
				.load("http://img.shop.example"+mList.get(position).thumbnail)
				.placeholder(R.drawable.loadingpicture)
				.error(R.drawable.loadingpicture)
				.into(icon);
			productName.setText(mList.get(position).item_name);
			// Type 0 is a purchase: the deposit and refund rows are hidden and netPay shows in
			// red. Type 1 is a rental: those rows show sku_info.deposit and expire_refund, and
			// rentPrice appears under the 折旧费 label.
			switch (mList.get(position).buy_type){
				case 0:
					item2.setVisibility(View.GONE);
                    item3.setVisibility(View.GONE);
                    buyType.setText("购买");
                    buyType.setBackgroundColor(UIUtils.getColor(R.color.red));
                    rentName.setText("价格:");
                    rentPrice.setText("￥" + mDecimalFormat.format(mList.get(position).netPay));
                    rentPrice.setTextColor(UIUtils.getColor(R.color.red));
					break;
				case 1:
					item2.setVisibility(View.VISIBLE);
                    item3.setVisibility(View.VISIBLE);
                    rentName.setText("折旧费");
                    buyType.setText("租赁");
                    buyType.setBackgroundColor(UIUtils.getColor(R.color.red_FFA232));
                    rentPrice.setText("￥" + mDecimalFormat.format(mList.get(position).rentPrice));
                    rentPrice.setTextColor(UIUtils.getColor(R.color.color_333));
                    deposit.setText("￥" + mDecimalFormat.format(mList.get(position).sku_info.deposit));
                    orderefund.setText("￥" + mDecimalFormat.format(mList.get(position).expire_refund));
					break;
				default:
					break;

			}
			// The listener is reset on each bind so that a recycled row opens the item now at this
			// position, passed to WebViewActivity in PRODUCT_DETAILS mode.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
					final String uri = "http://m.shop.example/item/productDetail/" + mList.get(position).item_id;
					intent.putExtra("model", WebViewActivity.PRODUCT_DETAILS);
					intent.putExtra("url", uri);
					startAct(intent);

				}
			});
			return view;
		}

	}
}
