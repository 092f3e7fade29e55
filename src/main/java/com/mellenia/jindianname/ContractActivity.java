/*
 * Shows a contract page bundled with the app in a WebView, under a toolbar whose back area slides
 * the activity away. The status bar is styled before the layout is set: on Lollipop and later the
 * layout draws behind it in colorPrimary, on KitKat it is only made translucent. The analytics
 * agent is told of each resume and pause so it can time the screen.
 */
package com.mellenia.jindianname;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ContractActivity extends SwipeBackActivity {
    private static final String logTag = ContractActivity.class.getSimpleName();

    private WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTransparentStatusBar();

        setContentView(R.layout.activity_contract);
        // Drops the window's own background drawable, so only the layout's views paint the screen.
        getWindow().setBackgroundDrawable(null);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the swipe-back layout's slide-out to close the screen, the same exit as a
                // swipe gesture, instead of a plain finish().
                scrollToFinishActivity();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        TextView contractTitle = (TextView) findViewById(R.id.contract_title);
        contractTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        contentWebView = (WebView) findViewById(R.id.contract_content_wb);
        // Loads ds_contract.html from the app's assets folder, so the page needs no network.
        contentWebView.loadUrl("file:////android_asset/ds_contract.html");
    }

    private void applyTransparentStatusBar() {
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flag cleared, so the order of these calls matters. Below KitKat nothing is
        // changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause must be called as a pair for each visit, or the analytics session
        // for this screen is not closed.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
