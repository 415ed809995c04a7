/*
 * Shows a local image file whose path comes from the launching intent, with a back button that
 * just closes the screen. When the launcher sets isCamera, a done button is shown that stores the
 * path in the application object and returns to the activity class the application names, passing
 * a result code in the "code" extra.
 */
package com.beldabex.zukelai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldabex.zukelai.R;
import com.beldabex.zukelai.application.ZKLApplication;

/**
 * 显示照片
 *
 */
public class ShowPhotoActivity extends Activity {

	/**
	 * Read from the "path" extra in onCreate and also used by the done button's listener.
	 */
	private String path;
	private ImageView iv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		
		((TextView)findViewById(R.id.topbar_title_tv)).setText(R.string.show_image);
		Button backBtn = (Button) findViewById(R.id.topbar_left_btn);
		backBtn.setText(R.string.main_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowPhotoActivity.this.finish();
			}
		});
		
		this.path = this.getIntent().getStringExtra("path");
		
		this.iv = (ImageView) findViewById(R.id.image);
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		imageLoader.init(config);
		imageLoader.displayImage("file://" + this.path, this.iv);
		
		// Defaults to false, so the done button stays hidden unless the launcher sets this extra.
		boolean isCamera = this.getIntent().getBooleanExtra("isCamera", false);
		Button button = (Button) findViewById(R.id.topbar_right_btn);
		button.setText("完成");
		if(isCamera){
			button.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			button.setVisibility(View.INVISIBLE);
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ZKLApplication) ShowPhotoActivity.this.getApplication()).addPicPath(path);
				Intent intent = null;
				try {
					// If the class name is not found, the trace is printed and nothing starts,
					// though the path was already added above.
					intent = new Intent(ShowPhotoActivity.this, Class.forName(((ZKLApplication) ShowPhotoActivity.this.getApplication()).getPictureStartActivity()));
					// CLEAR_TOP removes activities above an existing instance of the target.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 100 when the path is non-empty, 101 when it is null or empty.
					intent.putExtra("code", (!TextUtils.isEmpty(path))?100:101);
					ShowPhotoActivity.this.startActivity(intent);
					ShowPhotoActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
