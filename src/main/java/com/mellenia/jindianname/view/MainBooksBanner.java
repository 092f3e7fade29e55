/*
 * Banner of nine tappable book titles that starts a search in MainActivity for the tapped title.
 * onFinishInflate finds the nine text views and makes this view their click listener. setActivity
 * stores the activity and applies the primary typeface to all nine titles. onClick maps the tapped
 * view's id to a fixed title string, stores it in selectedBook and calls openSelectedBook, which
 * passes it to the activity's showSearchFor. setActivity must be called before the first tap,
 * because openSelectedBook uses the activity without a null check.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.MainActivity;
import com.mellenia.jindianname.R;

public class MainBooksBanner extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "MainBooksBanner";

    private TextView quanTangShiTv;
    private TextView songCiTv;
    private TextView shiJingTv;
    private TextView yiJingTv;
    private TextView chuanXiLuTv;
    private TextView chuCiTv;
    private TextView baoPuZiTv;
    private TextView shiShuoTv;
    private TextView zhuangZiTv;

    // data
    private String selectedBook;

    // data other
    private MainActivity activity;

    public MainBooksBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public MainBooksBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        quanTangShiTv = (TextView) findViewById(R.id.searchbook_t10);
        quanTangShiTv.setOnClickListener(this);

        songCiTv = (TextView) findViewById(R.id.searchbook_t11);
        songCiTv.setOnClickListener(this);

        shiJingTv = (TextView) findViewById(R.id.searchbook_t12);
        shiJingTv.setOnClickListener(this);

        yiJingTv = (TextView) findViewById(R.id.searchbook_t13);
        yiJingTv.setOnClickListener(this);

        chuanXiLuTv = (TextView) findViewById(R.id.searchbook_t14);
        chuanXiLuTv.setOnClickListener(this);

        chuCiTv = (TextView) findViewById(R.id.searchbook_t20);
        chuCiTv.setOnClickListener(this);

        baoPuZiTv = (TextView) findViewById(R.id.searchbook_t21);
        baoPuZiTv.setOnClickListener(this);

        shiShuoTv = (TextView) findViewById(R.id.searchbook_t22);
        shiShuoTv.setOnClickListener(this);

        zhuangZiTv = (TextView) findViewById(R.id.searchbook_t23);
        zhuangZiTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // selectedBook is reset before matching, so a tap on a view with none of the nine ids
        // leaves it empty and starts no search.
        selectedBook = "";
        // Example: a tap on the view with id searchbook_t12 sets selectedBook to 诗经 and calls
        // openSelectedBook, which passes that string to showSearchFor.
        if (id == R.id.searchbook_t10) {
            selectedBook = "全唐诗";
            openSelectedBook();
        } else if (id == R.id.searchbook_t11) {
            selectedBook = "宋词";
            openSelectedBook();
        } else if (id == R.id.searchbook_t12) {
            selectedBook = "诗经";
            openSelectedBook();
        } else if (id == R.id.searchbook_t13) {
            selectedBook = "易经";
            openSelectedBook();
        } else if (id == R.id.searchbook_t14) {
            selectedBook = "传习录";
            openSelectedBook();
        } else if (id == R.id.searchbook_t20) {
            selectedBook = "楚辞";
            openSelectedBook();
        } else if (id == R.id.searchbook_t21) {
            selectedBook = "抱朴子";
            openSelectedBook();
        } else if (id == R.id.searchbook_t22) {
            selectedBook = "世说新语";
            openSelectedBook();
        } else if (id == R.id.searchbook_t23) {
            selectedBook = "庄子";
            openSelectedBook();
        }
    }

    /**
     * Typefaces are applied here, with the activity as context, rather than in onFinishInflate.
     * Until this runs, the titles keep the font set in the layout.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;

        quanTangShiTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
        songCiTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
        shiJingTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
        yiJingTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
        chuanXiLuTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
        chuCiTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
        baoPuZiTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
        shiShuoTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
        zhuangZiTv.setTypeface(AppUtils.getTypeface(this.activity, AppUtils.FONT_PRIMARY));
    }

    /**
     * Hands the title chosen in onClick to MainActivity.showSearchFor; activity must already have
     * been set by setActivity.
     */
    private void openSelectedBook() {
        activity.showSearchFor(selectedBook);
    }
}
