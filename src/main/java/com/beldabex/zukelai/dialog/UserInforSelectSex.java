/*
 * Shows a two-choice gender dialog. Tapping the man row or the woman row reports 0 or 1 to the
 * supplied listener, together with this dialog. The listener decides what to do next, since
 * nothing here dismisses the dialog. The gender given at construction decides which check mark is
 * shown.
 */
package com.beldabex.zukelai.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.impl.SelectOnClickListener;

public  class UserInforSelectSex extends BaseDialog
  {

    /**
     * Sets the initial mark: 0 marks the man row, 1 marks the woman row, and 2 clears both.
     */
    private int gender;
    private SelectOnClickListener clickListener;

    public UserInforSelectSex(Activity activity, int layout, int gender, SelectOnClickListener clickListener)
    {
      super(activity, layout);
      this.gender = gender;
      this.clickListener = clickListener;
      createDialog();
    }

    @Override
    protected void initDialogView(View view)
    {
      RelativeLayout mRl_man = (RelativeLayout) view.findViewById(R.id.man);
      RelativeLayout mRl_woman = (RelativeLayout)view.findViewById(R.id.woman);
      ImageView mIv_manGou = (ImageView)view.findViewById(R.id.mangou);
      ImageView mIv_womanGou = (ImageView) view.findViewById(R.id.womangou);

      mRl_man.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // With a null listener a tap does nothing and the dialog stays open.
          if (clickListener != null)
          {
            clickListener.select(UserInforSelectSex.this, 0);
          }
        }
      });

      mRl_woman.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (clickListener != null)
          {
            clickListener.select(UserInforSelectSex.this, 1);
          }
        }
      });

      fillView(mIv_manGou, mIv_womanGou);
    }

  private void fillView(ImageView mIv_manGou, ImageView mIv_womanGou)
  {
    // Any value other than 0, 1 or 2 matches no case, so both marks keep the visibility set in the
    // layout. For example, gender 1 hides the man mark and shows the woman mark.
    switch (gender)
    {
      case 0: mIv_womanGou.setVisibility(View.INVISIBLE); mIv_manGou.setVisibility(View.VISIBLE);
        break;
      case 1: mIv_womanGou.setVisibility(View.VISIBLE); mIv_manGou.setVisibility(View.INVISIBLE);
        break;
      case 2:  mIv_manGou.setVisibility(View.INVISIBLE); mIv_womanGou.setVisibility(View.INVISIBLE);
        break;
    }
  }
}
