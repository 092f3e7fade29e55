/*
 * Tests a name card on the home list. The favourite icon toggles, swaps its drawable and sends
 * ACTION_FAVORITE_CHANGE broadcasts. It stores or drops the name on the device, and the favourites
 * list follows. Share and detail start their activities carrying the name. A second case binds one
 * recycled card view to a name with several sources and then to a copy with none, checking that no
 * old source text or row survives.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.view.MainNamePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NameCardTest {

    @Test
    public void cardFavouriteIsStoredAndBroadcastShareAndDetailOpenTheName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainNamePage names = main.findViewById(R.id.names_lv);
        ListView favourites = main.findViewById(R.id.names_favo_lv);
        assertTrue(TestSupport.waitFor(() -> names.getNames().size() > 0));
        names.setSelection(names.getHeaderViewsCount());
        // Waiting until the first card is at the top makes child 0 the card for names.get(0).
        assertTrue(TestSupport.waitFor(() -> names.getFirstVisiblePosition() == names.getHeaderViewsCount()));
        View card = names.getChildAt(0);
        String name = names.getNames().get(0).name;

        // home cards have no surname: the favourite icon without score is the one shown
        ImageView favourite = card.findViewById(R.id.nc_favo_noscore);
        assertTrue(favourite.isShown());
        favourite.performClick();
        assertEquals(R.mipmap.ic_bookmark_focus, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // Broadcasts are counted over the whole case, so the second click must raise the count to
        // 2.
        assertEquals(1, favouriteBroadcasts(app));
        // This reads through a new repository instance, so it checks what reached device storage
        // and not only the shared instance's memory.
        assertTrue(storedFavourites(app).contains(name));
        // the favourites page got the broadcast and lists the name
        assertTrue(TestSupport.waitFor(() -> favourites.getAdapter().getCount() == 1));

        favourite.performClick();
        assertEquals(R.mipmap.ic_bookmark_normal, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertEquals(2, favouriteBroadcasts(app));
        assertFalse(storedFavourites(app).contains(name));
        assertTrue(TestSupport.waitFor(() -> favourites.getAdapter().getCount() == 0));

        card.findViewById(R.id.nc_share_rl).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the name as JSON text, which NameObject.fromJSON parses back.
        assertEquals(name, NameObject.fromJSON(share.getStringExtra(Intent.EXTRA_TEXT)).name);

        card.findViewById(R.id.nc_godetail_rl).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Detail receives the name as a parcelable under the key "name".
        assertEquals(name, ((NameObject) detail.getParcelableExtra("name")).name);
    }

    @Test
    public void aRecycledCardBoundToANameWithoutSourcesKeepsNoneOfThePreviousOnes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainNamePage names = main.findViewById(R.id.names_lv);
        assertTrue(TestSupport.waitFor(() -> names.getNames().size() > 0));
        // A name quoting more than one source makes the second source row visible, so hiding it
        // can be observed later.
        NameObject quoted = names.getNames().stream().filter(n -> n.froms.size() > 1).findFirst().get();
        NameObject bare = quoted.copy();
        // The adapter must cope with null here, not just an empty list.
        bare.froms = null;
        // as MainNamePage sets its adapter up
        NameCardAdapter adapter = new NameCardAdapter(main);
        adapter.setWordRepository(NameRepository.getInstance());
        adapter.setNames(Arrays.asList(quoted, bare));
        // A null convert view makes the adapter inflate a new card, which is then passed back as
        // the convert view for the bare name.
        View card = adapter.getView(0, null, names);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ncc_rl1).getVisibility());
        adapter.getView(1, card, names);
        assertEquals("", ((TextView) card.findViewById(R.id.ncc_t0)).getText().toString());
        assertEquals("", ((TextView) card.findViewById(R.id.ncc_f0)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.ncc_rl1).getVisibility());
    }

    private static long favouriteBroadcasts(Application app) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_FAVORITE_CHANGE".equals(i.getAction())).count();
    }

    /** What a repository freshly started (as after a restart) reads from the device. */
    private static Set<String> storedFavourites(Application app) throws Exception {
        // The private no-argument constructor is called by reflection to get an instance separate
        // from getInstance.
        Constructor<NameRepository> c = NameRepository.class.getDeclaredConstructor();
        c.setAccessible(true);
        NameRepository fresh = c.newInstance();
        fresh.initUserInfo(app); // as the splash does at start
        return fresh.getFavoriteIndex().keySet();
    }
}
