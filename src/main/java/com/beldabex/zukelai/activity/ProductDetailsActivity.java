/*
 * Shows one product, chosen by the int extra "productid", in a container that the tab radio group
 * switches between a detail fragment (image or parameter view) and a comment fragment. A retry
 * panel can replace that container, and its retry button reloads through the detail fragment. The
 * share icon opens a bottom dialog. Its grid buttons fetch share data when none is cached, keep it
 * in four fields, and pass it to startShare, which sends each share type through ShareUtils.
 * Results come back later: Weibo ones through onNewIntent and onResponse, QQ ones through
 * onActivityResult to the Tencent SDK.
 */
package com.beldabex.zukelai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.entity.ShareButtonItemInformation;
import com.beldabex.zukelai.entity.ZKLCallback;
import com.beldabex.zukelai.fragment.ProductCommentFragment;
import com.beldabex.zukelai.fragment.ProductDetailFragment;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.QQShare;
import com.beldabex.zukelai.utils.ShareUtils;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品详情Activity
 */
public class ProductDetailsActivity extends ZKLBaseActivity implements
		IWeiboHandler.Response {
	private final String TAG = "ProductDetailsActivity";
	/**
	 * Set by the QQ friend and QQ zone branches of startShare; onActivityResult forwards results
	 * only while it is non-null.
	 */
	private QQShare qqShare;
	private LinearLayout mLl_titleBack;

	private ImageView mIv_share;

	/**
	 * 产品详情fragment
	 */
	private ProductDetailFragment productDetailFragment;
	/**
	 * 商品详情评论fragment
	 */
	private ProductCommentFragment productCommentFragment;
	/**
	 * fragmentManager
	 */
	private FragmentManager supportFragmentManager;
	/**
	 * 商品展示出错，网络异常刷新按钮
	 */
	private LinearLayout mLl_poorNetwork;
	/**
	 * fragment容器
	 */
	private FrameLayout mFl_content;

	/**
	 * 详情，参数，评价RadioGroup
	 */
	private RadioGroup mRadioGroup;
	/**
	 * 商品评论数
	 */
	private RadioButton mRb_comment;

	/**
	 * Created once in onCreate; every branch of startShare except copy goes through it.
	 */
	private ShareUtils shareUtils;
	/**
	 * 微信接口
	 */
	private IWXAPI api;
	/**
	 * 微博分享接口实例
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * 空间 ，微信好友， 朋友圈分享时的标题，描述，图片url，html url
	 */
	private String htmlDescription, htmlTitle, picUrl, htmlUrl;
	/**
	 * 商品ID
	 */
	private int productID;

	/**
	 * No base title is supplied; the header comes from the pro_title Toolbar in this screen's own
	 * layout.
	 */
	@Override
	protected <T> T setTitle() {
		return null;
	}

	@Override
	protected void onResume() {
		// Coming back from an external share app lands here, so a progress dialog still left open
		// by startShare is closed even if no share callback arrived.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restore, the current intent goes to the Weibo API, if one exists, so that a
		// pending share response can reach onResponse.
		if (savedInstanceState != null) {
			if (mWeiboShareAPI != null) {
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			}
		}
		shareUtils = new ShareUtils(ProductDetailsActivity.this, progress,
				mWeiboShareAPI);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_product_details);
	}

	@Override
	protected boolean setToolbarShow() {
		return false;
	}

	@Override
	protected void initIntent() {
		// Defaults to -1 when the extra is absent; the value is sent with the share request and
		// exposed through getProductID.
		productID = getIntent().getIntExtra("productid", -1);
	}

	@Override
	protected void initParams() {
		Toolbar mTb_title = (Toolbar) findViewById(R.id.pro_title);
		mLl_titleBack = (LinearLayout) mTb_title.findViewById(R.id.title_back);
		initBt(mTb_title);
		mIv_share = (ImageView) mTb_title.findViewById(R.id.share_iv);
		RadioButton mRb_detail = (RadioButton) findViewById(R.id.detail_rb);
		RadioButton mRb_parameter = (RadioButton) findViewById(R.id.parameter_rb);
		mRb_comment = (RadioButton) findViewById(R.id.comment_rb);
		mRadioGroup = (RadioGroup) findViewById(R.id.detail_rg);
		// The detail tab starts checked to match the fragment that initData shows first.
		mRb_detail.setChecked(true);
		mFl_content = (FrameLayout) findViewById(R.id.content);
		mLl_poorNetwork = (LinearLayout) findViewById(R.id.poorNetwork);
		mLl_poorNetwork.findViewById(R.id.refresh_network).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry calls the detail fragment's initData; nothing happens if no detail
						// fragment exists yet.
						if (productDetailFragment != null) {
							productDetailFragment.initData();
						}
					}
				});
		// Start with the fragment container visible and the retry panel hidden.
		showNorm();
		// Kept because showContent, showPara and showComment all begin transactions on it, so this
		// method must run before initData.
		supportFragmentManager = getSupportFragmentManager();
	}

	/**
	 * 网络异常时显示网络刷新界面
	 */
	public void showPoorNet() {
		// showPoorNet and showNorm set the container and the retry panel to opposite states, so
		// after either call exactly one of them is visible.
		mFl_content.setVisibility(View.GONE);
		mLl_poorNetwork.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示正常的fragment界面
	 */
	public void showNorm() {
		mFl_content.setVisibility(View.VISIBLE);
		mLl_poorNetwork.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The detail fragment's isEnable flag gates every tab switch. When it is false,
				// the radio button still shows as checked but the content stays as it was, and a
				// toast asks the user to reload.
				if (productDetailFragment == null) {
					productDetailFragment = new ProductDetailFragment();
				}
				if (productDetailFragment.isEnable) {
					switch (checkedId) {
						case R.id.detail_rb:
							showContent();
							break;
						case R.id.parameter_rb:
							showPara();
							break;
						case R.id.comment_rb:
							showComment();
							break;
						default:
							break;
					}
				} else {
					ToastUtil.toast("网络异常，请重新加载");
				}
			}
		});

		// Both views route to this activity's onClick, which acts on the view id.
		mLl_titleBack.setOnClickListener(this);
		mIv_share.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The first display adds the detail fragment under the tag "content" in the R.id.content
		// container.
		showContent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo share results that arrive as a new intent are passed on so that onResponse can
		// report them.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * 微博分享回调
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		LogUtils.d("CESHI", "onResponse");
		if (baseResp != null) {
			// Codes 0, 1 and 2 map to the success, cancel and failure toasts. Any other code shows
			// nothing and leaves the progress dialog for onResume to close.
			switch (baseResp.errCode) {
				case 0:// 成功
					ToastUtil.productShareToast(R.string.share_success,
							R.drawable.share_duigou);
					dismissProgress();
					break;
				case 1:// 取消
					ToastUtil.productShareToast(R.string.share_cancel,
							R.drawable.failed);
					dismissProgress();
					break;
				case 2:// 失败
					ToastUtil.productShareToast(R.string.share_failed,
							R.drawable.failed);
					dismissProgress();
					break;
			}
		}
	}

	/**
	 * fragment切换，产品参数
	 */
	private void showPara() {
		FragmentTransaction fragmentTransaction = supportFragmentManager
				.beginTransaction();
		// On first use the detail fragment is added; later calls switch it to its parameter view.
		// The comment fragment, if it exists, is hidden in the same transaction.
		if (productDetailFragment == null) {
			productDetailFragment = new ProductDetailFragment();
			fragmentTransaction.add(R.id.content, productDetailFragment,
					"content");
		} else {
			productDetailFragment.showProductParameter();
		}
		fragmentTransaction.show(productDetailFragment);
		if (productCommentFragment != null) {
			fragmentTransaction.hide(productCommentFragment);
		}
		fragmentTransaction.commit();
	}

	/**
	 * fragment切换，产品详情
	 */
	private void showContent() {
		FragmentTransaction fragmentTransaction = supportFragmentManager
				.beginTransaction();
		// Same pattern as showPara, except that an existing detail fragment is switched to its
		// image view.
		if (productDetailFragment == null) {
			productDetailFragment = new ProductDetailFragment();
			fragmentTransaction.add(R.id.content, productDetailFragment,
					"content");
		} else {
			productDetailFragment.showProductImg();
		}
		fragmentTransaction.show(productDetailFragment);
		if (productCommentFragment != null) {
			fragmentTransaction.hide(productCommentFragment);
		}
		fragmentTransaction.commit();
	}

	/**
	 * fragment切换，产品评论
	 */
	private void showComment() {
		FragmentTransaction fragmentTransaction = supportFragmentManager
				.beginTransaction();
		// The comment fragment is added lazily under the tag "comment" and kept, so later switches
		// only change visibility. The detail fragment must be non-null here, and the tab listener
		// creates it before calling this method.
		if (productCommentFragment == null) {
			productCommentFragment = new ProductCommentFragment();
			fragmentTransaction.add(R.id.content, productCommentFragment,
					"comment");
		}
		fragmentTransaction.show(productCommentFragment);
		fragmentTransaction.hide(productDetailFragment);
		fragmentTransaction.commit();
	}

	/**
	 * 获取当前商品ID
	 *
	 * @return
	 */
	public int getProductID() {
		return productID;
	}

	/**
	 * 显示商品评论数
	 *
	 * @param commentNum
	 *            :评论数
	 */
	public void setCommentNum(int commentNum) {
		if (mRb_comment != null) {
			// For 12 comments the tab reads 评价(12). A call made before initParams has found the
			// button is ignored.
			mRb_comment.setText("评价(" + commentNum + ")");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.share_iv:
				// Same isEnable gate as the tabs: the share dialog opens only when the detail
				// fragment's flag is true.
				if (productDetailFragment == null) {
					productDetailFragment = new ProductDetailFragment();
				}
				if (productDetailFragment.isEnable) {
					createDialog(ProductDetailsActivity.this,
							R.style.custom_dialog);
				} else {
					ToastUtil.toast("网络异常，请重新加载");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 显示分享多个分享途径
	 *
	 * @param context
	 * @param themeResId
	 * @return
	 */
	public Dialog createDialog(Context context, int themeResId) {
		final LinearLayout dialogView = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.share_dialog_layout, null);
		final Dialog customDialog = new Dialog(context, themeResId);
		WindowManager.LayoutParams localLayoutParams = customDialog.getWindow()
				.getAttributes();
		// Gravity at the bottom-left plus a minimum width equal to the display width makes the
		// dialog a full-width sheet along the bottom of the screen.
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		localLayoutParams.x = -1;
		localLayoutParams.y = -2;
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int width = d.getWidth();
		dialogView.setMinimumWidth(width);
		customDialog.onWindowAttributesChanged(localLayoutParams);
		customDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The later setCanceledOnTouchOutside(true) overrides this false, so both the back key and
		// outside taps close the dialog.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(true);
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setContentView(dialogView);
		GridView shareGridView = (GridView) dialogView
				.findViewById(R.id.share_grid_view);
		// Each share item is built with this list, the same list the grid adapter receives. The
		// local item variables are not read again.
		List<ShareButtonItemInformation> list = new ArrayList<>();
		ShareButtonItemInformation weibo = new ShareButtonItemInformation(
				R.drawable.sina, "新浪微博", ShareButtonItemInformation.SINA_WEIBO, list);
		ShareButtonItemInformation qqShare = new ShareButtonItemInformation(
				R.drawable.qq, "QQ好友", ShareButtonItemInformation.QQ_FRIEND, list);
		ShareButtonItemInformation weiChatShare = new ShareButtonItemInformation(
				R.drawable.weixinhaoyou, "微信好友", ShareButtonItemInformation.WEIXIN_FRIEND, list);
		ShareButtonItemInformation weiChat = new ShareButtonItemInformation(
				R.drawable.pengyouquan, "朋友圈", ShareButtonItemInformation.WEIXIN_FRIEND_CIRCLE, list);
		ShareButtonItemInformation qqZone = new ShareButtonItemInformation(
				R.drawable.icon_qzone, "QQ空间", ShareButtonItemInformation.QQ_QZONE, list);
		ShareButtonItemInformation copyUrl = new ShareButtonItemInformation(
				R.drawable.icon_copy, "复制链接", ShareButtonItemInformation.COPY, list);
		ShareGridViewAdapter adapter = new ShareGridViewAdapter(list,
				ProductDetailsActivity.this, customDialog);
		shareGridView.setAdapter(adapter);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		// The dialog is returned whether or not it was shown.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				customDialog.show();
			}
		}
		return customDialog;
	}

	/**
	 * 分享按钮的相关网络信息，分享图片，分享内容，html地址，html 标题， html描述，分享方式
	 *
	 * @param picUrl
	 * @param shareContent
	 * @param htmlUrl
	 * @param htmlTitle
	 * @param htmlDescription
	 * @param shareType
	 */
	public void startShare(String picUrl, String shareContent, String htmlUrl,
			String htmlTitle, String htmlDescription, int shareType) {
		// The copy branch closes this progress dialog itself. Otherwise onResponse (for Weibo) or
		// onResume closes it.
		progress.show();
		switch (shareType) {
			// Each SDK branch stores the object it gets back so the later result path can use it:
			// mWeiboShareAPI for onNewIntent, qqShare for onActivityResult.
			case ShareButtonItemInformation.WEIXIN_FRIEND:
			case ShareButtonItemInformation.WEIXIN_FRIEND_CIRCLE:// 微信分享
				api = shareUtils.WXShare(picUrl, shareContent, htmlUrl,
						htmlTitle, htmlDescription, shareType);
				break;
			case ShareButtonItemInformation.QQ_FRIEND:// QQ好友分享
				qqShare = shareUtils.qqShare(picUrl, shareContent, htmlUrl,
						htmlTitle, htmlDescription);
				break;
			case ShareButtonItemInformation.SINA_WEIBO:// 新浪微博分享
				mWeiboShareAPI = shareUtils.sinaWbShare(picUrl, shareContent,
						htmlUrl, htmlTitle, htmlDescription, shareType);
				break;
			case ShareButtonItemInformation.QQ_QZONE:// QQ空间分享
				qqShare = shareUtils.qqShareZone(picUrl, shareContent, htmlUrl,
						htmlTitle, htmlDescription);
				break;
			case ShareButtonItemInformation.COPY:// 复制链接
				// Copying the link needs no external app, so this branch finishes at once.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(htmlUrl);
				ToastUtil.toast("链接已经复制");
				dismissProgress();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11101: QQ分享/登录的请求码
		if ((requestCode == 11101
				|| resultCode == Activity.RESULT_OK) && qqShare != null) {
			// Passes the result to the Tencent SDK with the listener of the last QQ share, so that
			// listener learns the outcome. This is skipped whenever no QQ share has been started.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqShare.getQqShareListener());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Backs the share grid: each button starts a share of its item's type and closes the dialog it
	 * was given.
	 */
	private class ShareGridViewAdapter extends BaseAdapter {
		private List<ShareButtonItemInformation> mList;
		private Context mContext;
		private Dialog mCustomlDialog;

		public ShareGridViewAdapter(List<ShareButtonItemInformation> list,
				Context context, Dialog customDialog) {
			mList = list;
			mContext = context;
			mCustomlDialog = customDialog;
		}

		@Override
		public int getCount() {
			return mList.size();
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
			Holder holder = null;
			final ShareButtonItemInformation item = mList.get(position);
			// Holder reuse: a new row inflates its layout and finds the button, while a recycled
			// row reads the holder stored by setTag below.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.share_dialog_grid_view_item_layout, null);
				holder.button = (Button) convertView
						.findViewById(R.id.share_dialog_grid_view_item_button);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.button.setText(item.getText());
			holder.button.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(item.getPicId()), null, null);
			// The listener is replaced on every bind so that a recycled button uses the item now
			// shown at this position.
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If any of the four cached share fields is empty, they are requested from the
					// server with the device id and product id. A successful parse fills all four
					// before the share starts, so later clicks skip the request as long as the
					// values were non-empty.
					if (TextUtils.isEmpty(htmlTitle)
							|| TextUtils.isEmpty(htmlDescription)
							|| TextUtils.isEmpty(picUrl)
							|| TextUtils.isEmpty(htmlUrl)) {
						map.clear();
						map.put("device_id", Util.getDeviceId());
						map.put("app_id", "YOUR_XIAOMI_APP_ID");
						map.put("prodcutid", Integer.toString(productID));
						ZKLApplication
								.getOkHttpClientManager()
								.post("http://m.shop.example/apis/share/prodcutShare.action", map)
								.enqueue(new ZKLCallback(
										ProductDetailsActivity.this, progress) {

									@Override
									protected void requestSucess(String json) {
										// A missing key makes getString throw; that goes to
										// requestFail, so the callback's failure handling runs and
										// no share starts.
										try {
											JSONObject jsonObject = new JSONObject(
													json);
											htmlTitle = jsonObject
													.getString("pname");
											htmlDescription = jsonObject
													.getString("ptitle");
											picUrl = jsonObject
													.getString("pimgurl");
											htmlUrl = jsonObject
													.getString("pdetailurl");
											startShare(picUrl, "", htmlUrl,
													htmlTitle, htmlDescription,
													item.getShareType());
										} catch (Exception e) {
											e.printStackTrace();
											requestFail();
										}
										LogUtils.d("CESHI", json);
									}
								});
					} else {
						startShare(picUrl, "", htmlUrl, htmlTitle,
								htmlDescription, item.getShareType());
					}
					// In both paths the dialog closes right after the click, without waiting for
					// the request.
					mCustomlDialog.dismiss();
				}
			});
			convertView.setTag(holder);
			return convertView;
		}

		private class Holder {
			private Button button;
		}
	}
}
