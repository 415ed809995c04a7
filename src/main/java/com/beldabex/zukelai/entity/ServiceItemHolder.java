/*
 * Plain holder of the widget references for one service entry: eight text labels, a speak layout,
 * a spacing view and an image.
 */
package com.beldabex.zukelai.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceItemHolder {
	public TextView service_pro,service_name,service_limit,service_time,service_model,service_address,service_host_infor,service_user_state;
	public LinearLayout speak;
	public View spacing;
	public ImageView service_img;
}
