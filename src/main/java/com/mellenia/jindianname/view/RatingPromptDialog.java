/*
 * Asks the user to rate the app and offers three outcomes: feedback, a rating in the store, or no
 * further reminders. Each button records its own Umeng event and a prompt state through AppUtils,
 * and creating the dialog already marks the prompt as shown. The no-reminder path also finishes
 * the host activity, but only if one was given through setActivity beforehand.
 */
package com.mellenia.jindianname.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.FeedbackActivity;
import com.mellenia.jindianname.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RatingPromptDialog extends Dialog {

  /**
   * Stays null unless setActivity is called; while it is null, closeAndFinish only dismisses the
   * dialog.
   */
  private Activity activity;

  public RatingPromptDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_rating_prompt);
    setCanceledOnTouchOutside(true);

    ImageView imageView = (ImageView) findViewById(R.id.vd_riv);
    Bitmap source = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.bg_vip_promote_dialog);
    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), source);
    drawable.setCornerRadius(AppUtils.dpToPx(getContext(), 8.0F));
    imageView.setImageDrawable(drawable);

    TextView cover0 = (TextView) findViewById(R.id.rating_top_cover_tv0);
    cover0.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));

    TextView cover1 = (TextView) findViewById(R.id.rating_top_cover_tv1);
    cover1.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));

    TextView cover = (TextView) findViewById(R.id.rating_top_cover_tv);
    cover.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));

    TextView advise = (TextView) findViewById(R.id.text_advise);
    advise.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_BODY));
    advise.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens feedback and closes the dialog, then marks the prompt shown again rather than
        // done, so this choice leaves the done state unset.
        openFeedback();
        AppUtils.markRatingPromptShown(v.getContext().getApplicationContext());
        MobclickAgent.onEvent(v.getContext().getApplicationContext(), "rateprompt_suggestion");
      }
    });

    TextView textwait = (TextView) findViewById(R.id.textwait);
    textwait.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_BODY));
    textwait.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Marked done, like the rate path, whereas onCreate only marks it shown.
        AppUtils.markRatingPromptDone(v.getContext().getApplicationContext());
        MobclickAgent.onEvent(v.getContext().getApplicationContext(), "rateprompt_noremind");
        closeAndFinish();
      }
    });

    TextView textrate = (TextView) findViewById(R.id.textrate);
    textrate.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_BODY));
    textrate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // rateApp dismisses and tries to launch the store first. The prompt is marked done
        // afterwards, even if no store could be opened.
        rateApp();
      MobclickAgent.onEvent(v.getContext().getApplicationContext(), "rateprompt_5star");

        AppUtils.markRatingPromptDone(v.getContext().getApplicationContext());
      }
    });

    // Runs each time the dialog is created, before any button is pressed.
    AppUtils.markRatingPromptShown(getContext().getApplicationContext());
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  private void rateApp() {
    try {
      // Dismissed before the launch, so the dialog is gone even when the store cannot be opened
      // and only the toast appears.
      dismiss();
      Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      getContext().startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(getContext(), "奇怪,没有发现收录的应用商店!", Toast.LENGTH_SHORT).show();
    }

    // Sits outside the try, so the "rate" event with the channel is logged whether or not the
    // store opened.
    Map<String,String> params = new HashMap<>();
    params.put("uchannel", AppUtils.getChannel(getContext()));
    MobclickAgent.onEvent(getContext(), "rate", params);
  }

  private void openFeedback() {
    Intent intent = new Intent(getContext(), FeedbackActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    getContext().startActivity(intent);
    dismiss();
  }

  private void closeAndFinish() {
    this.dismiss();
    if (activity != null) {
      activity.finish();
    }
  }

  @Override
  public void show() {
    super.show();
    // Runs after super.show() and makes the window fill the screen, centred, with no decor
    // padding.
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.gravity = Gravity.CENTER;
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    getWindow().setAttributes(attributes);
  }
}
