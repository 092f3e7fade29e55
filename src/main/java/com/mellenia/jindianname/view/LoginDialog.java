/*
 * Shows a login prompt with a rounded-corner header image and two choices. Cancel just dismisses.
 * The login button starts a WeChat login through the NameRepository singleton using the host
 * activity, records a "login" analytics event tagged with its source and the app channel, and then
 * dismisses.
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
import com.mellenia.jindianname.repository.NameRepository;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends Dialog {

  /**
   * The activity passed to the login call, kept separate from the dialog's own context.
   */
  private Activity activity;

  public LoginDialog(Context context, int themeResId, Activity activity) {
    super(context, themeResId);
    this.activity = activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_login);
    setCanceledOnTouchOutside(true);

    ImageView imageView = (ImageView) findViewById(R.id.imagebg);
    Bitmap source = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.dot_bg);
    // Wraps the decoded bitmap so its corners can be rounded; the 8 dp radius is converted to
    // pixels for the current screen density.
    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), source);
    drawable.setCornerRadius(AppUtils.dpToPx(getContext(), 8.0F));
    imageView.setImageDrawable(drawable);

    TextView title = (TextView) findViewById(R.id.title);
    title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));

    TextView description1 = (TextView) findViewById(R.id.discription_1);
    description1.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));

    TextView description2 = (TextView) findViewById(R.id.discription_2);
    description2.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));

    TextView cancel = (TextView) findViewById(R.id.login_cancel);
    cancel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });

    TextView login = (TextView) findViewById(R.id.login_btn);
    login.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_DISPLAY));
    login.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing here waits for the login to finish, so the analytics event and the dismiss
        // follow at once, whatever the login outcome.
        NameRepository.getInstance().loginWithWeChat(activity);
        Map<String,String> params = new HashMap<>();
        params.put("from", "dialog");
        // The "from" value of "dialog" plus the channel let logins started from this dialog be
        // told apart in the event data.
        params.put("uchannel", AppUtils.getChannel(getContext()));
        MobclickAgent.onEvent(getContext(), "login", params);
        close();
      }
    });
  }

  private void close() {
    dismiss();
  }

  @Override
  public void show() {
    super.show();
    // Runs after super.show(); it centres the dialog and stretches it to the full screen with the
    // decor padding removed.
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.gravity = Gravity.CENTER;
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    getWindow().setAttributes(attributes);
  }
}
