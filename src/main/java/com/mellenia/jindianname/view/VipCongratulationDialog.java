/*
 * Shows a full-screen congratulation panel with a rounded promo image and a button. The button
 * closes the dialog and also finishes the activity passed to setActivity, if one was given.
 * onCreate builds the views and sets their fonts, and show resizes the window after the superclass
 * has shown it.
 */
package com.mellenia.jindianname.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.VIPActivity;

public class VipCongratulationDialog extends Dialog {

    /**
     * Activity to finish when the button is tapped; while it is null, the button only dismisses
     * the dialog.
     */
    private Activity activity;

    public VipCongratulationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_cong);
        setCanceledOnTouchOutside(true);
        ImageView imageView = (ImageView) findViewById(R.id.vd_riv);

    // The bitmap is wrapped in a RoundedBitmapDrawable to clip its corners; 8.0F goes through
    // AppUtils.dpToPx and the result is used as the corner radius in pixels.
    Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_vip_promote_dialog);

    RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getContext().getResources(),bm);

    rounded.setCornerRadius(AppUtils.dpToPx(getContext(),8.0F));


        imageView.setImageDrawable(rounded);


        TextView goVipButton = (TextView) findViewById(R.id.go_vip);
        goVipButton.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));
        goVipButton.setOnClickListener(v -> {
            // The dialog is dismissed before the activity finishes, because a dialog still showing
            // when its activity goes away is reported as a leaked window.
            dismiss();
            if (activity != null) {
                activity.finish();
            }
        });

        TextView textView=(TextView)findViewById(R.id.text);
        textView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));

        TextView textView2=(TextView)findViewById(R.id.text2);
        textView2.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));
    }

    @Override
    public void show() {
        // This runs after super.show(), which calls onCreate on the first show. MATCH_PARENT width
        // and height stretch the window over the screen. Clearing the decor
        // padding removes the inset the theme would leave around the content.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Takes a VIPActivity but stores it as a plain Activity, since only finish is called on it.
     */
    public void setActivity(VIPActivity activity) {
        this.activity = activity;
    }
}
