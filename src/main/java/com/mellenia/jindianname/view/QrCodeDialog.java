/*
 * Shows a QR-code layout in a dialog that closes on an outside touch; the only styling done in
 * code is the title's typeface.
 */
package com.mellenia.jindianname.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;

public class QrCodeDialog extends Dialog {

  public QrCodeDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_qrcode);
    setCanceledOnTouchOutside(true);

    TextView title = (TextView) findViewById(R.id.qrcode_title);
    title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_BODY));
  }
}
