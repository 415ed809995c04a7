/*
 * Confirmation dialog built on BaseDialog that shows a fixed prompt with the phone line hidden;
 * confirming finishes the hosting activity, while cancelling only closes the dialog.
 */
package com.beldabex.zukelai.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.utils.UIUtils;

public class RegistBackHint2 extends BaseDialog
{
  public RegistBackHint2(Activity activity, int layout)
  {
    super(activity, layout);
    createDialog();
  }


  @Override
  protected void initDialogView(View view)
  {
    // Expects the layout to contain the affirm, cancel, hint_infor and diaog_regist1_phone views.
    Button mBt_affirm = (Button) view.findViewById(R.id.affirm);
    TextView tv_phone = (TextView) view.findViewById(R.id.diaog_regist1_phone);
    TextView hintInfor = (TextView) view.findViewById(R.id.hint_infor);
    hintInfor.setText(UIUtils.getString(R.string.prompt_regist_back_hint));
    tv_phone.setVisibility(View.GONE);

    mBt_affirm.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // Closes the whole activity, not just the dialog.
        mActivity.finish();
      }
    });

    Button mCancel = (Button) view.findViewById(R.id.cancel);
    mCancel.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        mDialog.dismiss();
      }
    });

  }

  @Override
  public double getDialogWidth()
  {
    // Returns the same width value, 0.8, as the other hint dialogs.
    return 0.8;
  }
}
