/*
 * Network-error screen whose content comes from its layout; after inflation it only sets the
 * accent typeface on the hint text.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;

/**
 * 网络错误界面
 */

public class NetworkStatusPage extends RelativeLayout {
    private final static String TAG = "NetworkStatusPage";

    public NetworkStatusPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NetworkStatusPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The hint view must exist in the inflated layout, since the lookup result is used without
        // a null check.
        TextView hintText = (TextView) findViewById(R.id.it_network_error);
        hintText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.ACCENT_FONT));
    }

}
