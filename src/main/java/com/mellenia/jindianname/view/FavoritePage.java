/*
 * Favorites page that shows either a FavoriteListView or an empty-state layout. It passes the
 * activity and the data on to the list. After each update it shows the list when there are entries
 * and the empty layout when there are none. setData takes its items from the caller, while
 * reloadFavorites has the list fetch them from the repository and then asks the list whether it is
 * empty.
 */
package com.mellenia.jindianname.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.MainActivity;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.table.NameObject;

import java.util.List;

public class FavoritePage extends RelativeLayout {
    private static final String TAG = "FavoritePage";

    // ui elements
    private FavoriteListView listView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    // data other
    private Activity activity;

    public FavoritePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoritePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Title
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));

        listView = (FavoriteListView) findViewById(R.id.names_favo_lv);

        emptyLayout = (RelativeLayout) findViewById(R.id.name_empty_rl);

        emptyText = (TextView) findViewById(R.id.name_favo_empty_tv);
        emptyText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));
    }

    /**
     * Call only after inflation, because it forwards to listView, which is found in
     * onFinishInflate.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;

        listView.setActivity(this.activity);
    }

    public void setData(List<NameObject> items) {
        listView.setData(items);

        // Null and empty input both count as no favorites, matching how FavoriteListView.setData
        // treats them.
        if (items == null || items.size() <= 0) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is decided by hasNoItems rather than by the fetched list, so it reflects what the
     * list holds after loadFavorites.
     */
    public void reloadFavorites() {
        listView.loadFavorites();

        if (listView.hasNoItems()) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
