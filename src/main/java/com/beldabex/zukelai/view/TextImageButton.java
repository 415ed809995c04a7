/*
 * ImageButton that paints its content description as centred 10sp anti-aliased text on top of the
 * image after the normal drawing.
 */
package com.beldabex.zukelai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.utils.UIUtils;

/**
 * 只有图标的按钮：在图标上写出按钮的文字（布局里的android:contentDescription），不带系统按钮的背景
 */
public class TextImageButton extends ImageButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextImageButton(Context context, AttributeSet attrs) {
        // Passing 0 as the default style attribute means no theme button style is applied.
        super(context, attrs, 0);
        mPaint.setColor(UIUtils.getColor(R.color.color_333));
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            // The baseline is placed at (height - ascent - descent) / 2, where ascent is negative.
            // For example, height 40, ascent -9 and descent 3 give a baseline of 23, which centres
            // the text's glyph box vertically.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - metrics.ascent - metrics.descent) / 2f, mPaint);
        }
    }
}
