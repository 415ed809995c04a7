/*
 * Builds a row from two styled attributes, both centered vertically: a TextView on the left with
 * an optional leading drawable, and a fixed grey arrow image pinned to the right edge. Every
 * constructor obtains the TypedArray and then calls setView, which reads both resource ids and
 * recycles the array.
 */
package com.beldabex.zukelai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.utils.LogUtils;
import com.beldabex.zukelai.utils.UIUtils;

public class CustomRelativeLayout extends RelativeLayout {
    private TypedArray typedArray;

    public CustomRelativeLayout(Context context) {
        super(context);
        // With no AttributeSet both ids read as 0, so the row shows only empty text and the arrow.
        typedArray = getContext().obtainStyledAttributes(null, R.styleable.CustomRelativeLayout_text_image);
        setView();
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRelativeLayout_text_image);
        setView();
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRelativeLayout_text_image, defStyleAttr, 0);
        setView();
    }

    private void setView() {
        // A resource id of 0 means the attribute was not given, and the text or drawable is then
        // skipped below.
        int textid = typedArray.getResourceId(R.styleable.CustomRelativeLayout_text_image_crl_text, 0);
        int imageid = typedArray.getResourceId(R.styleable.CustomRelativeLayout_text_image_crl_text_image, 0);
        // The array is recycled right after both reads, so the typedArray field must not be used
        // again after setView.
        typedArray.recycle();
        LogUtils.d("CESHI", textid + "::" + imageid);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        rllp1.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView textView = new TextView(getContext());
        if (imageid != 0) {
            Drawable drawable = UIUtils.getDrawable(imageid);
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // set as its bounds first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
        if (textid != 0) {
            textView.setText(UIUtils.getString(textid));
        }
        textView.setCompoundDrawablePadding(UIUtils.getDimens(R.dimen.dimen_20px));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(UIUtils.getColor(R.color.color_333));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(UIUtils.getDrawable(R.drawable.backgrey));

        addView(textView, rllp);
        // Only the arrow's params get ALIGN_PARENT_RIGHT; the text keeps the default left
        // placement.
        rllp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(imageView, rllp1);
    }
}
