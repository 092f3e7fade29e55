/*
 * Fills a search-result header: once inflated, it looks up its child text views and sets their
 * fonts from AppUtils, and setData then shows or hides the first-name, contained-text and
 * matched-book sections by whether each input is non-empty. onFinishInflate must run before
 * setData, because setData uses the child references it stores. Each book name becomes an inflated
 * text view appended to a container.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;

/**
 * 搜索结果的banner
 */
public class SearchResultBanner extends RelativeLayout {
    private static final String logTag = "SearchResultBanner";
    private RelativeLayout booksLabelLayout;
    private LinearLayout booksContainer;
    private TextView firstNameView;
    private TextView dividerView;
    private TextView containLabelView;
    private TextView containView;
    private TextView booksLabelView;

    public SearchResultBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children exist only once inflation has finished, so the lookups happen here. A
        // missing id would return null and fail on the setTypeface calls that follow.
        booksLabelLayout = (RelativeLayout) findViewById(R.id.sr_books_label_rl);
        booksContainer = (LinearLayout) findViewById(R.id.sr_books_ll);
        firstNameView = (TextView) findViewById(R.id.sr_firstname);
        firstNameView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_NAME));
        dividerView = (TextView) findViewById(R.id.sr_divider);
        containView = (TextView) findViewById(R.id.sr_contain);
        containView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_TEXT));
        containLabelView = (TextView) findViewById(R.id.sr_contain_label);
        containLabelView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_TEXT));
        booksLabelView = (TextView) findViewById(R.id.sr_books_label);
        booksLabelView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_TEXT));
    }

    /**
     * Null and empty inputs are treated alike, and each hides its section. Contained text and book
     * names are wrapped in 「」 brackets. nameStrokeCount is not read here.
     */
    public void setData(String firstName, String contain, int nameStrokeCount, String[] matchedBooks) {
        Log.e(logTag, "setData firstName:" + firstName);
        if (firstName != null && firstName.length() != 0) {
            firstNameView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            firstNameView.setText(firstName);
        } else {
            firstNameView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        if (contain != null && contain.length() != 0) {
            containLabelView.setVisibility(View.VISIBLE);
            containView.setVisibility(View.VISIBLE);
            containView.setText("「" + contain + "」");
        } else {
            containView.setVisibility(View.GONE);
            containLabelView.setVisibility(View.GONE);
        }

        if (matchedBooks != null && matchedBooks.length != 0) {
            booksLabelLayout.setVisibility(View.VISIBLE);
            // Book views are appended after any already in the container, because nothing here
            // removes earlier ones.
            for (String bookName : matchedBooks) {
                addBookView(bookName);
            }
        } else {
            booksLabelLayout.setVisibility(View.GONE);
        }
        // The divider is decided again after all sections are set, overriding the VISIBLE set
        // above. For example, firstName "王" with an empty contain and no books makes it INVISIBLE,
        // which hides it but keeps its layout space. Any other shown section makes it VISIBLE.
        if (firstNameView.getVisibility() == View.VISIBLE) {
            if (containView.getVisibility() == View.GONE &&
                    booksLabelLayout.getVisibility() == View.GONE) {
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    private void addBookView(String bookName) {
        // Because the parent is null, the XML root's layout params are not applied, and addView
        // then gives the view the container's default params.
        TextView bookView = (TextView) View.inflate(getContext(), R.layout.sr_book_tv,
                null);
        bookView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_TEXT));
        bookView.setText("「" + bookName + "」");
        booksContainer.addView(bookView);
    }
}
