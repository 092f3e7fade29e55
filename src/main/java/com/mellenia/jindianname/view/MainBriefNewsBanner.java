/*
 * Header banner that cycles brief news entries through a ViewFlipper and has a button that opens
 * the search page. Children are looked up in onFinishInflate. setActivity supplies the host that
 * the click handler and the item typefaces use. setBriefNews fills the flipper with one child per
 * entry, and startFlipping and stopFlipping let the owning page start and halt the rotation.
 */
package com.mellenia.jindianname.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.MainActivity;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.table.BriefNewObject;

import java.util.List;

public class MainBriefNewsBanner extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = "MainBriefNewsBanner";

    private ViewFlipper flipper;
    private TextView button;

    private List<BriefNewObject> briefNews;
    private Activity activity;


    public MainBriefNewsBanner(Context context) {
        super(context);
    }

    public MainBriefNewsBanner(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        flipper = (ViewFlipper) findViewById(R.id.mpb_brief_filpper);
        button = (TextView) findViewById(R.id.mpb_btn);
        button.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.ACCENT_FONT));
        // The banner itself handles the button click, which onClick dispatches by id.
        button.setOnClickListener(this);
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Casts the stored activity to MainActivity, so setActivity must have received a
        // MainActivity before the first click.
        if(v.getId() ==R.id.mpb_btn){

            ((MainActivity)activity).showSearchPage();
        }
    }


    public void startFlipping(){

        // flipper stays null until onFinishInflate runs, so a call made earlier does nothing.
        if(flipper!=null){
            flipper.startFlipping();
        }
    }
    public void stopFlipping(){
        if(flipper!=null){
            flipper.stopFlipping();
        }
    }

    public void setBriefNews(List<BriefNewObject> news){
        // A null or empty list returns at once and leaves both the stored list and the flipper's
        // children as they were.
        if(news==null||news.size()==0){
            return;
        }

        this.briefNews = news;

        for(BriefNewObject object : briefNews) { //填充Flipper
            // Each entry inflates a fresh item_brief view with its header as the title and its
            // name field below it. The view is appended after whatever children the flipper
            // already holds.
            View briefNewView = LayoutInflater.from(getContext().getApplicationContext())
                    .inflate(R.layout.item_brief, null);

            TextView title = (TextView) briefNewView.findViewById(R.id.brief_title);
            title.setTypeface(AppUtils.getTypeface(activity, AppUtils.DEFAULT_FONT));
            title.setText(object.getHeader());

            TextView name = (TextView) briefNewView.findViewById(R.id.brief_name);
            name.setTypeface(AppUtils.getTypeface(activity, AppUtils.DEFAULT_FONT));
            name.setText(object.name);

            flipper.addView(briefNewView);//逐个填充子view
        }

    }

}
