/*
 * Home list that shows name cards under three header banners and loads more names as the user
 * scrolls to the bottom. onFinishInflate builds the headers, a loading footer and the adapter, and
 * setActiviy then hands over the host activity. setData replaces the list. The scroll callbacks
 * detect a settled scroll at the end and call loadNextPage, which asks NameRepository for the next
 * page; appendNames or showNetworkError then end the load through finishLoading. Once the list
 * holds totalCount names, the footer switches to a search button and paging stops.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.MainActivity;
import com.mellenia.jindianname.NameCardAdapter;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.business.OItemObject;
import com.mellenia.jindianname.business.OperationBanner;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BriefNewObject;
import com.mellenia.jindianname.table.NameObject;

import java.util.ArrayList;
import java.util.List;

public class MainNamePage extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "MainNamePage";
    private RelativeLayout loadingLayout;//加载布局

    private MainActivity activity;

    private MainBooksBanner booksBanner;
    private OperationBanner operationBanner;
    private MainBriefNewsBanner briefNewsBanner;
    private View footerView;
    private TextView searchButton;

    private NameRepository dataManager;
    private NameCardAdapter adapter;

    private List<NameObject> names;

    /**
     * Written by onScroll: the position just past the last visible row, and the row count
     * including headers and footer.
     */
    int lastVisibleItem;
    int totalItemCount;

    /**
     * Set by loadNextPage and cleared by finishLoading, which blocks a second request while one is
     * pending.
     */
    boolean isLoading ;

    /**
     * Upper bound on how many names the list may hold, read once from the repository; reaching it
     * ends paging.
     */
    private int totalCount;

    public MainNamePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    public MainNamePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dataManager = NameRepository.getInstance();
        totalCount = dataManager.getLocalNameLimit();

        operationBanner = (OperationBanner)LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.banner_operation, null);
        addHeaderView(operationBanner);

        booksBanner = (MainBooksBanner)LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.mp_books, null);
        addHeaderView(booksBanner);

        briefNewsBanner = (MainBriefNewsBanner) LayoutInflater
                .from(getContext().getApplicationContext())
                .inflate(R.layout.banner_mp_briefnews,null);

        addHeaderView(briefNewsBanner);

        footerView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.footer_mainpage_loading,null);
        loadingLayout = (RelativeLayout) footerView.findViewById(R.id.foot_load_rl);
        searchButton = (TextView) footerView.findViewById(R.id.btn_goto_search);
        searchButton.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.ACCENT_FONT));
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showSearchPage();
            }
        });
        // The footer starts hidden and only appears while a page loads or once the end is reached.
        footerView.setVisibility(GONE);
        addFooterView(footerView);

        adapter = new NameCardAdapter(getContext());
        setAdapter(adapter);
        adapter.setWordRepository(dataManager);
        names = new ArrayList<>();

        setOnScrollListener(this);
    }


    /**
     * resumeBanners and stopBanners forward the lifecycle to both the news flipper and the
     * operation banner; pauseBanner only reaches the operation banner.
     */
    public void resumeBanners(){
        briefNewsBanner.startFlipping();
        operationBanner.onResume();
    }

    public void stopBanners(){
        briefNewsBanner.stopFlipping();
        operationBanner.onStop();
    }

    public void pauseBanner(){
        operationBanner.onPause();
    }

    /*设置activity*/
    public void setActiviy(MainActivity activity){
        this.activity = activity;

        adapter.setActivity(this.activity);
        briefNewsBanner.setActivity(this.activity);
        booksBanner.setActivity(this.activity);

    }



    /*设置数据*/
    public void setData(List<NameObject> newNames){
        if(newNames==null)return;
        names.clear();
        names.addAll(newNames);

        adapter.setNames(names);
        adapter.notifyDataSetChanged();
        // Example: with totalCount 100, a first batch of 100 names shows the end-of-list footer at
        // once.
        if(names.size()>=totalCount){
            showEndOfList();
        }
    }

    public List<NameObject> getNames(){
        return names;
    }

    /**
     * Receives each fetched page. Every batch ends the loading state, an empty one too.
     */
    public void appendNames(List<NameObject> newNames){
        Log.e(TAG,"====> addData:"+newNames.size()+", before addData size:"+names.size());
        if(newNames!=null&&newNames.size()!=0){
            names.addAll(newNames);
            adapter.notifyDataSetChanged();
            Log.e(TAG,"==== after addData size:"+names.size());
        }
        finishLoading();
    }

    public void showBriefNews(List<BriefNewObject> briefNewObjects){
        if(briefNewObjects==null||briefNewObjects.size()==0)return;

        if(briefNewsBanner==null)return;

        briefNewsBanner.setBriefNews(briefNewObjects);
    }

    public void setOBanner(List<OItemObject> items){

        // A null or empty list makes the operation banner fall back to setDefault.
        if(items==null||items.size()==0){
            operationBanner.setDefault();
            return;
        }

        operationBanner.setData(items);

    }


    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }


    public void showNetworkError(){
        Toast.makeText(activity,"网络似乎有问题，请检查网络~",Toast.LENGTH_SHORT).show();
        // A failed fetch also clears the loading state, so the next settled scroll to the bottom
        // can request the page again.
        finishLoading();
    }

    public void refreshBanner(){
        if(operationBanner!=null)
            operationBanner.refresh666();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible row 10 and 6 visible rows give 16; with 16 items in all, the
        // bottom row is on screen.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only once a scroll has come to rest at the bottom, not while the list is
        // still moving.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {

            // A visible search button means showEndOfList already ran, so no more pages are
            // fetched.
            if(searchButton.getVisibility()==VISIBLE)return;

            if (!AppUtils.isNetworkAvailable(getContext())){
                Toast.makeText(getContext(),"无网络，请检查网络连接",Toast.LENGTH_SHORT).show();
                return;
            }

            if(names.size()<totalCount)
                loadNextPage();
        }
    }

    private void loadNextPage(){
        if (isLoading) {
            return;
        }

        // A count that is not a multiple of the page size means the last page came back short, and
        // that is taken as the end. Example: with pageSize 20, 45 names leave a remainder of 5, so
        // nothing is fetched.
        if (names.size() % dataManager.getPageSize() != 0) {//说明到尾了
            return;
        }

        isLoading = true;

        footerView.setVisibility(VISIBLE);

        // Pages are numbered from 1: with pageSize 20 and 40 names loaded, page 3 is requested.
        int nextPage = names.size() / dataManager.getPageSize() + 1;
        // No results come back here; isLoading stays set until appendNames or showNetworkError
        // runs finishLoading.
        dataManager.fetchNamesByPage(getContext().getApplicationContext(), nextPage);

    }

    private void finishLoading(){
        // The footer is hidden only if a load was in progress; the end check below may show it
        // again with the search button.
        if(isLoading){
            isLoading = false;
            footerView.setVisibility(GONE);
        }

        if(names.size()>=totalCount){
            showEndOfList();
        }
    }

    private void showEndOfList(){
        // The footer doubles as the end marker: its loading part hides and the search button
        // shows. The visible button also stops further paging in onScrollStateChanged.
        footerView.setVisibility(VISIBLE);

        searchButton.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
    }

    public void release(){

    }
}
