/*
 * Shows a hint dialog whose affirm button calls the listener's confirm. It overrides only the
 * width, at 80 percent of the display, and keeps the other BaseDialog defaults.
 */
package com.beldabex.zukelai.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.beldabex.zukelai.R;
import com.beldabex.zukelai.impl.HintClickListener;

public class OrderHint extends BaseDialog {

    private final HintClickListener hintClickListener;

    public OrderHint(Activity activity, int layout, HintClickListener hintClickListener) {
        super(activity, layout);
        this.hintClickListener = hintClickListener;
        // Called after the listener is stored, because the click handler set up in initDialogView
        // reads it.
        createDialog();
    }

    @Override
    protected void initDialogView(View view) {

        Button bt_affirm = (Button) view.findViewById(R.id.affirm);

        bt_affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing, and the dialog is not dismissed
                // here in either case.
                if (hintClickListener != null) {
                    hintClickListener.confirm();
                }

            }
        });

    }

    @Override
    public double getDialogWidth() {
        // For example, a display 720 pixels wide gives a dialog 576 pixels wide.
        return 0.8;
    }
}
