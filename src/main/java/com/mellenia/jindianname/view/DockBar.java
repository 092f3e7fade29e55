/*
 * Bottom tab bar with four tabs, each made of a layout, a text and an icon, that switches a
 * ViewPager between pages 0 to 3 and restyles itself to match. onFinishInflate finds the twelve
 * child views and sends all their clicks to onClick, which maps the view id to a tab index. Unless
 * that tab is already current, onClick calls setCurrentPage, which moves the pager and then calls
 * updateTabs. updateTabs is public, so the owner can also call it when the pager changes by other
 * means; it repaints the tabs and logs a usage event through MobclickAgent. setViewPager must be
 * called before taps have any effect.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DockBar extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = "DockBar";

    // button layouts
    private RelativeLayout homeLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout markLayout;
    private RelativeLayout meLayout;

    // buttons text
    private TextView homeText;
    private TextView searchText;
    private TextView markText;
    private TextView meText;

    // buttons image
    private ImageView homeIv;
    private ImageView searchIv;
    private ImageView markIv;
    private ImageView meIv;

    // data
    private int currentIndex;
    /**
     * Pager driven by this bar. While it is null, setCurrentPage does nothing, so taps change
     * neither the pager nor the highlight nor currentIndex.
     */
    private ViewPager viewPager;

    public DockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DockBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DockBar(Context context) {
        super(context);
    }

    /**
     * Runs once the children from the layout XML exist, so findViewById can resolve them. The
     * layout, text and icon of every tab all get this view as their listener, so a tap anywhere on
     * a tab counts. Each lookup is cast and used without a null check, so all twelve ids must be
     * present in the inflated layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        homeLayout = (RelativeLayout) findViewById(R.id.dockbar_mp_home_rl);
        homeLayout.setOnClickListener(this);

        searchLayout = (RelativeLayout) findViewById(R.id.dockbar_mp_search_rl);
        searchLayout.setOnClickListener(this);

        markLayout = (RelativeLayout) findViewById(R.id.dockbar_mp_mark_rl);
        markLayout.setOnClickListener(this);

        meLayout = (RelativeLayout) findViewById(R.id.dockbar_mp_me_rl);
        meLayout.setOnClickListener(this);

        homeText = (TextView) findViewById(R.id.dockbar_mp_home_tv);
        homeText.setOnClickListener(this);
        homeText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        homeIv = (ImageView) findViewById(R.id.dockbar_mp_home_iv);
        homeIv.setOnClickListener(this);
        searchText = (TextView) findViewById(R.id.dockbar_mp_search_tv);
        searchText.setOnClickListener(this);
        searchText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        searchIv = (ImageView) findViewById(R.id.dockbar_mp_search_iv);
        searchIv.setOnClickListener(this);
        markText = (TextView) findViewById(R.id.dockbar_mp_mark_tv);
        markText.setOnClickListener(this);
        markText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        markIv = (ImageView) findViewById(R.id.dockbar_mp_mark_iv);
        markIv.setOnClickListener(this);
        meText = (TextView) findViewById(R.id.dockbar_mp_me_tv);
        meText.setOnClickListener(this);
        meText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        meIv = (ImageView) findViewById(R.id.dockbar_mp_me_iv);
        meIv.setOnClickListener(this);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Gives the chosen tab's text the darker color and its focus icon, and gives the other three
     * the grey color and their normal icons. It then reports a tabhost_usage event. An index
     * outside 0 to 3 leaves the visuals as they were, but it is still stored and still reported,
     * with only the uchannel entry.
     */
    public void updateTabs(int tabIndex) {
        // currentIndex is written only here and starts at 0, so a tap on the home tab is ignored
        // until updateTabs has recorded some other index.
        currentIndex = tabIndex;
        if (tabIndex == 0) {
            // update texts and icons
            homeText.setTextColor(Color.rgb(0x25, 0x2D, 0x2F));
            homeIv.setImageResource(R.mipmap.ic_mp_home_focus);
            searchText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            searchIv.setImageResource(R.mipmap.ic_mp_search_normal);
            markText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            markIv.setImageResource(R.mipmap.ic_mp_mark_normal);
            meText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            meIv.setImageResource(R.mipmap.ic_mp_me_normal);
        } else if (tabIndex == 1) {
            // update texts and icons
            homeText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            homeIv.setImageResource(R.mipmap.ic_mp_home_normal);
            searchText.setTextColor(Color.rgb(0x25, 0x2D, 0x2F));
            searchIv.setImageResource(R.mipmap.ic_mp_search_focus);
            markText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            markIv.setImageResource(R.mipmap.ic_mp_mark_normal);
            meText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            meIv.setImageResource(R.mipmap.ic_mp_me_normal);
        } else if (tabIndex == 2) {
            // update texts and icons
            homeText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            homeIv.setImageResource(R.mipmap.ic_mp_home_normal);
            searchText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            searchIv.setImageResource(R.mipmap.ic_mp_search_normal);
            markText.setTextColor(Color.rgb(0x25, 0x2D, 0x2F));
            markIv.setImageResource(R.mipmap.ic_mp_mark_focus);
            meText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            meIv.setImageResource(R.mipmap.ic_mp_me_normal);
        } else if (tabIndex == 3) {
            // update texts and icons
            homeText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            homeIv.setImageResource(R.mipmap.ic_mp_home_normal);
            searchText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            searchIv.setImageResource(R.mipmap.ic_mp_search_normal);
            markText.setTextColor(Color.rgb(0x93, 0x93, 0x93));
            markIv.setImageResource(R.mipmap.ic_mp_mark_normal);
            meText.setTextColor(Color.rgb(0x25, 0x2D, 0x2F));
            meIv.setImageResource(R.mipmap.ic_mp_me_focus);
        }

        // report to umeng
        Map<String, String> dict = new HashMap<String, String>();
        // The tab parameter names the selected tab; index 2 is reported as favo rather than mark.
        if (tabIndex == 0) {
            dict.put("tab", "home");
        } else if (tabIndex == 1) {
            dict.put("tab", "search");
        } else if (tabIndex == 2) {
            dict.put("tab", "favo");
        } else if (tabIndex == 3) {
            dict.put("tab", "me");
        }
        // uchannel is added for every index, including ones with no tab entry.
        String channel = AppUtils.getChannel(getContext());
        dict.put("uchannel", channel);
        MobclickAgent.onEvent(getContext(), "tabhost_usage", dict);
    }

    /**
     * Each branch accepts any of the three ids belonging to one tab. For example, a tap on the
     * search icon while currentIndex is 0 calls setCurrentPage(1). The same tap while currentIndex
     * is 1 returns at once, so there is no page change and no analytics event.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dockbar_mp_home_rl || view.getId() == R.id.dockbar_mp_home_tv || view.getId() == R.id.dockbar_mp_home_iv) {
            if (currentIndex == 0) {
                return;
            }

            setCurrentPage(0);
        } else if (view.getId() == R.id.dockbar_mp_search_rl || view.getId() == R.id.dockbar_mp_search_tv || view.getId() == R.id.dockbar_mp_search_iv) {
            if (currentIndex == 1) {
                return;
            }

            setCurrentPage(1);
        } else if (view.getId() == R.id.dockbar_mp_mark_rl || view.getId() == R.id.dockbar_mp_mark_tv || view.getId() == R.id.dockbar_mp_mark_iv) {
            if (currentIndex == 2) {
                return;
            }

            setCurrentPage(2);
        } else if (view.getId() == R.id.dockbar_mp_me_rl || view.getId() == R.id.dockbar_mp_me_tv || view.getId() == R.id.dockbar_mp_me_iv) {
            if (currentIndex == 3) {
                return;
            }

            setCurrentPage(3);
        }
    }

    /**
     * Passing false to setCurrentItem makes the pager jump without a scroll animation. updateTabs
     * runs only after that call, so the highlight and the event follow an actual page change.
     */
    private void setCurrentPage(int pageIndex) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pageIndex, false);
            updateTabs(pageIndex);
        }
    }
}
