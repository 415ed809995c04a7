/*
 * Shows a centered dialog with no title bar. The dialog holds a progress bar, a percentage label
 * and a done/total label, plus a cancel image that only forwards taps to a CanelListener. Callers
 * set the maximum with setProgressBarMax and then push values with setProgress. Both methods hand
 * their view updates to UIUtils.runInMainThread, and setProgress divides by the maximum that
 * setProgressBarMax stored. The dialog does not dismiss itself on cancel; the listener decides
 * what happens.
 */
package com.beldabex.zukelai.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.utils.UIUtils;

public class CustomProssbarDialog extends Dialog {

    private TextView percentage;
    /*进度条上面的文字：例如：100/1000*/
    private TextView rateOfprogress;
    private ProgressBar progressBar;
    private ImageView canel;
    private Activity mContext;
    private CanelListener canelListener;

    private int maxLength;

    public interface CanelListener {
        void canel();
    }

    /**
     * Each constructor keeps the Activity because initView reads the screen size through that
     * Activity's WindowManager.
     */
    public CustomProssbarDialog(Activity context) {
        super(context);
        mContext = context;
        initView();

    }

    public CustomProssbarDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();

    }

    protected CustomProssbarDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();

    }

    /**
     * The no-title feature is requested before setContentView, because Android requires window
     * features to be set before content is added. The width is then fixed at 80% of the display
     * width, e.g. 864 px on a screen 1080 px wide.
     */
    private void initView() {
        //去标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View view = UIUtils.inflate(R.layout.dialog_prossbar_up);
        findView(view);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        Window dialogWindow = getWindow();
        WindowManager m = mContext.getWindowManager();
        Display d = m.getDefaultDisplay();
        /*
         * 获取屏幕宽、高
         */
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8

        dialogWindow.setAttributes(p);
    }


    private void findView(View view) {
        canel = (ImageView) view.findViewById(R.id.canel_updata_data);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        percentage = (TextView) view.findViewById(R.id.percentage);
        percentage.setText("0");
        rateOfprogress = (TextView) view.findViewById(R.id.rate_of_progress);
        canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canelListener != null) {
                    canelListener.canel();
                }
            }
        });

    }

    public void setProgressBarMax(final int max) {
        UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                maxLength = max;
                progressBar.setMax(max);
            }
        });
    }

    public void setProgress(final int progress) {
        UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                // For progress 250 and maximum 1000 this gives 0.25 * 100 = 25, shown as "25%" and
                // "250/1000". The cast truncates, so 999 of 1000 shows 99%. While maxLength is
                // still 0, the double division yields infinity, or NaN for progress 0, and the
                // cast turns these into Integer.MAX_VALUE or 0.
                int percent = (int) ((double) progress / maxLength * 100);
                percentage.setText(percent + "%");
                rateOfprogress.setText(progress + "/" + maxLength);
            }
        });

    }

    public void setCanelListener(CanelListener canelListener) {
        this.canelListener = canelListener;
    }
}
