/*
 * Marks one of four dot images as current by giving it the focus drawable and the other three the
 * normal one. onFinishInflate binds the four dots from the inflated layout, so setSelectedDot can
 * only be used after inflation has finished.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellenia.jindianname.R;

public class SplashDotsBar extends LinearLayout {
    private static final String TAG = "SplashDotsBar";
    
    private ImageView dot0;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    
    public SplashDotsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SplashDotsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All four ids must be present in the inflated child layout; a missing one leaves its
        // field null, and setSelectedDot would then fail on it.
        dot0 = (ImageView) this.findViewById(R.id.sp_dot0);
        dot1 = (ImageView) this.findViewById(R.id.sp_dot1);
        dot2 = (ImageView) this.findViewById(R.id.sp_dot2);
        dot3 = (ImageView) this.findViewById(R.id.sp_dot3);
    }
    
    /**
     * Each branch sets all four images, so no earlier selection lingers. An index other than 0 to
     * 3 leaves the dots as they were.
     */
    public void setSelectedDot(int index) {
        if (index == 0) {
            dot0.setImageResource(R.drawable.sp_dot_focus);
            dot1.setImageResource(R.drawable.sp_dot_normal);
            dot2.setImageResource(R.drawable.sp_dot_normal);
            dot3.setImageResource(R.drawable.sp_dot_normal);
        } else if (index == 1) {
            dot0.setImageResource(R.drawable.sp_dot_normal);
            dot1.setImageResource(R.drawable.sp_dot_focus);
            dot2.setImageResource(R.drawable.sp_dot_normal);
            dot3.setImageResource(R.drawable.sp_dot_normal);
        } else if (index == 2) {
            dot0.setImageResource(R.drawable.sp_dot_normal);
            dot1.setImageResource(R.drawable.sp_dot_normal);
            dot2.setImageResource(R.drawable.sp_dot_focus);
            dot3.setImageResource(R.drawable.sp_dot_normal);
        } else if (index == 3) {
          dot0.setImageResource(R.drawable.sp_dot_normal);
          dot1.setImageResource(R.drawable.sp_dot_normal);
          dot2.setImageResource(R.drawable.sp_dot_normal);
          dot3.setImageResource(R.drawable.sp_dot_focus);
        }
    }
}
