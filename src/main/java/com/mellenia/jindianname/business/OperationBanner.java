/*
 * Runs an auto-scrolling, looping carousel of pages on a ViewPager. setData, and refeshData after
 * refresh666 filters items, pads the item list with a copy of the last item in front and of the
 * first item at the end, inflates one OItemView per entry and downloads each image with OkHttp,
 * handing the bitmap back to mHandler. The page-change listener jumps silently from a padding page
 * to its real twin once scrolling stops, and BannerHandler advances one page every mInterval ms
 * between the onResume and onPause calls the host forwards. A reflected Scroller stretches every
 * page transition to 2600 ms.
 */
package com.mellenia.jindianname.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OperationBanner extends RelativeLayout {

    private static final String TAG = "OperationBanner";

    /**
     * mPageList holds the views the adapter shows, index-aligned with mDisPlayOItemObjects;
     * mRawOItemObjects keeps the unpadded items that refresh666 filters.
     */
    private List<OItemView> mPageList ;
    private List<OItemObject> mDisPlayOItemObjects ;
    private List<OItemObject> mRawOItemObjects ;

    private int mCurrentPageIdx ;

    private ViewPager mViewPager ;
    private OBPagerAdapter mOBPagerAdapter ;

    /**
     * Pager positions of the first and last real items: 1 and size-2 once the list is padded, and
     * 0 before that.
     */
    private int FIRST_ITEM_INDEX;
    private int LAST_ITEM_INDEX;
    /**
     * Set when the selected page is a padding copy, so the jump to the real page waits until the
     * pager goes idle.
     */
    private boolean isChanged ;

    private BannerDotsBar mDotBar ;
    private BannerHandler mBannerHandler = new BannerHandler();
    /**
     * Delay between automatic page turns, in milliseconds (15 s).
     */
    private static int mInterval = 15000 ;

    /**
     * Each message scrolls one page and posts the next one, so once started the loop keeps running
     * until stopFling removes the pending message.
     */
    private class BannerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            scrollToNext();
            sendEmptyMessageDelayed(MSG_FLING, mInterval);
        }
    }

    public OperationBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperationBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPageList = new ArrayList<>();
        mDisPlayOItemObjects = new ArrayList<>() ;
        mRawOItemObjects = new ArrayList<>() ;

        mViewPager = findViewById(R.id.op_banner_content);
        mCurrentPageIdx = 0;
        mDotBar = findViewById(R.id.banner_dotbar);
        mOBPagerAdapter = new OBPagerAdapter();
        mViewPager.setAdapter(mOBPagerAdapter);

        ViewPagerScroller scroller = new ViewPagerScroller(getContext());
        // Every page change, automatic or after a swipe, animates over 2600 ms, because
        // ViewPagerScroller ignores the duration ViewPager asks for.
        scroller.setScrollDuration(2600);
        scroller.initViewPagerScroll(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example with items A, B, C: pages are C A B C A, FIRST_ITEM_INDEX 1 and
                // LAST_ITEM_INDEX 3. Selecting page 4, the copy of A, records page 1 and focuses
                // dot 0; selecting page 0 records page 3 and focuses dot 2.
                if (position > LAST_ITEM_INDEX) {
                    isChanged = true;
                    mCurrentPageIdx = FIRST_ITEM_INDEX;
                    mDotBar.updateCurrentPageUI(mCurrentPageIdx - 1);
                } else if (position < FIRST_ITEM_INDEX) {
                    isChanged = true;
                    mCurrentPageIdx = LAST_ITEM_INDEX;
                    mDotBar.updateCurrentPageUI(mCurrentPageIdx - 1);
                } else {
                    mCurrentPageIdx = position;
                    // Dots are numbered from 0 while real pages start at 1, hence the minus one.
                    mDotBar.updateCurrentPageUI(mCurrentPageIdx - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && isChanged) {
                    isChanged = false;
                    // Jumping without animation at idle hides the swap, since the copy and the
                    // real page show the same item.
                    mViewPager.setCurrentItem(mCurrentPageIdx, false);
                }
            }
        });

        // Shows a single placeholder page until setData supplies items.
        setDefault();
    }

    /**
     * Created with the view, so it runs on that thread's looper; download callbacks arrive on
     * OkHttp threads and post here so that updateUI runs on the UI thread, with the item carried
     * in the view's tag.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage (Message msg) {
            OItemView oi = (OItemView) msg.obj ;
            oi.updateUI((OItemObject) oi.getTag()) ;
        }
    } ;

    public void setDefault() {
        // When the banner should be hidden the pager stays empty.
        if (AppUtils.shouldHideBanner(getContext())) {
            return;
        }

        // Placeholder item with only a bundled bitmap; the lists are still empty here because this
        // runs from onFinishInflate.
        OItemObject source = new OItemObject() ;
        source.imgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.daily_name_m_shitao) ;
        mDisPlayOItemObjects.add(source) ;
        mRawOItemObjects.add(source) ;

        OItemView oi = (OItemView) LayoutInflater
                .from(getContext().getApplicationContext())
                .inflate(R.layout.obanner_item, null);

        mPageList.clear();
        mPageList.add(oi) ;
        // updateUI both stores the placeholder item in the view and draws its bitmap.
        oi.updateUI(source);

        mOBPagerAdapter.notifyDataSetChanged();
    }


    public void setData(List<OItemObject> list) {
        // A null or empty list keeps whatever is already shown.
        if (list == null || list.size() == 0) {
            return ;
        }

        mRawOItemObjects.clear(); 
        mRawOItemObjects.addAll(list) ;

        // The last item goes before the first and the first after the last, so swiping past either
        // end lands on a copy of the item it wraps to.
        OItemObject firstInfo = list.get(list.size()-1);
        OItemObject lastInfo = list.get(0);

        mDisPlayOItemObjects.clear() ;
        mDisPlayOItemObjects.addAll(list) ;
        mDisPlayOItemObjects.add(0, firstInfo);
        mDisPlayOItemObjects.add(lastInfo);
        FIRST_ITEM_INDEX = 1;
        LAST_ITEM_INDEX = mDisPlayOItemObjects.size() - 2;

        mPageList.clear();

        // Padding copies share their item object with the matching real page, but each page starts
        // its own download.
        for (OItemObject o : mDisPlayOItemObjects) {
            final OItemView oItemView = (OItemView) LayoutInflater
                    .from(getContext().getApplicationContext())
                    .inflate(R.layout.obanner_item, null);
            TextView tv = (TextView) oItemView.findViewById(R.id.obi_title) ;
            // The title is set here directly; OItemView.updateUI only draws the cover.
            tv.setText(o.title);

            final OItemObject oio = o ;
            String url = oio.img ;
            // Pages without an image URL never get updateUI, so they keep no item and their clicks
            // do nothing.
            if (url != null && url.length() > 0) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url).build();

                // A failed request leaves the page without a cover and without a stored item.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Runs on an OkHttp thread: the bitmap is decoded here, then the view goes
                        // to mHandler, which calls updateUI on the UI thread. A body that does not
                        // decode gives a null bitmap, which updateUI stores without changing the
                        // cover.
                        InputStream is = response.body().byteStream() ;
                        Bitmap bmp = BitmapFactory.decodeStream(is) ;
                        response.close() ;
                        oio.imgBitmap = bmp ;

                        oItemView.setTag(oio);
                        Message msg = new Message() ;
                        msg.obj = oItemView ;
                        mHandler.sendMessage(msg) ;
                    }
                });
            }

            mPageList.add(oItemView) ;
        }

        // One dot per real item, two fewer than pages: three items give five pages and three dots.
        mDotBar.setUI(mPageList.size() - 2) ;
        mOBPagerAdapter.notifyDataSetChanged();
        // Starts on the first real item, not on its padding copy at 0.
        mViewPager.setCurrentItem(1, false);

        startFling();
    }


    /**
     * Restarts the timer; together with onPause this keeps auto-scroll off while the host is
     * paused.
     */
    public void onResume() {
        startFling() ;
    }

    public void onPause() {
        stopFling() ;
    }

    public void onStop() {
    }

    private void startFling() {
        if (mViewPager != null) {
            // Needs more than one page, so the single default page never scrolls, while one real
            // item gives three pages and does. Removing first leaves exactly one turn pending.
            if (mPageList.size() > 1) {
                mBannerHandler.removeMessages(MSG_FLING);
                mBannerHandler.sendEmptyMessageDelayed(MSG_FLING, mInterval);
            }
        }
    }

    private void stopFling() {
        mBannerHandler.removeMessages(MSG_FLING);
    }

    /**
     * What identifies the auto-scroll message in BannerHandler's queue; removeMessages depends on
     * it.
     */
    private int MSG_FLING = 16 ;

    public void refresh666() {
        boolean needResort = false ;
        List<OItemObject> toBeRemoved = new ArrayList<>() ;
        for (OItemObject obj : mRawOItemObjects) {
            String strUrl = obj.url ;
            if (!TextUtils.isEmpty(strUrl)) {
                Uri uri = Uri.parse(strUrl) ;
                String strQueryV666 = uri.getQueryParameter("v666") ;
                int queryVIP = 0 ;
                if (strQueryV666 != null) {
                    queryVIP = Integer.valueOf(strQueryV666) ;
                }
                // An item is dropped when its URL contains /v666 anywhere or its v666 query equals
                // 1; a non-integer v666 value makes Integer.valueOf throw.
                if (strUrl.contains("/v666") || queryVIP == 1) {
                    needResort = true ;
                    // remove this obj.
                    toBeRemoved.add(obj) ;
                }
            }
        }

        // Nothing matched, so the pages are left as they are.
        if (!needResort) {
            return ;
        }

        mRawOItemObjects.removeAll(toBeRemoved) ;
        if (mRawOItemObjects.isEmpty()) {
            // Nothing is left to show: the pager is emptied, as for a hidden banner.
            mPageList.clear();
            mDotBar.setUI(0) ;
            mOBPagerAdapter.notifyDataSetChanged();
            return ;
        }
        refeshData();
    }

    /**
     * Same page layout as setData, but built from mRawOItemObjects, and auto-scroll is not
     * restarted. mRawOItemObjects must be non-empty, or get() throws; refresh666 empties the pager
     * instead.
     */
    private void refeshData() {
        OItemObject firstInfo = mRawOItemObjects.get(mRawOItemObjects.size()-1);
        OItemObject lastInfo = mRawOItemObjects.get(0);

        mDisPlayOItemObjects.clear() ;
        mDisPlayOItemObjects.addAll(mRawOItemObjects) ;
        mDisPlayOItemObjects.add(0, firstInfo);
        mDisPlayOItemObjects.add(lastInfo);
        FIRST_ITEM_INDEX = 1;
        LAST_ITEM_INDEX = mDisPlayOItemObjects.size() - 2;

        mPageList.clear();

        for (OItemObject o : mDisPlayOItemObjects) {
            final OItemView oItemView = (OItemView) LayoutInflater
                    .from(getContext().getApplicationContext())
                    .inflate(R.layout.obanner_item, null);
            TextView tv = (TextView) oItemView.findViewById(R.id.obi_title) ;
            tv.setText(o.title);

            final OItemObject oio = o ;
            String url = oio.img ;
            if (url != null && url.length() > 0) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url).build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream is = response.body().byteStream() ;
                        Bitmap bmp = BitmapFactory.decodeStream(is) ;
                        response.close() ;
                        oio.imgBitmap = bmp ;

                        oItemView.setTag(oio);
                        Message msg = new Message() ;
                        msg.obj = oItemView ;
                        mHandler.sendMessage(msg) ;
                    }
                });
            }

            mPageList.add(oItemView) ;
        }

        mDotBar.setUI(mPageList.size() - 2) ;
        mOBPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(1, false);
    }

    class OBPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Counts the padding pages too, so pager positions equal mPageList indices.
            return mPageList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view
                , @NonNull Object o) {
            // The page view itself is the key that instantiateItem returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            OItemView oItemView = mPageList.get(position) ;
            ViewPager vp = (ViewPager)container ;
            vp.addView(oItemView);
            // Listeners are set again each time a page is instantiated, replacing the previous
            // ones.
            oItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>() ;
                    if (v instanceof OItemView) {
                        OItemView oItemView = (OItemView) v ;
                        OItemObject oio = oItemView.getData();
                        if (oio != null) {
                            String clickUrl = oio.url ;
                            // The analytics event carries the clicked URL and the app channel and
                            // is sent before navigation.
                            map.put("url", clickUrl);
                            map.put("uchannel", AppUtils.getChannel(getContext()));
                            MobclickAgent.onEvent(getContext(),"opbanner_click", map);
                            if (oio.type == 2) {
                                Uri uri = Uri.parse(clickUrl) ;
                                String path = uri.getPath() ;
                                Intent it = new Intent() ;
                                it.setAction(Intent.ACTION_VIEW) ;
                                // Pages are inflated from the application context, so
                                // v.getContext() is not an activity and starting one needs
                                // NEW_TASK.
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;

                                // Detail links also carry the item's nameObject as the name extra;
                                // any other URL opens as a plain VIEW intent.
                                if (path.contains("/detail") && oio.nameObject != null) {
                                    it.putExtra("name", oio.nameObject) ;
                                    it.setData(uri) ;
                                    v.getContext().startActivity(it);
                                } else {
                                    it.setData(uri) ;
                                    v.getContext().startActivity(it);
                                }
                            } else {
                                // Same navigation as the type 2 branch.
                                Uri uri = Uri.parse(clickUrl) ;
                                String path = uri.getPath() ;
                                Intent it = new Intent() ;
                                it.setAction(Intent.ACTION_VIEW) ;
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;

                                if (path.contains("/detail") && oio.nameObject != null) {
                                    it.putExtra("name", oio.nameObject) ;
                                    it.setData(uri) ;
                                    v.getContext().startActivity(it);
                                } else {
                                    it.setData(uri) ;
                                    v.getContext().startActivity(it);
                                }
                            }
                        }
                    }
                }
            });

            oItemView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction() ;
                    if (action == MotionEvent.ACTION_DOWN) {
                        // stop fling when touch
                        stopFling();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // restart fling when touch up, or when a swipe takes the touch over
                        startFling();
                    }
                    // Returning false leaves the touch to the click listener and to the pager's
                    // swipe handling.
                    return false ;
                }
            });

            return mPageList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages of a replaced list are no longer in mPageList, so the pager destroys them.
            int position = mPageList.indexOf(object) ;
            return position >= 0 ? position : POSITION_NONE ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager)container ;
            // Only removes the view; mPageList keeps it, so the same view is added back when the
            // page returns.
            vp.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    public void scrollToNext() {
        // From the last real page this lands on the trailing copy, which the listener then swaps
        // for the first real page; the reset to 0 applies only when the pager already sits on the
        // last page.
        int current = mViewPager.getCurrentItem();
        current += 1;
        if (mPageList.size() <= current) {
            current = 0;
        }

        mViewPager.setCurrentItem(current);
    }

    /**
     * Replaces ViewPager's own scroller so that transitions use mDuration.
     */
    class ViewPagerScroller extends Scroller {
        private int mDuration = 2000;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public void setScrollDuration(int duration) {
            this.mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Both overloads use mDuration, overriding whatever duration the caller passes.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void initViewPagerScroll(ViewPager viewPager) {
            try {
                // Swaps ViewPager's private mScroller field by reflection; if the field is missing
                // or cannot be set, the stack trace is printed and the default scroller stays.
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                mScroller.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
