/*
 * Tests the feedback screen against the server from TestSupport.server(). An empty comment is
 * refused with a toast and nothing is sent. A written comment is stored with its contact, a status
 * line thanks the user, and the screen then finishes by itself. The picture case answers the
 * gallery picker with a missing row and then with real media-store images, and checks that only
 * the last picture picked into the first slot is sent. submit must come last in a case, since the
 * screen closes after it.
 */
package com.mellenia.jindianname;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellenia.jindianname.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** Writes the comment and contact, submits, and returns the feedback the server stored. */
    private static JsonObject submit(FeedbackActivity screen, StubServer server, String comment) throws Exception {
        // Counting first lets the checks below find the new entry at index before, whatever
        // earlier cases left on the server.
        int before = server.feedback().size();
        ((EditText) screen.findViewById(R.id.comment_edt)).setText(comment);
        ((EditText) screen.findViewById(R.id.comment_contact_et)).setText("qq 10001");
        screen.findViewById(R.id.commit_comment).performClick();
        TextView status = screen.findViewById(R.id.feedback_status_tv);
        assertTrue(TestSupport.waitFor(() -> "提交成功，感谢反馈！".equals(status.getText().toString())));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedback_status_rl).getVisibility());
        // This is checked before waiting, to show that the screen closes after the thanks appear
        // and not at once.
        assertFalse(screen.isFinishing());
        assertTrue(TestSupport.waitFor(screen::isFinishing));
        List<JsonObject> stored = server.feedback();
        assertEquals(before + 1, stored.size());
        JsonObject last = stored.get(before);
        assertEquals(comment, last.get("content").getAsString());
        assertEquals("qq 10001", last.get("contact").getAsString());
        return last;
    }

    @Test
    public void anEmptyCommentOnlyToastsAndTextIsStoredWithThanksThenTheScreenCloses() throws Exception {
        StubServer server = TestSupport.server();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The refused tap must leave this count unchanged.
        int before = server.feedback().size();
        screen.findViewById(R.id.commit_comment).performClick();
        assertEquals("请写下您的建议或问题~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.feedback_status_rl).getVisibility());
        assertEquals(before, server.feedback().size());

        JsonObject stored = submit(screen, server, "希望多收一些宋词里的名字");
        // No picture was picked, so the stored list exists but is empty.
        assertEquals(0, stored.getAsJsonArray("pictures").size());
    }

    @Test
    public void aGalleryPictureFetchesAKeyFirstAndIsStoredWithTheFeedback() throws Exception {
        StubServer server = TestSupport.server();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // a picker answer with no cursor, or with no row, attaches nothing
        pick(screen, Uri.parse("content://gallery.example/picture/1"));
        pick(screen, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "424242"));
        assertEquals(View.GONE, screen.findViewById(R.id.del_pic_iv1).getVisibility());

        // a camera-sized photo is shown scaled down
        pick(screen, galleryPicture(screen, "photo.png", 1600, 1200).getKey());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.del_pic_iv1).getVisibility());
        ImageView slot = screen.findViewById(R.id.add_pic_iv1);
        // Only an upper bound is asserted, so the exact scale factor may change.
        assertTrue(((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() <= 800);
        // picking again in the same slot replaces the picture: only the new one is sent
        Map.Entry<Uri, File> picture = galleryPicture(screen, "picked.png", 8, 8);
        pick(screen, picture.getKey());

        JsonObject stored = submit(screen, server, "取名结果页能否加上拼音");
        // The single stored number must equal the 8 by 8 file's length, which ties the entry to
        // the second pick rather than the large photo.
        assertEquals(1, stored.getAsJsonArray("pictures").size());
        assertEquals(picture.getValue().length(), stored.getAsJsonArray("pictures").get(0).getAsLong());
    }

    /** Taps the first slot and answers the gallery picker with this Uri. */
    private static void pick(FeedbackActivity screen, Uri uri) {
        screen.findViewById(R.id.add_pic_iv1).performClick();
        // The slot's tap must start an ACTION_PICK for a result, and receiveResult then delivers
        // the answer as if the picker had returned.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A picture in the gallery's media store: its Uri, and the file at its DATA path. */
    private static Map.Entry<Uri, File> galleryPicture(FeedbackActivity screen, String name, int width, int height) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The inserted row is read back for its DATA column, which gives the file path the screen
        // will open.
        Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor media = screen.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        media.moveToFirst();
        File picture = new File(media.getString(0));
        media.close();
        // The directories on that path may not exist yet in the test's file system.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank bitmap of the requested size, written as PNG, gives a file the screen can
            // decode.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new AbstractMap.SimpleEntry<>(uri, picture);
    }
}
