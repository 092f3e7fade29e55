/*
 * Checks the main screen's bottom tab bar under Robolectric. Tapping each tab must move the
 * content pager to that tab's index and show a page of the expected type. Only that tab's text may
 * use the highlight colour. The page on screen is found from where the pager has scrolled, not
 * from its current item, so a pager that changed its index without scrolling would fail.
 */
package com.mellenia.jindianname;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mellenia.jindianname.view.FavoritePage;
import com.mellenia.jindianname.view.MePage;
import com.mellenia.jindianname.view.SearchPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DockBarTest {

    @Test
    public void eachTabShowsItsPageAndIsTheOnlyHighlightedOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R.id.vp_content);
        int[] tabs = {R.id.dockbar_mp_home_tv, R.id.dockbar_mp_search_tv, R.id.dockbar_mp_mark_tv, R.id.dockbar_mp_me_tv};
        Class<?>[] kinds = {View.class, SearchPage.class, FavoritePage.class, MePage.class};
        // The order starts away from index 0 and jumps between tabs that are not next to each
        // other, so each click has to move the pager and cannot rely on a page already shown.
        for (int i : new int[]{3, 1, 2, 0}) {
            main.findViewById(tabs[i]).performClick();
            TestSupport.waitFor(() -> !pages.isLayoutRequested());
            View shown = null;
            for (int c = 0; c < pages.getChildCount(); c++) {
                // The child whose left edge sits at the pager's scroll offset is the one on
                // screen.
                if (pages.getChildAt(c).getLeft() == pages.getScrollX()) shown = pages.getChildAt(c);
            }
            assertEquals(i, pages.getCurrentItem());
            assertTrue(kinds[i].isInstance(shown));
            // Home is only checked as a plain View, so it is told apart by holding the names list,
            // and no other page may contain that list.
            assertEquals(i == 0, shown.findViewById(R.id.names_lv) != null);
            for (int t = 0; t < tabs.length; t++) {
                int colour = ((TextView) main.findViewById(tabs[t])).getCurrentTextColor();
                // The tapped tab must have the first colour and every other tab the second.
                assertEquals(t == i ? Color.rgb(0x25, 0x2D, 0x2F) : Color.rgb(0x93, 0x93, 0x93), colour);
            }
        }
    }
}
