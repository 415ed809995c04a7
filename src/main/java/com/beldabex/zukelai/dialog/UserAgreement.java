/*
 * Loads a local HTML agreement page from the app's assets into a WebView inside the dialog layout,
 * and wires a close button that dismisses the dialog. Both size getters return 0.8, overriding the
 * base dialog's values.
 */
package com.beldabex.zukelai.dialog;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.beldabex.zukelai.R;

public class UserAgreement extends BaseDialog
{
  public UserAgreement(Activity activity, int layout)
  {
    super(activity, layout);
    createDialog();
  }

  @Override
  protected void initDialogView(View view)
  {
    WebView webView = (WebView)view.findViewById(R.id.user_agreement);
    webView.setVerticalScrollBarEnabled(false); //如果页面的长度超过WebView本身的长度,WebView本身不出现滚动条,只有页面滑动完成后,才出现滚动条,出现短暂性的滚动条闪烁现象
    // The file URL points into the APK's assets folder, so the page needs no network.
    webView.loadUrl("file:///android_asset/useragreement.html"); // 本地

    ImageButton imageButton = (ImageButton) view.findViewById(R.id.dialog_canel);
    imageButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // mDialog is inherited from BaseDialog.
        mDialog.dismiss();
      }
    });
  }

  @Override
  public double getDialogWidth()
  {
    return 0.8;
  }

  @Override
  public double getDialogHeight() {
    return 0.8;
  }
}
