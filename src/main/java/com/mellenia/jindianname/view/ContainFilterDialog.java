/*
 * Asks for an optional single Chinese character and passes it to the host SearchResultActivity
 * through setContainText. Taps on the outer layout or on Cancel dismiss the dialog, while the
 * inner panel swallows its own taps. OK runs validateInput, which stores the text in the input
 * field; only if it succeeds does submit hand that stored text on and close.
 */
package com.mellenia.jindianname.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.SearchResultActivity;

public class ContainFilterDialog extends Dialog {

  private RelativeLayout cancelButton;
  private RelativeLayout okButton;

  private TextView okTextView;
  private TextView cancelTextView;
  private EditText containInput;

  private RelativeLayout outsideLayout;
  private LinearLayout panelLayout;

  private SearchResultActivity activity;
  /**
   * validateInput writes this and submit reads it, so validation must run first.
   */
  private String input;

  public ContainFilterDialog(SearchResultActivity context, int theme) {
    super(context, theme);
    this.activity = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_filter_contain_input);
    setCanceledOnTouchOutside(true);

    outsideLayout = (RelativeLayout) findViewById(R.id.dialog_dfci_rl);
    outsideLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ContainFilterDialog.this.dismiss();
      }
    });

    panelLayout = (LinearLayout) findViewById(R.id.dialog_dfci_ll);
    panelLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 拦截面板内的点击，避免触发外层关闭
      }
    });

    TextView title = (TextView) findViewById(R.id.contain_label);
    title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_BODY));
    containInput = (EditText) findViewById(R.id.contain_et);
    containInput.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_BODY));

    cancelTextView = (TextView) findViewById(R.id.br_cancel_tv);
    cancelTextView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_BODY));
    okTextView = (TextView) findViewById(R.id.br_ok_tv);
    okTextView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_BODY));
    cancelButton = (RelativeLayout) findViewById(R.id.br_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ContainFilterDialog.this.dismiss();
      }
    });
    okButton = (RelativeLayout) findViewById(R.id.br_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (validateInput()) {
          submit();
        }
      }
    });
  }

  /**
   * Empty text passes and is submitted as an empty string. Other text must be one char that
   * AppUtils.isChineseChar accepts; if not, a toast asks for one Chinese character and false is
   * returned.
   */
  private boolean validateInput() {
    input = containInput.getText().toString();
    if (!TextUtils.isEmpty(input)) {
      // Length counts UTF-16 units, so "ab" is rejected here, and so is a single character outside
      // the Basic Multilingual Plane because it takes two units.
      if (input.length() > 1) {
        Toast.makeText(activity, "请输入1个汉字！", Toast.LENGTH_SHORT).show();
        return false;
      }

      // Only reached for text of exactly one unit. AppUtils.isChineseChar() decides the rest.
      if (!AppUtils.isChineseChar(input)) {
        Toast.makeText(activity, "请输入1个汉字！", Toast.LENGTH_SHORT).show();
        return false;
      }
    }

    return true;
  }

  private void submit() {
    activity.setContainText(input);
    dismiss();
  }

  @Override
  public void show() {
    super.show();
    // Fills the screen with no decor padding, so outsideLayout covers the area around the panel
    // and its listener closes the dialog on taps there.
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.gravity = Gravity.CENTER;
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    getWindow().setAttributes(attributes);
  }
}
