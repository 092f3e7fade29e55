/*
 * Opens DetailActivity with a NameObject from the bundled names.json asset and a BornDataObject,
 * and checks what the header, character, source and tab views show. The birth data decides the
 * page count and the score and surname views, and the number of sources decides the quote rows.
 * The favourite toggle goes through the NameRepository singleton and a broadcast, and the share
 * menu item starts ShareActivity. The first test switches the favourite back off, so the singleton
 * ends with it off.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.FromObject;
import com.mellenia.jindianname.table.NameObject;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void detailShowsScoreCharactersSourcesTabsAndTogglesFavouriteAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the first bundled name, with the sources of the first four names and a score
        JSONArray bundled = new JSONArray(new String(app.getAssets().open("names.json").readAllBytes(), "UTF-8"));
        NameObject name = NameObject.fromJSON(bundled.getJSONObject(0).toString());
        // Replaces froms with the first source of each of the first four entries, so this name has
        // exactly four sources.
        name.froms = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            name.froms.add(NameObject.fromJSON(bundled.getJSONObject(i).toString()).froms.get(0));
        }
        name.total_score = 92;
        // A full birth date and a surname, so the score and surname views appear.
        DetailActivity detail = open(name, born("李"));

        assertEquals("92", text(detail, R.id.nc_score));
        // Entry 0 is 雨霏: its rows show 雨 yǔ 【水】 and 霏 fēi, and the second character's heading
        // joins pinyin and element in 「」.
        assertEquals("雨", text(detail, R.id.nc_name0));
        assertEquals("yǔ", text(detail, R.id.nc_py0));
        assertEquals("【水】", text(detail, R.id.nc_wx0));
        assertEquals("fēi", text(detail, R.id.nc_py1));
        assertEquals("「fēi」「水」", text(detail, R.id.word1_py));
        // Only a fragment is matched, so the rest of the explanation may change.
        assertTrue(text(detail, R.id.word0_explain).contains("从云层落下的水滴"));
        assertEquals("李", text(detail, R.id.nc_namexing));
        assertEquals("lǐ", text(detail, R.id.nc_pyxing));
        assertFalse(detail.findViewById(R.id.nc_namexing2).isShown());
        // three sources of four
        int[] quotes = {R.id.ncc_t0, R.id.ncc_t1, R.id.ncc_t2};
        // Row i shows the quote of source i; the fourth source has no row.
        for (int i = 0; i < 3; i++) {
            FromObject from = name.froms.get(i);
            assertEquals(from.context, text(detail, quotes[i]));
        }
        // The author is checked as part of the footer text, not as all of it.
        assertTrue(text(detail, R.id.ncc_f2).contains(name.froms.get(2).author));
        assertTrue(detail.findViewById(R.id.ncc_rl2).isShown());

        // tabs: 发音 shows the tone analysis of 李雨霏 (lǐ yǔ fēi)
        ViewPager pages = detail.findViewById(R.id.detail_vpager);
        // Each tab's click moves the pager: fayin to page 2, wx to page 1 and ziyi to page 0.
        detail.findViewById(R.id.dt_tab_fayin_rl).performClick();
        assertEquals(2, pages.getCurrentItem());
        String analysis = text(detail, R.id.fayin_analytics_content);
        // 李 lǐ and 雨 yǔ are third tone, so 仄, and 霏 fēi is first tone, so 平. That gives '仄仄平' and
        // a level last character.
        assertTrue(analysis, analysis.contains("李雨霏") && analysis.contains("'仄仄平'") && analysis.contains("末字为平声"));
        detail.findViewById(R.id.dt_tab_wx_rl).performClick();
        assertEquals(1, pages.getCurrentItem());
        detail.findViewById(R.id.dt_tab_ziyi_rl).performClick();
        assertEquals(0, pages.getCurrentItem());

        // favourite on and off, each change broadcast
        ImageView favourite = detail.findViewById(R.id.nc_favo_wscore);
        // Each click flips the icon and the favourite index entry, which is keyed by the given
        // name alone, and adds one ACTION_FAVORITE_CHANGE broadcast.
        favourite.performClick();
        assertEquals(R.mipmap.ic_bookmark_focus, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertTrue(NameRepository.getInstance().getFavoriteIndex().containsKey("雨霏"));
        assertEquals(1, favouriteBroadcasts(app));
        favourite.performClick();
        assertEquals(R.mipmap.ic_bookmark_normal, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertFalse(NameRepository.getInstance().getFavoriteIndex().containsKey("雨霏"));
        assertEquals(2, favouriteBroadcasts(app));

        // The share intent carries the name as JSON in EXTRA_TEXT and the birth data as a
        // Parcelable under "borndata".
        shadowOf(detail).clickMenuItem(R.id.actionbar_detail_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("雨霏", NameObject.fromJSON(share.getStringExtra(Intent.EXTRA_TEXT)).name);
        assertEquals("李", ((BornDataObject) share.getParcelableExtra("borndata")).firstname);
    }

    @Test
    public void birthDataDecidesPagesSurnameAndScore() throws Exception {
        JSONArray bundled = new JSONArray(new String(RuntimeEnvironment.getApplication().getAssets()
                .open("names.json").readAllBytes(), "UTF-8"));
        NameObject name = NameObject.fromJSON(bundled.getJSONObject(0).toString());
        // as a home card opens it: birth data without a year, one source
        DetailActivity home = open(name, new BornDataObject());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.detail_vpager)).getAdapter().getCount());
        assertFalse(home.findViewById(R.id.nc_score_rl).isShown());
        assertFalse(home.findViewById(R.id.nc_namexing).isShown());
        assertTrue(home.findViewById(R.id.nc_favo_noscore).isShown());
        assertFalse(home.findViewById(R.id.ncc_rl1).isShown());
        // bundled names found in two and in three lines show that many source rows
        DetailActivity two = open(bundledWithSources(bundled, 2), new BornDataObject());
        assertTrue(two.findViewById(R.id.ncc_rl1).isShown());
        assertFalse(two.findViewById(R.id.ncc_rl2).isShown());
        NameObject threeSources = bundledWithSources(bundled, 3);
        DetailActivity three = open(threeSources, new BornDataObject());
        assertTrue(three.findViewById(R.id.ncc_rl2).isShown());
        // The third row's text is checked as well as its visibility.
        assertEquals(threeSources.froms.get(2).context, text(three, R.id.ncc_t2));

        // a two-character surname shows both characters and its own tone analysis
        DetailActivity twoChar = open(name, born("欧阳"));
        assertEquals(View.VISIBLE, twoChar.findViewById(R.id.nc_namexing2).getVisibility());
        assertEquals("阳", text(twoChar, R.id.nc_namexing2));
        assertEquals("yáng", text(twoChar, R.id.nc_pyxing2));
        assertTrue(text(twoChar, R.id.fayin_analytics_content).contains("【欧阳雨霏】"));
    }

    /**
     * Fixed birth data with sex 2; goParseWXBZ runs here so the chart is filled before
     * DetailActivity reads it.
     */
    private static BornDataObject born(String surname) {
        BornDataObject born = new BornDataObject();
        born.firstname = surname;
        born.sex = 2;
        born.year = 2020;
        born.month = 4;
        born.day = 10;
        born.hour = 8;
        born.goParseWXBZ();
        return born;
    }

    /**
     * Returns the first entry whose froms size equals count exactly, and fails the test when
     * names.json has none, so no fixed index is assumed.
     */
    private static NameObject bundledWithSources(JSONArray bundled, int count) throws Exception {
        for (int i = 0; i < bundled.length(); i++) {
            NameObject name = NameObject.fromJSON(bundled.getJSONObject(i).toString());
            if (name.froms.size() == count) {
                return name;
            }
        }
        throw new AssertionError("no bundled name with " + count + " sources");
    }

    /** Opened the way NameCardAdapter opens it. */
    private static DetailActivity open(NameObject name, BornDataObject born) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        // The name and birth data travel as the extras "name" and "borndata". setup() runs the
        // lifecycle through resume, so isShown reflects a laid-out screen.
        intent.putExtra("name", name);
        intent.putExtra("borndata", born);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static long favouriteBroadcasts(Application app) {
        // Counts every broadcast with this action recorded since the application started, so the
        // expected counts are cumulative.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_FAVORITE_CHANGE".equals(i.getAction())).count();
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
