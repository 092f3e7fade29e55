/*
 * Hosts the app's main screen: a ViewPager of four pages (names, search, favorites, me) kept in
 * step with a DockBar, plus a network error layout shown in place of the content when there is no
 * connection. Data comes from the NameRepository singleton. Its DataCallback turns each result
 * into a numbered Message for UiHandler, which passes the data to the right page on the thread
 * that built the handler in onCreate. Broadcast receivers for connectivity and for favorite, login
 * and VIP changes refresh the pages. onDestroy unregisters both receivers and releases the
 * repository and the payment listener.
 */
package com.mellenia.jindianname;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.mellenia.jindianname.business.OItemObject;
import com.mellenia.jindianname.business.OItemResponse;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.repository.PayManager;
import com.mellenia.jindianname.table.BriefNewObject;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.table.SkuObject;
import com.mellenia.jindianname.view.DockBar;
import com.mellenia.jindianname.view.FavoritePage;
import com.mellenia.jindianname.view.MainNamePage;
import com.mellenia.jindianname.view.MePage;
import com.mellenia.jindianname.view.RatingPromptDialog;
import com.mellenia.jindianname.view.SearchPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//此为主页activity，用页面管理类管理所有page的切换，并实现各代理接口。
public class MainActivity extends AppCompatActivity implements PayManager.PayListener {

    private static final String LOG_TAG = "MainActivity";

    /**
     * Registered in onCreate and set to null once onDestroy unregisters it.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Only one of these two layouts is visible at a time: showContent and showNetworkError switch
     * them, and refreshOnConnect checks networkLayout's visibility to tell whether a load is still
     * pending.
     */
    private RelativeLayout contentLayout;
    private RelativeLayout networkLayout;

    private DockBar dockBar;
    private ViewPager viewPager;
    private MePage mePage;
    private SearchPage searchPage;
    private FavoritePage favoritePage;
    private MainNamePage namePage;
    /**
     * Page views in pager order: 0 is the names page root, 1 search, 2 favorites, 3 me.
     * showSearchPage and showSearchFor depend on search being at index 1.
     */
    private List<View> pageViews;
    /**
     * Index of the selected pager page, updated in onPageSelected and passed to the DockBar to
     * highlight its tab.
     */
    private int currentPage;
    private FavoriteChangeReceiver favoriteReceiver;
    private UiHandler uiHandler;
    private NameRepository nameDataManager;
    /**
     * DataCallback fills this list and bannerItems before posting its message, and UiHandler reads
     * them when the message arrives; the list objects are reused and only their contents are
     * replaced.
     */
    private List<NameObject> favoriteNames;
    private List<OItemObject> bannerItems;
    private DataCallback dataCallback;

    private PayManager thePaymentManager;

    private boolean adShown = false;
    private long onCreateTimeStamp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, otherwise Android throws
        // when the feature is requested after the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyStatusBarStyle();

        setContentView(R.layout.activity_main);

        // Start time for onBackPressed's five-minute check before the promo dialog may appear.
        onCreateTimeStamp = System.currentTimeMillis();

        nameDataManager = NameRepository.getInstance();
        dataCallback = new DataCallback();
        // The listener is set before loadIfNetworkAvailable starts any load, so every result has a
        // callback to reach.
        nameDataManager.setDataListener(dataCallback);

        // Built with no Looper argument inside onCreate, so it handles messages on the main
        // thread. DataCallback only posts to it and never touches the pages directly.
        uiHandler = new UiHandler();

        thePaymentManager = PayManager.getInstance();
        thePaymentManager.setListener(this);

        favoriteNames = new ArrayList<>();
        bannerItems = new ArrayList<>();

        pageViews = new ArrayList<>();
        currentPage = 0;

        contentLayout = (RelativeLayout) findViewById(R.id.content_rl);
        networkLayout = (RelativeLayout) findViewById(R.id.network_rl);

        dockBar = (DockBar) findViewById(R.id.dockbar);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        // With four pages, a limit of 4 keeps every page attached once instantiated, so the
        // receivers and handler always update live views.
        viewPager.setOffscreenPageLimit(4);
        dockBar.setViewPager(viewPager);

        // Inflated with no parent; the root view goes into the pager in instantiateItem, while
        // namePage refers to the list inside that root.
        View pageMain = LayoutInflater.from(getApplicationContext()).inflate(R.layout.page_default, null);
        pageViews.add(pageMain);
        namePage = (MainNamePage) pageMain.findViewById(R.id.names_lv);
        namePage.setActiviy(this);

        searchPage = (SearchPage) LayoutInflater.from(getApplicationContext()).inflate(R.layout.page_search, null);
        searchPage.setActivity(this);
        pageViews.add(searchPage);

        favoritePage = (FavoritePage) LayoutInflater.from(getApplicationContext()).inflate(R.layout.page_favorites, null);
        favoritePage.setActivity(this);
        pageViews.add(favoritePage);

        mePage = (MePage) LayoutInflater.from(getApplicationContext()).inflate(R.layout.page_me, null);
        mePage.setActivity(this);
        pageViews.add(mePage);

        // Serves the prebuilt views directly: instantiateItem adds the view for the position and
        // returns the same view as its key, and isViewFromObject compares by identity to match key
        // and view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ((ViewPager)container).addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));//删除页卡
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage and the dock highlight in sync whether the user swiped or
                // showSearchPage set the item.
                currentPage = position;
                dockBar.updateTabs(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page listener fires only on a change, so the first tab is highlighted here by hand.
        dockBar.updateTabs(currentPage);

        // fc:favorite change
        favoriteReceiver = new FavoriteChangeReceiver();

        networkReceiver = new NetworkChangeReceiver();
        // Registered from code, so it receives connectivity changes only while this activity is
        // alive.
        IntentFilter changeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, changeFilter);

        // One receiver handles three app-defined actions; these strings must match the ones used
        // where the broadcasts are sent.
        IntentFilter favoriteFilter = new IntentFilter();
        favoriteFilter.addAction("ACTION_FAVORITE_CHANGE");
        favoriteFilter.addAction("ACTION_LOGIN_STATUS_CHANGE");
        favoriteFilter.addAction("ACTION_VIP_STATUS_CHANGE");
        registerReceiver(favoriteReceiver, favoriteFilter);

        // Both receivers are registered before the first load, which either starts loading or
        // shows the error layout.
        loadIfNetworkAvailable();

        // Sends one active_usage event each time the activity is created, tagged isvip or cu and
        // with the channel from AppUtils.getChannel.
        Map<String, String> customEvent = new HashMap<>();
        if (nameDataManager.getUserInfo().isVip()) {
            customEvent.put("isvip", "isvip");
        } else {
            customEvent.put("isvip", "cu");
        }
        customEvent.put("uchannel", AppUtils.getChannel(this));
        MobclickAgent.onEvent(this, "active_usage", customEvent);
    }

    @TargetApi(21)
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Banners are stopped here but only paused in onPause; onResume resumes them in both
        // cases.
        namePage.stopBanners();
    }

    public void showSearchPage() {
        viewPager.setCurrentItem(1, false);
    }

    /**
     * The book is handed to the search page before switching, so the page already holds it when it
     * is shown.
     */
    public void showSearchFor(String bookName) {
        searchPage.setBookDirectly(bookName);
        viewPager.setCurrentItem(1, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        namePage.pauseBanner();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        namePage.resumeBanners();
        mePage.release();
        MobclickAgent.onResume(this);
    }

    /**
     * Both connected branches call loadData; the error layout is shown only when neither check
     * passes.
     */
    private void loadIfNetworkAvailable() {
        if (AppUtils.isWifiConnected(this)) {
            loadData();
        } else if (AppUtils.isNetworkAvailable(this)) {
            loadData();
        } else {
            showNetworkError();
        }
    }

    /**
     * Starts four repository loads whose results return through DataCallback, then shows the
     * content layout right after the calls return.
     */
    private void loadData() {
        nameDataManager.loadBanners();
        nameDataManager.loadLocalNamesInBackground(getApplicationContext());
        nameDataManager.loadFavoritesInBackground(getApplicationContext());
        nameDataManager.loadBriefNews(getApplicationContext());
        showContent();
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back shows the promo dialog instead of leaving only when more than 300000 ms (5 × 60 ×
        // 1000) have passed since onCreate, promo is enabled, a network is available and adShown
        // is still false. For example, back at 4 minutes exits; back at 6 minutes shows the
        // dialog; back at 7 minutes exits, because adShown is now true.
        if (!adShown && (System.currentTimeMillis() - onCreateTimeStamp) > 5 * 60 * 1000 &&
                AppUtils.isPromoEnabled(getApplicationContext()) &&
                AppUtils.isNetworkAvailable(this)) {
            showPromoDialog();
            adShown = true;
        } else {
            super.onBackPressed();
        }
    }

    private void showPromoDialog() {
        RatingPromptDialog promoDialog = new RatingPromptDialog(this, R.style.ShengDialog);
        promoDialog.setActivity(this);
        promoDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate set up, before super.onDestroy: the repository, the payment
        // listener and both receivers.
        Log.d(LOG_TAG, "onDestroy");
        if (nameDataManager != null) {
            nameDataManager.onDestroy();
        }
        // VIPActivity may have taken the payment listener over since onCreate.
        if (thePaymentManager != null && thePaymentManager.listener == this) {
            thePaymentManager.setListener(null);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each receiver is nulled once removed and skipped after that.
        if (favoriteReceiver != null) {
            unregisterReceiver(favoriteReceiver);
            favoriteReceiver = null;
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Fires on every connectivity broadcast, connected or not; refreshOnConnect does the
     * filtering.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOnConnect();
        }
    }

    /**
     * Does nothing while offline. Once online, it retries the load only if the error layout is
     * still showing, so a reconnect after a successful load does not reload. It calls
     * namePage.release on every connected broadcast.
     */
    private void refreshOnConnect() {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            if (networkLayout.getVisibility() == View.VISIBLE) {
                loadIfNetworkAvailable();
            }
            if (namePage != null) {
                namePage.release();
            }
        }
    }

    /**
     * For ACTION_FAVORITE_CHANGE, BUNDLE_FAVORITE_FROM selects the target: 17 refreshes the names
     * page, 16 and 18 reload favorites, and 19 does both. 0 (the default when the extra is
     * missing) and any other value do nothing. VIP changes update the me page and the names
     * banner; login changes refresh the user on the me page.
     */
    public class FavoriteChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_FAVORITE_CHANGE")) {
                int from = intent.getIntExtra("BUNDLE_FAVORITE_FROM", 0);
                if (from == 17) {
                    namePage.refreshAdapter();
                } else if (from == 18) {
                    favoritePage.reloadFavorites();
                } else if (from == 19) {
                    namePage.refreshAdapter();
                    favoritePage.reloadFavorites();
                } else if (from == 16) {
                    favoritePage.reloadFavorites();
                }
            } else if (action.equals("ACTION_VIP_STATUS_CHANGE")) {
                mePage.updateVipVisibility();
                namePage.refreshBanner();
            } else if (action.equals("ACTION_LOGIN_STATUS_CHANGE")) {
                mePage.refreshUser();
            }
        }
    }

    /**
     * Routes each message by its what code only. 9 and 21 carry a name list in obj (9 replaces the
     * names page list, 21 appends), and 22 carries news. 17 and 20 carry nothing and read
     * favoriteNames and bannerItems. 16 shows the names page error, 23 updates VIP visibility, and
     * 18 or unknown codes are ignored.
     */
    class UiHandler extends Handler{
        @Override
        public void dispatchMessage(Message msg) {
            int tag = msg.what;
            if(tag == 9) {
                List<NameObject> names = (List<NameObject>)msg.obj;
                namePage.setData(names);
            } else if(tag == 17) {
                favoritePage.setData(favoriteNames);
            } else if(tag == 20) {
                namePage.setOBanner(bannerItems);
            } else if (tag == 21) {
                List<NameObject> names = (List<NameObject>)msg.obj;
                namePage.appendNames(names);
            } else if (tag == 22) {
                List<BriefNewObject> news = (List<BriefNewObject>) msg.obj;
                namePage.showBriefNews(news);
            } else if (tag == 18) {
                // nothing to do for this message
            } else if (tag == 16) {
                namePage.showNetworkError();
            } else if (tag == 23) {
                mePage.updateVipVisibility();
            }
        }
    }

    /**
     * Turns each repository result into a message for uiHandler so that page updates run on the
     * handler's thread. Favorites and banners are first copied into the activity's lists, and
     * their messages carry no payload.
     */
    class DataCallback implements NameRepository.NameDataListener {

        @Override
        public void onBriefNewsLoaded(List<BriefNewObject> news) {
            Message message = uiHandler.obtainMessage(22);
            message.obj = news;
            message.sendToTarget();
        }

        @Override
        public void onNamesLoaded(List<NameObject> names, boolean more) {
            // An empty or null result is only logged; it is still posted below, so the page
            // receives it as is.
            if (names == null || names.size() == 0) {
                Log.e(LOG_TAG, "loadMainNameDone error!" + names);
            }
            // more true appends to the names already shown (message 21); false replaces them
            // (message 9).
            if (more) {
                Log.e(LOG_TAG, "====== loadMainNameDone name size:" + namePage.getNames().size());
                Message message = uiHandler.obtainMessage(21);
                message.obj = names;
                message.sendToTarget();
            } else {
                Message message = uiHandler.obtainMessage(9);
                message.obj = names;
                message.sendToTarget();
            }
        }

        @Override
        public void onNamesFailed() {
            Message message = uiHandler.obtainMessage(16);
            message.sendToTarget();
        }

        @Override
        public void onFavoritesLoaded(List<NameObject> names) {
            // Clearing before copying means a null or empty result empties the favorites page
            // rather than leaving the old entries.
            favoriteNames.clear();
            if (names != null && names.size() > 0) {
                favoriteNames.addAll(names);
            }
            Message message = uiHandler.obtainMessage(17);
            message.sendToTarget();
        }

        @Override
        public void onBannersLoaded(List<OItemObject> items) {
            bannerItems.clear();
            // Only the items that OItemResponse.getAcceptData returns are kept.
            bannerItems.addAll(OItemResponse.getAcceptData(getApplicationContext(), items));
            Message message = uiHandler.obtainMessage(20);
            message.sendToTarget();
        }

        @Override
        public void onBannersFailed() {
            // On failure the list is emptied and the same message 20 is posted, so the names page
            // gets an empty banner list instead of keeping old items.
            bannerItems.clear();
            Message message = uiHandler.obtainMessage(20);
            message.sendToTarget();
        }

        @Override
        public void onDictionaryLoaded() {
            // unused
        }
    }

    /**
     * The PayManager callbacks are left empty; this activity takes no action on order or goods
     * results.
     */
    @Override
    public void onAlipayOrderCreated(String orderInfo) {

    }

    @Override
    public void onAlipayOrderFailed() {

    }

    @Override
    public void onWechatOrderReady(PayReq orderInfo) {

    }

    @Override
    public void onWechatOrderFailed() {

    }

    @Override
    public void onGoodsLoaded(List<SkuObject> skuItems) {

    }

    @Override
    public void onGoodsLoadFailed() {

    }
}
