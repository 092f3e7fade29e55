/*
 * Shows name search results for birth data, a book list and an optional "contains" character, all
 * read from the launching intent, and lets the user rerun the search with a high-score filter or a
 * different character. Each reload starts a worker thread that asks the shared NameRepository for
 * page 1. The repository answers through onNamesLoaded or onNamesFailed, which update the
 * synchronized results list and post a numbered message to ResultHandler. On the UI thread, the
 * handler passes the data to SearchResultPage and switches between the loading bar, the list and
 * the empty view. A broadcast receiver lives from onCreate to onDestroy and reacts to VIP and
 * favorite changes.
 */
package com.mellenia.jindianname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.view.ContainFilterDialog;
import com.mellenia.jindianname.view.SearchResultPage;
import com.mellenia.jindianname.view.VipPromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SearchResultActivity extends SwipeBackActivity implements View.OnClickListener, NameRepository.NameListListener{
    private static final String logTag = "SearchResultActivity";

    private RelativeLayout filterMaskPanel;
    private TextView containFilterView;
    private TextView highFilterView;
    private SearchResultPage resultPage;
    private String containText;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private LinearLayout emptyLayout;

    private BornDataObject bornData;

    /**
     * Stays null when the intent has no "books" extra; otherwise it holds the comma-split extra,
     * so "a,b" gives two entries.
     */
    private String[] books;
    private RelativeLayout contentLayout;
    private RelativeLayout networkLayout;
    private SearchResultReceiver receiver;

    /**
     * Passed to every search and to resultPage.setIsSort; toggleHighScore sets it to true only for
     * a VIP user.
     */
    private boolean highScoreMode;
    /**
     * Set by toggleHighScore and read by the next full-refresh message (16), which scrolls the
     * list once and then clears the flag.
     */
    private boolean pendingScrollToTop;

    /**
     * Stroke count of the first character of bornData.firstname; it stays 0 when there is no birth
     * data or the firstname is empty.
     */
    private int firstNameStrokes;

    private ResultHandler resultHandler;
    private NameRepository searchManager;
    private List<NameObject> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setContentView(R.layout.activity_search_result);
        getWindow().setBackgroundDrawable(null);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        highScoreMode = false;
        pendingScrollToTop = false;
        firstNameStrokes = 0;

        loadingBar = (ProgressBar) findViewById(R.id.srp_pb);
        filterMaskPanel = (RelativeLayout) findViewById(R.id.card_search_filter_panel_mask);
        containFilterView = (TextView) findViewById(R.id.filter_card_choose_contain_mask);
        containFilterView.setOnClickListener(this);
        containFilterView.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_PRIMARY));
        highFilterView = (TextView) findViewById(R.id.filter_card_choose_high_mask);
        highFilterView.setOnClickListener(this);
        highFilterView.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_PRIMARY));
        emptyText = (TextView)findViewById(R.id.name_sr_empty_tv);
        emptyText.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_SECONDARY));
        RelativeLayout backBtn = (RelativeLayout)findViewById(R.id.back_layout);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        TextView activityTitle = (TextView)findViewById(R.id.title);
        activityTitle.setTypeface(AppUtils.getTypeface(this,AppUtils.FONT_PRIMARY));
        contentLayout = (RelativeLayout)findViewById(R.id.content_rl);
        networkLayout = (RelativeLayout) findViewById(R.id.network_rl);
        emptyLayout = (LinearLayout) findViewById(R.id.name_empty_rl);
        emptyLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        bornData = intent.getParcelableExtra("borndata");
        if(bornData!=null){
            // Runs before bornData reaches resultPage and any search, so both see the parsed
            // object.
            bornData.goParseWXBZ();
        }


        resultPage = (SearchResultPage) findViewById(R.id.result_lv);
        resultPage.setActiviy(SearchResultActivity.this);
        resultPage.setFilterMaskPanel(filterMaskPanel);
        String unparsedBooks = intent.getStringExtra("books");
        if(!TextUtils.isEmpty(unparsedBooks)){
            books = unparsedBooks.split(",");
        }
        resultPage.setBooks(books);
        // The "contains" character typed on the search form narrows the first search too.
        containText = intent.getStringExtra("containchar");
        resultPage.setContainText(containText);
        if(!TextUtils.isEmpty(containText)){
            containFilterView.setTextColor(Color.WHITE);
            containFilterView.setBackgroundResource(R.color.colorAccent);
            containFilterView.setText(getResources().getString(R.string.filter_contain)+containText);
        }
        resultPage.setSearchData(bornData);
        // The emptiness check guards charAt(0), which would throw on an empty firstname.
        if(bornData!=null&& !TextUtils.isEmpty(bornData.firstname)){
            firstNameStrokes = AppUtils.getStrokeCount(getApplicationContext(),String.valueOf(bornData.firstname.charAt(0)));
        }

        resultHandler  = new ResultHandler();
        // Filled by repository callbacks on worker threads and read on the UI thread.
        results = Collections.synchronizedList(new ArrayList<NameObject>());
        // The repository is a shared instance with one listener slot, so this activity claims it
        // here and releases it in onDestroy.
        searchManager = NameRepository.getInstance();
        searchManager.setListener(SearchResultActivity.this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_VIP_STATUS_CHANGE");
        filter.addAction("ACTION_FAVORITE_CHANGE");
        receiver = new SearchResultReceiver();
        // Must be paired with the unregisterReceiver in onDestroy, or the registration outlives
        // the activity.
        registerReceiver(receiver,filter);

        // Only the first load depends on the network check; when offline, no search starts and the
        // network layout is shown instead.
        checkNetworkAndLoad();
    }

    private void applyStatusBarStyle(){
        // On Lollipop and later the status bar gets the primary colour; on KitKat it only becomes
        // translucent, and older versions are left unchanged.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.filter_card_choose_high_mask){
            // A click passes false, so after the reload the list scrolls back via
            // pendingScrollToTop.
            toggleHighScore(false);
        }else if(viewId == R.id.filter_card_choose_contain_mask){
            showContainFilterDialog();
        }
    }

    /**
     * 切换高分模式
     * @param keepScrollPosition 为true时刷新后不滚动列表
     */
    public void toggleHighScore(boolean keepScrollPosition){
        // The analytics event is sent before the VIP check, so taps by non-VIP users are counted
        // too. Those users get the dialog, and the early return leaves the mode and the list
        // unchanged.
        if(!highScoreMode){
            Map<String,String> param = new HashMap<>();
            param.put("mode","highscore");
            MobclickAgent.onEvent(SearchResultActivity.this,"high_score_model",param);
            if(!searchManager.getUserInfo().isVip()){
                showVipDialog();
                return;
            }
            highScoreMode = true;
            highFilterView.setTextColor(Color.WHITE);
            highFilterView.setBackgroundResource(R.color.colorAccent);
            resultPage.setIsSort(highScoreMode);
        }else{
            highScoreMode = false;
            highFilterView.setTextColor(Color.rgb(196,155,47));
            highFilterView.setBackgroundResource(R.drawable.btn_search_filter_bg_normal);
            resultPage.setIsSort(highScoreMode);
            Map<String,String> param = new HashMap<>();
            param.put("mode","allscore");
            MobclickAgent.onEvent(SearchResultActivity.this,"high_score_model",param);
        }
        // A true keepScrollPosition keeps the current scroll position after the reload.
        if(!keepScrollPosition){
            pendingScrollToTop = true;
        }
        loadData();
    }

    public void showVipDialog() {
        final VipPromptDialog promptDialog = new VipPromptDialog(SearchResultActivity.this,R.style.VIPDialog);
        promptDialog.show();
    }

    private void showContainFilterDialog(){
        ContainFilterDialog dialog = new ContainFilterDialog(this,R.style.VIPDialog);
        dialog.show();
    }

    /**
     * The worker thread reads highScoreMode, containText and the other fields when it runs, so
     * changes made just before this call reach the search. Both searchNames and setPageLoaded
     * receive 1, which keeps the page that resultPage tracks in step with the request.
     */
    private void loadData() {
        new Thread(){
            @Override
            public void run() {
                searchManager.searchNames(
                        getApplicationContext(),
                        highScoreMode,
                        containText,
                        bornData,
                        firstNameStrokes,
                        books,
                        1
                );
            }
        }.start();
        // Runs on the calling thread right after the thread starts, so the loading bar appears
        // while the search is still running.
        setLoadingState(true);
        resultPage.setPageLoaded(1);
    }

    /**
     * While loading, the list and the empty view are hidden. Afterwards the results list decides:
     * an empty list shows the empty layout, and any entries show the list. For example, a failed
     * first search with nothing loaded shows the empty layout with the error text.
     */
    private void setLoadingState(boolean isLoading) {
        boolean isDataEmpty = results.isEmpty();
        if(isLoading) {
            loadingBar.setVisibility(View.VISIBLE);
            resultPage.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            if(isDataEmpty) {
                resultPage.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                resultPage.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void checkNetworkAndLoad(){
        if(AppUtils.isNetworkAvailable(SearchResultActivity.this)){
            showContent();
        }else{
            showNetworkError();
        }
    }

    private void showContent(){
        // loadData comes before showContentLayout, so the loading bar is already visible when the
        // content layout appears.
        loadData();
        showContentLayout();
    }

    private void showContentLayout(){
        contentLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
    }

    private void showNetworkError(){
        contentLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The null checks and resets keep a second onDestroy call from unregistering twice or
        // touching a released repository.
        if(receiver!=null){
            unregisterReceiver(receiver);
            receiver = null;
        }
        if(searchManager!=null){
            searchManager.setListener(null);
            searchManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNamesLoaded(List<NameObject> result, boolean addMode) {
        Message msg;
        if(addMode){
            if(result==null||result.size()==0){
                resultHandler.obtainMessage(20).sendToTarget();
                return;
            }
            results.addAll(result);
            msg = resultHandler.obtainMessage(17);
        }else{
            results.clear();
            if(result==null||result.size()==0){
                msg = resultHandler.obtainMessage(19);
            }else{
                results.addAll(result);
                msg = resultHandler.obtainMessage(16);
            }
        }
        // msg.obj carries only this batch, so message 17 appends just the new names, while results
        // holds everything loaded so far.
        msg.obj = result;
        msg.sendToTarget();
    }

    @Override
    public void onNamesFailed() {
        // results is left as it was, so earlier results stay visible; only an empty list shows the
        // error text.
        resultHandler.obtainMessage(18).sendToTarget();
    }

    /**
     * null and "" both count as empty, so switching between them returns early, as does passing
     * the current non-empty value. Any other change updates the filter label, informs resultPage
     * and reloads. pendingScrollToTop is not set here, so the list keeps its position.
     */
    public void setContainText(String value) {
        if(TextUtils.isEmpty(containText)&&TextUtils.isEmpty(value)){
            return;
        }
        if(!TextUtils.isEmpty(containText)&&containText.equals(value)){
            return;
        }
        containText = value;
        if(TextUtils.isEmpty(containText)){
            containFilterView.setTextColor(Color.rgb(196,155,47));
            containFilterView.setBackgroundResource(R.drawable.btn_search_filter_bg_normal);
            containFilterView.setText(getResources().getString(R.string.filter_contain_label));
        }else {
            containFilterView.setTextColor(Color.WHITE);
            containFilterView.setBackgroundResource(R.color.colorAccent);
            containFilterView.setText(getResources().getString(R.string.filter_contain)+containText);
        }
        resultPage.setContainText(containText);
        loadData();
    }

    /**
     * Created in onCreate on the UI thread, so the no-argument Handler is bound to the main looper
     * and every view update below runs there.
     */
    class ResultHandler extends Handler{

        @Override
        public void dispatchMessage(Message msg) {
            final int what = msg.what;
            if(what == 16){//数据全量刷新
                List<NameObject> result = (List<NameObject>) msg.obj;
                resultPage.setData(result);
                setLoadingState(false);
                if(pendingScrollToTop){
                    pendingScrollToTop = false;
                    // post defers the selection until resultPage has handled the setData call
                    // above.
                    resultPage.post(new Runnable() {
                        @Override
                        public void run() {
                            resultPage.setSelection(2);
                        }
                    });
                }
            }else if(what == 17){//数据增量刷新
                List<NameObject> result = (List<NameObject>) msg.obj;
                resultPage.appendNames(result);
                setLoadingState(false);
            }else if(what == 18){//数据加载失败
                // The text only becomes visible when results is empty, because setLoadingState
                // shows the empty layout only in that case.
                emptyText.setText("服务连接出错,请重试~");
                setLoadingState(false);
            }else if(what == 19){//搜索结果为空
                setLoadingState(false);
            }else if(what == 20){//翻页到最后一页
                // The loading state is not changed here, because an empty extra page leaves the
                // current list in place.
                resultPage.onLoadFinished();
            }
        }
    }

    /**
     * An inner class, so it uses the activity's searchManager and resultPage directly; it receives
     * only the two actions added to the filter in onCreate.
     */
    public class SearchResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if(actionName.equals("ACTION_VIP_STATUS_CHANGE")){
                // A change that leaves the user without VIP is ignored; only a change to VIP
                // unlocks the list.
                if(searchManager.getUserInfo().isVip()) {
                    resultPage.onVipUnlocked();
                }
            }else if(actionName.equalsIgnoreCase("ACTION_FAVORITE_CHANGE")){
                // A missing extra defaults to 0 and fails the check below, so only a favorite
                // change with the value 19 refreshes the adapter.
                int favoriteFrom = intent.getIntExtra("BUNDLE_FAVORITE_FROM", 0);
                if(favoriteFrom == 19){
                    resultPage.refreshAdapter();
                }
            }
        }
    }
}
