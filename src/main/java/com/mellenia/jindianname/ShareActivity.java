/*
 * Builds a shareable card for one chosen name (the name with its pinyin, an optional surname and
 * up to three source quotations), then turns the card view into an image and hands it to a
 * messaging app or saves it. onCreate reads the name as JSON from the launching intent,
 * substitutes a built-in name when that yields null, and fills the card through dictionary
 * lookups. Each share button captures shareImageLayout with captureView. The WeChat, Moments and
 * Weibo paths write that capture to a JPEG through saveBitmapToFile, while QQ inserts the bitmap
 * into the media store. Each share that gets as far as starting the target app then records a
 * "share" analytics event tagged with the target and the user channel.
 */
package com.mellenia.jindianname;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.FromObject;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.table.WordObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The activity is its own click listener for the five share buttons, and the base class supplies
 * swipe-to-dismiss.
 */
public class ShareActivity extends SwipeBackActivity implements View.OnClickListener {

    private static final String TAG = "ShareActivity";

    private TextView pinyin0, pinyin1, dateView;
    private TextView nameChar0, nameChar1;
    private TextView firstNameChar0, firstNamePinyin0, firstNameChar1, firstNamePinyin1;
    private TextView poemText0, poemText1, poemText2, poemSource0, poemSource1, poemSource2;

    private RelativeLayout shareImageLayout;
    private RelativeLayout wechatLayout, momentsLayout, weiboLayout, qqLayout, downloadLayout;

    /**
     * FileProvider authority used to build content URIs on API 24 and later. It is static and only
     * assigned in onCreate, so the share helpers rely on onCreate having run.
     * FileProvider.getUriForFile throws if no provider with this authority is declared.
     */
    private static String authority;
    /**
     * Birth data from the "borndata" extra. It may be null, and then every surname view is hidden.
     */
    private BornDataObject bornData;
    private NameObject nameObject;
    /**
     * True when the intent gave no usable name and one of the built-in names was substituted.
     */
    private boolean usingDefaultName;
    /**
     * Singleton repository that maps a single character to its WordObject, which carries the
     * character and its pinyin readings.
     */
    private NameRepository dictionary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // With the window background removed, only the layout's own drawing appears behind the
        // views.
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is emptied so the toolbar shows only its custom content, such as back_layout.
        getSupportActionBar().setTitle("");
        RelativeLayout backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes through the swipe-back animation, so the back button looks the same as
                // a swipe.
                scrollToFinishActivity();
            }
        });

        // Set before any click can reach the share helpers that pass it to FileProvider.
        authority = "com.mellenia.jindianname.provider";

        TextView sharingImageAppName = findViewById(R.id.share_img_appname);
        sharingImageAppName.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_TITLE));
        shareImageLayout = findViewById(R.id.share_img_rl);
        wechatLayout = findViewById(R.id.share_iv_wechat_rl);
        wechatLayout.setOnClickListener(this);
        momentsLayout = findViewById(R.id.share_iv_pengyou_rl);
        momentsLayout.setOnClickListener(this);
        weiboLayout = findViewById(R.id.share_iv_weibo_rl);
        weiboLayout.setOnClickListener(this);
        qqLayout = findViewById(R.id.share_iv_qq_rl);
        qqLayout.setOnClickListener(this);
        downloadLayout = findViewById(R.id.share_iv_download_rl);
        downloadLayout.setOnClickListener(this);
        TextView tvWeChat = findViewById(R.id.share_wechat_tv);
        tvWeChat.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));
        TextView tvPengyou = findViewById(R.id.share_pengyou_tv);
        tvPengyou.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));
        TextView tvWeibo = findViewById(R.id.share_weibo_tv);
        tvWeibo.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));
        TextView tvQq = findViewById(R.id.share_qq_tv);
        tvQq.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));
        TextView tvDownload = findViewById(R.id.share_download_tv);
        tvDownload.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));

        Intent intent = getIntent();
        // 包含待分享的名字（JSON）
        String nameString = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Absent extra gives null, which the surname block below handles.
        bornData = intent.getParcelableExtra("borndata");
        // Only a null result counts as "no name" here; any non-null NameObject is trusted to have
        // a name and a froms list.
        nameObject = NameObject.fromJSON(nameString);

        // 若不含分享内容则使用默认名字。
        if (nameObject == null) {
            usingDefaultName = true;
            // 按两项计数的比较选择其中一个默认名字
            int maleCount = AppUtils.countByGender(this, true), femaleCount = AppUtils.countByGender(this, false);
            if (maleCount >= femaleCount) {
                // Built-in name in the same JSON shape the intent carries: a name plus a froms
                // array whose entries hold dynasty, author, book, context and articalTitle. This
                // one has eight froms entries, so only three reach the card.
                nameObject = NameObject.fromJSON("{\"explaination\":\"\",\"name\":\"\u5609\u745e\",\"froms\":[{\"dynasty\":\"\u5510\",\"author\":\"\u4e8e\u5c39\u8eac\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u957f\u5f53\u6709\u5609\u745e\uff0c\u90c1\u90c1\u590d\u7eb7\u7eb7\u3002\",\"articalTitle\":\"\u5357\u81f3\u65e5\u592a\u53f2\u767b\u53f0\u4e66\u4e91\u7269\"},{\"dynasty\":\"\u5510\",\"author\":\"\u5143\u7a39\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u6cb3\u6e05\u8c05\u5609\u745e\uff0c\u543e\u5e1d\u771f\u5723\u4eba\u3002\",\"articalTitle\":\"\u9063\u5174\u5341\u9996\"},{\"dynasty\":\"\u5510\",\"author\":\"\u674e\u7ec5\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u4e94\u8272\u4f20\u5609\u745e\uff0c\u5343\u9f84\u8868\u5723\u541b\u3002\",\"articalTitle\":\"\u4e0a\u515a\u594f\u5e86\u4e91\u89c1\"},{\"dynasty\":\"\u5510\",\"author\":\"\u548c\u51dd\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u5609\u745e\u5ffd\u9022\u8fde\u7406\u6728\uff0c\u4e00\u65f6\u8dea\u62dc\u8d3a\u6587\u660e\u3002\",\"articalTitle\":\"\u5bab\u8bcd\u767e\u9996\"},{\"dynasty\":\"\u5510\",\"author\":\"\u848b\u9632\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u5609\u745e\u751f\u5929\u8272\uff0c\u8471\u830f\u51e0\u6548\u7965\u3002\",\"articalTitle\":\"\u671b\u7981\u82d1\u7965\u5149\"},{\"dynasty\":\"\u5510\",\"author\":\"\u9646\u9f9f\u8499\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u6301\u6765\u5c55\u660e\u8bf0\uff0c\u656c\u4ee5\u6295\u5609\u745e\u3002\",\"articalTitle\":\"\u5949\u548c\u88ad\u7f8e\u592a\u6e56\u8bd7\u4e8c\u5341\u9996\u00b7\u6295\u9f99\u6f6d\"},{\"dynasty\":\"\u664b\",\"author\":\"\u845b\u6d2a\",\"book\":\"\u62b1\u6734\u5b50\",\"context\":\"\u53d1\u5609\u745e\u65bc\u5f8c\u571f\uff0c\u53ec\u73af\u96c9\u65bc\u5927\u8352\u4e4b\u5916\",\"articalTitle\":\"\u5c1a\u535a\"},{\"dynasty\":\"\u5510\",\"author\":\"\u674e\u884c\u654f\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u88c2\u7d20\u89c2\u5609\u745e\uff0c\u62ab\u56fe\u8d3a\u5723\u541b\u3002\",\"articalTitle\":\"\u7701\u8bd5\u89c2\u5e86\u4e91\u56fe\"}]}\n");
            } else {
                // Second built-in name, same shape, with three froms entries, exactly filling the
                // three quotation slots.
                nameObject = NameObject.fromJSON("{\"explaination\":\"\",\"name\":\"\u82f1\u66dc\",\"froms\":[{\"dynasty\":\"\u5510\",\"author\":\"\u768e\u7136\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u4f55\u4f3c\u53cc\u743c\u7ae0\uff0c\u82f1\u82f1\u66dc\u543e\u624b\u3002\",\"articalTitle\":\"\u7b54\u88f4\u96c6\u3001\u9633\u4f2f\u660e\u4e8c\u8d24\u5404\u5782\u8d60\u4e8c\u5341\u97f5\u4eca\u4ee5\u4e00\u7ae0\u7528\u916c\u4e24\u4f5c\"},{\"dynasty\":\"\u5510\",\"author\":\"\u5b5f\u90ca\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u5357\u5cb3\u633a\u76f4\u5e72\uff0c\u7389\u82f1\u66dc\u9896\u7cbe\u3002\",\"articalTitle\":\"\u5217\u4ed9\u6587\u00b7\u91d1\u6bcd\u98de\u7a7a\u6b4c\"},{\"dynasty\":\"\u5510\",\"author\":\"\u674e\u9686\u57fa\",\"book\":\"\u5168\u5510\u8bd7\",\"context\":\"\u8fde\u679d\u540c\u8363\uff0c\u5410\u7eff\u542b\u82f1\uff0c\u66dc\u6625\u521d\u516e\u3002\",\"articalTitle\":\"\u9dba\u9d12\u9882\"}]}\n");
            }
        } else {
            usingDefaultName = false;
        }

        // Shared repository instance; the lookups below pass the application context rather than
        // the activity.
        dictionary = NameRepository.getInstance();

        // Only the first two characters of the name are shown. The name must be at least two
        // characters long, and both characters must be found in the dictionary with a non-empty
        // pinyin list. The surname lookups below, unlike these, tolerate a missing entry.
        WordObject nameChar0Word = dictionary.findWord(this.getApplicationContext(), String.valueOf(nameObject.name.charAt(0)));
        WordObject nameChar1Word = dictionary.findWord(this.getApplicationContext(), String.valueOf(nameObject.name.charAt(1)));

        pinyin0 = findViewById(R.id.share_py0);
        pinyin0.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        // Only the first reading in the pinyin list is shown, even for characters with several
        // readings.
        pinyin0.setText(String.valueOf(nameChar0Word.pinyins.get(0)));
        pinyin1 = findViewById(R.id.share_py1);
        pinyin1.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        pinyin1.setText(String.valueOf(nameChar1Word.pinyins.get(0)));
        dateView = findViewById(R.id.share_date);
        dateView.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));
        // The card is stamped with the current date, formatted by DateFormatter from a fresh
        // Calendar.
        DateFormatter df = new DateFormatter(Calendar.getInstance());
        dateView.setText(df.format());

        nameChar0 = findViewById(R.id.share_name0);
        nameChar0.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        nameChar1 = findViewById(R.id.share_name1);
        nameChar1.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        nameChar0.setText(String.valueOf(nameObject.name.charAt(0)));
        nameChar1.setText(String.valueOf(nameObject.name.charAt(1)));

        firstNameChar0 = findViewById(R.id.share_xing0);
        firstNameChar0.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        firstNamePinyin0 = findViewById(R.id.share_xingpy0);
        firstNamePinyin0.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        firstNameChar1 = findViewById(R.id.share_xing1);
        firstNameChar1.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        firstNamePinyin1 = findViewById(R.id.share_xingpy1);
        firstNamePinyin1.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        // The surname row appears only when birth data exists and its firstname is non-empty.
        // Otherwise all four surname views are set to GONE, so they take no space in the layout.
        if (bornData != null && !TextUtils.isEmpty(bornData.firstname)) {
            WordObject firstNameChar0Word = dictionary.findWord(this.getApplicationContext(), String.valueOf(bornData.firstname.charAt(0)));
            // Unlike the name lookups, a missing entry falls back to the raw character with an
            // empty pinyin.
            if (firstNameChar0Word != null) {
                if (firstNameChar0Word.pinyins != null && firstNameChar0Word.pinyins.size() > 0) {
                    firstNamePinyin0.setText(firstNameChar0Word.pinyins.get(0));
                } else {
                    firstNamePinyin0.setText("");
                }
                // Shows the dictionary's character field rather than the raw input character.
                firstNameChar0.setText(firstNameChar0Word.character);
            } else {
                firstNamePinyin0.setText("");
                firstNameChar0.setText(String.valueOf(bornData.firstname.charAt(0)));
            }
            // Handles two-character surnames. A one-character surname hides the second pair, and
            // characters after the second are never shown.
            if (bornData.firstname.length() > 1) {
                WordObject firstNameChar1Word = dictionary.findWord(this.getApplicationContext(), String.valueOf(bornData.firstname.charAt(1)));
                if (firstNameChar1Word != null) {
                    if (firstNameChar1Word.pinyins != null && firstNameChar1Word.pinyins.size() > 0) {
                        firstNamePinyin1.setText(firstNameChar1Word.pinyins.get(0));
                    } else {
                        firstNamePinyin1.setText("");
                    }
                    firstNameChar1.setText(firstNameChar1Word.character);
                } else {
                    firstNamePinyin1.setText("");
                    firstNameChar1.setText(String.valueOf(bornData.firstname.charAt(1)));
                }
            } else {
                firstNameChar1.setVisibility(View.GONE);
                firstNamePinyin1.setVisibility(View.GONE);
            }
        } else {
            firstNameChar0.setVisibility(View.GONE);
            firstNamePinyin0.setVisibility(View.GONE);
            firstNameChar1.setVisibility(View.GONE);
            firstNamePinyin1.setVisibility(View.GONE);
        }

        poemText0 = findViewById(R.id.share_t0);
        poemText0.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        poemSource0 = findViewById(R.id.share_f0);
        poemSource0.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));
        poemText1 = findViewById(R.id.share_t1);
        poemText1.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        poemSource1 = findViewById(R.id.share_f1);
        poemSource1.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));
        poemText2 = findViewById(R.id.share_t2);
        poemText2.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_NAME));
        poemSource2 = findViewById(R.id.share_f2);
        poemSource2.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_LABEL));

        // 只显示前3条出处
        List<FromObject> fromObjects = nameObject.froms;
        // The loop walks every entry, but only indices 0, 1 and 2 write to views. Example: the
        // first built-in name has eight entries, so entries 3 to 7 are skipped. With fewer than
        // three entries, the unused slots keep whatever text the layout gives them.
        for (int i = 0; i < fromObjects.size(); i++) {
            FromObject obj = fromObjects.get(i);
            if (i == 0) {
                poemText0.setText(obj.context);
                // Source line format: book, article title, author and dynasty joined by single
                // spaces.
                poemSource0.setText(obj.book + " " + obj.articalTitle + " " + obj.author + " " + obj.dynasty);
            } else if (i == 1) {
                poemText1.setText(obj.context);
                poemSource1.setText(obj.book + " " + obj.articalTitle + " " + obj.author + " " + obj.dynasty);
            } else if (i == 2) {
                poemText2.setText(obj.context);
                poemSource2.setText(obj.book + " " + obj.articalTitle + " " + obj.author + " " + obj.dynasty);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can time the page session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Every press captures the card afresh. The three file-based targets show the error toast
        // when captureShareImage returns null. QQ works from the bitmap directly, and download has
        // its own toast handling.
        switch (v.getId()) {
            case R.id.share_iv_wechat_rl:
                // Each click writes a new timestamp-named JPEG; earlier files are left in place.
                File file0 = captureShareImage();
                if (file0 != null) {
                    shareToWechat(ShareActivity.this, file0);
                } else {
                    Toast.makeText(this, "发生错误，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_iv_pengyou_rl:
                File file1 = captureShareImage();
                if (file1 != null) {
                    shareToMoments(ShareActivity.this, "我用大圣起名给宝宝挑了个名字，大家给点意见", file1);
                } else {
                    Toast.makeText(this, "发生错误，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_iv_weibo_rl:
                File file2 = captureShareImage();
                if (file2 != null) {
                    shareToWeibo(file2);
                } else {
                    Toast.makeText(this, "发生错误，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_iv_qq_rl:
                // QQ needs a bitmap rather than a file, because shareToQq stores it through
                // MediaStore.
                Bitmap bitmap = captureView(shareImageLayout);
                if (bitmap != null) {
                    shareToQq(bitmap);
                } else {
                    Toast.makeText(this, "发生错误，请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_iv_download_rl:
                saveImageToGallery();
                break;
        }
    }

    /**
     * Sends the image to one fixed WeChat activity by explicit component, wrapped in a chooser.
     * When WeChat is missing, only a toast is shown.
     */
    private void shareToWechat(Context context, File file) {
        if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.SEND");
            intent.setType("image/*");
            // The stream extra is added only for an existing regular file, so a missing file still
            // launches WeChat, but with no image.
            if (null != file && file.isFile() && file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context, authority, file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
            // NEW_TASK lets startActivity work even when the given context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "Share"));
            // The event is logged after the launch call returns, so it counts launches, not
            // completed shares.
            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("shareto", "wechat");
            // 加入用户渠道
            eventMap.put("uchannel", AppUtils.getChannel(this));

            MobclickAgent.onEvent(this, "share", eventMap);
        } else {
            Toast.makeText(context, "您需要安装微信客户端", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as shareToWechat but targets WeChat's timeline activity and adds a caption under the
     * "Kdescription" key. It starts the intent directly, without a chooser.
     */
    private void shareToMoments(Context context, String text, File file) {
        if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.SEND");
            intent.setType("image/*");
            if (null != file && file.isFile() && file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context, authority, file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
            // A null or empty caption is sent as an empty string.
            intent.putExtra("Kdescription", TextUtils.isEmpty(text) ? "" : text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("shareto", "friendcircle");
            // 加入用户渠道
            eventMap.put("uchannel", AppUtils.getChannel(this));
            MobclickAgent.onEvent(this, "share", eventMap);
        } else {
            Toast.makeText(context, "您需要安装微信客户端", Toast.LENGTH_LONG).show();
        }
    }

    private void shareToWeibo(File file) {
        if (!AppUtils.isAppInstalled(this, "com.sina.weibo")) {
            Toast.makeText(this, "您需要安装微博客户端", Toast.LENGTH_SHORT).show();
        } else if (null != file && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // MATCH_DEFAULT_ONLY limits the results to activities that can receive implicit
            // intents, which carry CATEGORY_DEFAULT.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ResolveInfo weiboInfo = null;
            for (ResolveInfo ri : resInfo) {
                if ("com.sina.weibo".equals(ri.activityInfo.applicationInfo.packageName)) {
                    weiboInfo = ri;
                    break;
                }
            }
            intent.setClassName("com.sina.weibo", weiboInfo.activityInfo.name);
            intent.putExtra(Intent.EXTRA_TEXT, "我用大圣起名给宝宝挑了个名字，大家给点意见");// 添加分享内容
            if (null != file && file.isFile() && file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(this, authority, file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }

            startActivity(intent);
            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("shareto", "weibo");
            // 加入用户渠道
            eventMap.put("uchannel", AppUtils.getChannel(this));
            MobclickAgent.onEvent(this, "share", eventMap);
        }
    }

    /**
     * Shares the bitmap to QQ by first inserting it into the system image store, then sending the
     * returned content URI to QQ's JumpActivity through a chooser.
     */
    private void shareToQq(Bitmap bitmap) {
        if (!AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
            Toast.makeText(this, "您需要安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // insertImage adds the image to the device gallery with no title or description, so
            // every QQ share also leaves a gallery entry. The returned string is a content URI.
            String imageUriString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            Uri uri = Uri.parse(imageUriString);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("image/*");
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            shareIntent.setComponent(comp);
            startActivity(Intent.createChooser(shareIntent, "Share"));

            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("shareto", "qq");
            eventMap.put("uchannel", AppUtils.getChannel(this));
            MobclickAgent.onEvent(this, "share", eventMap);
        } catch (Exception e) {
        }
    }

    private void saveImageToGallery() {
        // The image is written to the app's external files directory and announced to the media
        // scanner. When nothing could be written, only the error toast is shown.
        if (captureShareImage() == null) {
            Toast.makeText(this, "发生错误，请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The success toast embeds the whole name string, which can differ from the two characters
        // shown on the card.
        Toast.makeText(this, "保存" + nameObject.name + "图片成功！", Toast.LENGTH_SHORT).show();

        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("shareto", "download");
        eventMap.put("uchannel", AppUtils.getChannel(this));
        MobclickAgent.onEvent(this, "share", eventMap);
    }

    /**
     * Renders the view at its current laid-out size through the drawing cache. A separate bitmap
     * is created from the cache before caching is switched off again, so the returned image does
     * not depend on the cache.
     */
    private Bitmap captureView(View captureView) {
        captureView.setDrawingCacheEnabled(true);
        captureView.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(captureView.getDrawingCache());
        captureView.setDrawingCacheEnabled(false);

        return bmp;
    }

    /**
     * Capture and save in one step. Returns null when no bitmap is produced or when
     * saveBitmapToFile fails.
     */
    private File captureShareImage() {
        Bitmap bmp = captureView(shareImageLayout);
        if (bmp != null) {
            return saveBitmapToFile(this, bmp);
        }
        return null;
    }

    /**
     * Returns the written JPEG. Returns null when external storage is not mounted or when
     * compression or writing fails.
     */
    private File saveBitmapToFile(Context context, Bitmap bitmap) {
        // Requires mounted external storage, since the file goes into the app-specific external
        // files directory from getExternalFilesDir(null).
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Named by the current time in milliseconds, for example 1700000000000.jpg, so
            // successive saves get separate files.
            File photo = new File(context.getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
            if (!photo.exists()) {
                try {
                    // A failed createNewFile is only logged; the FileOutputStream below creates or
                    // opens the file anyway.
                    photo.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            boolean success = false;
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(photo);
                // Quality 100 is the top JPEG setting. The compress result alone decides success,
                // and IO errors while closing go to the catch below.
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                // 更新媒体文件
                // The scanner reads only file URIs, on every API level; its action is exempt from
                // the file URI check that makes the share intents use content URIs.
                Uri localUri = Uri.fromFile(photo);
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                // The scan broadcast is sent even when compress returned false; that case still
                // returns null below.
                context.sendBroadcast(localIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException while opening, flushing or closing the stream discards the file
                // reference and returns null.
                return null;
            }

            if (success) {
                return photo;
            } else {
                return null;
            }
        }
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
