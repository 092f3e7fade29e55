/*
 * Profile and settings page. After inflation it gives each row its typeface and makes the page its
 * click listener, then reads the current user from the NameRepository singleton to fill the
 * account header and decide whether the buy-VIP row shows. onClick routes each row id to an
 * activity launch, a dialog, an email chooser, logout or login, and several branches first log an
 * analytics event through MobclickAgent. The activity from setActivity is read when clicks arrive
 * and when a downloaded avatar is posted back. refreshUser rebinds the header and the VIP row from
 * the repository's current user.
 */
package com.mellenia.jindianname.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.ContractActivity;
import com.mellenia.jindianname.FeedbackActivity;
import com.mellenia.jindianname.PrivacyActivity;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.ShareActivity;
import com.mellenia.jindianname.VIPActivity;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MePage extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = "MePage";

    private NameRepository dataManager;

    /**
     * Host used to start every screen and to post the avatar back to the main thread; null until
     * setActivity runs.
     */
    private Activity activity;

    private TextView nameText;

    private ImageView qrCodeImage;
    private TextView coLabel ;
    private TextView coOperationText ;

    private TextView emailLabel ;
    private TextView emailText ;

    private TextView addCommentText ;

    //邀请好友分享
    private TextView shareText ;
    //购买VIP
    private TextView buyVipText ;

    //给我们评分
    private TextView ratingText ;

    //服务条款和隐私政策
    private TextView privacyText ;
    private TextView detailText ;

    private LinearLayout logoutLayout;

    private RelativeLayout buyVipLayout;
    private RelativeLayout accountLayout;
    private ImageView avatarImage;
    private Cache avatarCache;

    public MePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RelativeLayout qrRl = (RelativeLayout) findViewById(R.id.me_co_rl);
        // The whole cooperation row and the QR image both open the QR dialog.
        qrRl.setOnClickListener(this);

        avatarImage = (ImageView)findViewById(R.id.account_iv);

        TextView versionText = (TextView) findViewById(R.id.me_versionname);
        versionText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        // Shows a fixed prefix followed by the app's version name.
        String version = "示例工作室 "+AppUtils.getVersionName(getContext());
        versionText.setText(version);

        accountLayout = (RelativeLayout)findViewById(R.id.account_rl);
        accountLayout.setOnClickListener(this);

        logoutLayout = (LinearLayout)findViewById(R.id.account_logout_ll);
        logoutLayout.setOnClickListener(this);

        TextView copyRightText = (TextView) findViewById(R.id.me_copyright);
        copyRightText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        copyRightText.setText(AppUtils.getCopyright());

        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(AppUtils.getTypeface(getContext(),AppUtils.DEFAULT_FONT));

        nameText = (TextView) findViewById(R.id.account_name);
        nameText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));

        buyVipLayout = (RelativeLayout) findViewById(R.id.buy_vip_rl);
        buyVipLayout.setOnClickListener(this);

        qrCodeImage = (ImageView)findViewById(R.id.me_qrcode);
        qrCodeImage.setOnClickListener(this);

        coLabel = (TextView)findViewById(R.id.me_co_label);
        coLabel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));

        coOperationText = (TextView)findViewById(R.id.me_coperation);
        coOperationText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));

        emailLabel = (TextView)findViewById(R.id.me_email_label);
        emailLabel.setOnClickListener(this);
        emailLabel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));

        emailText = (TextView) findViewById(R.id.me_email);
        emailText.setOnClickListener(this);
        emailText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));

        addCommentText = (TextView) findViewById(R.id.add_comment_tv);
        addCommentText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        addCommentText.setOnClickListener(this);

        shareText = (TextView) findViewById(R.id.share_to_friends);
        shareText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        shareText.setOnClickListener(this);

        buyVipText = (TextView)findViewById(R.id.buy_vip_tv);
        buyVipText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        buyVipText.setOnClickListener(this);


        ratingText = (TextView)findViewById(R.id.rating_support);
        ratingText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        ratingText.setOnClickListener(this);

        privacyText = (TextView) findViewById(R.id.service_privacy_tv);
        privacyText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        privacyText.setOnClickListener(this);

        detailText = (TextView) findViewById(R.id.service_detail_tv);
        detailText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        detailText.setOnClickListener(this);

        TextView logoutText = (TextView) findViewById(R.id.account_logout_title);
        logoutText.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.DEFAULT_FONT));
        logoutText.setOnClickListener(this);

        dataManager = NameRepository.getInstance();
        UserInfo user = dataManager.getUserInfo();
        // VIP users do not see the buy-VIP row; updateVipVisibility repeats this check later.
        if(user.isVip()) buyVipLayout.setVisibility(GONE);
        else buyVipLayout.setVisibility(VISIBLE);

        bindUserInfo(user);
    }

    public void setActivity(Activity activity){
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        // The email label and value share one branch, as do the logout row and its title, so
        // tapping either one of a pair does the same thing.
        int id = v.getId();

        if(id==R.id.buy_vip_tv){ //开通VIP

            openVip();

        }else if(id==R.id.service_privacy_tv){ //隐私政策
            // The privacy policy and the terms each open their own activity with no extras.
            Intent i = new Intent(activity,PrivacyActivity.class);
            activity.startActivity(i);

        }else if(id==R.id.service_detail_tv){ //服务条款
            Intent i = new Intent(activity,ContractActivity.class);
            activity.startActivity(i);

        }else if(id==R.id.add_comment_tv){//添加意见
            openFeedback();
        }else if(id==R.id.rating_support){ //评分
            openRating();

        }else if(id==R.id.me_qrcode||id==R.id.me_co_rl){//合作入口

            showQrCodeDialog();

        }else if(id==R.id.share_to_friends){ //分享给朋友们
            openShare();
        }else if(id==R.id.me_email_label||id==R.id.me_email){ //email us
            sendEmail();
        }else if(id==R.id.account_logout_ll||id==R.id.account_logout_title){
            // The header is not rebound here; it keeps showing the old user until refreshUser
            // runs.
            dataManager.logout(activity.getApplicationContext());
        }else if(id==R.id.account_rl){
            // The login event records the entry point and the channel before the login flow
            // starts.
            Map<String,String> map = new HashMap<>();
            map.put("from","mepage");
            map.put("uchannel", AppUtils.getChannel(getContext()));
            MobclickAgent.onEvent(getContext(),"login",map);

            dataManager.loginWithWeChat(activity);
        }

    }

    private void bindUserInfo(UserInfo userInfo){

        // A null user leaves the header untouched.
        if(userInfo==null)return;

        String uid = userInfo.getUid();

        // An empty uid means no one is logged in: the name becomes a login prompt, the default
        // avatar shows and the logout row hides.
        if(TextUtils.isEmpty(uid)){
            nameText.setText("登录");
            nameText.setTextColor(Color.WHITE);
            nameText.setBackgroundResource(R.drawable.login_btn_bg_normal);
            avatarImage.setImageResource(R.mipmap.default_avatar);
            logoutLayout.setVisibility(GONE);
        }else{
            // A logged-in user's nickname is shown in dark text on a transparent background,
            // replacing the login button styling.
            nameText.setText(userInfo.getNickName());
            nameText.setTextColor(Color.rgb(37,45,47));
            nameText.setBackgroundColor(Color.TRANSPARENT);
            logoutLayout.setVisibility(VISIBLE);

            // Every bind builds a new client over the page's one disk cache, opened at the first
            // bind: a "cache" folder under the app cache dir, capped at 115200 bytes (112.5 KiB).
            File cacheDirectory = new File(getContext().getCacheDir(), "cache");
            if (avatarCache == null) avatarCache = new Cache(cacheDirectory, 115200);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .cache(avatarCache)
                    .build();

            Request request = new Request.Builder()
                    .url(userInfo.getHeadImg())
                    .build();
            // enqueue runs the request on OkHttp's own threads, so this method returns before the
            // avatar arrives.
            Call call = okHttpClient.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // bytes() reads the whole body into memory, and decodeByteArray returns
                        // null if the data cannot be decoded as an image.
                        final byte[] data = response.body().bytes();
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                        // The callback runs off the main thread and views may only be changed on
                        // it, so the bitmap is posted through the activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avatarImage.setImageBitmap(bitmap);
                            }
                        });


                    }
                    // Closing the response releases its connection whether or not the status was
                    // successful.
                    response.close();
                }
            });
        }

    }

    private void openFeedback(){
        // The feedback screen starts before the commit_advice event is logged.
        Intent intent = new Intent(activity,FeedbackActivity.class);
        activity.startActivity(intent);

        Map<String,String> map = new HashMap<>();
        map.put("uchannel", AppUtils.getChannel(getContext()));
        MobclickAgent.onEvent(getContext(),"commit_advice",map);
    }

    private void openRating(){
        // Opens the store listing for this package through a market: URI.
        Uri uri = Uri.parse("market://details?id="+activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

        Map<String,String> map = new HashMap<>();
        map.put("uchannel", AppUtils.getChannel(getContext()));
        MobclickAgent.onEvent(getContext(),"rate",map);
    }

    private void openVip(){
        Intent intent = new Intent(activity, VIPActivity.class);

        Map<String,String> meMap = new HashMap<>();
        meMap.put("from","mepage");
        meMap.put("uchannel", AppUtils.getChannel(getContext()));
        // Logs where the VIP page was opened from, together with the channel, before starting it.
        MobclickAgent.onEvent(getContext(),"pay_show_from",meMap);

        activity.startActivity(intent);
    }

    private void openShare(){
        Intent intent = new Intent(activity,ShareActivity.class);
        // ShareActivity gets no extras and starts like the other plain screens.
        activity.startActivity(intent);
    }

    private void showQrCodeDialog(){
        // The dialog is built on the activity with the ShengDialog style, and nothing keeps it
        // after it is shown.
        QrCodeDialog dialog = new QrCodeDialog(activity,R.style.ShengDialog);
        dialog.show();
    }

    private void sendEmail(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the offers to apps that send mail, and createChooser
        // makes the user pick one each time.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        // The same string serves as the subject and the chooser title.
        intent.putExtra(Intent.EXTRA_SUBJECT, "大圣起名反馈");
        activity.startActivity(Intent.createChooser(intent, "大圣起名反馈"));
    }

    /**
     * Re-reads the user from the repository, so VIP status gained after inflation hides the buy
     * row.
     */
    public void updateVipVisibility(){
        UserInfo userInfo = dataManager.getUserInfo();
        if(userInfo.isVip()){
            buyVipLayout.setVisibility(GONE);
        }else{
            buyVipLayout.setVisibility(VISIBLE);
        }
    }

    public void refreshUser(){
        UserInfo userInfo = dataManager.getUserInfo();
        // Rebinding a logged-in user starts a new avatar download each time.
        bindUserInfo(userInfo);
        updateVipVisibility();
    }

    public void release(){

    }
}
