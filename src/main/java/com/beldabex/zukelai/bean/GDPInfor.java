/*
 * Holds a layout together with an image and two text views, all set once by the constructor so
 * callers can pass and reach them as one object.
 */
package com.beldabex.zukelai.bean;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GDPInfor {

    public RelativeLayout mRl_sale ;
    public ImageView mIV_img ;
    public TextView mTv_name ;
    public TextView mTv_desc ;

    public GDPInfor(RelativeLayout relativeLayout, ImageView img, TextView tv_name, TextView tv_desc) {
        this.mRl_sale = relativeLayout;
        this.mIV_img = img;
        this.mTv_name = tv_name;
        this.mTv_desc = tv_desc;
    }
}
