/*
 * Robolectric tests that run against the real NameRepository singleton. The first builds items
 * whose url query parameters decide what OItemResponse.getAcceptData keeps. The second drives an
 * OperationBanner through new data, a cancelled touch and refresh666. The first test undoes its
 * favourites and its saved user in finally.
 */
package com.mellenia.jindianname;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellenia.jindianname.business.OItemObject;
import com.mellenia.jindianname.business.OItemResponse;
import com.mellenia.jindianname.business.OperationBanner;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.table.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The operation banner: its filter (v666 against the user's VIP state, sex against the favourites' sexes) and its pages. */
@RunWith(RobolectricTestRunner.class)
public class BannerFilterTest {

    @Test
    public void itemsPassByVipStateAndTheSexMostFavourites() {
        Application app = RuntimeEnvironment.getApplication();
        NameRepository repo = NameRepository.getInstance();
        // The title is the index: 0 has an empty url, 1 has no parameters, then come v666 alone,
        // sex alone, both, and both in reverse order.
        String[] urls = {"", "http://h/a", "http://h/a?v666=1", "http://h/a?v666=0", "http://h/a?sex=1",
                "http://h/a?sex=2", "http://h/a?v666=0&sex=2", "http://h/a?sex=2&v666=1"};
        List<OItemObject> items = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            OItemObject o = new OItemObject();
            o.title = String.valueOf(i);
            o.url = urls[i];
            items.add(o);
        }
        String[] names = {"志远", "劲松", "兰芷", "婵娟", "雨霏"};
        int[] sexes = {1, 1, 2, 2, 2};
        List<NameObject> added = new ArrayList<>();
        try {
            // Each favourite is recorded in added as it is made, so finally removes exactly these
            // even if an assertion fails midway.
            for (int i = 0; i < 3; i++) added.add(favourite(app, names[i], sexes[i]));
            // Not VIP, two boys' names to one girl's.
            assertEquals("1 3 4", titles(OItemResponse.getAcceptData(app, items)));

            UserInfo vip = new UserInfo();
            vip.setUid("u1");
            vip.setVip(true);
            repo.saveUserInfo(app, vip);
            for (int i = 3; i < 5; i++) added.add(favourite(app, names[i], sexes[i]));
            // VIP, now three girls' names to two boys'.
            assertEquals("1 2 5 7", titles(OItemResponse.getAcceptData(app, items)));
        } finally {
            // Saving null logs out, and the recorded favourites come out so other tests see the
            // singleton as it was before.
            repo.saveUserInfo(app, null);
            for (NameObject n : added) repo.removeFavorite(app, n);
        }
    }

    @Test
    public void newDataReplacesThePagesASwipeKeepsTheRotationAndRemovingEveryVipItemEmptiesIt() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        OperationBanner banner = (OperationBanner) LayoutInflater.from(a).inflate(R.layout.banner_operation, null);
        a.setContentView(banner);
        ViewPager pager = banner.findViewById(R.id.op_banner_content);
        banner.setData(items("a", "b"));
        shadowOf(Looper.getMainLooper()).idle();
        banner.setData(items("c", "d", "e"));
        shadowOf(Looper.getMainLooper()).idle();
        // Three pages rather than five, so the pages for a and b were dropped.
        assertEquals(3, pager.getChildCount());
        for (int c = 0; c < pager.getChildCount(); c++) {
            String title = ((TextView) pager.getChildAt(c).findViewById(R.id.obi_title)).getText().toString();
            assertTrue(title, "cde".contains(title));
        }

        // a swipe takes the touch from the page, which gets a cancel instead of an up
        View page = pager.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Sixteen seconds of looper time reach item 2, which shows rotation resumed after the
        // cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(2, pager.getCurrentItem());

        // all three are for VIP users only (v666=1)
        banner.refresh666();
        // items() marks every item v666=1 and no VIP user is saved, so nothing survives the
        // refilter and both the adapter and the pager are emptied.
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(0, pager.getChildCount());
    }

    private static List<OItemObject> items(String... titles) {
        List<OItemObject> list = new ArrayList<>();
        for (String title : titles) {
            OItemObject o = new OItemObject();
            o.title = title;
            o.url = "http://h/a?v666=1";
            list.add(o);
        }
        return list;
    }

    private static NameObject favourite(Application app, String name, int sex) {
        NameObject n = new NameObject();
        n.name = name;
        n.sex = sex;
        NameRepository.getInstance().addFavorite(app, n);
        return n;
    }

    private static String titles(List<OItemObject> list) {
        StringBuilder sb = new StringBuilder();
        // Joins titles with single spaces and no leading space; for example 1, 3 and 4 become "1 3
        // 4".
        for (OItemObject o : list) sb.append(sb.length() == 0 ? "" : " ").append(o.title);
        return sb.toString();
    }
}
