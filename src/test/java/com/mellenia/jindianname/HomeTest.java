/*
 * Covers the home page of the main screen, with the server from TestSupport. It checks the first
 * page of bundled names and the banner pager built from the server's banners. It checks that the
 * book shortcut opens the search tab, and that scrolling pages in names until the repository's
 * local limit is reached and the search button appears. A second case sets the connectivity
 * service to disconnected and expects the error layout until a broadcast reports a connection.
 */
package com.mellenia.jindianname;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.view.MainNamePage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    @Config(qualifiers = "h640dp") // a phone's height: smoothScrollToPosition stalls on a card taller than the list
    public void homeShowsBundledNamesServerBannersBooksAndPagesUpToTheLimit() throws Exception {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NameRepository repo = NameRepository.getInstance();
        MainNamePage names = main.findViewById(R.id.names_lv);
        ViewPager banner = main.findViewById(R.id.op_banner_content);
        // The names must fill exactly one page and the banner must hold more than one item before
        // any other check runs.
        assertTrue(TestSupport.waitFor(() -> names.getNames().size() == repo.getPageSize()
                && banner.getAdapter().getCount() > 1));

        // banners: the four of the server's five that a non-VIP user gets, not the VIP-only one
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            // Each item is selected without animation so that its view exists, titles are read
            // from every child present, and the set drops any repeats.
            banner.setCurrentItem(i, false);
            for (int c = 0; c < banner.getChildCount(); c++) {
                titles.add(((TextView) banner.getChildAt(c).findViewById(R.id.obi_title)).getText().toString());
            }
        }
        // Six adapter items with only four distinct titles means some titles appear in more than
        // one item.
        assertEquals(6, banner.getAdapter().getCount());
        assertEquals(4, titles.size());
        assertFalse(titles.contains("会员专享：楚辞里的名字"));

        // a book in the books banner opens the search page with that book chosen
        ViewPager pages = main.findViewById(R.id.vp_content);
        main.findViewById(R.id.searchbook_t12).performClick();
        assertEquals(1, pages.getCurrentItem());
        ViewGroup books = main.findViewById(R.id.searchfrom_books_ll);
        assertEquals(1, books.getChildCount());
        assertEquals("诗经", ((TextView) books.getChildAt(0).findViewById(R.id.book_name_tv)).getText().toString());
        main.findViewById(R.id.dockbar_mp_home_rl).performClick();

        // the first card is the first bundled name
        JSONArray bundled = new JSONArray(new String(main.getAssets().open("names.json").readAllBytes(), "UTF-8"));
        // Selecting the first position after the headers puts the first name card at child 0.
        names.setSelection(names.getHeaderViewsCount());
        assertTrue(TestSupport.waitFor(() -> names.getFirstVisiblePosition() == names.getHeaderViewsCount()));
        TextView firstChar = names.getChildAt(0).findViewById(R.id.nc_name0);
        assertEquals(bundled.getJSONObject(0).getString("name").substring(0, 1), firstChar.getText().toString());

        // scrolling to the end pages in from the server until the limit, then the search button shows
        int limit = repo.getLocalNameLimit();
        View searchButton = names.findViewById(R.id.btn_goto_search);
        // Five rounds bound the loop; each round waits for the list to grow, and the loop stops
        // early once the search button is visible.
        for (int i = 0; i < 5 && searchButton.getVisibility() != View.VISIBLE; i++) {
            int before = names.getNames().size();
            names.smoothScrollToPosition(names.getCount() - 1);
            TestSupport.waitFor(() -> names.getNames().size() > before);
        }
        assertEquals(limit, names.getNames().size());
        // The name at the limit must match the bundled entry at the same index, so paging kept the
        // bundled order.
        assertEquals(bundled.getJSONObject(limit - 1).getString("name"), names.getNames().get(limit - 1).name);
        // One more scroll to the end must bring up the search button without loading more names.
        names.smoothScrollToPosition(names.getCount() - 1);
        assertTrue(TestSupport.waitFor(searchButton::isShown));
        assertEquals(limit, names.getNames().size());
        searchButton.performClick();
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void offlineShowsTheNetworkErrorLayoutUntilConnected() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network set as the active network makes the screen start in its
        // offline state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.network_rl).isShown());
        assertFalse(main.findViewById(R.id.content_rl).isShown());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The change is announced through this broadcast, and idling the main looper delivers it
        // before the checks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(main.getMainLooper()).idle();
        assertFalse(main.findViewById(R.id.network_rl).isShown());
        assertTrue(main.findViewById(R.id.content_rl).isShown());
    }
}
