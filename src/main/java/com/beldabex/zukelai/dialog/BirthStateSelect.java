/*
 * Shows a three-option dialog with a check mark on the preselected option and reports taps to a
 * SelectOnClickListener. The constructor stores index and the listener before calling
 * createDialog, because createDialog calls initDialogView, which reads index through fillView and
 * registers this dialog as the click handler. The preselection is zero-based (0 to 2, -1 for
 * none), while onClick reports 1 to 3, so a reported value maps back to index by subtracting one.
 * Tapping does not dismiss the dialog here; the listener receives the dialog itself.
 */
package com.beldabex.zukelai.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.impl.SelectOnClickListener;

/**
 * Notes: 选择育状态的Dialog
 */
public class BirthStateSelect extends BaseDialog implements View.OnClickListener {
    private SelectOnClickListener selectOnClickListener;
    /**
     * Zero-based preselected option; -1 or any value outside 0 to 2 leaves all marks hidden.
     */
    private int index;

    /**
     * @param activity              Activity对象
     * @param layout                加载Dialog的 布局文件
     * @param index                 选中第几种状态
     * @param selectOnClickListener 选中接口
     */
    public BirthStateSelect(Activity activity, int layout, int index, SelectOnClickListener selectOnClickListener) {
        super(activity, layout);
        this.index = index;
        this.selectOnClickListener = selectOnClickListener;

        // Must come last: createDialog calls initDialogView, which reads index, so the fields
        // above have to be set first.
        createDialog();
    }

    @Override
    protected void initDialogView(View view) {

        RelativeLayout mRl_bear1 = (RelativeLayout) view.findViewById(R.id.bear1);
        RelativeLayout mRl_bear2 = (RelativeLayout) view.findViewById(R.id.bear2);
        RelativeLayout mRl_bear3 = (RelativeLayout) view.findViewById(R.id.bear3);
        ImageView mIv_bear1gou = (ImageView) view.findViewById(R.id.bear1gou);
        ImageView mIv_bear2gou = (ImageView) view.findViewById(R.id.bear2gou);
        ImageView mIv_bear3gou = (ImageView) view.findViewById(R.id.bear3gou);

        // All marks start hidden, so for -1 and unknown index values nothing is shown.
        mIv_bear3gou.setVisibility(View.INVISIBLE);
        mIv_bear2gou.setVisibility(View.INVISIBLE);
        mIv_bear1gou.setVisibility(View.INVISIBLE);

        mRl_bear1.setOnClickListener(this);
        mRl_bear2.setOnClickListener(this);
        mRl_bear3.setOnClickListener(this);

        fillView(mIv_bear1gou, mIv_bear2gou, mIv_bear3gou);
    }

    /**
     * 回显
     *
     * @param mIv_bear1gou
     * @param mIv_bear2gou
     * @param mIv_bear3gou
     */
    private void fillView(ImageView mIv_bear1gou, ImageView mIv_bear2gou, ImageView mIv_bear3gou) {
        // For example, index 1 makes only bear2gou visible and hides the other two.
        switch (index) {
            case -1:
                mIv_bear2gou.setVisibility(View.INVISIBLE);
                mIv_bear1gou.setVisibility(View.INVISIBLE);
                mIv_bear3gou.setVisibility(View.INVISIBLE);
                break;
            case 0:
                mIv_bear3gou.setVisibility(View.INVISIBLE);
                mIv_bear2gou.setVisibility(View.INVISIBLE);
                mIv_bear1gou.setVisibility(View.VISIBLE);
                break;
            case 1:
                mIv_bear2gou.setVisibility(View.VISIBLE);
                mIv_bear1gou.setVisibility(View.INVISIBLE);
                mIv_bear3gou.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mIv_bear2gou.setVisibility(View.INVISIBLE);
                mIv_bear1gou.setVisibility(View.INVISIBLE);
                mIv_bear3gou.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Reported values are one-based: tapping bear1 sends 1, even though that row is
        // preselected by index 0. A null listener throws here.
        switch (v.getId()) {
            case R.id.bear1:
                selectOnClickListener.select(this, 1);
                break;
            case R.id.bear2:
                selectOnClickListener.select(this, 2);
                break;
            case R.id.bear3:
                selectOnClickListener.select(this, 3);
                break;
            default:
                break;
        }

    }


}
