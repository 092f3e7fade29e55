/*
 * Tests of the share screen. The first test covers the card drawn from a name passed as JSON in
 * EXTRA_TEXT with birth data, each share button when storage or the target app is missing, and
 * saving the card as a JPEG that the media scanner is told about. The second test covers the
 * default name when no extras are given, which follows the favourites stored in NameRepository.
 * bundledName reads the names.json asset, so expectations match the data the app ships.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.NameObject;
import com.nlf.calendar.Lunar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareCardShowsNameSurnameAndDateAppsNeedInstallingAndDownloadWritesAJpeg() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NameObject name = bundledName(0);
        BornDataObject born = new BornDataObject();
        born.firstname = "李";
        // as the name card starts it
        Intent intent = new Intent(app, ShareActivity.class);
        // The name travels as its JSON text and the birth data as an extra, so the screen rebuilds
        // the NameObject itself.
        intent.putExtra(Intent.EXTRA_TEXT, name.toJSON().toString());
        intent.putExtra("borndata", born);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        assertEquals("雨", text(share, R.id.share_name0));
        assertEquals("霏", text(share, R.id.share_name1));
        assertEquals("yǔ", text(share, R.id.share_py0));
        assertEquals("fēi", text(share, R.id.share_py1));
        assertEquals("李", text(share, R.id.share_xing0));
        assertEquals("lǐ", text(share, R.id.share_xingpy0));
        // A one-character surname leaves the second surname slot hidden.
        assertFalse(share.findViewById(R.id.share_xing1).isShown());
        assertEquals(name.froms.get(0).context, text(share, R.id.share_t0));
        assertEquals("诗经 小雅·采薇 佚名 先秦", text(share, R.id.share_f0));
        String date = text(share, R.id.share_date);
        // The date must be four space-separated two-character groups whose first group is the
        // current exact ganzhi year from the same Lunar library.
        assertTrue(date, date.matches("(\\S\\S ){3}\\S\\S") && date.startsWith(Lunar.fromDate(new Date()).getYearInGanZhiExact()));

        // no storage for the picture: an error toast
        share.findViewById(R.id.share_iv_wechat_rl).performClick();
        // External storage is not mounted by default in the sandbox, so the picture cannot be
        // written and sharing stops with an error toast.
        assertEquals("发生错误，请重试！", ShadowToast.getTextOfLatestToast());
        // Once storage is mounted, sharing goes on to the installed-app check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share.findViewById(R.id.share_iv_wechat_rl).performClick();
        assertEquals("您需要安装微信客户端", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_iv_pengyou_rl).performClick();
        // Three toasts so far, the error and two missing-app toasts, prove the second missing-app
        // toast is new and not left over.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("您需要安装微信客户端", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_iv_weibo_rl).performClick();
        assertEquals("您需要安装微博客户端", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_iv_qq_rl).performClick();
        assertEquals("您需要安装QQ客户端", ShadowToast.getTextOfLatestToast());

        File dir = app.getExternalFilesDir(null);
        // Emptying the directory first makes the saved picture the only file afterwards.
        for (File f : dir.listFiles()) f.delete();
        share.findViewById(R.id.share_iv_download_rl).performClick();
        assertEquals("保存雨霏图片成功！", ShadowToast.getTextOfLatestToast());
        File[] written = dir.listFiles();
        assertEquals(1, written.length);
        byte[] jpeg = Files.readAllBytes(written[0].toPath());
        // A JPEG file starts with the bytes 0xFF 0xD8.
        assertTrue(written[0].getName().endsWith(".jpg") && jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        // the media scanner is told the file itself
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(Uri.fromFile(written[0]), scan.getData());
    }

    @Test
    public void withoutANameTheDefaultFollowsTheFavouritesSexes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NameRepository repository = NameRepository.getInstance();
        // Without initUserInfo the repository has no user state for the default-name path.
        repository.initUserInfo(app); // as the splash does at start
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals("嘉瑞", text(share, R.id.share_name0) + text(share, R.id.share_name1));
        // No surname is shown when no birth data is passed.
        assertFalse(share.findViewById(R.id.share_xing0).isShown());

        // more girls' names than boys' among the favourites
        NameObject girl0 = bundledName(0), girl1 = bundledName(1);
        // Both bundled names are girls', sex 2, so adding them tips the favourites towards girls
        // and changes the default name.
        assertTrue(girl0.sex == 2 && girl1.sex == 2);
        try {
            repository.addFavorite(app, girl0);
            repository.addFavorite(app, girl1);
            share = Robolectric.buildActivity(ShareActivity.class).setup().get();
            assertEquals("英曜", text(share, R.id.share_name0) + text(share, R.id.share_name1));
            assertEquals("yīng", text(share, R.id.share_py0));
        } finally {
            // The favourites persist, so they are removed in finally to keep the first default for
            // other tests.
            repository.removeFavorite(app, girl0);
            repository.removeFavorite(app, girl1);
        }
    }

    private static NameObject bundledName(int i) throws Exception {
        byte[] json = RuntimeEnvironment.getApplication().getAssets().open("names.json").readAllBytes();
        return NameObject.fromJSON(new JSONArray(new String(json, "UTF-8")).getJSONObject(i).toString());
    }

    private static String text(ShareActivity share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }
}
