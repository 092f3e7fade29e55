/*
 * Shows the privacy policy: a toolbar with a back area and titles in the app typeface above a
 * WebView that loads a bundled HTML asset. As a SwipeBackActivity, it closes either by a swipe or
 * through the back area, which uses the same scroll-to-finish animation. The status bar styling
 * matches the main screen, and analytics timing is reported on resume and pause.
 */
package com.mellenia.jindianname;

import android.annotation.TargetApi;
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

//隐私政策界面
public class PrivacyActivity extends SwipeBackActivity {
    private static final String TAG = "PrivacyActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setContentView(R.layout.activity_privacy);
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar's own title is blanked; the title TextViews in the layout carry
        // the visible text.
        getSupportActionBar().setTitle("");

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the page out the way a swipe does, then finishes, rather than finishing
                // at once.
                PrivacyActivity.this.scrollToFinishActivity();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(AppUtils.getTypeface(this, AppUtils.TYPEFACE_PATH));

        TextView privacyTitle = (TextView) findViewById(R.id.privacy_title);
        privacyTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.TYPEFACE_PATH));

        webView = (WebView) findViewById(R.id.privacy_content_wb);
        // The policy page is read from the app's assets, not fetched from the network.
        webView.loadUrl("file:////android_asset/ds_privacy.html");
    }

    /**
     * On API 21 and up, draws a colorPrimary status bar over a full-screen layout; 19 and 20 get a
     * translucent bar.
     */
    @TargetApi(21)
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are paired so the analytics library can time this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
