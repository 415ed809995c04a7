/*
 * Builds loading dialogs from the loading_process_dialog_anim layout with the loading_dialog
 * style, returning them unshown so the caller shows and dismisses them. The two factories differ
 * only in whether dialog_text gets a title.
 */
package com.beldabex.zukelai.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beldabex.zukelai.R;

public class DialogUtil {
    /**
     * Each call inflates a new view, so dialogs never share content views.
     */
    public static Dialog createDialog(Context context) {
        //得到布局形式
        View inflate = LayoutInflater.from(context).inflate(R.layout.loading_process_dialog_anim, null);
        //新建自定义的dialog
        Dialog mProgressDialog = new Dialog(context, R.style.loading_dialog);
        //让这个自定义的dialog使用Inflate布局
        mProgressDialog.setContentView(inflate);
        return mProgressDialog;
    }

    public static Dialog createDialog(Context context, String title) {
        //得到布局形式
        View inflate = LayoutInflater.from(context).inflate(R.layout.loading_process_dialog_anim, null);
        TextView dialogText = (TextView) inflate.findViewById(R.id.dialog_text);
        dialogText.setText(title);
        // Visibility is forced on here, while the one-argument variant leaves dialog_text as the
        // layout declares it.
        dialogText.setVisibility(View.VISIBLE);
        //新建自定义的dialog
        Dialog mProgressDialog = new Dialog(context, R.style.loading_dialog);
        //让这个自定义的dialog使用Inflate布局
        mProgressDialog.setContentView(inflate);
        return mProgressDialog;
    }
}
