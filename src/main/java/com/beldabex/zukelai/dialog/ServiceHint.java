/*
 * Confirmation dialog that asks whether to cancel a sign-up; affirm notifies an optional
 * OnClickAffirmListener and then closes, while cancel only closes. dialogDimiss lets the caller
 * close it from outside.
 */
package com.beldabex.zukelai.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldabex.zukelai.R;

public class ServiceHint extends BaseDialog
{
  private final OnClickAffirmListener onClickAffirmListener;

  public ServiceHint(Activity activity, int layout, OnClickAffirmListener onClickAffirmListener)
  {
    super(activity, layout);
    createDialog();
    // The listener is assigned after createDialog(), but it is read only inside the affirm click
    // handler, which cannot run before the constructor returns.
    this.onClickAffirmListener = onClickAffirmListener;
  }

  @Override
  protected void initDialogView(View view)
  {
    Button mBt_affirm = (Button) view.findViewById(R.id.affirm);
    TextView tv_phone = (TextView) view.findViewById(R.id.diaog_regist1_phone);
    TextView hintInfor = (TextView) view.findViewById(R.id.hint_infor);
    hintInfor.setText("确定要取消报名吗？");
    // INVISIBLE keeps the phone view's space in the layout, unlike the GONE used in
    // RegistBackHint2.
    tv_phone.setVisibility(View.INVISIBLE);

    mBt_affirm.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        if(onClickAffirmListener != null)
        {
          onClickAffirmListener.affirm();
        }
        // The dialog is dismissed whether or not a listener was given.
        mDialog.dismiss();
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
    return 0.8;
  }

  public void dialogDimiss()
  {
    mDialog.dismiss();
  }

  public interface OnClickAffirmListener{
    void affirm();
  }
}
