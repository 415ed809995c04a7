/*
 * Two-button hint dialog that shows text supplied by the caller in its phone view and forwards the
 * affirm and cancel buttons to a HintClickListener. Neither button closes the dialog here, so the
 * listener or the caller has to dismiss it.
 */
package com.beldabex.zukelai.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.impl.HintClickListener;

public class RegistHint1 extends BaseDialog
{
  private HintClickListener clickListener;
  private String text;
  private Dialog mDialog;

  public RegistHint1(Activity activity, int layout, String text, HintClickListener clickListener)
  {
    super(activity, layout);
    this.text = text;
    this.clickListener = clickListener;
    createDialog();
  }

  @Override
  protected void initDialogView(View view)
  {
    Button bt_affirm = (Button) view.findViewById(R.id.affirm);
    TextView tv_phone = (TextView) view.findViewById(R.id.diaog_regist1_phone);
    Button cancel = (Button) view.findViewById(R.id.cancel);
    // The phone view shows whatever text the constructor received.
    tv_phone.setText(text);

    bt_affirm.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // With a null listener both buttons do nothing.
        if (clickListener != null)
        {
          clickListener.confirm();
        }
      }
    });

    cancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (clickListener != null)
        {
          clickListener.cancel();
        }
      }
    });
  }

  @Override
  public double getDialogWidth()
  {
    // Returns the width value 0.8, as the other hint dialogs do.
    return 0.8;
  }
}
