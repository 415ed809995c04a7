/*
 * Pages through local image files full screen, starting on the image named by the "path" extra. In
 * selection mode, a checkbox adds the current image to or removes it from the application-wide
 * list of picked paths, and a counter shows the picked count out of 4. In delete mode, a confirm
 * dialog removes the current image. The path field always tracks the page in view, and the title,
 * checkbox and delete act on it. "Complete" reopens the activity whose class name the application
 * stores, clearing the activities above it.
 */
package com.beldabex.zukelai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.utils.SharedPreferencesUtil;
import com.beldabex.zukelai.utils.ToastUtil;
import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示相册图像
 * 
 */
public class ShowAlbumPicturesActivity extends ZKLBaseActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private Dialog mDialog;
	/**
	 * Path of the image on the current page; updated by onPageSelected and after deletions.
	 */
	private String path;
	/**
	 * Paths from the "list" extra, or the application's picked-path list when that extra is
	 * absent.
	 */
	private List<String> imagePathList;
	private Intent intent;
	private ImageLoader imageLoader;
	private int totalPictureCount;
	private int currentPicturePosition;
	private RelativeLayout picSelectorLayout;
	private RelativeLayout picDeleteLayout;
	private CheckBox picSelector;
	private CheckBox isThumbnailCheckBox;
	private ImageButton picDelete;
	private Button complete;
	private ImageView button;
	private ViewPager pager;
	private boolean isDelete;

	@Override
	protected String setTitle() {
		return "查看照片";
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_show_album_pictures);
	}

	/**
	 * The title is 1-based: a path at index 2 of 5 images shows "3/5".
	 */
	private void initTitle() {
		// 标题栏  
		totalPictureCount = imagePathList.size();
		currentPicturePosition = imagePathList.indexOf(path) + 1;
		changeTitleStr(currentPicturePosition + "/" + totalPictureCount);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// 标题栏  
		button.setVisibility(View.GONE);

		// isDelete chooses which bottom panel appears; only selection mode shows the complete
		// button.
		if (!isDelete) {
			// 展示图片选择页面
			picSelectorLayout.setVisibility(View.VISIBLE);
			complete.setVisibility(View.VISIBLE);
		} else {
			// 展示删除页面
			picDeleteLayout.setVisibility(View.VISIBLE);
			complete.setVisibility(View.GONE);
		}

		// initData also runs again after each confirmed delete, rebuilding the adapter and jumping
		// back to the current path.
		this.imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		this.imageLoader.init(config);
		PagerAdapter adapter = new AlbumPicturesPagerAdapter();
		this.pager.setAdapter(adapter);
		int position = imagePathList.indexOf(path);
		this.pager.setCurrentItem(position);

		// The checkbox starts in line with whether this image is already picked.
		if (((ZKLApplication) getApplication()).getPicPath().contains(path)) {
			this.picSelector.setChecked(true);
		} else {
			this.picSelector.setChecked(false);
		}
		this.complete.setText("完成(" + ((ZKLApplication) getApplication()).getPicPath().size() + "/4)");
		// The original-size choice is a stored preference shared across visits.
		this.isThumbnailCheckBox.setChecked(SharedPreferencesUtil.getBoolean("isThumbnail", false));
		this.initTitle();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initParams() {
		this.button = (ImageView) findViewById(R.id.button);
		this.complete = (Button) findViewById(R.id.complete);
		this.picDelete = (ImageButton) findViewById(R.id.pic_delete);
		pager = (ViewPager) findViewById(R.id.view_pager);
		this.picSelectorLayout = (RelativeLayout) findViewById(R.id.pic_selector_layout);
		this.picDeleteLayout = (RelativeLayout) findViewById(R.id.pic_delete_layout);
		this.picSelector = (CheckBox) findViewById(R.id.pic_selector);
		this.isThumbnailCheckBox = (CheckBox) findViewById(R.id.is_thumbnail);
	}

	/**
	 * 添加监听
	 */
	@Override
	protected void initListener() {
		this.picSelectorLayout.setOnClickListener(this);
		this.picDelete.setOnClickListener(this);
		this.picSelector.setOnClickListener(this);
		this.picSelector.setOnCheckedChangeListener(this);
		this.pager.addOnPageChangeListener(this);
		this.complete.setOnClickListener(this);
		this.isThumbnailCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * 初始化Intent数据
	 */
	@Override
	protected void initIntent() {
		intent = this.getIntent();
		this.imagePathList = intent.getStringArrayListExtra("list");
		// Without a list extra, the application's picked paths are shown, and a missing path falls
		// back to the first entry.
		if (this.imagePathList == null) {
			this.imagePathList = ((ZKLApplication) this.getApplication()).getPicPath();
		}
		this.path = intent.getStringExtra("path");
		if (this.path == null) {
			this.path = this.imagePathList.get(0);
		}
		this.isDelete = intent.getBooleanExtra("isDelete", false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.pic_selector:
			if (isChecked) {
				if (!((ZKLApplication) this.getApplication()).addPicPath(this.path)) {
					// 添加失败说明已经超过限定张数
					ToastUtil.toast("图片张数不可超过4张");
					// Unchecking here calls this method again with isChecked false, which runs
					// removePicPath and refreshes the counter before the return.
					buttonView.setChecked(false);
					return;
				} else {
					this.complete.setText("完成(" + ((ZKLApplication) this.getApplication()).getPicPath().size() + "/4)");
				}
			} else {
				((ZKLApplication) this.getApplication()).removePicPath(this.path);
				this.complete.setText("完成(" + ((ZKLApplication) this.getApplication()).getPicPath().size() + "/4)");
			}
			break;
		case R.id.is_thumbnail:
			SharedPreferencesUtil.saveBoolean("isThumbnail", isChecked);
			break;
		}
		// When original size is chosen, the label adds the total size of the picked images, unless
		// that size is empty or "0".
		if (this.isThumbnailCheckBox.isChecked()) {
			ArrayList<String> picPath = ((ZKLApplication) this.getApplication()).getPicPath();
			String size = Util.totalPicSize(picPath);
			if (TextUtils.isEmpty(size) || size.equals("0")) {
				this.isThumbnailCheckBox.setText("原图");
			} else {
				this.isThumbnailCheckBox.setText("原图" + "(" + size + ")");
			}
		} else {
			this.isThumbnailCheckBox.setText("原图");
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps path, the checkbox and the title in step with the page now shown.
		this.path = this.imagePathList.get(position);
		if (((ZKLApplication) this.getApplication()).getPicPath().contains(this.path)) {
			this.picSelector.setChecked(true);
		} else {
			this.picSelector.setChecked(false);
		}
		this.initTitle();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_selector_layout:
			// Toggling the checkbox goes through onCheckedChanged, so a tap on the layout behaves
			// like a tap on the box.
			this.picSelector.setChecked(!this.picSelector.isChecked());
			break;
		case R.id.pic_delete:
			this.createDialog();
			break;
		case R.id.complete:
			Intent intent;
			try {
				// The target class name comes from the application; FLAG_ACTIVITY_CLEAR_TOP
				// returns to it if it is already in the task. An unknown name is only logged.
				intent = new Intent(this, Class.forName(((ZKLApplication) this.getApplication()).getPictureStartActivity()));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				this.startAct(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		super.onClick(v);
	}

	/**
	 * 删除按钮方法,点击删除会产生Dialog，提示用户是否确定删除
	 */
	private void createDialog() {

		mDialog = new Dialog(this);
		// Not cancelable, so the dialog closes only through its two buttons.
		mDialog.setCancelable(false);

		View view = UIUtils.inflate(R.layout.picture_delete_dialog);
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		view.findViewById(R.id.affirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				// The path leaves both the pages shown and the application's picked list; removing
				// the last image closes the screen.
				imagePathList.remove(path);
				((ZKLApplication) ShowAlbumPicturesActivity.this.getApplication()).removePicPath(path);
				if (imagePathList.size() < 1) {
					finish();
				} else {
					// For example, deleting the last of 3 pages leaves the current item at 2 with
					// only 2 paths, so the min below picks index 1.
					pager.getAdapter().notifyDataSetChanged();
					// 删的是最后一页时，当前页号可能还等于缩短后的张数
					path = imagePathList.get(Math.min(pager.getCurrentItem(), imagePathList.size() - 1));
					initData();
				}
			}
		});
		mDialog.setContentView(view);

		Window dialogWindow = mDialog.getWindow();
		// The dialog is centred and sized to its content.
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(p);

		mDialog.show();

	}

	private class AlbumPicturesPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imagePathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison
			// matches them.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.show_album_pictures_viewpager_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.image);
			imageLoader.displayImage("file://" + imagePathList.get(position), iv);
			container.addView(view);
			return view;
		}

	}
}
