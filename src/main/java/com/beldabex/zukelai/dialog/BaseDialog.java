/*
 * Base for dialogs built from a layout resource. A subclass constructor calls createDialog, which
 * builds the Dialog, inflates the layout, lets initDialogView wire it, then sizes and positions
 * the window and shows it. Subclasses change behavior by overriding the getter hooks, each read
 * once during createDialog. mDialog stays null until createDialog runs, so toDismiss only works
 * after it.
 */
package com.beldabex.zukelai.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.beldabex.zukelai.utils.UIUtils;

/**
 * Dialog的基类
 */
public class BaseDialog {
    public Activity mActivity;
    public int mLayout;
    public Dialog mDialog;

    /**
     * @param activity
     * @param layout   布局dialog的 xml文件
     */
    public BaseDialog(Activity activity, int layout) {
        super();
        mActivity = activity;
        mLayout = layout;
    }

    /**
     * 创建并展示dialog
     */
    protected void createDialog() {
        mDialog = new Dialog(mActivity);
        mDialog.setCancelable(getCancelable());
        // The window feature has to be requested before setContentView, because Android throws if
        // it is requested after content is added.
        mDialog.requestWindowFeature(getrequestWindowFeature());
        View view = UIUtils.inflate(mLayout);
        // Runs before setContentView and show, so subclasses find and wire their views while the
        // dialog is still hidden.
        initDialogView(view);
        mDialog.setContentView(view);
        // 设置Dialog显示的界面位置
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(getGravity());

        // 获取屏幕的大小
        WindowManager wm = mActivity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // A fraction of 0 leaves the height in the window attributes unchanged.
        if (getDialogHeight() != 0)
            p.height = (int) (d.getHeight() * getDialogHeight());
        // The width is a fraction of the display; for example 0.8 on a display 1080 pixels wide
        // gives 864.
        if (getDialogWidth() != 0)
            p.width = (int) (d.getWidth() * getDialogWidth());

        // The changed attributes only take effect once they are written back to the window.
        dialogWindow.setAttributes(p);

        mDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside());

        mDialog.show();
    }

    /**
     * 在子类中实现 DialogView 的内容
     *
     * @param view
     */
    protected void initDialogView(View view) {
    }

    /**
     * 控制Dialog是否支持取消
     *
     * @return 默认true
     */
    public boolean getCancelable() {
        return true;
    }

    /**
     * 去掉Dialog 标题
     * return int 默认1 去掉 feature为NOTITLE
     */
    public int getrequestWindowFeature() {
        return Window.FEATURE_NO_TITLE;
    }

    /**
     * 获取 dialog.xml文件的位置 默认 居中
     */
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * 获取view 占的百分比 取值范围为0-1
     *
     * @return double类型
     */
    public double getDialogHeight() {
        return 0;
    }

    /**
     * 获取view 占的百分比 取值范围为0-1
     *
     * @return double类型
     */
    public double getDialogWidth() {
        return 0;
    }

    /**
     * 销毁 Dialog布局
     */
    public void toDismiss() {
        // Throws NullPointerException if called before createDialog has set mDialog.
        mDialog.dismiss();
    }

    /**
     * Dialog 外围 触摸是否dismiss
     *
     * @return
     */
    public boolean CanceledOnTouchOutside() {
        return true;
    }
}
