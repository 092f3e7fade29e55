/*
 * List of name cards that owns a NameCardAdapter, feeds it NameObject items and can reload them
 * from the repository's favorites. The adapter is created in onFinishInflate, so setActivity,
 * setData and loadFavorites work only after inflation.
 */
package com.mellenia.jindianname.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.mellenia.jindianname.NameCardAdapter;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.NameObject;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListView extends ListView {
    private static final String TAG = "FavoriteListView";

    // data
    private List<NameObject> items;

    // data other
    private Activity activity;

    private NameCardAdapter adapter;

    public FavoriteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public FavoriteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        items = new ArrayList<>();

        adapter = new NameCardAdapter(getContext());
        adapter.setWordRepository(NameRepository.getInstance());

        setAdapter(adapter);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        adapter.setActivity(this.activity);
    }

    /**
     * Clears items and then refills it, so null or an empty list leaves it empty. The same items
     * list is passed to the adapter on every call, and notifyDataSetChanged then redraws the rows.
     */
    public void setData(List<NameObject> names) {
        items.clear();

        if (names != null && names.size() > 0)
            items.addAll(names);

        adapter.setNames(items);
        adapter.notifyDataSetChanged();
    }

    public void loadFavorites() {
        setData(NameRepository.getInstance().getFavorites());
    }

    /**
     * items is null only before onFinishInflate has run.
     */
    public boolean hasNoItems() {
        return items == null || items.size() == 0;
    }
}
