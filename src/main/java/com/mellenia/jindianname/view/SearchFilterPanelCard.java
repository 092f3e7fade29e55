/*
 * Filter bar on the search results screen with two buttons: one opens ContainFilterDialog, the
 * other calls toggleHighScore(true) on the results activity. setContainText and setIsSort only
 * restyle the two buttons, and the card keeps no filter state besides containValue.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.SearchResultActivity;

public class SearchFilterPanelCard extends RelativeLayout implements View.OnClickListener {

    private static String TAG = "SearchFilterPanelCard";

    /**
     * Set through setActivity; both click actions use it, so it must be set before the first tap.
     */
    private SearchResultActivity activity;

    private TextView containText;
    private TextView highText;

    private String containValue ;

    public SearchFilterPanelCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        containText = (TextView)findViewById(R.id.filter_card_choose_contain);
        containText.setOnClickListener(this);
        containText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));

        highText = (TextView)findViewById(R.id.filter_card_choose_high);
        highText.setOnClickListener(this);
        highText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id==R.id.filter_card_choose_contain){
            showFilterDialog();
        }else if(id==R.id.filter_card_choose_high){
            // Always passes true, so a second tap asks for the same state again rather than
            // turning it off.
            activity.toggleHighScore(true);
        }

    }

    public void setActivity(SearchResultActivity  activity){
        this.activity = activity;
    }

    private void showFilterDialog(){
        // The dialog is built on the results activity with the VIPDialog style.
        ContainFilterDialog dialog = new ContainFilterDialog(activity, R.style.VIPDialog);
        dialog.show();
    }

    public void setContainText(String text){
        this.containValue = text;
        // Null or empty text restores the default label in gold on the normal background.
        // Otherwise the button turns white on the accent colour and shows the contain prefix
        // followed by the value.
        if(TextUtils.isEmpty(text)){
            containText.setTextColor(Color.rgb(196,155,47));
            containText.setBackgroundResource(R.drawable.btn_search_filter_bg_normal);
            containText.setText(getResources().getString(R.string.filter_contain_label));
        }else{
            containText.setTextColor(Color.WHITE);
            containText.setBackgroundResource(R.color.colorAccent);
            containText.setText(getResources().getString(R.string.filter_contain)+this.containValue);
        }
    }

    public void setIsSort(boolean sort){
        // When selected, the button uses the same accent look as an active contain filter; when
        // not, it returns to the gold default.
        if(sort){
            highText.setBackgroundResource(R.color.colorAccent);
            highText.setTextColor(Color.WHITE);

        }else{
            highText.setTextColor(Color.rgb(196,155,47));
            highText.setBackgroundResource(R.drawable.btn_search_filter_bg_normal);
        }
    }
}
