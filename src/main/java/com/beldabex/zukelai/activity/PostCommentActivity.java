/*
 * Posts a rating, text review and optional photos for one order item. On start it asks the comment
 * endpoint for the user's items, takes the entry at the intent's "position" and copies its fields
 * for the submit form. On submit, selected images are first decoded and compressed in a background
 * task and uploaded, and the returned URL list goes into the comment request. Otherwise the form
 * is sent with no images. Picked image paths live in the application object, which is re-read on
 * resume or new intent and cleared whenever the screen finishes.
 */
package com.beldabex.zukelai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.bean.PicListBean;
import com.beldabex.zukelai.bean.ProductInfor;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.ScreenUtils;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;
import com.beldabex.zukelai.view.adapters.MainGVAdapter;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentActivity extends ZKLBaseActivity implements
		TextWatcher, CompoundButton.OnCheckedChangeListener {

	private GridView mainGV;
	private MainGVAdapter adapter;
	private List<String> paths;
	private EditText writingEvaluation;
	private TextView writingEvaluationNumber;
	private RatingBar ratingBar;
	private CheckBox isAnonymityCheckBox;
	private Button leaveComment;
	/**
	 * Sent as is_anon: 1 while the checkbox is unchecked and 0 once it is checked, as set in
	 * onCheckedChanged.
	 */
	private int isAnonymity = 1;
	private ImageView commodityPic;
	private ImageLoader imageLoader;
	private String id;
	/**
	 * Index into the "result" list from getProductList; if the list has fewer entries, get()
	 * throws IndexOutOfBoundsException.
	 */
	private int position;
	private ProductInfor productInfor;
	private String orderItemId;
	private String product;
	private String member;
	private String productSku;
	private int itemStatus;
	private String sn;
	private String proName;
	private String orderTimeString;
	private String salesProp;
	private String sku;
	private int commentType;
	private static final String TAG = "PostCommentActivity";

	@Override
	protected void onResume() {
		// Re-reads the shared path list so images picked on another screen show in the grid;
		// adapter must already exist, so initData has to run before the first resume.
		paths = ((ZKLApplication) getApplication()).getPicPath();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		paths = ((ZKLApplication) getApplication()).getPicPath();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected Object setTitle() {
		return "发表评价";
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_perception_of_quality);
	}

	@Override
	protected void initData() {
		getProductList();
		// 获取ImageLoader的对象实例
		imageLoader = ImageLoader.getInstance();
		// 创建配置参数对象
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		// ImageLoader初始化过程
		imageLoader.init(config);
		// Resets the stored "isThumbnail" flag that doInBackground reads to choose the compression
		// size for each upload.
		SharedPreferencesUtil.saveBoolean("isThumbnail", false);
		ScreenUtils.initScreen(this);
		// onResume or onNewIntent may already have filled paths; only an unset field is fetched
		// here before the adapter is built around it.
		if(paths == null){
			paths = ((ZKLApplication) getApplication()).getPicPath();
		}
		adapter = new MainGVAdapter(this, paths);
		mainGV.setAdapter(adapter);
	}

	@Override
	protected void initParams() {
		mainGV = (GridView) findViewById(R.id.image_gridview);
		writingEvaluation = (EditText) findViewById(R.id.writing_evaluation);
		writingEvaluationNumber = (TextView) findViewById(R.id.writing_evaluation_number);
		ratingBar = (RatingBar) findViewById(R.id.rating_bar);
		isAnonymityCheckBox = (CheckBox) findViewById(R.id.is_anonymity);
		leaveComment = (Button) findViewById(R.id.leave_comment);
		commodityPic = (ImageView) findViewById(R.id.commodity_pic);
	}

	@Override
	protected void initListener() {
		writingEvaluation.addTextChangedListener(this);
		leaveComment.setOnClickListener(this);
		isAnonymityCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initIntent() {
		id = getIntent().getStringExtra("id");
		position = getIntent().getIntExtra("position", 0);
	}

	@Override
	public void onBackPressed() {
		((ZKLApplication) getApplication()).cleanPath();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		((ZKLApplication) getApplication()).cleanPath();
		super.finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows remaining characters out of 300, for example 12 typed characters display 288.
		writingEvaluationNumber.setText(String.valueOf(300 - s.toString().length()));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Posts id, eval_type 0 and pageNo 1, then expects a JSON object whose "result" string holds a
	 * JSON array of ProductInfor; until this succeeds productInfor stays null and submit is
	 * refused.
	 */
	private void getProductList() {
		map.clear();
		map.put("id", id);
		map.put("eval_type",Integer.toString(0));
		map.put("pageNo", Integer.toString(1));
		ZKLApplication.getOkHttpClientManager()
				.postRequest("http://m.mall.example/apis/comment/personal_comment.action", map)
				.enqueue(new ZKLCallback(this,null,progress) {
					@Override
					protected void requestSucess(String json) {
						LogUtils.d(TAG, json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							// json now holds only the inner array text that Gson parses below.
							json = jsonObject.getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
							// 回复里没有 result：不把整个对象当列表解析
							requestFail();
							return;
						}
						Gson gson = new Gson();
						List<ProductInfor> productInfors = gson.fromJson(json,
								new TypeToken<List<ProductInfor>>() {
								}.getType());
						productInfor = productInfors.get(position);
						// The thumbnail field is a path appended to the image host; the
						// placeholder doubles as the error image.
						Picasso.with(UIUtils.getContext()).load("http://img.mall.example"+productInfor.thumbnail)
						.placeholder(R.drawable.loadingpicture)
						.error(R.drawable.loadingpicture)
						.into(commodityPic);
						// Each value is copied into a field because submitComment builds its form
						// from these, not from productInfor.
						orderItemId = productInfor.id;
						product = productInfor.product;
						member = productInfor.member;
						productSku = productInfor.sku_id;
						itemStatus = productInfor.item_status;
						sn = productInfor.sn;
						proName = productInfor.full_name;
						orderTimeString = productInfor.create_date;
						salesProp = productInfor.sale_props;
						sku = productInfor.sku;
						commentType = productInfor.eval_type;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leave_comment:
			// 评价的商品还没载入或载入失败时，没有可提交的订单项
			if (productInfor == null) {
				ToastUtil.toast("数据加载异常，请重新进入");
			} else if(paths == null || paths.size() == 0){
				List<PicListBean> pictureList = new ArrayList<PicListBean>();
				submitComment(pictureList);
			}else{
				new UploadImagesTask().execute(paths);
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.is_anonymity:
			if (isChecked) {
				isAnonymity = 0;
			} else {
				isAnonymity = 1;
			}
			break;
		}
	}
	
	/**
	 * The List argument passed to execute is ignored; doInBackground reads the paths field and the
	 * activity's imageLoader directly.
	 */
	private class UploadImagesTask extends AsyncTask<List, String, InputStream[]>{

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected InputStream[] doInBackground(List... params) {
			// One stream per path, in the same order, so upload order matches the grid order.
			InputStream[] ins = new InputStream[paths.size()];
			boolean isThumbnail = SharedPreferencesUtil.getBoolean("isThumbnail", false);
			LogUtils.d("CESHI", "isThumbnail:"+isThumbnail);
			for (int i = 0; i < paths.size(); i++) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().
															imageScaleType(ImageScaleType.NONE)
														    .build();
				
				// ImageScaleType.NONE loads the file at full size; compression happens only in
				// Util.Bitmap2IS below.
				Bitmap loadedImage = imageLoader.loadImageSync("file://"+paths.get(i), options);
				// 图片已删除或解不出：不上传，在 onPostExecute 里提示发送失败
				if (loadedImage == null) {
					return null;
				}
				LogUtils.d("CESHI", "tempBitmap.getByteCount()"+loadedImage.getByteCount());
												//原图
				if(isThumbnail){
					ins[i] = Util.Bitmap2IS(loadedImage,2048);
				}else{
					//缩略图
					ins[i] = Util.Bitmap2IS(loadedImage,250);
				}
			}
			return ins;
		}

		@Override
		protected void onPostExecute(InputStream[] iss) {
			dismissProgress();
			if (iss == null) {
				ToastUtil.submitToast("发送失败", R.drawable.comment_fail);
				return;
			}
			// All streams go in one request; the reply's "urlList" feeds submitComment, so the
			// comment is only sent after the upload succeeds.
			ZKLApplication
			.getOkHttpClientManager()
			.post("http://m.mall.example/apis/fileUpload/imgUpload.action", iss,60)
			.enqueue(new ZKLCallback(PostCommentActivity.this,leaveComment,progress) {
				@Override
				protected void requestSucess(String json) {
					LogUtils.d("CESHI", json);
					try {
						JSONObject jo = new JSONObject(json);
						// A reply without "urlList" throws here and is only logged, so no comment
						// is submitted and no toast appears.
						String urlList = jo.getString("urlList");
						Gson gson = new Gson();
						List<PicListBean> pictureList = gson.fromJson(urlList,
								new TypeToken<List<PicListBean>>() {
								}.getType());
						submitComment(pictureList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				@Override
				protected void requestError() {
					super.requestError();
					ToastUtil.submitToast("发送失败", R.drawable.comment_fail);
				}
			});
			super.onPostExecute(iss);
		}
		
	}
	/**
	 * Joins the uploaded URLs with a trailing ";" after each, so two URLs "a" and "b" become
	 * "a;b;".
	 */
	private void submitComment(List<PicListBean> pictureList) {
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<pictureList.size();i++){
				sb.append(pictureList.get(i).getUrl()).append(";");
			}
			map.clear();
			map.put("orderItemId", orderItemId);
			map.put("product", product);
			map.put("member", member);
			map.put("product_sku", productSku);
			map.put("is_anon", Integer.toString(isAnonymity));
			map.put("item_status", Integer.toString(itemStatus));
			// The rating is truncated to an int, so 3.5 stars is sent as 3.
			map.put("star_level", Integer.toString((int) ratingBar.getRating()));
			map.put("sn", sn);
			map.put("content", writingEvaluation.getText().toString());
			map.put("pro_name", proName);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// orderTimeString must be a decimal millisecond timestamp; it is reformatted to the
			// pattern above in the device's time zone, and a non-numeric value throws
			// NumberFormatException.
			map.put("order_time_string",sdf.format(Long.parseLong(orderTimeString)));
			map.put("sales_prop", salesProp);
			map.put("sku", sku);
			// sku must be non-null here, since length() is called on it.
			LogUtils.d("CESHI", ""+sku.length());
			map.put("comment_type", Integer.toString(commentType));
			map.put("img", sb.toString());
			ZKLApplication
					.getOkHttpClientManager()
					.postRequest("http://m.mall.example/apis/comment/comment_submit.action", map)
					.enqueue(new ZKLCallback(PostCommentActivity.this,leaveComment,progress) {
						@Override
						protected void requestSucess(String json) {
							// CLEAR_TOP returns to an existing EvaluateCentreActivity instead of
							// stacking a new one, and "needRefersh" tells it to reload; finish()
							// runs first and also clears the shared image paths.
							Intent intent = new Intent(PostCommentActivity.this,EvaluateCentreActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("needRefersh", true);
							PostCommentActivity.this.finish();
							startAct(intent);
							LogUtils.d("CESHI",json);
						}
						
						@Override
						protected void requestError() {
							super.requestError();
							ToastUtil.submitToast("发送失败", R.drawable.comment_fail);
						}
					});
	}

}
