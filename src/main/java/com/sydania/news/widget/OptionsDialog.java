package com.sydania.news.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A modal showing a body view (the map options list); the dismiss listener is told when it closes.
 */
public class OptionsDialog extends Dialog {

    public OptionsDialog(Activity activity, View body, DialogInterface.OnDismissListener dismissListener) {
        super(activity);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap outside closes the dialog, which also reaches the dismiss listener.
        setCanceledOnTouchOutside(true);
        setOnDismissListener(dismissListener);
    }
}
