/*
 * Shows a list of images full size in a swipeable pager, starting at a chosen page. The URL list
 * and start index come from the launching intent. initData builds one ImageView per URL, starts
 * loading each image into it, and hands the prebuilt views to the adapter. The title shows the
 * current page number over the total and is updated on every page change.
 */
package com.beldabex.zukelai.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.base.ZKLBaseActivity;
import com.beldabex.zukelai.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看原图的类
 */
public class OriginalDrawingActivity extends ZKLBaseActivity {
	private ViewPager mOriginalDrawing;
	private ImageLoader instance;
	private List<ImageView> imgList;
	private int index;
	private List<String> imgUrl;
	@Override
	protected Object setTitle() {
		// Needs initIntent to have run first, since imgUrl is null until then; index 2 of 5 URLs
		// gives "3/5".
		return (index+1)+"/"+imgUrl.size();
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_original_drawing);
	}

	@Override
	protected void initIntent() {
		imgUrl = getIntent().getStringArrayListExtra("data");
		index = getIntent().getIntExtra("index", 0);
	}

	@Override
	protected void initParams() {
		mOriginalDrawing = (ViewPager) findViewById(R.id.original_drawing);
	}

	@Override
	protected void initData() {
		imgList = new ArrayList<ImageView>();
		for (String url : imgUrl) {
			ImageView img = new ImageView(this);
			// Every "thumb" in the URL becomes "source", so "a/thumb/1.jpg" loads
			// "a/source/1.jpg".
			url = url.replace("thumb", "source");
			LogUtils.d("CESHI",url);
			//创建ImgLoader对象 
			instance = ImageLoader.getInstance();
			//创建配置参数对象
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();  
			//ImageLoader初始化过程
			instance.init(configuration); 
			instance.displayImage(url, img);
			
			imgList.add(img);
		}
		ImageViewPageAdapter imageViewPageAdapter = new ImageViewPageAdapter();
		mOriginalDrawing.setAdapter(imageViewPageAdapter);
		// Called after setAdapter so the adapter's pages exist when the start page is chosen.
		mOriginalDrawing.setCurrentItem(index);
		mOriginalDrawing.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so page 0 of 5 shows "1/5".
				title.setText((position+1)+"/"+imgList.size());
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
	protected void initListener() {
	}
	
	
	/**
	 * Each page is the prebuilt ImageView itself, so that view also serves as the page key checked
	 * in isViewFromObject.
	 */
	class ImageViewPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object value) {
			return view == value;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in imgList, so a later instantiateItem can add it again with its
			// image already set.
			container.removeView(imgList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imgList.get(position));
			return imgList.get(position);
		}
	}
	
}
