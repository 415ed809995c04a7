/*
 * Shows the user's shopping cart as a swipe-to-delete list and keeps a running total and a
 * selected-item count in step with what the user ticks, changes and removes. initData posts to the
 * cart list endpoint, parses the reply with Gson into mList and mTotalCost, then on the main
 * thread picks one of three inflated layouts and binds ShoppingCartAdapter. Row taps, the two
 * select-all buttons and the swipe menu all edit mList, mCount and mTotalCost directly, then call
 * setToPayText to refresh the pay button and the select-all icons. Quantity edits, deletes and
 * clearing each post to the server through the inherited map field, which is cleared before every
 * request; checkout encodes the selected rows into intent extras for CreateOrderActivity.
 */
package com.beldabex.zukelai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.google.gson.Gson;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.CreateOrderActivity;
import com.beldabex.zukelai.activity.LoginActivity;
import com.beldabex.zukelai.activity.MainActivity;
import com.beldabex.zukelai.activity.ProductDetailsActivity;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseFragment;
import com.beldabex.zukelai.bean.PropertyValueDetail;
import com.beldabex.zukelai.bean.ShoppingCartData;
import com.beldabex.zukelai.bean.ShoppingCartView;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopingCartFragment extends ZKLBaseFragment implements
		OnClickListener {

	private static final String TAG="ShopingCartFragment";

	private SwipeMenuListView mLv_cont;
	/**
	 * Parsed reply of the last cart load; delect sets it back to null, and selectAll only reads it
	 * as one half of its guard.
	 */
	private ShoppingCartData mCartItem;
	/**
	 * Rows shown by the adapter, in server order; each row's isSelection flag is the tick state
	 * that totals and checkout read.
	 */
	private List<ShoppingCartView> mList;
	private TextView mTv_totalPost;
	private Button mBt_topay;
	private ImageButton mIb_selectAll1;
	private ImageButton mIb_selectAll2;
	private ImageButton mIb_deleteShoppingCart;
	private FrameLayout mFl_content;
	private View shopingcartNull;
	private View shopingcartNonull;
	private View shopingcart_login_null;
	private ShoppingCartAdapter mShoppingCartAdapter;
	/**
	 * Number of ticked rows, shown on the pay button; stays -1 until the first load sets it to the
	 * list size.
	 */
	private int mCount = -1;
	private String mToken;
	/**
	 * Select-all state; setToPayText recomputes it from mCount, and selectAll flips it.
	 */
	private boolean isSelection;
	private Button mBt_login;

	/**
	 * Sum over ticked rows of price times num for purchases (buy_type 0) and deposit times num for
	 * rentals (buy_type 1), adjusted step by step rather than recomputed.
	 */
	private double mTotalCost;
	/**
	 * Always two decimals with at least one integer digit, so 5 prints as "5.00" and 0.5 as
	 * "0.50".
	 */
	private DecimalFormat mDecimalFormat;
	private Button go_home;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		((MainActivity)getActivity()).setShoppingCartFragment(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setInflaterView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_shoppingcart, null);
	}

	@Override
	protected void initPrarms(View view) {
		isSelection = false;
		// Set up before any total is drawn, since initData, row taps and deletes all format
		// mTotalCost through it.
		mDecimalFormat = new DecimalFormat("######0.00");
		mFl_content = (FrameLayout) view.findViewById(R.id.shoppongcart_content);
		// All three state layouts are inflated once here and later swapped into this frame by
		// selectShoppingCart; clearing it first leaves nothing shown until the cart loads.
		mFl_content.removeAllViews();
		shopingcartNull = UIUtils.inflate(R.layout.shopingcart_null);
		shopingcartNonull = UIUtils.inflate(R.layout.shopingcart_nonull);
		shopingcart_login_null=UIUtils.inflate(R.layout.shopingcart_login_null);

		// The login button lives in the empty-cart layout shown when no token is stored, while
		// go_home lives in the empty layout shown to a logged-in user.
		mBt_login = (Button) shopingcartNull.findViewById(R.id.login);
		go_home =(Button)shopingcart_login_null.findViewById(R.id.go_home);
		
		mLv_cont = (SwipeMenuListView) shopingcartNonull
				.findViewById(R.id.shoppingcart_listview);

		initDeleteMenu(getActivity(), mLv_cont);

		mIb_selectAll1 = (ImageButton) shopingcartNonull
				.findViewById(R.id.select_all);
		mIb_selectAll2 = (ImageButton) shopingcartNonull
				.findViewById(R.id.select_all2);
		mIb_deleteShoppingCart = (ImageButton) shopingcartNonull
				.findViewById(R.id.delete_shoppingcart);
		// isSelection was just set to false, so this always takes the else branch and both
		// select-all icons start unpressed.
		if (isSelection) {
			mIb_selectAll1.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_pressed));
			mIb_selectAll2.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_pressed));
		} else {
			mIb_selectAll1.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_normal));
			mIb_selectAll2.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_normal));
		}

		mTv_totalPost = (TextView) shopingcartNonull
				.findViewById(R.id.total_post);
		mBt_topay = (Button) shopingcartNonull.findViewById(R.id.topay);

	}

	@Override
	protected void registListener() {
		mBt_topay.setOnClickListener(this);
		mIb_selectAll1.setOnClickListener(this);
		mIb_selectAll2.setOnClickListener(this);
		mIb_deleteShoppingCart.setOnClickListener(this);
		mBt_login.setOnClickListener(this);
		go_home.setOnClickListener(this);
	}

	@Override
	public void initData() {
		//initialize networkRequest param
		map.clear();
		//network request shopping cart date
		ZKLApplication
				.getOkHttpClientManager()
				.postRequest(
						"https://m.shop.example/apis/cart/list.action", map)
				.enqueue(
						new ZKLCallback(getActivity(), progress) {
							@Override
							protected void requestSucess(String json) {
								LogUtils.d(TAG, "shoppingcart:" + json);
								mCartItem = new Gson().fromJson(json,
										ShoppingCartData.class);
								mList = mCartItem.cartItems;
								// The server total is taken as is for the initial sum, and mCount
								// becomes the list size below, so the pay button starts out
								// counting every row.
								mTotalCost =Double.parseDouble(mCartItem.total_cost);
								UIUtils.runInMainThread(new Runnable() {
									@Override
									public void run() {
										// Runs before the adapter is set so the right layout is
										// already in the frame: the list layout, or one of the two
										// empty layouts when mList has no rows.
										selectShoppingCart();
										// The adapter is created once and reused on reload, since
										// it reads mList through the fragment rather than holding
										// its own copy.
										if (mShoppingCartAdapter == null) {
											mShoppingCartAdapter = new ShoppingCartAdapter();
										}
										mLv_cont.setAdapter(mShoppingCartAdapter);
										mTv_totalPost.setText("￥" + mDecimalFormat.format(mTotalCost));
										mCount = mList.size();
										// With mCount equal to the list size and nonzero, this
										// marks select-all as pressed and enables pay; an empty
										// cart leaves pay disabled.
										setToPayText();
									}
								});
							}
						});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login: {
				Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
				// Request code 11 is shared with checkToken; onActivityResult reloads the cart for
				// it whatever the result code.
				startActivityForResult(intent, 11);
				break;
			}
			case R.id.topay:
				checkToken();
				break;
			case R.id.go_home: {
				Intent intent = new Intent(UIUtils.getContext(),MainActivity.class);
				// Reopens MainActivity with the "model" extra set to 0.
				intent.putExtra("model", 0);
				startActivity(intent);
				break;
			}
			case R.id.select_all:
			// Both select-all buttons share one handler, so their icons are always changed
			// together.
			case R.id.select_all2:
				selectAll();
				break;
			case R.id.delete_shoppingcart:
				delect();
				break;
			default:
				break;
		}
	}

	/**
	 * Binds rows straight from mList; every listener reads mList at the captured position at click
	 * time, so it reflects current row state rather than the state at bind time.
	 */
	private class ShoppingCartAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			View view;
			// Recycled rows keep the visibility, flags and listeners of their last binding, so
			// each field below is set again on every call.
			if (convertView == null) {
				view = View.inflate(UIUtils.getContext(),
						R.layout.item_shoppingcart, null);
			} else {
				view = convertView;
			}
			final ImageButton radioButton = (ImageButton) view
					.findViewById(R.id.radio);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView productName = (TextView) view.findViewById(R.id.productname);
			TextView productProps = (TextView) view
					.findViewById(R.id.product_props);
			TextView buyType = (TextView) view.findViewById(R.id.buy_type);
			TextView rentName = (TextView) view.findViewById(R.id.rentname);
			TextView rentPrice = (TextView) view.findViewById(R.id.rentPrice);
			TextView deposit = (TextView) view.findViewById(R.id.deposit);
			TextView old = (TextView) view.findViewById(R.id.old);
			TextView old1 = (TextView) view.findViewById(R.id.old1);
			final TextView number = (TextView) view.findViewById(R.id.number);
			LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.bt_bg);
			LinearLayout information_ll = (LinearLayout) view
					.findViewById(R.id.information_ll);

			number.setText(Long.toString(mList.get(position).num));
			final TextView add;
			final TextView reduce;
			add = (TextView) view.findViewById(R.id.add);
			reduce = (TextView) view.findViewById(R.id.reduce);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.item1);
			LinearLayout item2 = (LinearLayout) view.findViewById(R.id.item2);
			// The radio icon mirrors the row's isSelection flag, which the radio listener flips.
			if (!mList.get(position).isSelection) {
				radioButton.setImageDrawable(UIUtils
						.getDrawable(R.drawable.radio_normal));
			} else {
				radioButton.setImageDrawable(UIUtils
						.getDrawable(R.drawable.radio_pressed));
			}
			PicassoUtil.setImage("http://img.shop.example"
					+ mList.get(position).thumbnail, icon);
			productName.setText(mList.get(position).item_name);
			StringBuffer stringBuffer = new StringBuffer();
			List<PropertyValueDetail> lists = mList.get(position).sku_props;
			// Props print as "name:value" pairs separated by two spaces; with no props the line is
			// hidden rather than left blank.
			if (lists.size() == 0) {
				productProps.setVisibility(View.GONE);
			} else {
				productProps.setVisibility(View.VISIBLE);
				for (int i = 0; i < lists.size(); i++) {
					stringBuffer.append(lists.get(i).pname + ":"
							+ lists.get(i).value + "  ");
				}
				productProps.setText(stringBuffer.toString());
			}

			switch (mList.get(position).buy_type) {
			case 0:
				item2.setVisibility(View.GONE);
				old1.setVisibility(View.VISIBLE);
				buyType.setText("购买");
				// setFlags replaces every paint flag with strike-through, so both market-price
				// labels draw crossed out.
				old1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				buyType.setBackgroundResource(R.drawable.bt_shoppingcart_red);
				rentName.setText("价格:");
				linearLayout
						.setBackgroundResource(R.drawable.shopingcart_add_num);
				rentPrice.setText("￥"
						+ mDecimalFormat.format(mList.get(position).sku_info.price));
				old1.setText("￥"
						+ mDecimalFormat.format(mList.get(position).marketPrice));
				break;
			// Rentals show the depreciation fee as the main price plus a deposit line, and the
			// quantity controls are switched off.
			case 1:
				item2.setVisibility(View.VISIBLE);
				rentName.setText("折旧费:");
				buyType.setText("租赁");
				old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				old1.setVisibility(View.GONE);
				// setOnClickListener below makes these views clickable again, so a tap on add
				// still reaches the handler that shows the one-item toast for rentals.
				add.setClickable(false);
				reduce.setClickable(false);
				buyType.setBackgroundResource(R.drawable.bt_shoppingcart_red2);
				rentPrice.setText("￥"
						+ mDecimalFormat.format(mList.get(position).rentPrice));
				deposit.setText("￥"
						+ mDecimalFormat.format(mList.get(position).sku_info.deposit));
				old.setText("￥"
						+ mDecimalFormat.format(mList.get(position).marketPrice));

				break;
			}

			radioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the tick, moves mCount by one, then adds or subtracts the whole line
					// cost; ticking a purchase with price 12.50 and num 2 adds 25.00 to the total.
					mList.get(position).isSelection = !mList.get(position).isSelection;
					if (!mList.get(position).isSelection) {
						mCount--;
						radioButton.setImageDrawable(UIUtils
								.getDrawable(R.drawable.radio_normal));
					} else {
						mCount++;
						radioButton.setImageDrawable(UIUtils
								.getDrawable(R.drawable.radio_pressed));
					}
					setToPayText();
					setTotalCost(mList.get(position));
				}
			});

			add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rentals cannot go above one, so only purchases reach the stock check.
					if (mList.get(position).buy_type == 1) {
						ToastUtil.toast("租赁的物品只能租一件");
					} else {
						if (mList.get(position).num > 1) {
							reduce.setClickable(true);
						}
						add.setClickable(true);
						// Quantity stops at the SKU stock: with stock 3 and num 3 the toast shows
						// and nothing changes.
						if (mList.get(position).num >= mList.get(position).sku_info.stock) {
							ToastUtil.toast("已达到库存上限");
						} else {
							mList.get(position).num++;
							number.setText(Long
									.toString(mList.get(position).num));
							// The row and total change before the request is sent; update does
							// nothing further on success for a non-null row, so a failed request
							// leaves the local count ahead of the server.
							upDateTotalCost(mList.get(position), 1L);
							update("https://m.shop.example/apis/cart/update.action",
									mList.get(position));
						}
					}
				}
			});
			reduce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Quantity never drops below one; removing a row goes through the swipe menu
					// or the delete button instead.
					if (mList.get(position).num == 1) {
						reduce.setClickable(false);
					} else {
						mList.get(position).num--;
						number.setText(Long.toString(mList.get(position).num));
						upDateTotalCost(mList.get(position), -1L);
						update("https://m.shop.example/apis/cart/update.action",
								mList.get(position));
					}
				}
			});
			information_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the info area and the thumbnail open the product page for the SKU's
					// product id.
					toProductInfor(mList.get(position).sku_info.productId);
				}
			});
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toProductInfor(mList.get(position).sku_info.productId);
				}
			});
			return view;
		}

		private void toProductInfor(int id) {
			Intent intent = new Intent(UIUtils.getContext(), ProductDetailsActivity.class);
			intent.putExtra("productid", id);
			startActivity(intent);
		}
	}

	/**
	 * Gives each row one swipe item, 90dp wide, on a red background, whose tap deletes just that
	 * row through del.
	 */
	public void initDeleteMenu(final Context context,
							   SwipeMenuListView listview) {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
								0x25)));
				deleteItem.setWidth(UIUtils.dip2px(90));
				deleteItem.setTitle(getString(R.string.app_delete));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};
		listview.setMenuCreator(creator);

		listview.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
										   int index) {
				// Wrapped in a one-element list so a single swipe delete shares del's request and
				// its success handling with multi-row delete.
				final List<ShoppingCartView> list = new ArrayList<ShoppingCartView>();
				list.add(mList.get(position));
				del(list);
				return false;
			}
		});
	}

	/**
	 * Picks the layout to show: an empty cart with no stored token gets the login prompt, an empty
	 * cart with a token gets the go-home layout, and any rows get the list.
	 */
	public void selectShoppingCart() {
		mToken = SharedPreferencesUtil.getString("token", null);
		if (mList.size() <= 0) {
			if (TextUtils.isEmpty(mToken)) {
				mFl_content.removeAllViews();
				mFl_content.addView(shopingcartNull);
			} else {
				mFl_content.removeAllViews();
				mFl_content.addView(shopingcart_login_null);
			}
		} else {
			mFl_content.removeAllViews();
			mFl_content.addView(shopingcartNonull);
		}
	}

	// check token: log in if missing, otherwise go to pay
	private void checkToken() {
		// The token is read fresh on each tap, so a login finished in another screen is picked up
		// without a reload.
		mToken = SharedPreferencesUtil.getString("token", null);
		if (TextUtils.isEmpty(mToken)) {
			Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
			startActivityForResult(intent, 11);
			// Runs only on the login path; the pay path opens CreateOrderActivity with the default
			// animation.
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_from_left);
		} else {
			toPay();
		}
	}

	private void delect() {
		if (mCartItem != null) {
			mCartItem = null;
		}
		if (mList != null) {
			final List<ShoppingCartView> selected = new ArrayList<ShoppingCartView>();
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isSelection) {
					selected.add(mList.get(i));
				}
			}
			// When every row is ticked the whole cart is cleared with one request instead of
			// listing ids; with an empty list both sizes are 0, so this also takes the clear path.
			if (selected.size() == mList.size()) {
				update("https://m.shop.example/apis/cart/clear.action", null);
			} else {
				del(selected);
			}
		}
	}

	// items: "sku_id:num:buy_type:vid" entries joined by ';'
	private void toPay() {
		StringBuffer items = new StringBuffer();
		StringBuffer cartIds = new StringBuffer();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).isSelection) {
				// 勾选的商品之间用分隔符隔开，末尾不留分隔符
				if (cartIds.length() > 0) {
					// A separator goes in only once cartIds already has an entry, so neither
					// string starts or ends with one.
					items.append(";");
					cartIds.append(":");
				}
				items.append(mList.get(i).sku_id + ":" + mList.get(i).num
						+ ":" + mList.get(i).buy_type + ":");
				List<PropertyValueDetail> proList = mList.get(i).sku_props;
				// For rentals the fourth field is the vid of the property whose pid is 35;
				// purchases always send 0 there.
				if (mList.get(i).buy_type == 1) {
					for (PropertyValueDetail pp : proList) {
						if (pp.pid == 35) {
							items.append(pp.vid);
							LogUtils.d(TAG, items.toString());
						}
					}
				} else {
					items.append(0);
				}
				cartIds.append(mList.get(i).id);
			}
		}
		Intent intent = new Intent(UIUtils.getContext(), CreateOrderActivity.class);
		intent.putExtra("items", items.toString());
		intent.putExtra("cartIds", cartIds.toString());
		startActivity(intent);
	}

	private void selectAll() {
		isSelection = !isSelection;
		if (isSelection) {
			if (mList == null)
				return;
			// Ticking all recomputes the total from scratch rather than adjusting it, so it
			// ignores any earlier drift; one purchase at 10.00 num 2 and one rental deposit 50.00
			// num 1 gives 70.00.
			mCount = mList.size();
			mTotalCost = 0;
			for (ShoppingCartView s : mList) {
				mTotalCost += (s.buy_type == 1 ? s.sku_info.deposit : s.sku_info.price) * s.num;
			}

			mIb_selectAll1.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_pressed));
			mIb_selectAll2.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_pressed));
			mTv_totalPost.setText("￥" + mDecimalFormat.format(mTotalCost));
			if (mCartItem != null || mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).isSelection = true;
				}
			}
		} else {
			if (mList == null)
				return;
			// Unticking all simply zeroes the count and total, since no row remains ticked.
			mCount = 0;
			mTotalCost = 0;
			mIb_selectAll1.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_normal));
			mIb_selectAll2.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_normal));
			mTv_totalPost.setText("￥" + mDecimalFormat.format(mTotalCost));
			if (mCartItem != null || mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).isSelection = false;
				}
			}
		}
		setToPayText();
		// Redraws every row so each radio icon matches its new isSelection flag.
		mShoppingCartAdapter.notifyDataSetChanged();
	}

	/**
	 * num is the quantity change, +1 from add or -1 from reduce; it moves the total only for
	 * ticked rows, so a rental deposit of 30 with -1 takes 30 off.
	 */
	public void upDateTotalCost(ShoppingCartView shoppingCartView, Long num){
		if (shoppingCartView.isSelection){
			switch (shoppingCartView.buy_type){
				case 0:
					mTotalCost+=shoppingCartView.sku_info.price*num.longValue();
					break;
				case 1:
					mTotalCost+=shoppingCartView.sku_info.deposit*num.longValue();
					break;
			}
			mTv_totalPost.setText("￥" + mDecimalFormat.format(mTotalCost));
		}
	}
	/**
	 * Called right after the row's tick has flipped: unticked rows subtract their full line cost,
	 * ticked rows add it.
	 */
	public void setTotalCost(ShoppingCartView shoppingCartView) {
		if (!shoppingCartView.isSelection) {
			switch (shoppingCartView.buy_type) {
				case 0:
					mTotalCost -= shoppingCartView.sku_info.price * shoppingCartView.num;
					break;
				case 1:
					mTotalCost -= shoppingCartView.sku_info.deposit * shoppingCartView.num;
					break;
			}
		} else {
			switch (shoppingCartView.buy_type) {
				case 0:
					mTotalCost += shoppingCartView.sku_info.price * shoppingCartView.num;
					break;
				case 1:
					mTotalCost += shoppingCartView.sku_info.deposit * shoppingCartView.num;
					break;
			}
		}
		mTv_totalPost.setText("￥" + mDecimalFormat.format(mTotalCost));
	}

	private void setToPayText() {
		// Select-all shows pressed only when every row is counted and there is at least one, so an
		// empty list never shows it pressed.
		if (mList.size() == mCount && mCount != 0) {
			isSelection = true;
			mIb_selectAll1.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_pressed));
			mIb_selectAll2.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_pressed));
		} else {
			isSelection = false;
			mIb_selectAll1.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_normal));
			mIb_selectAll2.setImageDrawable(UIUtils
					.getDrawable(R.drawable.radio_normal));
		}
		if (mCount == 0) {
			// With nothing ticked pay is disabled and unlabeled; otherwise the label carries the
			// count, e.g. "去结算(3)".
			mBt_topay.setEnabled(false);
			mBt_topay.setText("去结算");
		} else {
			mBt_topay.setEnabled(true);
			mBt_topay.setText("去结算(" + mCount + ")");
		}
	}

	protected void del(final List<ShoppingCartView> items) {
		StringBuffer stringBuffer = new StringBuffer();
		// Joins cart row ids with ':' and no trailing separator, so ids 100, 101 and 102 become
		// "100:101:102".
		for (int i = 0; i < items.size(); i++) {
			if (i == items.size() - 1) {
				stringBuffer.append(items.get(i).id);
			} else {
				stringBuffer.append(items.get(i).id + ":");
			}
		}

		map.clear();
		map.put("ids", stringBuffer.toString());
		ZKLApplication
				.getOkHttpClientManager()
				.postRequest("https://m.shop.example/apis/cart/del.action", map)
				.enqueue(
						new ZKLCallback(getActivity(),
								mIb_deleteShoppingCart, progress) {

							@Override
							protected void requestSucess(String json) {
								// On success each row leaves mList; only rows that were ticked
								// lower mCount and the total, since unticked rows were never in
								// them.
								for (ShoppingCartView s : items) {
									mList.remove(s);
									if (!s.isSelection) {
										continue;
									}
									mCount--;
									switch (s.buy_type) {
										case 0:
											mTotalCost = mTotalCost-s.sku_info.price*s.num;
											break;
										case 1:
											mTotalCost = mTotalCost-s.sku_info.deposit*s.num;
											break;
									}
								}
								// The widgets are touched only inside this main-thread runnable,
								// while the list and totals are changed before it is posted.
								UIUtils.runInMainThread(new Runnable() {
									@Override
									public void run() {
										mTv_totalPost.setText("￥" + mDecimalFormat.format(mTotalCost));
										setToPayText();
										mShoppingCartAdapter
												.notifyDataSetChanged();
									}
								});
							}
						});
	}

	private void update(String url, final ShoppingCartView shoppingCartView) {
		map.clear();
		// A null row means the clear request, which is posted with an empty map.
		if (shoppingCartView != null) {
			map.put("sku_id", Long.toString(shoppingCartView.sku_id));
			map.put("num", Long.toString(shoppingCartView.num));
		}
		ZKLApplication
				.getOkHttpClientManager()
				.postRequest(url, map)
				.enqueue(
						new ZKLCallback(getActivity(),
								mBt_topay, null) {
							@Override
							protected void requestSucess(String json) {
								LogUtils.d(TAG, json);
								// Only the clear request changes local state on success, emptying
								// the list and zeroing both totals; quantity updates were already
								// applied before the call.
								if (shoppingCartView == null) {
									mList.clear();
									mTotalCost = 0;
									mCount = 0;
									UIUtils.runInMainThread(new Runnable() {
										@Override
										public void run() {
											mTv_totalPost.setText("￥"
													+ mDecimalFormat.format(mTotalCost));
											setToPayText();
											mShoppingCartAdapter
													.notifyDataSetChanged();
											// With mList now empty this swaps in one of the two
											// empty-cart layouts, depending on whether a token is
											// stored.
											selectShoppingCart();
										}
									});
								}
							}
						});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads both this cart and the Me page once the login screen opened with code 11
		// returns.
		if (requestCode == 11) {
			initData();
			((MainActivity)getActivity()).refreshMeFragment();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
