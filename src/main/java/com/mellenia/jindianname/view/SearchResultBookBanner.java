/*
 * Shows one titled line for the first matched book. onFinishInflate finds the text view and sets
 * the title font, and setData later writes the first book name in 「」 followed by 选名.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;

/**
 * 查询结果的books的banner
 */
public class SearchResultBookBanner extends RelativeLayout {
    private static final String logTag = "SearchResultBookBanner";
    private TextView bookView;

    public SearchResultBookBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultBookBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bookView = (TextView) findViewById(R.id.srb_book);
        bookView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_TITLE));
    }

    public void setData(String[] matchedBooks) {
        // A null or empty array keeps whatever text is already shown, and entries after the first
        // are ignored.
        if (matchedBooks == null || matchedBooks.length == 0) {
            return;
        }
        bookView.setText("「" + matchedBooks[0] + "」选名");
    }
}
