/*
 * Shows the detail screen for one name passed in the launching intent, with an optional birth-data
 * object that adds a surname header, a score and two extra pager pages. onCreate first applies the
 * status-bar style, then looks up the views and builds the pager pages. It finishes by calling
 * fillData, which writes the name's characters, word explanations, sources and favorite state into
 * those views. Tab clicks and page swipes keep the tab highlight in step with the pager. Favorite
 * toggles go through the shared NameRepository's favorite index and send a broadcast, and the
 * share menu item hands the name and birth data to ShareActivity.
 */
package com.mellenia.jindianname;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.FromObject;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.table.WordObject;
import com.mellenia.jindianname.view.BornInfoCard;
import com.mellenia.jindianname.view.BornWXCard;
import com.mellenia.jindianname.view.FYinSubPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Swipe-back activity that also handles clicks on the three tabs and both favorite icons through
 * one onClick.
 */
public class DetailActivity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "DetailActivity";

    /**
     * Header views for the surname, the two given-name characters and the score; fillData fills
     * them or hides them depending on whether birth data is present.
     */
    public TextView surname1View;
    public TextView surname1PinyinView;
    public TextView surname1WuxingView;
    public ImageView surname1BgView;
    public TextView surname2View;
    public TextView surname2PinyinView;
    public TextView surname2WuxingView;
    public ImageView surname2BgView;
    public TextView name0View;
    public TextView pinyin0View;
    public TextView wuxing0View;
    public TextView name1View;
    public TextView pinyin1View;
    public TextView wuxing1View;
    public TextView scoreView;
    public TextView scoreTitleView;
    public TextView fromTitle0View;
    public TextView fromTitle1View;
    public TextView fromTitle2View;
    public ImageView favoriteWithScoreIcon;
    public ImageView favoriteNoScoreIcon;

    public TextView dynasty0View;
    public TextView dynasty0SubView;
    public TextView dynasty1View;
    public TextView dynasty1SubView;
    public TextView dynasty2View;
    public TextView dynasty2SubView;

    /**
     * Character, pinyin and explanation views for each of the two given-name characters; they live
     * inside the first pager page, not the activity layout.
     */
    private TextView word0CharacterView;
    private TextView word0PinyinView;
    private TextView word0ExplainView;
    private TextView word1CharacterView;
    private TextView word1PinyinView;
    private TextView word1ExplainView;

    /**
     * Up to three source rows (quote text and author); rows 1 and 2 sit in their own layouts so
     * they can be hidden when fewer sources exist.
     */
    private TextView fromContext0View;
    private TextView fromAuthor0View;
    private RelativeLayout fromLayout1;
    private TextView fromContext1View;
    private TextView fromAuthor1View;
    private RelativeLayout fromLayout2;
    private TextView fromContext2View;
    private TextView fromAuthor2View;

    /**
     * Root of the first pager page; every lookup for that page's views goes through it, because
     * the page is inflated separately and is not attached when onCreate looks views up.
     */
    private RelativeLayout ziyiLayout;
    private FYinSubPage fayinPage;

    private RelativeLayout scoreLayout;
    private View divider;
    private View tabHost;

    private NameRepository repository;

    /**
     * Name from the "name" extra; fillData logs and returns early when it is null.
     */
    private NameObject name;
    /**
     * Birth data from the "borndata" extra; a null object or a year of 0 means the screen runs in
     * the plain mode with one page and no surname or score.
     */
    private BornDataObject bornData;

    private RelativeLayout ziyiTabLayout, wxTabLayout, fayinTabLayout;
    private ImageView ziyiTabIcon, wxTabIcon, fayinTabIcon;
    private TextView ziyiTabTitle, wxTabTitle, fayinTabTitle;

    private ViewPager viewPager;
    /**
     * Pager pages in position order: meaning (0), wuxing (1), pronunciation (2). These positions
     * are the ones hard-coded in onClick and onPageSelected.
     */
    private List<View> pageViews;

    /**
     * Last position reported by onPageSelected.
     */
    private int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the window flags are in place before the content is laid
        // out.
        applyStatusBarStyle();
        setContentView(R.layout.activity_detail);
        // 去掉window的背景
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is cleared so no default title text is drawn over the custom header.
        getSupportActionBar().setTitle("");

        scoreLayout = (RelativeLayout) findViewById(R.id.nc_score_rl);
        divider = findViewById(R.id.detail_divider);
        tabHost = findViewById(R.id.dt_tabhost);

        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.back_layout);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen with the swipe-back slide-out instead of a plain finish.
                scrollToFinishActivity();
            }
        });

        repository = NameRepository.getInstance();
        Intent intent = getIntent();
        // Either extra may be missing, in which case getParcelableExtra returns null.
        name = intent.getParcelableExtra("name");
        bornData = intent.getParcelableExtra("borndata");
        // The tab host shows only with the wuxing and pronunciation pages, so it tests the year as
        // they do.
        if (bornData != null && bornData.year != 0) {
            divider.setVisibility(View.GONE);
            tabHost.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
            tabHost.setVisibility(View.GONE);
        }

        // The meaning page is always added first, so the list never holds fewer than one page.
        pageViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        RelativeLayout page = (RelativeLayout) inflater.inflate(R.layout.detail_ziyi, null);
        ziyiLayout = (RelativeLayout) page.findViewById(R.id.detail_ziyi_rl);
        pageViews.add(page);
        // The wuxing page is inflated and styled even in plain mode; it is only added to the pager
        // when birth data has a year.
        page = (RelativeLayout) inflater.inflate(R.layout.detail_wx, null);
        BornInfoCard bornInfoCard = (BornInfoCard) page.findViewById(R.id.detail_borninfo);
        BornWXCard bornWXCard = (BornWXCard) page.findViewById(R.id.detail_bornwx);
        TextView wxTitleText = (TextView) page.findViewById(R.id.id_wx_tips);
        wxTitleText.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        fayinPage = (FYinSubPage) inflater.inflate(R.layout.detail_fayin, null);
        // Same test as the tab host: with a year the list grows to three pages and the birth cards
        // are bound; otherwise it stays at one page.
        if (bornData != null && bornData.year != 0) {
            pageViews.add(page);
            pageViews.add(fayinPage);
            fayinPage.bind(bornData, name.name);
            bornInfoCard.setBornData(bornData);
            bornWXCard.setBornData(bornData);
        }

        ziyiTabIcon = (ImageView) findViewById(R.id.dt_tab_ziyi_iv);
        wxTabIcon = (ImageView) findViewById(R.id.dt_tab_wx_iv);
        fayinTabIcon = (ImageView) findViewById(R.id.dt_tab_fayin_iv);
        ziyiTabTitle = (TextView) findViewById(R.id.dt_tab_ziyi_title);
        wxTabTitle = (TextView) findViewById(R.id.dt_tab_wx_title);
        fayinTabTitle = (TextView) findViewById(R.id.dt_tab_fayin_title);
        ziyiTabTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        wxTabTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        fayinTabTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));

        viewPager = (ViewPager) findViewById(R.id.detail_vpager);
        // A limit of 3 covers every page the list can hold, so the pager keeps all pages alive and
        // seldom calls destroyItem.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ViewPager pViewPager = ((ViewPager)container);
                // The stored view itself is returned as the page key, which is why
                // isViewFromObject can compare by identity.
                pViewPager.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ViewPager pViewPager = ((ViewPager)container);
                // The view is only detached; it stays in pageViews and is re-added unchanged if
                // the page comes back.
                pViewPager.removeView(pageViews.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are unused; the custom tab host labels the pages.
                return "";
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (currentPage == 0) {
                    ziyiTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_focus);
                    wxTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_normal);
                    fayinTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_normal);
                    ziyiTabTitle.setTextColor(Color.WHITE);
                    wxTabTitle.setTextColor(Color.rgb(197, 156, 31));
                    fayinTabTitle.setTextColor(Color.rgb(197, 156, 31));
                    ziyiTabIcon.setImageResource(R.mipmap.ic_detail_tab_ziyi_focus);
                    wxTabIcon.setImageResource(R.mipmap.ic_detail_tab_wx_normal);
                    fayinTabIcon.setImageResource(R.mipmap.ic_detail_tab_fyin_normal);

                } else if (currentPage == 1) {
                    ziyiTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_normal);
                    wxTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_focus);
                    fayinTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_normal);
                    ziyiTabTitle.setTextColor(Color.rgb(197, 156, 31));
                    wxTabTitle.setTextColor(Color.WHITE);
                    fayinTabTitle.setTextColor(Color.rgb(197, 156, 31));
                    ziyiTabIcon.setImageResource(R.mipmap.ic_detail_tab_ziyi_normal);
                    wxTabIcon.setImageResource(R.mipmap.ic_detail_tab_wx_focus);
                    fayinTabIcon.setImageResource(R.mipmap.ic_detail_tab_fyin_normal);
                } else if (currentPage == 2) {
                    ziyiTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_normal);
                    wxTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_normal);
                    fayinTabLayout.setBackgroundResource(R.drawable.btn_detail_tabhost_focus);
                    ziyiTabTitle.setTextColor(Color.rgb(197, 156, 31));
                    wxTabTitle.setTextColor(Color.rgb(197, 156, 31));
                    fayinTabTitle.setTextColor(Color.WHITE);
                    ziyiTabIcon.setImageResource(R.mipmap.ic_detail_tab_ziyi_normal);
                    wxTabIcon.setImageResource(R.mipmap.ic_detail_tab_wx_normal);
                    fayinTabIcon.setImageResource(R.mipmap.ic_detail_tab_fyin_focus);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // All three tabs route through this activity's onClick, which maps them to pager
        // positions.
        ziyiTabLayout = (RelativeLayout) findViewById(R.id.dt_tab_ziyi_rl);
        ziyiTabLayout.setOnClickListener(this);
        wxTabLayout = (RelativeLayout) findViewById(R.id.dt_tab_wx_rl);
        wxTabLayout.setOnClickListener(this);
        fayinTabLayout = (RelativeLayout) findViewById(R.id.dt_tab_fayin_rl);
        fayinTabLayout.setOnClickListener(this);

        // Looked up through ziyiLayout, like every other view on the meaning page.
        TextView ziyiTitle = (TextView) ziyiLayout.findViewById(R.id.from_title);
        ziyiTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));

        scoreTitleView = (TextView) findViewById(R.id.nc_score_title);
        scoreTitleView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        surname1BgView = (ImageView) findViewById(R.id.nc_namexing_bg);
        surname1View = (TextView) findViewById(R.id.nc_namexing);
        surname1View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        surname1PinyinView = (TextView) findViewById(R.id.nc_pyxing);
        surname1PinyinView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        surname1WuxingView = (TextView) findViewById(R.id.nc_wxxing);
        surname1WuxingView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        surname2BgView = (ImageView) findViewById(R.id.nc_namexing_bg2);
        surname2View = (TextView) findViewById(R.id.nc_namexing2);
        surname2View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        surname2PinyinView = (TextView) findViewById(R.id.nc_pyxing2);
        surname2PinyinView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        surname2WuxingView = (TextView) findViewById(R.id.nc_wxxing2);
        surname2WuxingView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        name0View = (TextView) findViewById(R.id.nc_name0);
        name0View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        name1View = (TextView) findViewById(R.id.nc_name1);
        name1View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        wuxing0View = (TextView) findViewById(R.id.nc_wx0);
        wuxing0View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        wuxing1View = (TextView) findViewById(R.id.nc_wx1);
        wuxing1View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        pinyin0View = (TextView) findViewById(R.id.nc_py0);
        pinyin0View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        pinyin1View = (TextView) findViewById(R.id.nc_py1);
        pinyin1View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        // The ids ncc_t0 to ncc_t2 are looked up again below as the context views, so the title
        // and context fields refer to the same TextViews.
        fromTitle0View = (TextView) ziyiLayout.findViewById(R.id.ncc_t0);
        fromTitle0View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        fromTitle1View = (TextView) ziyiLayout.findViewById(R.id.ncc_t1);
        fromTitle1View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        fromTitle2View = (TextView) ziyiLayout.findViewById(R.id.ncc_t2);
        fromTitle2View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        scoreView = (TextView) findViewById(R.id.nc_score);
        scoreView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        // Two favorite icons exist for the two header layouts; fillData decides which one is
        // visible, and onClick passes the clicked id on so the right one is updated.
        favoriteWithScoreIcon = (ImageView) findViewById(R.id.nc_favo_wscore);
        favoriteWithScoreIcon.setOnClickListener(this);
        favoriteNoScoreIcon = (ImageView) this.findViewById(R.id.nc_favo_noscore);
        favoriteNoScoreIcon.setOnClickListener(this);

        word0CharacterView = (TextView) ziyiLayout.findViewById(R.id.word0_character);
        word0CharacterView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        word0PinyinView = (TextView) ziyiLayout.findViewById(R.id.word0_py);
        word0PinyinView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        word0ExplainView = (TextView) ziyiLayout.findViewById(R.id.word0_explain);
        word0ExplainView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        word1CharacterView = (TextView) ziyiLayout.findViewById(R.id.word1_character);
        word1CharacterView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        word1PinyinView = (TextView) ziyiLayout.findViewById(R.id.word1_py);
        word1PinyinView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        word1ExplainView = (TextView) ziyiLayout.findViewById(R.id.word1_explain);
        word1ExplainView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));

        fromLayout1 = (RelativeLayout) ziyiLayout.findViewById(R.id.ncc_rl1);
        fromLayout2 = (RelativeLayout) ziyiLayout.findViewById(R.id.ncc_rl2);
        fromContext0View = (TextView) ziyiLayout.findViewById(R.id.ncc_t0);
        fromContext0View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        fromContext1View = (TextView) ziyiLayout.findViewById(R.id.ncc_t1);
        fromContext1View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        fromContext2View = (TextView) ziyiLayout.findViewById(R.id.ncc_t2);
        fromContext2View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TEXT));
        fromAuthor0View = (TextView) ziyiLayout.findViewById(R.id.ncc_f0);
        fromAuthor0View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        fromAuthor1View = (TextView) ziyiLayout.findViewById(R.id.ncc_f1);
        fromAuthor1View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        fromAuthor2View = (TextView) ziyiLayout.findViewById(R.id.ncc_f2);
        fromAuthor2View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));

        // Must run last, because fillData writes into the fields assigned above.
        fillData();
    }

    /**
     * On API 21 and up, the content is laid out under the status bar, translucency is cleared and
     * the bar is painted with colorPrimary. On 19 and 20 the bar is only made translucent, since a
     * bar color cannot be set there. Below 19 nothing changes.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; every item, including share, still passes to super,
        // and super's result is returned.
        if (item.getItemId() == R.id.actionbar_detail_share) {
            shareName();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Tab positions follow the pageViews order. The tab host is hidden in plain mode, so tab
        // clicks only arise when all three pages exist.
        int id = view.getId();
        if (id == R.id.dt_tab_ziyi_rl) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.dt_tab_wx_rl) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.dt_tab_fayin_rl) {
            viewPager.setCurrentItem(2);
        } else if (id == R.id.nc_favo_noscore || id == R.id.nc_favo_wscore) {
            toggleFavorite(id);
        }
    }

    /**
     * Membership is read from the repository's favorite index, keyed by the name string. The icon
     * and the broadcast change only when the repository reports that the add or remove succeeded.
     * On failure the icon keeps its old state.
     */
    private void toggleFavorite(int viewId) {
        if (repository.getFavoriteIndex().get(name.name) != null) {
            boolean removed = repository.removeFavorite(this, name);
            if (removed) {
                if (viewId == R.id.nc_favo_wscore) {
                    favoriteWithScoreIcon.setImageResource(R.mipmap.ic_bookmark_normal);
                } else {
                    favoriteNoScoreIcon.setImageResource(R.mipmap.ic_bookmark_normal);
                }
                sendFavoriteChangeBroadcast();
            }
        } else {
            boolean added = repository.addFavorite(this, name);
            if (added) {
                if (viewId == R.id.nc_favo_wscore) {
                    favoriteWithScoreIcon.setImageResource(R.mipmap.ic_bookmark_focus);
                } else {
                    favoriteNoScoreIcon.setImageResource(R.mipmap.ic_bookmark_focus);
                }
                sendFavoriteChangeBroadcast();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Analytics session calls are paired: onResume here, onPause below.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only this activity's reference to the repository singleton is cleared; the instance itself
     * is not released.
     */
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (repository != null) {
            repository = null;
        }
        super.onDestroy();
    }

    /**
     * Fills the screen in this order: score, the two given-name characters and their words, the
     * surname header and margins, the source rows, and finally the favorite icon state.
     */
    private void fillData() {

        if (name == null) {
            Log.e(TAG, "fillData name is null!");
            return;
        }

        // set score
        scoreView.setText(String.valueOf(name.total_score));

        // Each of the first two characters of name.name is looked up on its own, so the name needs
        // at least two characters here.
        WordObject w0 = repository.findWord(getApplicationContext(), String.valueOf(name.name.charAt(0)));
        WordObject w1 = repository.findWord(getApplicationContext(), String.valueOf(name.name.charAt(1)));
        name0View.setText(String.valueOf(name.name.charAt(0)));
        name1View.setText(String.valueOf(name.name.charAt(1)));
        // When a character has no word entry, its views keep their layout defaults.
        if (w0 != null) {
            word0CharacterView.setText(String.valueOf(w0.character));
            word0ExplainView.setText(w0.getDisplayString());
            wuxing0View.setText("【" + repository.getWuxing(w0.character) + "】");
            if (w0.pinyins != null) {
                // Only the first pinyin is shown, even for a character with several readings; the
                // word line reads 「pinyin」「wuxing」.
                pinyin0View.setText(w0.pinyins.get(0));
                word0PinyinView.setText("「" + w0.pinyins.get(0) + "」「" + repository.getWuxing(w0.character) + "」");
            }
        }
        if (w1 != null) {
            word1CharacterView.setText(String.valueOf(w1.character));
            word1ExplainView.setText(w1.getDisplayString());
            wuxing1View.setText("【" + repository.getWuxing(w1.character) + "】");
            if (w1.pinyins != null) {
                pinyin1View.setText(w1.pinyins.get(0));
                word1PinyinView.setText("「" + w1.pinyins.get(0) + "」「" + repository.getWuxing(w1.character) + "」");
            }
        }
        // for margin change action
        RelativeLayout.LayoutParams sLayoutParams = (RelativeLayout.LayoutParams) scoreLayout.getLayoutParams();
        // The current margins are saved so that only the right margin changes below.
        int margin_left = sLayoutParams.leftMargin;
        int margin_top = sLayoutParams.topMargin;
        int margin_bottom = sLayoutParams.bottomMargin;
        // set sur & sur pinyin && sur wx
        if (bornData != null && bornData.year != 0) {
            // bornData.firstname fills the surname views. The second surname column is hidden
            // first and shown again only for a value of two or more characters.
            if (!TextUtils.isEmpty(bornData.firstname)) {
                surname2View.setVisibility(View.GONE);
                surname2PinyinView.setVisibility(View.GONE);
                surname2WuxingView.setVisibility(View.GONE);
                surname2BgView.setVisibility(View.GONE);
                WordObject surnameWord = repository.findWord(getApplicationContext(), String.valueOf(bornData.firstname.charAt(0)));
                if (surnameWord != null) {
                    surname1View.setText(surnameWord.character);
                    // The first pinyin is used without a null check here, unlike the given-name
                    // words above.
                    surname1PinyinView.setText(surnameWord.pinyins.get(0));
                    String surnameWuxing = repository.getWuxing(surnameWord.character);
                    if (surnameWuxing != null) {
                        surname1WuxingView.setText("【" + surnameWuxing + "】");
                    }
                } else {
                    // When the character is missing, only the pinyin is cleared; the character and
                    // wuxing views keep whatever text they had.
                    surname1PinyinView.setText("");
                }
                // Only the first two characters are shown. The score block's right margin shrinks
                // to 6dp when the second column is present, and is 40dp with one surname
                // character.
                if (bornData.firstname.length() > 1) {
                    surname2View.setVisibility(View.VISIBLE);
                    surname2PinyinView.setVisibility(View.VISIBLE);
                    surname2WuxingView.setVisibility(View.VISIBLE);
                    surname2BgView.setVisibility(View.VISIBLE);
                    surnameWord = repository.findWord(getApplicationContext(), String.valueOf(bornData.firstname.charAt(1)));
                    if (surnameWord != null) {
                        surname2View.setText(surnameWord.character);
                        surname2PinyinView.setText(surnameWord.pinyins.get(0));
                        String surnameWuxing = repository.getWuxing(surnameWord.character);
                        if (surnameWuxing != null) {
                            surname2WuxingView.setText("【" + surnameWuxing + "】");
                        }
                    } else {
                        surname2PinyinView.setText("");
                    }
                    sLayoutParams.setMargins(margin_left, margin_top, AppUtils.dpToPx(this, 6.0F), margin_bottom);
                } else {
                    sLayoutParams.setMargins(margin_left, margin_top, AppUtils.dpToPx(this, 40.0F), margin_bottom);
                }
                // The modified params are set back so the new margin takes effect.
                scoreLayout.setLayoutParams(sLayoutParams);
            }
            // In birth-data mode the score header carries its own favorite icon, so the no-score
            // icon is hidden.
            favoriteNoScoreIcon.setVisibility(View.GONE);
        } else {
            // Plain mode hides every surname view and the whole score block, and shows the
            // standalone favorite icon instead.
            surname1View.setVisibility(View.GONE);
            surname1PinyinView.setVisibility(View.GONE);
            surname1WuxingView.setVisibility(View.GONE);
            surname1BgView.setVisibility(View.GONE);
            surname2View.setVisibility(View.GONE);
            surname2PinyinView.setVisibility(View.GONE);
            surname2WuxingView.setVisibility(View.GONE);
            surname2BgView.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            favoriteNoScoreIcon.setVisibility(View.VISIBLE);
        }

        // from
        dynasty0View = (TextView) ziyiLayout.findViewById(R.id.ncc_dyna0);
        dynasty0View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        dynasty0SubView = (TextView) ziyiLayout.findViewById(R.id.ncc_dyna00);
        dynasty0SubView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        dynasty1View = (TextView) ziyiLayout.findViewById(R.id.ncc_dyna1);
        dynasty1View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        dynasty1SubView = (TextView) ziyiLayout.findViewById(R.id.ncc_dyna11);
        dynasty1SubView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        dynasty2View = (TextView) ziyiLayout.findViewById(R.id.ncc_dyna2);
        dynasty2View.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        dynasty2SubView = (TextView) ziyiLayout.findViewById(R.id.ncc_dyna22);
        dynasty2SubView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));

        // At most three sources are shown; any beyond the third are ignored.
        List<FromObject> froms = name.froms;
        if (froms != null && froms.size() > 0) {
            FromObject from = froms.get(0);
            fromContext0View.setText(from.context);
            fromAuthor0View.setText(AppUtils.formatFromAuthor(from));
            String ds = from.dynasty;
            // A dynasty of two or more characters is split over two views, so "AB" shows A and B
            // and any third character is dropped. A single character goes into the main view and
            // the sub view is hidden.
            if (ds.length() > 1) {
                dynasty0View.setText(String.valueOf(ds.charAt(0)));
                dynasty0SubView.setVisibility(View.VISIBLE);
                dynasty0SubView.setText(String.valueOf(ds.charAt(1)));
            } else {
                dynasty0View.setText(ds);
                dynasty0SubView.setVisibility(View.GONE);
            }

            // One source hides rows 1 and 2, two sources show row 1 only, and three or more show
            // both rows.
            if (froms.size() == 1) {
                fromLayout1.setVisibility(View.GONE);
                fromLayout2.setVisibility(View.GONE);
            } else if (froms.size() == 2) {
                fromLayout1.setVisibility(View.VISIBLE);
                fromLayout2.setVisibility(View.GONE);
                from = froms.get(1);
                fromContext1View.setText(from.context);
                fromAuthor1View.setText(AppUtils.formatFromAuthor(from));
                ds = from.dynasty;
                if (ds.length() > 1) {
                    dynasty1View.setText(String.valueOf(ds.charAt(0)));
                    dynasty1SubView.setVisibility(View.VISIBLE);
                    dynasty1SubView.setText(String.valueOf(ds.charAt(1)));
                } else {
                    dynasty1View.setText(ds);
                    dynasty1SubView.setVisibility(View.GONE);
                }
            } else if (froms.size() >= 3) {
                fromLayout1.setVisibility(View.VISIBLE);
                fromLayout2.setVisibility(View.VISIBLE);
                from = froms.get(1);
                fromContext1View.setText(from.context);
                fromAuthor1View.setText(AppUtils.formatFromAuthor(from));
                ds = from.dynasty;
                if (ds.length() > 1) {
                    dynasty1View.setText(String.valueOf(ds.charAt(0)));
                    dynasty1SubView.setVisibility(View.VISIBLE);
                    dynasty1SubView.setText(String.valueOf(ds.charAt(1)));
                } else {
                    dynasty1View.setText(ds);
                    dynasty1SubView.setVisibility(View.GONE);
                }
                from = froms.get(2);
                fromContext2View.setText(from.context);
                fromAuthor2View.setText(AppUtils.formatFromAuthor(from));
                ds = from.dynasty;
                if (ds.length() > 1) {
                    dynasty2View.setText(String.valueOf(ds.charAt(0)));
                    dynasty2SubView.setVisibility(View.VISIBLE);
                    dynasty2SubView.setText(String.valueOf(ds.charAt(1)));
                } else {
                    dynasty2View.setText(ds);
                    dynasty2SubView.setVisibility(View.GONE);
                }
            }
        }
        // set button
        if (repository.getFavoriteIndex().get(name.name) != null) {
            if (bornData != null && bornData.year != 0) {
                favoriteWithScoreIcon.setImageResource(R.mipmap.ic_bookmark_focus);
            } else {
                favoriteNoScoreIcon.setImageResource(R.mipmap.ic_bookmark_focus);
            }
        } else {
            if (bornData != null && bornData.year != 0) {
                favoriteWithScoreIcon.setImageResource(R.mipmap.ic_bookmark_normal);
            } else {
                favoriteNoScoreIcon.setImageResource(R.mipmap.ic_bookmark_normal);
            }
        }
    }
    /**
     * Sent after each successful add or remove, carrying the action string and an integer extra
     * for components that listen for favorite changes.
     */
    private void sendFavoriteChangeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ACTION_FAVORITE_CHANGE");
        intent.putExtra("BUNDLE_FAVORITE_FROM", 19);
        sendBroadcast(intent);
    }

    private void shareName() {
        Intent it = new Intent(this, ShareActivity.class);
        // The name travels as its JSON text in EXTRA_TEXT; the birth data is passed as is and may
        // be null.
        it.putExtra(Intent.EXTRA_TEXT, name.toJSON().toString());
        it.putExtra("borndata", bornData);
        startActivity(it);
    }
}
