/*
 * Collects a feedback text, an optional contact string and up to four pictures, and sends them
 * through the shared NameRepository. Tapping a picture slot records its index and opens the
 * gallery; the returned file is decoded, kept in selectedImages under its path and shown in that
 * slot. On submit with no pictures the feedback goes straight out; with pictures the repository
 * first fetches a key, and its callback stores the credentials and posts message 17, which
 * submits. All repository callbacks are turned into numbered messages for FeedbackHandler: success
 * shows a thank-you and finishes after 500 ms, any failure finishes at once. The activity is the
 * repository's listener from onCreate until onDestroy.
 */
package com.mellenia.jindianname;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.jindianname.repository.NameRepository;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener, NameRepository.FeedbackListener {
    private static final String logTag = FeedbackActivity.class.getSimpleName();

    private EditText commentEdit;
    private EditText contactEdit;
    private TextView commitButton;
    private TextView feedbackStatusText;
    private RelativeLayout feedbackContentLayout;
    private RelativeLayout feedbackStatusLayout;
    private RelativeLayout networkLayout;
    private RelativeLayout contentRootLayout;
    /**
     * Created on the main thread with the default constructor, so it runs its messages on that
     * thread even when repository callbacks come from elsewhere.
     */
    private FeedbackHandler handler;

    private ImageView picture1View;
    private ImageView picture2View;
    private ImageView picture3View;
    private ImageView picture4View;
    private ImageView deletePicture1View;
    private ImageView deletePicture2View;
    private ImageView deletePicture3View;
    private ImageView deletePicture4View;

    private NameRepository feedbackManager;
    /**
     * Keys are picture file paths, the same strings stored as each slot view's tag; the key set is
     * what gets uploaded.
     */
    private HashMap<String, Bitmap> selectedImages;

    /**
     * These three are filled only by onKeyReceived; when no picture is attached they stay as they
     * were, null at first, and are still passed on.
     */
    private String secretId;
    private String secretKey;
    private String sessionToken;
    /**
     * Set in onClick right before the gallery opens and read in onActivityResult to choose the
     * slot to fill.
     */
    private int pendingPictureIndex; // 0, 1, 2, 3

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTransparentStatusBar();

        setContentView(R.layout.activity_add_comment);
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        contentRootLayout = (RelativeLayout) findViewById(R.id.content_rl);
        networkLayout = (RelativeLayout) findViewById(R.id.network_rl);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scrollToFinishActivity();
            }
        });

        TextView modeTitle = (TextView) findViewById(R.id.title);
        modeTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        TextView feedbackTitle = (TextView) findViewById(R.id.comment_contact_label);
        feedbackTitle.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        feedbackManager = NameRepository.getInstance();
        // The repository is a shared instance holding one listener; onDestroy sets it back to
        // null.
        feedbackManager.setFeedbackListener(this);

        handler = new FeedbackHandler();

        feedbackContentLayout = (RelativeLayout) findViewById(R.id.feedback_content_rl);
        feedbackStatusLayout = (RelativeLayout) findViewById(R.id.feedback_status_rl);
        feedbackStatusText = (TextView) findViewById(R.id.feedback_status_tv);
        feedbackStatusText.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        commentEdit = (EditText) findViewById(R.id.comment_edt);
        commentEdit.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        contactEdit = (EditText) findViewById(R.id.comment_contact_et);
        contactEdit.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_REGULAR));

        commitButton = (TextView) findViewById(R.id.commit_comment);
        commitButton.setTypeface(AppUtils.getTypeface(this, AppUtils.FONT_BOLD));
        commitButton.setOnClickListener(this);

        picture1View = (ImageView) findViewById(R.id.add_pic_iv1);
        picture1View.setOnClickListener(this);
        picture2View = (ImageView) findViewById(R.id.add_pic_iv2);
        picture2View.setOnClickListener(this);
        picture3View = (ImageView) findViewById(R.id.add_pic_iv3);
        picture3View.setOnClickListener(this);
        picture4View = (ImageView) findViewById(R.id.add_pic_iv4);
        picture4View.setOnClickListener(this);

        deletePicture1View = (ImageView) findViewById(R.id.del_pic_iv1);
        deletePicture1View.setOnClickListener(this);
        deletePicture2View = (ImageView) findViewById(R.id.del_pic_iv2);
        deletePicture2View.setOnClickListener(this);
        deletePicture3View = (ImageView) findViewById(R.id.del_pic_iv3);
        deletePicture3View.setOnClickListener(this);
        deletePicture4View = (ImageView) findViewById(R.id.del_pic_iv4);
        deletePicture4View.setOnClickListener(this);

        // Must exist before any click or activity result can use it.
        selectedImages = new HashMap<>();
        // Checked once at creation only: with no network the whole content is hidden and the error
        // layout shown, and nothing here checks again.
        updateNetworkState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 is the one openImagePicker uses; a cancelled pick or null data leaves
        // every slot as it was.
        super.onActivityResult(requestCode, resultCode, data);
        // 16: image picked from the gallery
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                //成功返回从集合中获取图片,获取图片的绝对地址
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Asks the media provider for the DATA column, which holds the picture's file
                    // path on disk.
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    int pathColumn = cursor.getColumnIndex(filePathColumn[0]);
                    // No row, no path column or no path: nothing is attached.
                    String picturePath = cursor.moveToFirst() && pathColumn >= 0 ? cursor.getString(pathColumn) : null;
                    cursor.close();
                    if (picturePath == null) {
                        return;
                    }
                    // Decodes the file scaled down to at most about 512 px a side, enough for the
                    // 64dp slot; the bitmap is held in selectedImages until deleted. The upload
                    // reads the file itself.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, options);
                    // Example: a 4000x3000 picture gives 4000 / 512 = 7 by integer division; any
                    // long side below 1024 px gives 1 or 0, and the max keeps it at 1, meaning
                    // full size.
                    options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 512);
                    options.inJustDecodeBounds = false;
                    Bitmap picBitmap = BitmapFactory.decodeFile(picturePath, options);
                    // A slot that is filled again drops the picture it held before.
                    ImageView[] pictureViews = {picture1View, picture2View, picture3View, picture4View};
                    selectedImages.remove(pictureViews[pendingPictureIndex].getTag());
                    // Two slots given the same picture share one map entry, since the path is the
                    // key.
                    selectedImages.put(picturePath, picBitmap);

                    // Filling slot 2 or 3 also shows the next slot, so slots appear one after
                    // another; filling slot 1 changes no other view's visibility, and slot 4 is
                    // the last.
                    if (pendingPictureIndex == 0) {
                        picture1View.setImageBitmap(picBitmap);
                        picture1View.setTag(picturePath);
                        deletePicture1View.setVisibility(View.VISIBLE);
                    } else if (pendingPictureIndex == 1) {
                        picture2View.setImageBitmap(picBitmap);
                        picture2View.setTag(picturePath);
                        deletePicture2View.setVisibility(View.VISIBLE);
                        picture3View.setVisibility(View.VISIBLE);
                    } else if (pendingPictureIndex == 2) {
                        picture3View.setImageBitmap(picBitmap);
                        picture3View.setTag(picturePath);
                        deletePicture3View.setVisibility(View.VISIBLE);
                        picture4View.setVisibility(View.VISIBLE);
                    } else if (pendingPictureIndex == 3) {
                        picture4View.setImageBitmap(picBitmap);
                        picture4View.setTag(picturePath);
                        deletePicture4View.setVisibility(View.VISIBLE);
                    }
                    // Logs at error level even though nothing has failed.
                    Log.e(logTag, "onActivityResult picturePath:" + picturePath);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy");
        // Leaves the shared repository with no listener, so later results are not delivered to
        // this finished activity.
        feedbackManager.setFeedbackListener(null);
        super.onDestroy();
    }

    private void updateNetworkState() {
        // Uses the application context, so the check does not hold a reference to this activity.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            showContentLayout();
        } else {
            showNetworkErrorLayout();
        }
    }

    private void showContentLayout() {
        contentRootLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
    }

    private void showNetworkErrorLayout() {
        contentRootLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Slot taps set pendingPictureIndex and open the picker; delete taps clear a slot; the
        // commit button starts submission.
        int viewId = view.getId();
        if (viewId == R.id.add_pic_iv1) {
            pendingPictureIndex = 0;
            openImagePicker();
        } else if (viewId == R.id.add_pic_iv2) {
            pendingPictureIndex = 1;
            openImagePicker();
        } else if (viewId == R.id.add_pic_iv3) {
            pendingPictureIndex = 2;
            openImagePicker();
        } else if (viewId == R.id.add_pic_iv4) {
            pendingPictureIndex = 3;
            openImagePicker();
        } else if (viewId == R.id.del_pic_iv1) {
            // The tag is not cleared, so refilling this slot later tries to remove this path
            // again, which does nothing once it is gone.
            String picturePath = (String) picture1View.getTag();
            deletePicture1View.setVisibility(View.GONE);
            selectedImages.remove(picturePath);
            // Slot 1 goes back to a different placeholder image from slots 2 to 4; deleting a slot
            // never hides the slots after it.
            picture1View.setImageResource(R.mipmap.ic_feedback_image);
        } else if (viewId == R.id.del_pic_iv2) {
            String picturePath = (String) picture2View.getTag();
            deletePicture2View.setVisibility(View.GONE);
            selectedImages.remove(picturePath);
            picture2View.setImageResource(R.drawable.ic_comment_pic_to_add);
        } else if (viewId == R.id.del_pic_iv3) {
            String picturePath = (String) picture3View.getTag();
            deletePicture3View.setVisibility(View.GONE);
            selectedImages.remove(picturePath);
            picture3View.setImageResource(R.drawable.ic_comment_pic_to_add);
        } else if (viewId == R.id.del_pic_iv4) {
            String picturePath = (String) picture4View.getTag();
            deletePicture4View.setVisibility(View.GONE);
            selectedImages.remove(picturePath);
            picture4View.setImageResource(R.drawable.ic_comment_pic_to_add);
        } else if (viewId == R.id.commit_comment) {
            // With pictures attached, submission waits for the key. submitFeedback then runs from
            // message 17. The button stays disabled until an empty comment turns it back on, so a
            // second tap sends nothing twice.
            commitButton.setEnabled(false);
            // An empty map means no pictures to upload, so no key is fetched and the stored
            // credentials are not updated.
            if (selectedImages.size() == 0) {
                submitFeedback();
            } else {
                feedbackManager.fetchFeedbackKey(this);
            }
        }
    }

    private void applyTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void openImagePicker() {
        // The result comes back through onActivityResult with request code 16.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 16);
    }

    private void submitFeedback() {
        String contentString = commentEdit.getText().toString();
        String contactString = contactEdit.getText().toString();

        // getText().toString() does not return null here, so only the length test ever matches; on
        // empty input no request is made and the button works again.
        if (contentString == null || contentString.length() == 0) {
            Toast.makeText(this, "请写下您的建议或问题~", Toast.LENGTH_SHORT).show();
            commitButton.setEnabled(true);
        } else {
            // The status layout stays up from here on; only finishing the activity takes it away.
            setStatusLayoutVisible(true);
            List<String> images = new ArrayList<>();
            // Only the paths are passed; the decoded bitmaps are just for display. HashMap gives
            // no fixed order, so the upload order may differ from the slot order.
            for (String key : selectedImages.keySet()) {
                images.add(key);
            }
            SessionCredentialProvider credentialProvider = new SessionCredentialProvider();
            // Values from the last onKeyReceived, or null when no key was ever fetched.
            credentialProvider.setCredentials(secretId, secretKey, sessionToken);
            // The outcome comes back through onFeedbackSent or onFeedbackFailed.
            feedbackManager.submitFeedback(getApplicationContext(), credentialProvider, contentString, contactString, images);
            Log.e(logTag, "---->commitFeedback imagesize:" + selectedImages.size());
        }
    }

    private void setStatusLayoutVisible(boolean visible) {
        if (visible) {
            feedbackStatusLayout.setVisibility(View.VISIBLE);
        } else {
            feedbackStatusLayout.setVisibility(View.GONE);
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
    public void onKeyReceived(String secretId, String secretKey, String sessionToken) {
        // The fields are set before message 17 is posted, so submitFeedback on the main thread
        // reads the new values.
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
        handler.obtainMessage(17).sendToTarget();
    }

    @Override
    public void onKeyFailed() {
        // Failing to get a key closes the screen without submitting and without a message to the
        // user.
        handler.obtainMessage(16).sendToTarget();
    }

    @Override
    public void onFeedbackSent() {
        // Each of these callbacks only posts a message, so all view changes happen on the
        // handler's thread.
        handler.obtainMessage(8).sendToTarget();
    }

    @Override
    public void onFeedbackFailed() {
        handler.obtainMessage(9).sendToTarget();
    }

    // 9: submit failed, 8: submit succeeded, 17: key received, 16: key failed, 18: finish
    class FeedbackHandler extends Handler {
        /**
         * Overrides dispatchMessage instead of handleMessage, so every message sent to this
         * handler goes through this chain; unknown codes are ignored.
         */
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 9) {
                // A failed submit closes the screen at once, with no message shown.
                finish();
            } else if (msg.what == 8) {
                feedbackStatusText.setText("提交成功，感谢反馈！");
                // The 500 ms delay gives the thank-you text time to be seen before message 18
                // closes the screen.
                handler.sendEmptyMessageDelayed(18, 500);
            } else if (msg.what == 17) {
                // Only reached after a successful key fetch, that is, when pictures are attached.
                submitFeedback();
            } else if (msg.what == 16) {
                finish();
            } else if (msg.what == 18) {
                finish();
            }
        }
    }
}
