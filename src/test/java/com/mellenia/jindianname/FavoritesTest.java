/*
 * Drives the favourites tab. Names stored through the repository before the main screen starts
 * must appear in its list, newest first. Removing each one from its detail screen must shrink the
 * list through the change broadcast until the empty placeholder replaces it. A second case starts
 * with no favourites and expects the placeholder straight away.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.NameObject;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favouritesPageListsStoredNamesAndReloadsWhenADetailRemovesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two entries from the bundled names asset serve as real favourites, so this case needs no
        // server.
        JSONArray bundled = new JSONArray(new String(app.getAssets().open("names.json").readAllBytes(), "UTF-8"));
        NameObject older = NameObject.fromJSON(bundled.getJSONObject(3).toString());
        NameObject newer = NameObject.fromJSON(bundled.getJSONObject(5).toString());
        // They are added before the activity is built, so the page reads them on its first load,
        // and the older one is added first.
        NameRepository.getInstance().addFavorite(app, older);
        NameRepository.getInstance().addFavorite(app, newer);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dockbar_mp_mark_rl).performClick();
        ListView list = main.findViewById(R.id.names_favo_lv);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 2));
        assertFalse(main.findViewById(R.id.name_empty_rl).isShown());
        // newest first
        assertEquals(newer.name.substring(0, 1), ((TextView) list.getChildAt(0).findViewById(R.id.nc_name0)).getText().toString());
        assertEquals(older.name.substring(1, 2), ((TextView) list.getChildAt(1).findViewById(R.id.nc_name1)).getText().toString());

        // each card's detail removes its name; the page follows the broadcast
        for (int left = 1; left >= 0; left--) {
            // This always taps the top card: after each removal the list reloads and the remaining
            // name moves up to row 0.
            list.getChildAt(0).findViewById(R.id.nc_godetail_rl).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
            detail.findViewById(R.id.nc_favo_noscore).performClick();
            // This is copied into an effectively final local so the lambda can capture it.
            int expected = left;
            assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == expected));
        }
        assertTrue(main.findViewById(R.id.name_empty_rl).isShown());
        assertFalse(list.isShown());
        assertTrue(((TextView) main.findViewById(R.id.name_favo_empty_tv)).getText().length() > 0);
    }

    @Test
    public void withoutFavouritesThePlaceholderShows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dockbar_mp_mark_rl).performClick();
        assertTrue(TestSupport.waitFor(() -> main.findViewById(R.id.name_empty_rl).isShown()));
        assertFalse(main.findViewById(R.id.names_favo_lv).isShown());
    }
}
