// Stand-in for SwipeBackLayout's SwipeBackActivity: a plain AppCompatActivity with the one member the
// screens call; not the real library (no edge swipe).
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {

    /** Closes the screen, sliding it out to the right. */
    public void scrollToFinishActivity() {
        // The library drags its layout off screen before finishing; here the activity finishes at
        // once and a window exit animation does the slide.
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }
}
