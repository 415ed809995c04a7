/*
 * Builds the order confirmation screen. It posts the selected items, and the cart ids when
 * present, to the submit endpoint, then fills the address, product, coupon, points and contract
 * sections from the returned CreateOrderData. The payable total is held in amountPaid and
 * recomputed as total_cost minus the coupon discount plus freight whenever one of those inputs
 * changes; the paths through scoreMoney or the points checkbox also subtract score/100.
 * Sub-screens for address, delivery, coupon, invoice and remark report back through
 * onActivityResult with request codes 5, 10, 11, 12 and 13. Paying chains an optional
 * invoice-title request, generateOrder with a Gson-serialized MemberOrderInfo, then orderPay,
 * whose result opens PayTypeActivity and closes this screen.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.AddressBean;
import com.beldabex.zukelai.bean.CouponInfo;
import com.beldabex.zukelai.bean.CreateOrderData;
import com.beldabex.zukelai.bean.MemberOrderInfo;
import com.beldabex.zukelai.bean.OrderData;
import com.beldabex.zukelai.bean.PropertyValueDetail;
import com.beldabex.zukelai.bean.ShoppingCartView;
import com.beldabex.zukelai.dialog.OrderHint;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.impl.HintClickListener;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.RSAUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单
 */
public class CreateOrderActivity extends ZKLBaseActivity {

	private static final String TAG = "CreateOrderActivity";
	private LinearLayout mRl_oneProduct;
	private TextView productCost, total;
	private RelativeLayout mRl_address;
	/**
	 * Index into couponsList of the chosen coupon, sent to CouponSelectActivity and read back from
	 * its result; a negative value means no coupon. It starts at 0, which matches the coupon
	 * fillView picks by default after sorting.
	 */
	private int mSelectPosition;
	private RelativeLayout mRl_productProps;
	private RelativeLayout mRl_products;// 商品
	private RelativeLayout mRl_ways;// 支付方式
	/**
	 * Response of getProductInfo, null until that request succeeds; fillView, the click and result
	 * handlers and toPay all read it.
	 */
	private CreateOrderData mCreateOrderData;
	private AddressBean addressBean; // 地址信息
	/**
	 * Shown in total and sent both inside MemberOrderInfo and as "cost" to PayTypeActivity, so
	 * every change to discount, freight or the points choice has to recompute it.
	 */
	private double amountPaid;// 实付款
	/**
	 * Raw strings from the launching intent, forwarded unchanged to the submit and generateOrder
	 * requests; cartIds is added to a request only when it is not null.
	 */
	private String items;
	private Button mBt_toPay;
	private TextView mTv_setPayWays;// 设置支付方式
	private TextView mTv_isdefault;
	private TextView mTv_setaddress;
	private TextView mTv_rentContract;// 租赁合同预览
	private LinearLayout mLl_contract;
	/**
	 * Starts at 1, so initData shows the delivery label; 0 forces freight to 0, and 1 takes
	 * freight from the logistics template endpoint.
	 */
	private int payWays = 1;// 支付方式 (0:自提 ,1:配送)
	/**
	 * Becomes 1 once InvoiceActivity returns RESULT_OK; toPay then builds the invoice string and
	 * passes the flag into MemberOrderInfo.
	 */
	private int isInvoice = 0;// 是否要发票
	private RelativeLayout mRl_invoice;// 发票
	private RelativeLayout mRl_coupon;// 优惠券
	private RelativeLayout mRl_comment;
	private TextView mTv_invoice;
	private TextView mTv_coupon;
	private TextView mTv_comment;
	private String invoiceHeaderStr = "";// 发票抬头
	private String commentStr = "";// 订单备注
	/**
	 * Stays "0" until getInvoiceId parses an "id" from the invoice add response.
	 */
	private String invoiceId = "0";
	private int invoiceType;// 发票类型（0:纸质）
	private int invoiceHeaderType;// 发票抬头（0:个人 ，1:单位）
	private int invoiceContentType;// 发票内容（0:明细，1:用品）
	private TextView mTv_consignee;
	private TextView mTv_phone;
	private TextView mTv_freight;// 运费
	private TextView mTv_fanxian;
	/**
	 * Payment type returned by PayWaysActivity and sent back to it on the next visit; a delivery
	 * change is applied only when this is 0.
	 */
	private int paytype;
	/**
	 * Starts at 0; replaced by the logistics template response, or reset to 0 when pickup is
	 * chosen.
	 */
	private double freight;
	private RelativeLayout mRl_defaultAddress;
	private LinearLayout mLl_noDefaultAddress;
	private List<CouponInfo> couponsList;
	/**
	 * Discount of currentCoupons, copied into this field whenever the coupon changes.
	 */
	private int discount;
	/**
	 * After fillView this is never null: an empty CouponInfo is used when no coupon applies, so
	 * toPay can read its id.
	 */
	private CouponInfo currentCoupons;
	private CheckBox mCb_leaseCheck;
	private DecimalFormat mDecimalFormat;
	private String mToken;
	private String mUID;
	private OrderHint orderHint;
	private LinearLayout mLl_integral;  //积分
	private TextView mTv_integralCount;  //积分数
	private TextView mTv_integralMoney;  //抵扣现金
	private CheckBox mCb_integralSelect;
	/**
	 * Set true by fillView when any line has buy_type 1 (rental); points are then hidden and toPay
	 * sends zero used score.
	 */
	private boolean isUsedInter;
	/**
	 * Area of the chosen address, sent as "area" to the logistics template request.
	 */
	private String areaNum;
	/**
	 * Product lines from the submit response; selectProduct and setBuyType index into it.
	 */
	private List<ShoppingCartView> mList;
	private String cartIds;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_create_order);
	}

	@Override
	protected void initIntent() {
		items = getIntent().getStringExtra("items");
		cartIds = getIntent().getStringExtra("cartIds");
	}

	@Override
	protected void initData() {
		// The pattern keeps at least one integer digit and exactly two decimals, so 5 prints
		// "5.00" and 0.5 prints "0.50".
		mDecimalFormat = new DecimalFormat("######0.00");
		// The token is stored encrypted and is decrypted here with RSAUtils; the uid is read as
		// stored.
		String enCode = SharedPreferencesUtil.getString("token", null);
		mUID = SharedPreferencesUtil.getString("uid", null);
		mToken = RSAUtils.decrypt(enCode, RSAUtils.privateKey, "UTF-8");
		// Needs mTv_setPayWays already bound by initParams; with the default payWays of 1 it shows
		// the logistics delivery label.
		switch (payWays) {
		case 0:
			mTv_setPayWays.setText("在线支付\r\n自提");
			break;

		case 1:
			mTv_setPayWays.setText("在线支付\r\n物流配送");
			break;

		default:
			break;
		}
		// Starts the submit request whose response drives fillView; nothing on the screen is
		// filled until it returns.
		getProductInfo();
		
	}

	@Override
	protected Object setTitle() {
		return R.string.prompt_create_order;
	}

	@Override
	protected void setBt() {
		button.setVisibility(View.GONE);
	}

	@Override
	protected void initParams() {

		mRl_address = (RelativeLayout) findViewById(R.id.address);
		mLl_noDefaultAddress = (LinearLayout) findViewById(R.id.nodefault_address);
		mLl_contract = (LinearLayout) findViewById(R.id.contract);
		mRl_defaultAddress = (RelativeLayout) findViewById(R.id.default_address);
		mRl_productProps = (RelativeLayout) findViewById(R.id.product_props);
		// Both the multi-product strip and the single-product layout are looked up inside
		// product_props, and selectProduct shows exactly one of them.
		mRl_products = (RelativeLayout) mRl_productProps
				.findViewById(R.id.products);
		mRl_oneProduct = (LinearLayout) mRl_productProps
				.findViewById(R.id.one_product);
		productCost = (TextView) findViewById(R.id.product_cost);
		total = (TextView) findViewById(R.id.total);
		mTv_fanxian = (TextView) findViewById(R.id.fanxian);
		mTv_freight = (TextView) findViewById(R.id.freight);
		mTv_rentContract = (TextView) findViewById(R.id.rentcontract);
		mBt_toPay = (Button) findViewById(R.id.topay);

		mRl_ways = (RelativeLayout) findViewById(R.id.ways);
		mTv_setPayWays = (TextView) findViewById(R.id.set_payways);
		mTv_consignee = (TextView) findViewById(R.id.consignee);
		mTv_phone = (TextView) findViewById(R.id.phone);
		mTv_isdefault = (TextView) findViewById(R.id.isdefault);
		mTv_setaddress = (TextView) findViewById(R.id.setaddress);
		mRl_invoice = (RelativeLayout) findViewById(R.id.invoice);// 发票
		mRl_coupon = (RelativeLayout) findViewById(R.id.coupon);
		mRl_comment = (RelativeLayout) findViewById(R.id.comment);
		mTv_invoice = (TextView) findViewById(R.id.invoice_text_view);
		mTv_coupon = (TextView) findViewById(R.id.coupon_text_view);
		mTv_comment = (TextView) findViewById(R.id.comment_text_view);
		mCb_leaseCheck = (CheckBox) findViewById(R.id.lease_check);
		mLl_integral = (LinearLayout) findViewById(R.id.to_integral);
		mTv_integralCount = (TextView) findViewById(R.id.integral_count);
		mTv_integralMoney = (TextView) findViewById(R.id.integral_money);
		mCb_integralSelect = (CheckBox) findViewById(R.id.integral_select);

	}

	@Override
	protected void initListener() {

		// Every listener is this activity; onClick dispatches on the view id.
		mRl_address.setOnClickListener(this);
		mRl_productProps.setOnClickListener(this);
		mRl_invoice.setOnClickListener(this);
		mRl_coupon.setOnClickListener(this);
		mRl_comment.setOnClickListener(this);
		mBt_toPay.setOnClickListener(this);
		mRl_ways.setOnClickListener(this);
		mTv_rentContract.setOnClickListener(this);
		mCb_integralSelect.setOnClickListener(this);
	}

	/**
	 * 获取商品信息
	 */
	private void getProductInfo() {
		// The map is shared by every request here, so it is cleared first to drop keys such as
		// memberOrderInfo or weight left from earlier calls.
		map.clear();
		map.put("items", items);
		if (cartIds!= null) {
			map.put("cartIds", cartIds);
		}
		ZKLApplication
				.getOkHttpClientManager()
				.postRequest(
						"http://m.shop.example/apis/order/submit.action",
						map).enqueue(new ZKLCallback(this, mBt_toPay, progress) {

					@Override
					protected void requestSucess(String json) {
						// Gson maps the whole response onto CreateOrderData, and mList is taken
						// from productItems before fillView is posted to the main thread, because
						// fillView touches views.
						mCreateOrderData = new Gson().fromJson(json,
								CreateOrderData.class);
						mList = mCreateOrderData.productItems;
						UIUtils.runInMainThread(new Runnable() {

							@Override
							public void run() {
								fillView();
							}
						});

					}
				});
	}

	/**
	 * 填充Data
	 */
	private void fillView() {
		
		// On first load freight is still 0 here; the freight request started below replaces it.
		productCost.setText("￥" + mDecimalFormat.format(mCreateOrderData.total_cost));
		mTv_freight.setText("￥" + mDecimalFormat.format(freight));
		mTv_fanxian.setText("￥0.00");

		// Only addresses with is_default "1" are applied. If several match, each starts its own
		// freight step and the last one stays in addressBean. If none match, addressBean stays
		// null and toPay later asks for an address.
		List<AddressBean> addressLists = mCreateOrderData.addresses;

		for (AddressBean address : addressLists) {
			if (address.is_default.equals("1")) {

				addressBean = address;
				mLl_noDefaultAddress.setVisibility(View.GONE);
				mRl_defaultAddress.setVisibility(View.VISIBLE);
				mTv_consignee.setText(address.consignee);
				mTv_phone.setText(address.phone);

				mTv_setaddress.setText(address.summary);
				mTv_isdefault.setVisibility(View.VISIBLE);
				areaNum = address.area;
				
				// When freight is needed, the template request runs asynchronously and its
				// callback recomputes the total; otherwise the total is computed here with the
				// current freight.
				if (mCreateOrderData.isNeedFreight) {// 是否需要运费
					getLogisticsTemplate();
				} else {						
					mTv_freight.setText("￥" + mDecimalFormat.format(freight));
					amountPaid = mCreateOrderData.total_cost
							- discount + freight;
					total.setText("￥" + mDecimalFormat.format(amountPaid));
					
				}
				
			}

		}

		// 积分
		for (ShoppingCartView shoppingCartView : mList) {
			// Points are offered only when the score is positive and no line is a rental; the loop
			// stops at the first rental it finds.
			if (shoppingCartView.buy_type == 1) {  //有租赁商品
				isUsedInter = true;
				break;
			}
		}
		if(mCreateOrderData.score>0 && !isUsedInter){	
			mLl_integral.setVisibility(View.VISIBLE);	
			mTv_integralCount.setText(mCreateOrderData.score+"");
			// score/100 is integer division, so 250 points show as "2 元" and 99 points as "0 元".
			mTv_integralMoney.setText(mCreateOrderData.score/100+" 元");
		}else {			
			mLl_integral.setVisibility(View.GONE);			
		}
		
		// 优惠券(这里填充UI并且根据优惠力度默认设置一张)
		couponsList = mCreateOrderData.coupons;

		// Coupons are sorted in place by CouponInfo's own ordering and the first one becomes the
		// default. With none, the row is disabled and an empty CouponInfo is used.
		if (couponsList != null && couponsList.size() > 0) {
			Collections.sort(couponsList);
			currentCoupons = couponsList.get(0);
			discount = currentCoupons.discount;
			mTv_coupon.setText("-￥" + discount);
			mTv_coupon.setTextColor(getResources().getColor(R.color.red));
			mRl_coupon.setEnabled(true);
		} else {
			currentCoupons = new CouponInfo();
			mTv_coupon.setText("无可用");
			mTv_coupon.setTextColor(getResources().getColor(R.color.black));
			mRl_coupon.setEnabled(false);
		}
		// Recomputed after the coupon is chosen so the default discount is included: total_cost
		// 300, discount 20 and freight 0 give ￥280.00. A pending freight response recomputes it
		// once more.
		amountPaid = mCreateOrderData.total_cost - discount + freight;
		total.setText("￥" + mDecimalFormat.format(amountPaid));
		// The contract row and the pay-time lease check in onClick both depend on rentContractP
		// being non-empty.
		if (TextUtils.isEmpty(mCreateOrderData.rentContractP)) {// 租赁合同的链接
			mLl_contract.setVisibility(View.GONE);
		} else {
			mLl_contract.setVisibility(View.VISIBLE);
		}
		// 判断单个商品还是多个商品
		selectProduct();

	}

	/**
	 * 判断单个商品或者多个商品 图标或文字
	 */
	private void selectProduct() {
		// Exactly one line gets the detailed single-product layout; any other count gets the
		// thumbnail strip.
		if ( mList.size() == 1) {
			// 只有一个商品
			mRl_products.setVisibility(View.GONE);
			mRl_oneProduct.setVisibility(View.VISIBLE);
			ImageView mIv_icon = (ImageView) mRl_productProps
					.findViewById(R.id.icon);
			TextView mTv_productName = (TextView) mRl_productProps
					.findViewById(R.id.product_name);
			TextView mTv_productPropa = (TextView) mRl_productProps
					.findViewById(R.id.product_propa);
			TextView mTv_currentPrice = (TextView) mRl_productProps// 现价或者租金
					.findViewById(R.id.current_price);
			TextView mTv_originalPrice = (TextView) mRl_productProps// 订金
					.findViewById(R.id.original_price);
			TextView mTv_refund = (TextView) mRl_productProps
					.findViewById(R.id.refund);
			// Only position 0 is passed, since this branch has exactly one line.
			setBuyType(mTv_currentPrice, mTv_originalPrice, mTv_refund, 0);
			PicassoUtil.setImage(
					mList.get(0).thumbnail, mIv_icon);
			mTv_productName.setText(mList.get(0).item_name);
			// Builds the property text: num 2 with one property value "Red" and object_size 0
			// gives "*2  Red  小号", and any non-zero object_size prints 大号 instead.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("*" + (mList.get(0).num));
			List<PropertyValueDetail> lists = mList.get(0).sku_props;
			for (int i = 0; i < lists.size(); i++) {
				stringBuffer.append("  " + lists.get(i).value + "  ");
			}

			if (mList.get(0).sku_info.object_size == 0) {
				stringBuffer.append("小号");
			} else {
				stringBuffer.append("大号");
			}
			mTv_productPropa.setText(stringBuffer.toString());

		} else {// 多个商品
			mRl_products.setVisibility(View.VISIBLE);
			mRl_oneProduct.setVisibility(View.GONE);

			ImageView mIv_back2 = (ImageView) mRl_productProps
					.findViewById(R.id.back2);
			ImageView mTv_apostrophe = (ImageView) mRl_productProps
					.findViewById(R.id.apostrophe);
			TextView mTv_productnum = (TextView) mRl_productProps
					.findViewById(R.id.productnum);
			LinearLayout mTv_createProductImage1 = (LinearLayout) mRl_productProps
					.findViewById(R.id.create_product_image1);
			LinearLayout mTv_createProductImage2 = (LinearLayout) mRl_productProps
					.findViewById(R.id.create_product_image2);
			LinearLayout mTv_createProductImage3 = (LinearLayout) mRl_productProps
					.findViewById(R.id.create_product_image3);

			TextView mTv_refund_money1 = (TextView) mTv_createProductImage1
					.findViewById(R.id.refund_money1);
			TextView mTv_refund_money2 = (TextView) mTv_createProductImage2
					.findViewById(R.id.refund_money1);
			TextView mTv_refund_money3 = (TextView) mTv_createProductImage3
					.findViewById(R.id.refund_money1);

			ImageView mIv_product1 = (ImageView) mTv_createProductImage1
					.findViewById(R.id.product1);
			ImageView mIv_product2 = (ImageView) mTv_createProductImage2
					.findViewById(R.id.product1);
			ImageView mIv_product3 = (ImageView) mTv_createProductImage3
					.findViewById(R.id.product1);

			TextView mIv_refund1 = (TextView) mTv_createProductImage1
					.findViewById(R.id.refund1);
			TextView mIv_refund2 = (TextView) mTv_createProductImage2
					.findViewById(R.id.refund1);
			TextView mIv_refund3 = (TextView) mTv_createProductImage3
					.findViewById(R.id.refund1);

			// All three cells and the count and arrow markers start hidden, then the switch
			// reveals what the list size needs.
			mTv_createProductImage1.setVisibility(View.GONE);
			mTv_createProductImage2.setVisibility(View.GONE);
			mTv_createProductImage3.setVisibility(View.GONE);

			mTv_productnum.setVisibility(View.INVISIBLE);
			mIv_back2.setVisibility(View.INVISIBLE);
			mTv_apostrophe.setVisibility(View.INVISIBLE);

			// The count is capped at 3 only for choosing cells; the "共N件" label still uses the
			// full size, so 5 lines show three thumbnails and "共5件".
			int NUM = mList.size();
			LogUtils.d(TAG, "NUM:" + NUM);
			if (mList.size() > 3) {
				NUM = 3;
			}
			// The cases fall through with no break, so 3 fills the third and then the second cell,
			// 2 fills only the second, and smaller counts run only default.
			switch (NUM) {
			case 3:
				mTv_createProductImage3.setVisibility(View.VISIBLE);
				LogUtils.d("CESHI", mList
						.get(2).thumbnail);
				PicassoUtil.setImage(mList
						.get(2).thumbnail, mIv_product3);
				mTv_apostrophe.setVisibility(View.VISIBLE);
				mIv_back2.setVisibility(View.VISIBLE);

				// The refund amount and its label stay hidden unless this line is a rental, in
				// which case its expire_refund is shown.
				mTv_refund_money3.setVisibility(View.GONE);
				mIv_refund3.setVisibility(View.GONE);
				if (mList
						.get(2).buy_type == 1) { // 租赁
					mTv_refund_money3.setVisibility(View.VISIBLE);
					mIv_refund3.setVisibility(View.VISIBLE);
					mTv_refund_money3.setText("￥" + (mList
							.get(2).expire_refund));
				}
			case 2: // 第二张图片
				mTv_createProductImage2.setVisibility(View.VISIBLE);
				mTv_refund_money2.setVisibility(View.GONE);
				mIv_refund2.setVisibility(View.GONE);
				mTv_productnum.setVisibility(View.VISIBLE);
				if (mList
						.get(1).buy_type == 1) {
					mTv_refund_money2.setVisibility(View.VISIBLE);
					mIv_refund2.setVisibility(View.VISIBLE);
					mTv_refund_money2.setText("￥" + (mList
							.get(1).expire_refund));
				}
				PicassoUtil.setImage(mList
						.get(1).thumbnail, mIv_product2);
				mTv_productnum.setText("共" + mList.size() + "件");

			default:
				break;
			}
			// The first cell is filled after the switch, for every count that reaches this branch.
			mTv_createProductImage1.setVisibility(View.VISIBLE);

			mTv_refund_money1.setVisibility(View.GONE);
			mIv_refund1.setVisibility(View.GONE);

			if (mList
					.get(0).buy_type == 1) {
				mTv_refund_money1.setVisibility(View.VISIBLE);
				mIv_refund1.setVisibility(View.VISIBLE);
				mTv_refund_money1.setText("￥" + (mList
						.get(0).expire_refund));
			}
			LogUtils.d(TAG,
					"expire_refund::::" + mList
							.get(0).expire_refund + "");
			PicassoUtil.setImage(mList
					.get(0).thumbnail, mIv_product1);

		}
	}

	/**
	 * Sets up the single-product labels from the buy_type of the line at postion. 0 (buy) hides
	 * deposit and refund and shows the price in red; 1 (rent) shows the depreciation fee, the
	 * deposit and the refund due at expiry. Any other value leaves the views unchanged.
	 */
	private void setBuyType(TextView mTv_currentPrice,
			TextView mTv_originalPrice, TextView mTv_refund, int postion) {
		TextView rent = (TextView) mRl_productProps.findViewById(R.id.rent);
		TextView deposit = (TextView) mRl_productProps
				.findViewById(R.id.deposit1);
		LinearLayout refun_ll = (LinearLayout) mRl_productProps
				.findViewById(R.id.refun_ll);
		TextView buyType = (TextView) mRl_productProps
				.findViewById(R.id.buy_type);
		switch (mList.get(postion).buy_type) {
		case 0:// 买
			mTv_originalPrice.setVisibility(View.GONE);
			deposit.setVisibility(View.GONE);
			refun_ll.setVisibility(View.GONE);
			rent.setText("价格：");
			buyType.setText("购买");
			buyType.setBackgroundColor(UIUtils.getColor(R.color.red));
			mTv_currentPrice.setText("￥" + mDecimalFormat.format(mList.get(0).netPay));
			mTv_currentPrice.setTextColor(UIUtils.getColor(R.color.red));
			break;
		case 1:// 租
			rent.setVisibility(View.VISIBLE);
			deposit.setVisibility(View.VISIBLE);
			refun_ll.setVisibility(View.VISIBLE);
			rent.setText("折旧费：");
			buyType.setText("租赁");
			buyType.setBackgroundColor(UIUtils.getColor(R.color.red_FFA232));
			mTv_currentPrice.setText("￥"
					+ mDecimalFormat.format(mList.get(postion).rentPrice));
			mTv_currentPrice.setTextColor(UIUtils.getColor(R.color.color_333));
			mTv_originalPrice.setText("￥"
					+ mDecimalFormat.format(mList.get(postion).sku_info.deposit));
			mTv_refund.setText("￥"
					+ mDecimalFormat.format(mList.get(postion).expire_refund));
			mTv_refund.setTextColor(UIUtils.getColor(R.color.red));
			mTv_originalPrice.setBackgroundColor(Color.TRANSPARENT);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取物流运费模板
	 */
	private void getLogisticsTemplate() {
		map.clear();
		Double weight = mCreateOrderData.totalWeight;
		int object_size;
		// objectSize is 1 when the order contains any big-size item, otherwise 0.
		if (mCreateOrderData.isBigSize) { //含有大号商品		
			object_size = 1;
		}else{
			object_size = 0;
		}		
		int quantity = mCreateOrderData.total_num;
		
		// Every value is sent as a string; formatting quantity through Long widens the int without
		// changing its text.
		map.put("weight", Double.toString(weight));
		map.put("objectSize", Integer.toString(object_size));
		map.put("quantity", Long.toString(quantity));
		map.put("area", areaNum);
		ZKLApplication
				.getOkHttpClientManager()
				.postRequest(
						"http://m.shop.example/apis/logisticsTemplate/getLogisticsTemplate.action", map)
				.enqueue(new ZKLCallback(this, mBt_toPay, progress) {

					@Override
					protected void requestSucess(String json) {
						LogUtils.d("CreateOrderActivity", "yunfei:" + json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							// The numeric "result" of the response becomes the freight. A missing
							// or non-numeric field lands in the catch, which keeps the old freight
							// and shows the generic network prompt.
							freight = jsonObject.getDouble("result");
							
							UIUtils.runInMainThread(new Runnable() {

								@Override
								public void run() {
									mTv_freight.setText("￥" + mDecimalFormat.format(freight));
									// This path subtracts the points value while the box is
									// checked: 300 - 20 + 12 - 5 = 287.
									amountPaid = mCreateOrderData.total_cost
											- discount + freight - scoreMoney();
									total.setText("￥"
											+ mDecimalFormat.format(amountPaid));

								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The chosen address comes back as request code 5, handled in onActivityResult; "model" 10
		// is passed on to ShoppingAddressActivity.
		case R.id.address:
			intent = new Intent(UIUtils.getContext(), ShoppingAddressActivity.class);
			intent.putExtra("model", 10);
			startActivityForResult(intent, 5);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_from_left);
			break;
		case R.id.product_props:
			intent = new Intent(UIUtils.getContext(), ProductListActivity.class);
			Bundle mBundle = new Bundle();
			// The whole CreateOrderData is passed as a Serializable so ProductListActivity
			// receives every line.
			mBundle.putSerializable("product", mCreateOrderData);
			intent.putExtras(mBundle);
			startAct(intent);
			break;
		case R.id.ways:
			intent = new Intent(UIUtils.getContext(), PayWaysActivity.class);
			intent.putExtra("logistics", payWays);
			intent.putExtra("paytype", paytype);
			startActivityForResult(intent, 10);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_from_left);
			break;
		case R.id.invoice:// 发票
			intent = new Intent(UIUtils.getContext(), InvoiceActivity.class);
			intent.putExtra("invoiceType", invoiceType);
			intent.putExtra("invoiceHeaderType", invoiceHeaderType);
			intent.putExtra("invoiceContentType", invoiceContentType);
			intent.putExtra("invoiceHeaderStr", invoiceHeaderStr);
			startActivityForResult(intent, 12);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_from_left);
			break;
		case R.id.coupon:// 优惠券
			intent = new Intent(UIUtils.getContext(), CouponSelectActivity.class);
			// mCreateOrderData.coupons is the same list that fillView sorted in place into
			// couponsList, so the position that comes back indexes couponsList consistently.
			intent.putExtra("coupons", (Serializable) mCreateOrderData.coupons);
			intent.putExtra("position", mSelectPosition); // 优惠券选择材料不要忘记带上
			startActivityForResult(intent, 11);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_from_left);
			break;
		case R.id.comment:
			intent = new Intent(UIUtils.getContext(), CommentActivity.class);
			intent.putExtra("comment", commentStr);
			startActivityForResult(intent, 13);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_from_left);
			break;
		case R.id.integral_select:
			// Checked subtracts score/100 in whole yuan, so a score of 500 takes ￥5 off; unchecked
			// restores the total without points.
			if (mCb_integralSelect.isChecked()) {
				amountPaid = mCreateOrderData.total_cost
								- discount + freight-mCreateOrderData.score/100;
				total.setText("￥"
						+ mDecimalFormat.format(amountPaid));
			} else {
				amountPaid = mCreateOrderData.total_cost
								- discount + freight;
				total.setText("￥"
						+ mDecimalFormat.format(amountPaid));

			}
			break;
		case R.id.rentcontract:  // 租赁合同预览
			intent = new Intent(UIUtils.getContext(), LogisticsInfoActivity.class);
			intent.putExtra("model", 14);
			intent.putExtra("url","http://m.shop.example/center/rentcontract?items="
					+ mCreateOrderData.rentContractP);
			startAct(intent);
			break;
		case R.id.topay:
			// When the order carries a rental contract, paying is blocked until the lease box is
			// ticked. The hint dialog's confirm only dismisses it, and the early return also skips
			// super.onClick.
			if (!TextUtils.isEmpty(mCreateOrderData.rentContractP)
					&& mCb_leaseCheck.isChecked() == false) {
				ToastUtil.toast("请选择租赁合同");
					orderHint = new OrderHint(CreateOrderActivity.this,
							R.layout.dialog_order_hint, new HintClickListener() {
								
								@Override
								public void confirm() {
									orderHint.toDismiss();
								}
								
								@Override
								public void cancel() {
									
								}
							});
					return;
			}
			// Without an invoice title the order is paid directly; otherwise getInvoiceId first
			// registers the title and calls toPay from its callback.
			if (TextUtils.isEmpty(invoiceHeaderStr)) {
				toPay();
			} else {
				getInvoiceId();
			}
			break;

		default:
			break;
		}
		// Reached for every id except the blocked pay case, so ZKLBaseActivity also receives the
		// clicks this switch handled.
		super.onClick(v);
	}

	/**
	 * 勾选积分时抵扣的金额
	 */
	private int scoreMoney() {
		// Whole yuan from points, only while the box is checked: 1234 points give 12.
		return mCb_integralSelect.isChecked() ? mCreateOrderData.score / 100 : 0;
	}

	/**
	 * 获取发票抬头ID
	 */
	private void getInvoiceId() {
		// Registers the invoice title and keeps the returned id in invoiceId. toPay runs only
		// after the id is parsed; a parse failure shows a toast and stops there.
		map.clear();
		map.put("title", invoiceHeaderStr);
		ZKLApplication
				.getOkHttpClientManager()
				.postRequest(
						"http://m.shop.example/apis/invoice/add.action",
						map).enqueue(new ZKLCallback(this, mBt_toPay, progress) {

					@Override
					protected void requestSucess(String json) {
						LogUtils.d(TAG, "getInvoiceId" + json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							invoiceId = jsonObject.getString("id");
							LogUtils.d(TAG, "invoiceId" + invoiceId);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.toast("发票抬头获取失败，请重新尝试");
							return;
						}
						toPay();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d(TAG, "onActivityResult");

		// Results without a data Intent are ignored entirely, including the call to super.
		if (data != null) {
		AddressBean addressbean;

		switch (requestCode) {
		case 5:// 地址管理回来
			// Applies the picked address the same way fillView does, and refetches freight only
			// when freight is needed and delivery (payWays 1) is selected.
			if (data.hasExtra("address")) {
				addressbean = (AddressBean) data
						.getSerializableExtra("address");
				addressBean = addressbean;
				mLl_noDefaultAddress.setVisibility(View.GONE);
				mRl_defaultAddress.setVisibility(View.VISIBLE);
				mTv_consignee.setText(addressbean.consignee);
				mTv_phone.setText(addressbean.phone);

				mTv_setaddress.setText(addressbean.summary);
				if (addressbean.is_default.equals("1")) {
					mTv_isdefault.setVisibility(View.VISIBLE);
				} else {
					mTv_isdefault.setVisibility(View.GONE);
				}
				areaNum = addressbean.area;
				if (mCreateOrderData.isNeedFreight && payWays == 1) {
					getLogisticsTemplate();
				} 
				break;
			}
		case 11:// 选择优惠券
			// A position of -1, also the default when the value is absent, means no coupon: an
			// empty CouponInfo is used and the label shows 未使用.
			if (data.hasExtra("position")) {
				mSelectPosition = data.getIntExtra("position", -1);
				if (mSelectPosition < 0) {
					currentCoupons = new CouponInfo();
				} else {
					currentCoupons = couponsList.get(mSelectPosition);
				}
				discount = currentCoupons.discount;

				amountPaid = mCreateOrderData.total_cost
								- discount + freight - scoreMoney();
				total.setText("￥"
						+ mDecimalFormat.format(amountPaid));

				if (couponsList != null && couponsList.size() > 0
						&& mSelectPosition >= 0) {
					mTv_coupon.setText("-￥" + discount);
					mTv_coupon.setTextColor(getResources().getColor(R.color.red));
				} else {
					mTv_coupon.setText("未使用");
					mTv_coupon.setTextColor(getResources().getColor(
							R.color.black));

				}
			}

			break;
		case 10:// 选择配送方式回来
			// When the extras are absent the defaults are delivery (1) and paytype 0.
			int payWay = data.getIntExtra("logistics", 1);
			LogUtils.d(TAG, "asas" + payWays);

			paytype = data.getIntExtra("paytype", 0);
			// Only paytype 0 applies the choice. payWays is updated after the switch so case 1 can
			// compare the new mode with the old one: switching from pickup to delivery refetches
			// freight, while picking delivery again does not.
			if (paytype == 0) {
				 
				switch (payWay) {
				case 0:
					mTv_setPayWays.setText("在线支付\r\n自提");
					// Pickup drops freight to 0 and recomputes the total at once.
					freight = 0;
					mTv_freight.setText("￥" + mDecimalFormat.format(freight));
					amountPaid = mCreateOrderData.total_cost
									- discount + freight - scoreMoney();
					total.setText("￥"
							+ mDecimalFormat.format(amountPaid));
					break;

				case 1:
					mTv_setPayWays.setText("在线支付\r\n物流配送");
					if (payWay != payWays && mCreateOrderData.isNeedFreight) {
						getLogisticsTemplate();
					}
					
					break;
				default:
					break;
				}
				payWays = payWay;
			}
			break;
		case 12:// 选择发票信息回来
			// Only RESULT_OK changes invoice state. The label is built as content, paper marker,
			// "- ", header, so contentType 0, type 0 and headerType 1 give "明细（纸质）- 单位".
			if (resultCode == RESULT_OK) {
				isInvoice = 1;
				invoiceType = data.getIntExtra("invoiceType", 0);
				invoiceHeaderType = data.getIntExtra("invoiceHeaderType", 0);
				invoiceContentType = data.getIntExtra("invoiceContentType", 0);
				invoiceHeaderStr = data.getStringExtra("invoiceHeaderStr");
				StringBuffer sb = new StringBuffer();
				switch (invoiceContentType) {
				case 0:
					sb.append("明细");
					break;
				case 1:
					sb.append("用品");
					break;

				default:
					break;
				}
				switch (invoiceType) {
				case 0:
					sb.append("（纸质）");
					break;

				default:
					break;
				}
				sb.append("- ");
				switch (invoiceHeaderType) {
				case 0:
					sb.append("个人");
					break;
				case 1:
					sb.append("单位");
					break;

				default:
					break;
				}

				mTv_invoice.setText(sb.toString());
			}

			break;
		case 13:// 订单备注
			if (resultCode == RESULT_OK) {
				// An empty remark is kept as is, and the label falls back to 无备注.
				commentStr = data.getStringExtra("comment");
				if (!TextUtils.isEmpty(commentStr)) {
					mTv_comment.setText(commentStr);
				} else {
					mTv_comment.setText("无备注");
				}

			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 去付款
	 */
	private void toPay() {
		// Checked first, so neither an order nor its invoice string is built without a shipping
		// address.
		if (addressBean == null) {
			ToastUtil.toast("请先选择收货地址");
			return;
		}
		StringBuffer sb = new StringBuffer();
		// Invoice data is packed as "headerType;invoiceId;contentType", for example "1;42;0"; with
		// no invoice the string stays empty.
		if (isInvoice == 1) {
			sb.append(invoiceHeaderType).append(";").append(invoiceId)
					.append(";").append(invoiceContentType);
		}
		// Points are spent all or nothing, and only when allowed (no rental lines and a positive
		// score) and the box is checked.
		int used_score=0;
		if(isUsedInter==false && mCreateOrderData.score>0&&mCb_integralSelect.isChecked()){
			used_score=mCreateOrderData.score;
		}
		// The order-total argument leaves the points out while amountPaid includes them: 300 - 20
		// + 10 gives a total of 290 and a payable 285 when 500 points are checked.
		MemberOrderInfo memberOrderInfo = new MemberOrderInfo(
				addressBean.summary, addressBean.area_name,
				addressBean.consignee, addressBean.phone, addressBean.area,
				addressBean.zip_code, (mCreateOrderData.total_cost - discount + freight), freight,
				amountPaid, payWays, "物流快递", currentCoupons.id,
				0, isInvoice, 0, 0, 0, sb.toString(), "在线支付", 1, commentStr,used_score);

		// MemberOrderInfo travels as one JSON string field next to items and, when present,
		// cartIds.
		String memberOrderInfoJson = new Gson().toJson(memberOrderInfo);
		map.clear();
		if (cartIds!= null) {
			map.put("cartIds", cartIds);
		}	
		map.put("memberOrderInfo", memberOrderInfoJson);
		map.put("items", items);
		ZKLApplication
				.getOkHttpClientManager()
				.postRequest(
						"http://m.shop.example/apis/order/generateOrder.action", map)
				.enqueue(new ZKLCallback(this, mBt_toPay, progress) {

					@Override
					protected void requestSucess(String json) {
						// Parses the generated order and requests its payment details right away.
						OrderData mOrderData = new Gson().fromJson(json,
								OrderData.class);
						orderPay(mOrderData);
					}
				});

	}

	/**
	 * 请求订单支付信息
	 * 
	 * @param data
	 */
	private void orderPay(final OrderData data) {
		map.clear();
		// Pays by the orderId returned from generateOrder.
		map.put("orderId", data.orderId);
		ZKLApplication
				.getOkHttpClientManager()
				.postRequest(
						"https://m.shop.example/apis/payment/orderPay.action", map)
				.enqueue(new ZKLCallback(this, mBt_toPay, progress) {

					@Override
					protected void requestSucess(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// Both orderSn and accountsPay must be in the response; if either is
							// missing, the catch shows the network prompt and the screen stays
							// open.
							final String orderSn = jsonObject
									.getString("orderSn");
							final String accountsPay = jsonObject
									.getString("accountsPay");
							UIUtils.runInMainThread(new Runnable() {

								@Override
								public void run() {
									// Passes amountPaid, the order serial, the payable string and
									// the OrderData to PayTypeActivity, then finishes, so going
									// back does not return to this order form.
									Intent intent = new Intent(
											UIUtils.getContext(),
											PayTypeActivity.class);
									intent.putExtra("cost", amountPaid);
									intent.putExtra("orderSn", orderSn);
									intent.putExtra("accountsPay", accountsPay);
									intent.putExtra("data", data);
									startAct(intent);
									finish();
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.toast(UIUtils.getString(R.string.prompt_http));
						}
					}
				});
	}

}
