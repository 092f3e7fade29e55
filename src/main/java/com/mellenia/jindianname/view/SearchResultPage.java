/*
 * A results list that shows three header rows above the name cards and pages in more names as the
 * user scrolls to the bottom. The owning activity supplies the search inputs through
 * setSearchData, setContainText, setBooks and setIsSort, and delivers results through setData,
 * appendNames and onLoadFinished. loadNextPage asks NameRepository for the next page and sets
 * isLoading, which blocks duplicate requests until appendNames or onLoadFinished clears it. For
 * non-VIP users the footer shows a VIP button once pageSize names are listed, and onVipUnlocked
 * resumes paging.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.NameCardAdapter;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.SearchResultActivity;
import com.mellenia.jindianname.VIPActivity;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.NameObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultPage extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "SearchResultPage";

    private NameRepository dataManager;

    private SearchResultActivity activity;
    private NameCardAdapter adapter;

    private List<NameObject> nameList;
    private BornInfoCard bornInfoCard;
    private BornWXCard bornWxCard;
    private BornDataObject bornData;
    private SearchFilterPanelCard filterPanelCard;
    
    private RelativeLayout filterMaskPanel;

    private String containText;

    /**
     * Stroke count of the surname's first character, passed to every page request. It stays 0 when
     * no surname is set.
     */
    private int surnameStrokes = 0;
    private String[] books;
    private boolean isSort;

    private View footerView;

    private TextView vipButton;

    /**
     * Updated by onScroll and read by onScrollStateChanged to tell whether the last row, headers
     * and footer included, is on screen.
     */
    int lastVisibleIndex;
    int totalItems;
    
    boolean isLoading;

    private View loadingRow;

    /**
     * The last page requested. It starts at 1 for the first results and is raised before each new
     * request.
     */
    private int pageNumber;

    /**
     * Taken from the repository's banner limit; it is the name count at which a non-VIP user sees
     * the VIP footer.
     */
    private int pageSize;

    public SearchResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dataManager = NameRepository.getInstance();
        nameList = new ArrayList<NameObject>();
        pageSize = dataManager.getBannerLimit();
        surnameStrokes = 0;
        this.setPageLoaded(1);

        // Header order fixes list positions: 0 is the BornInfoCard, 1 the BornWXCard and 2 the
        // filter panel. onScroll relies on this order.
        bornInfoCard = (BornInfoCard) LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.born_info_card, null);
        this.addHeaderView(bornInfoCard);

        bornWxCard = (BornWXCard) LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.born_wx_card, null);
        this.addHeaderView(bornWxCard);

        filterPanelCard = (SearchFilterPanelCard) LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.card_search_filter_panel, null);
        this.addHeaderView(filterPanelCard);
        
        // The footer holds both the VIP button and a loading row. It starts hidden, and
        // updateFooterVisibility or loadNextPage decide which part shows.
        footerView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.footer_666_loading, null);

        vipButton = (TextView) footerView.findViewById(R.id.btn_goto_search);
        vipButton.setTypeface(AppUtils.getTypeface(getContext(),
                AppUtils.FONT_BUTTON));
        vipButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VIPActivity.class);
                
                Map<String, String> map = new HashMap<String, String>();
                map.put("from", "search_result_page");
                map.put("uchannel", AppUtils.getChannel(getContext()));
                // Logs an analytics event recording that the VIP screen was opened from this page,
                // together with the app channel.
                MobclickAgent.onEvent(getContext(), "pay_show_from", map);
                
                activity.startActivity(intent);
            }
        });
        loadingRow = footerView.findViewById(R.id.srb_foot_load_rl);
        footerView.setVisibility(View.GONE);
        this.addFooterView(footerView);

        adapter = new NameCardAdapter(getContext());
        adapter.setWordRepository(dataManager);
        this.setAdapter(adapter);
        this.setOnScrollListener(this);
    }

    public void setSearchData(BornDataObject bornData) {
        if (bornData == null) {
            return;
        }
        
        // Uses whatever containText holds now; setContainText also updates the panel, so either
        // call order leaves it current.
        filterPanelCard.setContainText(this.containText);
        
        this.bornData = bornData;
        bornInfoCard.setBornData(this.bornData);
        bornWxCard.setBornData(this.bornData);
        
        // Only the first character of the surname is counted, so a two-character surname
        // contributes the stroke count of its first character alone.
        if (!TextUtils.isEmpty(this.bornData.firstname)) {
            surnameStrokes = AppUtils.getStrokeCount(this.getContext()
                    .getApplicationContext(), String.valueOf(this.bornData.firstname.charAt(0)));
        }
        
        if (adapter != null) {
            adapter.setBornData(this.bornData);
        }
    }

    public void setActiviy(SearchResultActivity activity) {
        this.activity = activity;
        adapter.setActivity(activity);
        filterPanelCard.setActivity(activity);
    }

    public void setData(List<NameObject> names) {
        if (names == null) {
            return;
        }
        // Clears and refills the same list instance that is handed to the adapter, so appendNames
        // can later add to it and only needs to notify.
        nameList.clear();
        nameList.addAll(names);

        adapter.setNames(nameList);
        adapter.notifyDataSetChanged();
        
        updateFooterVisibility();
    }
    

    public void appendNames(List<NameObject> nameList) {
        if (isLoading) {
            // Any reply, even an empty one, ends the loading state so the next scroll can request
            // again.
            setIsLoading(false);
        }
        
        if (nameList == null || nameList.size() == 0) {
            updateFooterVisibility();
            return;
        }
        
        this.nameList.addAll(nameList);
        adapter.notifyDataSetChanged();
        
        updateFooterVisibility();
    }

    public void onLoadFinished() {
        if (isLoading) {
            setIsLoading(false);
        }
        updateFooterVisibility();
        Toast.makeText(getContext(), "加载完毕，试试其他的~", Toast.LENGTH_SHORT).show();
    }

    private void updateFooterVisibility() {
        if (dataManager.getUserInfo().isVip()) {
            footerView.setVisibility(View.GONE);
        } else {
            // For a non-VIP user the footer appears with the VIP button only once the list reaches
            // pageSize. With a limit of 20, for example, 19 names hide it and 20 show it.
            if (nameList.size() < pageSize) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
                vipButton.setVisibility(View.VISIBLE);
                loadingRow.setVisibility(View.GONE);
            }
        }
    }

    public void onVipUnlocked() {
        // Does nothing unless the repository now reports VIP; it then hides the footer and fetches
        // the next page at once.
        if (!dataManager.getUserInfo().isVip()) {
            return;
        }
        if (footerView.getVisibility() == View.VISIBLE) {
            footerView.setVisibility(View.GONE);
        }
        loadNextPage();
    }
    
    public void setFilterMaskPanel(RelativeLayout maskPanel) {
        this.filterMaskPanel = maskPanel;
    }
    
    private void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        totalItems = totalItemCount;
        
        // Position 2 is the filter panel header. Once it is the first visible row or has scrolled
        // off, the external mask panel is shown, and it is hidden again above that.
        if (firstVisibleItem >= 2) {
           if (filterMaskPanel != null) {
               filterMaskPanel.setVisibility(View.VISIBLE);
           }
        } else {
            if (filterMaskPanel != null) {
                filterMaskPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


      // Reached the bottom of the list and scrolling stopped
      if(totalItems == lastVisibleIndex && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
          // Without a network no request is made; the user is told and the list stays as it is.
          if(!AppUtils.isNetworkAvailable(getContext())){
              Toast.makeText(getContext(), "无网络，请检查网络连接", Toast.LENGTH_SHORT).show();
              return;
          }
          
          // Non-VIP users only page while the list holds fewer than pageSize names; VIP users
          // always try.
          if (!dataManager.getUserInfo().isVip()) {
              if (nameList.size() < pageSize) {
                  loadNextPage();
              }
          } else {
              loadNextPage();
          }
      }
    }
    
    private void loadNextPage() {
        if (isLoading) {
            return;
        }
        
        // Treats a short page as the end. With a repository page size of 20 and pageNumber 2, 35
        // names is below 40, so a toast is shown and no request is sent; 40 names would continue.
        if (nameList.size() < dataManager.getPageSize() * pageNumber) {
            Toast.makeText(getContext(), "加载完毕，试试其他的~", Toast.LENGTH_SHORT).show();
            return;
        }
        
        setIsLoading(true);
        footerView.setVisibility(View.VISIBLE);
        vipButton.setVisibility(View.GONE);
        loadingRow.setVisibility(View.VISIBLE);
        // The page number is raised before the call, so searchNames receives the page being
        // fetched, which is 2 after the first results.
        setPageLoaded(pageNumber + 1);
        dataManager.searchNames(getContext().getApplicationContext(), isSort, containText, bornData, surnameStrokes, books, pageNumber);
        
    }
    
    public void setPageLoaded(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setContainText(String containText) {
        this.containText = containText;
        filterPanelCard.setContainText(this.containText);
    }

    public void setBooks(String[] books) {
        this.books = books;
    }

    public void setIsSort(boolean isSort) {
        this.isSort = isSort;
        filterPanelCard.setIsSort(isSort);
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

}
