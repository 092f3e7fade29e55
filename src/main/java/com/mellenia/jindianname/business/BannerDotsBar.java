/*
 * Row of page dots: setUI inflates one dot image per page and focuses the first one, and
 * updateCurrentPageUI moves the focus drawable to the given index. The dot list is created in
 * onFinishInflate, so the bar must come from XML inflation before either method is called.
 */
package com.mellenia.jindianname.business;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellenia.jindianname.R;

import java.util.ArrayList;
import java.util.List;

public class BannerDotsBar extends LinearLayout {

    private static final String TAG = "BannerDotsBar";

    private List<ImageView> mDotIVList;

    public BannerDotsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerDotsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is created here, not in the constructors, so both public methods need inflation
        // to have finished.
        mDotIVList = new ArrayList<>();
    }

    public void setUI(int count) {
        // Old dots leave both the layout and the list so the two stay index-aligned; count 0
        // leaves an empty bar.
        removeAllViews();
        mDotIVList.clear();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) LayoutInflater
                    .from(getContext().getApplicationContext())
                    .inflate(R.layout.op_banner_dot, null);
            mDotIVList.add(imageView);
            addView(imageView);
        }

        updateCurrentPageUI(0);
    }

    public void updateCurrentPageUI(int pageIdx) {
        for (int i = 0; i < mDotIVList.size(); i++) {
            ImageView imageView = mDotIVList.get(i);
            // An index outside 0..size-1, such as -1, leaves every dot normal.
            if (i == pageIdx) {
                imageView.setImageResource(R.drawable.sp_dot_focus);
            } else {
                imageView.setImageResource(R.drawable.sp_dot_normal);
            }
        }
    }
}
