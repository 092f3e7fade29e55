/*
 * Shows a full-screen splash pager and loads the name dictionary, then opens MainActivity once
 * loading has finished and, when the intro pages are shown, the user has also pressed the enter
 * button. onCreate builds the pages; onPostCreate registers this activity as the repository's data
 * listener, creates the handler and checks permissions. Granted permissions lead to message 17,
 * which starts a background thread that loads user info and the dictionary. The repository's
 * onDictionaryLoaded callback posts message 16 back through the handler. The dataReady and
 * enterClicked flags let whichever comes last, loading or the button press, trigger the switch to
 * the main screen.
 */
package com.mellenia.jindianname;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.jindianname.business.OItemObject;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BriefNewObject;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.view.SplashDotsBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements NameRepository.NameDataListener {
    private static final String TAG = "SplashActivity";
    private List<View> pages;
    private NameRepository dataLoader;
    private ViewPager viewPager;
    private SplashDotsBar dotsBar;
    /**
     * Index of the selected page, updated by the page-change listener and used to move the dot
     * highlight.
     */
    private int currentPage;
    private TextView titleView;
    private TextView enterButton;
    /**
     * Set when message 16 is handled; the enter button's listener reads it to decide whether it
     * can open the main screen at once.
     */
    private boolean dataReady;
    /**
     * Set by the enter button; message 16 reads it, so a press made before loading finished still
     * opens the main screen.
     */
    private boolean enterClicked;
    private SplashHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        dataReady = false;
        enterClicked = false;

        viewPager = (ViewPager) this.findViewById(R.id.sp_content);
        currentPage = 0;
        dotsBar = (SplashDotsBar) this.findViewById(R.id.sp_dotbar);
        pages = new ArrayList<>();
        // Page 0 is always present; the three intro pages are added only when shouldShowIntro
        // returns true, giving either 4 pages or 1.
        View view0 = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.splash0, null);
        titleView = (TextView) view0.findViewById(R.id.sp_dasheng);
        titleView.setTypeface(AppUtils.getTypeface(SplashActivity.this, AppUtils.FONT_TITLE));
        titleView.setText(AppUtils.getBrandPrefix() + " DA SHENG " + AppUtils.getVersionName(this));
        pages.add(view0);
        if(AppUtils.shouldShowIntro(getApplicationContext())) {
            View view1 = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.splash1, null);
            pages.add(view1);
            View view2 = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.splash2, null);
            pages.add(view2);
            View view3 = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.splash3, null);
            pages.add(view3);
            // The enter button exists only on the last intro page, so enterButton stays null when
            // the intro is skipped.
            enterButton = (TextView) view3.findViewById(R.id.sp_enter);
            enterButton.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_BUTTON));
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Record the press first; if the dictionary is not ready yet, handling message
                    // 16 will open the main screen later.
                    enterClicked = true;
                    if(dataReady) openMain();
                }
            });
        } else {
            // With only the title page there is nothing to page through, so the dots bar is
            // hidden.
            dotsBar.setVisibility(View.GONE);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ((ViewPager) container).addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(pages.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as the key.
                return view == o;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // For example, swiping to the last intro page gives position 3 and highlights dot
                // 3.
                dotsBar.setSelectedDot(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        dataLoader = NameRepository.getInstance();
        dataLoader.setDataListener(this);
        // The handler is created here on the main thread, so messages posted to it from any thread
        // are handled on the main thread.
        handler = new SplashHandler();
        checkPermissions();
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

    private class StartupIdleHandler implements MessageQueue.IdleHandler {
        @Override
        public boolean queueIdle() {
            sendStartMessage();
            // Returning false removes this idle handler, so the start message is sent only the
            // first time the main queue goes idle.
            return false;
        }
    }

    private void checkPermissions() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
            // Loading is deferred until the main message queue has no pending work.
            Looper.myQueue().addIdleHandler(new StartupIdleHandler());
        } else {
            // Request code 1002 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1002) {
            // An empty result array, as when the request is interrupted, is treated like a
            // rejection and closes the splash.
            if(grantResults.length == 0) {
                Toast.makeText(this, getString(R.string.permission_rejected), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                for (int grantResult : grantResults) {
                    // A denial of either permission closes the activity; the return keeps the
                    // start message from being sent.
                    if(grantResult == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, getString(R.string.permission_rejected), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                // Both permissions were granted, so loading starts straight away without waiting
                // for an idle queue.
                sendStartMessage();
            }
        }
    }

    private void sendStartMessage() {
        Message message = handler.obtainMessage(17);
        // A zero delay just queues message 17 behind the main thread's current work.
        handler.sendMessageDelayed(message, 0);
    }

    @Override
    protected void onDestroy() {
        AppUtils.release(this);
        super.onDestroy();
    }

    @Override
    public void onDictionaryLoaded() {
        // Message 16 reports that loading is done; going through the handler moves its handling
        // onto the main thread whichever thread calls this.
        Message message = handler.obtainMessage(16);
        message.sendToTarget();
    }

    @Override
    public void onNamesFailed() {

    }

    @Override
    public void onBriefNewsLoaded(List<BriefNewObject> briefNewObjectList) {

    }

    @Override
    public void onNamesLoaded(List<NameObject> nameObjectList, boolean isMore) {

    }

    @Override
    public void onFavoritesLoaded(List<NameObject> nameObjectList) {

    }

    @Override
    public void onBannersFailed() {

    }

    @Override
    public void onBannersLoaded(List<OItemObject> bannerList) {

    }

    private void loadData() {
        new Thread(){
            @Override
            public void run() {
                // User info is initialised before the dictionary load starts; both run off the
                // main thread with the application context.
                dataLoader.initUserInfo(getApplicationContext());
                dataLoader.loadDictionaryInBackground(getApplicationContext());
            }
        }.start();
    }

    private void openMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    class SplashHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // dispatchMessage is overridden directly, so each message is handled here rather than
            // through handleMessage or a posted callback.
            int code = msg.what;
            // 16: data loaded, 17: start loading data
            if(code == 16) {
                dataReady = true;
                // Without the intro there is no enter button, so finished loading alone opens the
                // main screen; with the intro, it opens now only if enter was already pressed,
                // otherwise the button's listener opens it.
                if(!AppUtils.shouldShowIntro(SplashActivity.this)) {
                    openMain();
                } else {
                    if(enterClicked) openMain();
                }
            } else if(code == 17) {
                loadData();
            }
        }
    }
}
