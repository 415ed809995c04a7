/*
 * Shows one product's details. initData posts the product id taken from the hosting
 * ProductDetailsActivity, parses the reply with Gson into productDetails, sets isEnable and passes
 * the result to fillView, which fills the prices, name, subhead, an image carousel, a column of
 * introduction images and a parameter list. The carousel is a ViewPager with dot indicators, and a
 * Timer advances it every three seconds on the main thread; it starts once data arrives, stops in
 * onPause and restarts in onResume. Classify, add and buy clicks open ProDetailsDialog in modes 0,
 * 1 and 2, but only after isEnable is true. addProToShoppingCart and toBuy are public so code
 * holding this fragment can post to the cart or open the order screen.
 */
package com.beldabex.zukelai.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.activity.CreateOrderActivity;
import com.beldabex.zukelai.activity.ProductDetailsActivity;
import com.beldabex.zukelai.adapter.HomePagerAdapter;
import com.beldabex.zukelai.adapter.ProParaAdapter;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseFragment;
import com.beldabex.zukelai.bean.AttrOption;
import com.beldabex.zukelai.bean.Attribute;
import com.beldabex.zukelai.bean.ProductDetails;
import com.beldabex.zukelai.dialog.ProDetailsDialog;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.PicassoUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.ListViewForScrollView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFragment extends ZKLBaseFragment implements
		View.OnClickListener {

	private final String TAG = "ProductDetailFragment";

	private TextView mTv_price, mTv_proName, mTv_proSu;

	private ViewPager mVp_carousel;

	/**
	 * Holds one dot view per carousel image, and only when there are at least two images; setPoint
	 * recolours them.
	 */
	private LinearLayout line_point;
	// 详情加载成功后才为 true
	public boolean isEnable = false;
	private TextView mTv_markPrice;

	private HomePagerAdapter mHomePagerAdapter;
	private ListViewForScrollView mLv_para;
	private RelativeLayout mRl_chooseClassify;

	/**
	 * The parsed reply, null until the first successful load; the carousel timer reads its image
	 * count and each dialog receives it.
	 */
	private ProductDetails productDetails;

	// 添加
	private TextView mTv_add;
	// 购买
	private TextView mTv_buy;
	private LinearLayout mLv_img;
	/**
	 * Created once, on the first fillView, over productInfoDto.attribute after initParam has added
	 * the brand, category and model rows.
	 */
	private ProParaAdapter proParaAdapter;

	private DecimalFormat mDecimalFormat;

	@Override
	protected View setInflaterView(LayoutInflater inflater) {
		// Inflated with no parent, so the layout root's layout_* attributes are not applied here.
		return inflater.inflate(R.layout.fragment_product_detail, null);
	}

	@Override
	protected void initPrarms(View view) {
		// Pattern always gives two decimals and at least one integer digit: 5 becomes "5.00" and
		// 0.5 becomes "0.50".
		mDecimalFormat = new DecimalFormat("######0.00");

		line_point = (LinearLayout) view.findViewById(R.id.pro_line_point);
		mVp_carousel = (ViewPager) view.findViewById(R.id.pro_viewpager);
		mTv_markPrice = (TextView) view.findViewById(R.id.line_price);
		mTv_price = (TextView) view.findViewById(R.id.price);
		mTv_markPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线

		mTv_proName = (TextView) view.findViewById(R.id.pro_name);
		mTv_proSu = (TextView) view.findViewById(R.id.pro_suhead);
		mRl_chooseClassify = (RelativeLayout) view
				.findViewById(R.id.product_classify);
		mLv_img = (LinearLayout) view.findViewById(R.id.product_img);
		mLv_para = (ListViewForScrollView) view.findViewById(R.id.product_para);
		// The image column starts visible and the parameter list hidden; showProductImg and
		// showProductParameter swap the two.
		mLv_img.setVisibility(View.VISIBLE);
		mLv_para.setVisibility(View.GONE);
		mTv_add = (TextView) view.findViewById(R.id.add_pro);
		mTv_buy = (TextView) view.findViewById(R.id.buy);

	}

	@Override
	protected void registListener() {
		mRl_chooseClassify.setOnClickListener(this);
		mTv_add.setOnClickListener(this);
		mTv_buy.setOnClickListener(this);

		// Both swipes and timer-driven page changes arrive here, so the dots stay in step with the
		// visible page.
		mVp_carousel.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				setPoint(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void initData() {
		// map is inherited and shared by every request in this fragment, so it is cleared to drop
		// fields from an earlier call.
		map.clear();
		// The hosting activity must be a ProductDetailsActivity, or this cast throws.
		map.put("productId", Integer
				.toString(((ProductDetailsActivity) getActivity())
						.getProductID()));
		ZKLApplication.getOkHttpClientManager()
				.postRequest("http://m.shop.example/apis/product/productDetail/detail.action", map)
				.enqueue(new ZKLCallback(getActivity(), progress) {
					@Override
					protected void requestSucess(String resultInfo) {
						// 离开界面后才到的应答不再处理
						if (!isAdded()) {
							return;
						}
						((ProductDetailsActivity) getActivity()).showNorm();
						LogUtils.d(TAG, resultInfo);
						// Set before parsing so that clicks open the dialogs once the view is
						// filled.
						isEnable = true;
						productDetails = new Gson().fromJson(resultInfo,
								ProductDetails.class);
						fillView(productDetails);
					}

					@Override
					protected void requestFail() {
						super.requestFail();
						// Cleared even when the fragment is detached; only the screen update is
						// skipped.
						isEnable = false;
						if (!isAdded()) {
							return;
						}
						((ProductDetailsActivity) getActivity())
								.showPoorNet();
					}

					@Override
					protected void requestError() {
						super.requestError();
						isEnable = false;
						// requestError在OkHttp线程回调，界面须在主线程改
						UIUtils.runInMainThread(new Runnable() {
							@Override
							public void run() {
								if (!isAdded()) {
									return;
								}
								((ProductDetailsActivity) getActivity())
										.showPoorNet();
							}
						});
					}
				});
	}

	/**
	 * 加载界面内容
	 * 
	 * @param productDetails
	 */
	private void fillView(ProductDetails productDetails) {
		
		// ProductInfoDto must be present in the reply, or every later field read throws.
		ProductDetails.ProductInfoDtoInfor productInfoDto = productDetails.ProductInfoDto;
		
		((ProductDetailsActivity) getActivity()).setCommentNum(productDetails.commentNum);
		// Rental items show a price of 0.00. Other items show the first SKU's price, so
		// skuResource needs at least one entry. A price of 199 is shown as "￥199.00", and the
		// market price is always shown struck through.
		if (productDetails.isRent) {
			mTv_price.setText("￥0.00");
			mTv_markPrice.setText("￥"
					+ mDecimalFormat.format(productInfoDto.marketPrice));
		} else {
			mTv_price.setText("￥"
					+ mDecimalFormat.format(productInfoDto.skuResource.get(0).price));
			mTv_markPrice.setText("￥"
					+ mDecimalFormat.format(productInfoDto.marketPrice));
		}
		// An empty name or subhead hides its view rather than leaving a blank line.
		if (!TextUtils.isEmpty(productInfoDto.name)) {
			mTv_proName.setText(productInfoDto.name);
		} else {
			mTv_proName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(productInfoDto.subhead)) {
			mTv_proSu.setText(productInfoDto.subhead);
		} else {
			mTv_proSu.setVisibility(View.GONE);
		}

		setViewPager(productInfoDto.productImages);

		setProImg(productInfoDto.introduction);

		initParam(productInfoDto);

		// Only the first call builds the adapter, so a second fillView keeps showing the list from
		// the first.
		if (proParaAdapter == null) {
			proParaAdapter = new ProParaAdapter(getActivity(),
					R.layout.item_pro_para, productInfoDto.attribute);
		}
		mLv_para.setAdapter(proParaAdapter);
	}

	/**
	 * Changes the parsed attribute list in place: brand goes to index 0, category to index 1, and
	 * model is appended. Server rows A and B become [品牌, 类别, A, B, 型号].
	 */
	private void initParam(ProductDetails.ProductInfoDtoInfor productInfoDto) {
		if (productInfoDto.attribute == null) {
			productInfoDto.attribute = new ArrayList<Attribute>();
		}

		Attribute brandAttribute = new Attribute();
		brandAttribute.name = "品牌";
		// A fresh Attribute may have no option list, so one is created before its single option is
		// added.
		if (brandAttribute.attrOption == null) {
			brandAttribute.attrOption = new ArrayList<AttrOption>();
		}
		AttrOption brandAttrOption = new AttrOption();
		brandAttrOption.option = productInfoDto.productBrandInfoNameCn;
		brandAttribute.attrOption.add(brandAttrOption);
		productInfoDto.attribute.add(0, brandAttribute);
		Attribute classifyAttribute = new Attribute();
		classifyAttribute.name = "类别";
		if (classifyAttribute.attrOption == null) {
			classifyAttribute.attrOption = new ArrayList<AttrOption>();
		}
		AttrOption classifyAttrOption = new AttrOption();
		// Gives "Parent>Child" when a parent category exists and the child name alone otherwise,
		// e.g. "A>B" or "B".
		if (TextUtils.isEmpty(productInfoDto.productCategoryParentName)) {
			classifyAttrOption.option = productInfoDto.productCategoryName;
		} else {
			classifyAttrOption.option = productInfoDto.productCategoryParentName
					+ ">" + productInfoDto.productCategoryName;
		}
		classifyAttribute.attrOption.add(classifyAttrOption);
		productInfoDto.attribute.add(1, classifyAttribute);

		Attribute typeAttribute = new Attribute();
		typeAttribute.name = "型号";
		if (typeAttribute.attrOption == null) {
			typeAttribute.attrOption = new ArrayList<AttrOption>();
		}
		AttrOption typeAttrOption = new AttrOption();
		typeAttrOption.option = productInfoDto.productCode;
		typeAttribute.attrOption.add(typeAttrOption);
		productInfoDto.attribute.add(typeAttribute);

	}

	/**
	 * 填充界面产品图片
	 * 
	 * @param introductionarray
	 */
	private void setProImg(List<String> introductionarray) {

		// Adds one full-width image per introduction path, with the path appended to a fixed image
		// host. adjustViewBounds lets the height follow each picture's aspect ratio. Inserting at
		// index i puts these ahead of any children the layout already holds.
		for (int i = 0; i < introductionarray.size(); i++) {
			ImageView imageView = new ImageView(UIUtils.getContext());
			ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(ll);
			imageView.setAdjustViewBounds(true);
			imageView.setMaxWidth(getActivity().getWindowManager()
					.getDefaultDisplay().getWidth());
			Picasso.with(UIUtils.getContext())
					.load("http://img.m.shop.example" + introductionarray.get(i))
					.placeholder(R.drawable.loadingpicture)
					.priority(Picasso.Priority.NORMAL).error(R.drawable.loadingpicture)
					.into(imageView);

			mLv_img.addView(imageView, i);

		}
	}

	/**
	 * viewpager实现轮播
	 */
	private int mItem;
	/**
	 * Set to null in onPause so that setTimer builds a new one, because a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private Timer timer;

	/**
	 * The pages behind HomePagerAdapter; setViewPager appends one image view per product image.
	 */
	private List<ImageView> imageViewList = new ArrayList<ImageView>();

	private void setViewPager(List<ProductDetails.ProImg> productImages) {

		// Dots are built before the pages so that setTimer's first setPoint can mark the current
		// one.
		initPoint(productImages);

		for (int i = 0; i < productImages.size(); i++) {

			ImageView mIv_viewpager = new ImageView(getActivity());

			mIv_viewpager.setScaleType(ImageView.ScaleType.FIT_XY);
			PicassoUtil.setImage(productImages.get(i).large, mIv_viewpager,
					Picasso.Priority.HIGH);

			imageViewList.add(mIv_viewpager);

		}

		if (mHomePagerAdapter == null) {
			mHomePagerAdapter = new HomePagerAdapter(imageViewList);
		}
		mVp_carousel.setAdapter(mHomePagerAdapter);
		// Started only after the adapter is set, because each tick reads the pager and
		// productDetails.
		setTimer();// 轮播
	}

	/**
	 * 数据加载成功后才能选型、添加、购买
	 */
	@Override
	public void onClick(View view) {
		// Before a successful load, every one of these clicks only shows a toast.
		if (isEnable == true) {
			switch (view.getId()) {

			case R.id.product_classify:// 选择分类
				// The int selects the dialog's mode: 0 for classify, 1 for add to cart and 2 for
				// buy.
				new ProDetailsDialog(this,
						R.style.product_detail_dialog,
						0, productDetails).show();
				break;
			case R.id.add_pro:// 添加进购物车
				new ProDetailsDialog(this,
						R.style.product_detail_dialog,
						1, productDetails).show();

				break;
			case R.id.buy:// 购卖
				new ProDetailsDialog(this,
						R.style.product_detail_dialog,
						2, productDetails).show();

				break;
			}
		} else {
			ToastUtil.toast("数据加载异常，请重新进入");
		}

	}

	/**
	 * 显示产品图片
	 */
	public void showProductImg() {
		mLv_img.setVisibility(View.VISIBLE);
		mLv_para.setVisibility(View.GONE);
	}

	/**
	 * 显示产品参数
	 */
	public void showProductParameter() {
		mLv_img.setVisibility(View.GONE);
		mLv_para.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化mLine_point的点
	 */
	private void initPoint(List<ProductDetails.ProImg> productImages) {
		// With zero or one image no dots are added, so setPoint loops over nothing.
		if (productImages.size() > 1) {// 只有一张图不显示轮播点

			for (int i = 0; i < productImages.size(); i++) {
				ImageView view = new ImageView(getActivity());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						UIUtils.dip2px(5), UIUtils.dip2px(5));

				// Each dot is a 5dp square with a 5dp gap after every dot but the last, so three
				// dots take 25dp.
				if (i < productImages.size() - 1) {
					layoutParams.setMargins(0, 0, UIUtils.dip2px(5), 0);
				}
				view.setLayoutParams(layoutParams);
				line_point.addView(view, i);

			}
		}
	}

	/**
	 * Marks the current page's dot, then schedules a task that runs after 3000 ms and every 3000
	 * ms after that. Each run is posted to the main thread, reads the current page, moves one page
	 * on and wraps at the image count, so with three images the pages go 0, 1, 2, 0.
	 */
	private void setTimer() {

		mItem = mVp_carousel.getCurrentItem();
		setPoint(mItem);
		// A timer left from an earlier call is reused. Otherwise a new one is made, as after
		// onPause has cleared it.
		if (timer == null) {
			timer = new Timer();
		}

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 在主线程读写当前页
				UIUtils.runInMainThread(new Runnable() {

					@Override
					public void run() {
						mItem = mVp_carousel.getCurrentItem();
						mItem++;
						if (mItem >= productDetails.ProductInfoDto.productImages.size()) {
							mItem = 0;
						}
						mVp_carousel.setCurrentItem(mItem);

					}
				});
			}
		}, 3000, 3000);
	}

	/**
	 * 设置中间点
	 * 
	 * @param currentItem
	 */
	private void setPoint(int currentItem) {
		// The selected index gets the points drawable and every other dot gets points_wiht; an
		// index beyond the dot count leaves every dot unselected.
		for (int i = 0; i < line_point.getChildCount(); i++) {
			if (i == currentItem) {
				line_point.getChildAt(i).setBackgroundResource(
						R.drawable.points);
			} else {
				line_point.getChildAt(i).setBackgroundResource(
						R.drawable.points_wiht);
			}
		}
	}

	/**
	 * 添加至购物车
	 * 
	 * @param sku_id
	 * @param num
	 * @param sale_props
	 * @param buy_type
	 */
	public void addProToShoppingCart(String sku_id, String num,
			String sale_props, String buy_type) {
		// Posts the four values exactly as given. On a network failure a prompt toast is shown. On
		// a reply its "msg" field is toasted, and a body that is not JSON or has no "msg" only
		// prints a stack trace.
		map.clear();
		map.put("sku_id", sku_id);
		map.put("num", num);
		map.put("sale_props", sale_props);
		map.put("buy_type", buy_type);

		ZKLApplication.getOkHttpClientManager()
				.postRequest("http://m.shop.example/apis/cart/add.action", map)
				.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						ToastUtil
								.toast(UIUtils.getString(R.string.prompt_http));
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String resultInfo = response.body().string();
						try {
							JSONObject jsonObject = new JSONObject(resultInfo);
							String msg = jsonObject.getString("msg");
							ToastUtil.toast(msg);
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 购卖产品，生成订单
	 * 
	 * @param sku_id
	 * @param num
	 * @param rentDateID
	 * @param buy_type
	 */
	public void toBuy(String sku_id, String num, String rentDateID,
			String buy_type) {
		// Fields are joined with ':' in the order sku, count, buy type, rent date, which differs
		// from the parameter order; ("12", "1", "3", "0") gives "12:1:0:3".
		String items = sku_id + ":" + num + ":" + buy_type + ":" + rentDateID;

		Intent intent = new Intent(UIUtils.getContext(),
				CreateOrderActivity.class);
		intent.putExtra("items", items);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		LogUtils.d(TAG, "onResume");
		// A restart happens only after setViewPager has built the adapter; before then
		// setViewPager starts the first timer itself.
		if (mHomePagerAdapter != null) {
			setTimer();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		LogUtils.d(TAG, "onPause");
		if (timer != null) {
			timer.cancel();
		}
		// Set to null so that the setTimer call in onResume creates a new Timer.
		timer = null;
		super.onPause();
	}
}
