/*
 * Shows a full-screen prompt with a rounded promo image that offers to open VIPActivity or to
 * close. Tapping the go-VIP text logs an analytics event that names this dialog and the app
 * channel as the source, then starts VIPActivity and dismisses. The close icon only dismisses.
 * onCreate builds the views, and show stretches the window after the superclass has shown it.
 */
package com.mellenia.jindianname.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class VipPromptDialog extends Dialog {

    public VipPromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_prompt);
        setCanceledOnTouchOutside(true);

        ImageView imageView = (ImageView) findViewById(R.id.vd_riv);
        // Same rounded-corner treatment as VipCongratulationDialog: 8.0F goes through
        // AppUtils.dpToPx and is used as the corner radius in pixels.
        Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_vip_promote_dialog);
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getContext().getResources(), bm);
        rounded.setCornerRadius(AppUtils.dpToPx(getContext(), 8.0F));
        imageView.setImageDrawable(rounded);


        TextView goVipButton = (TextView) findViewById(R.id.go_vip);
        goVipButton.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));
        goVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), VIPActivity.class);
                // Event attributes: "from" marks this dialog as the entry point and "uchannel"
                // carries the value from AppUtils.getChannel. The event is sent before
                // startActivity, so it is logged on every tap.
                Map<String, String> map = new HashMap<String, String>();
                map.put("from", "vip_prompt_dialog");
                map.put("uchannel", AppUtils.getChannel(getContext()));
                MobclickAgent.onEvent(getContext(), "pay_show_from", map);
                // The activity is started from the view's context, which is the dialog's own
                // context, and the dialog is dismissed afterwards.
                view.getContext().startActivity(intent);
                dismiss();
            }
        });


        ImageView closeButton = (ImageView) findViewById(R.id.dialog_vip_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // All three text views share the secondary font, like the go-VIP text.
        TextView textView=(TextView)findViewById(R.id.text);
        textView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));

        TextView textView2=(TextView)findViewById(R.id.text2);
        textView2.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));

        TextView textView3=(TextView)findViewById(R.id.text3);
        textView3.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));

    }

    @Override
    public void show() {
        super.show();
        // Same full-screen sizing as VipCongratulationDialog. It is applied on every show, after
        // super.show() has built the content on the first call.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }
}
