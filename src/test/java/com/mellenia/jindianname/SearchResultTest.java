/*
 * Robolectric tests of the search-result screen. Each test builds SearchResultActivity from an
 * intent shaped like the search form's, lets the stub server answer, and reads views only after
 * the progress bar hides. open, waitForResults and the list helpers form one path: open starts the
 * server, sets up the activity and waits. rows, footer and shown then read the list through its
 * adapter, keeping header and footer views apart from name cards. scrollToEnd uses real touch
 * drags, because the list loads more only when scrolled to its end. Tests that change shared
 * state, the saved user and apiUrlV1, restore it in finally so later tests see the defaults.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.UserInfo;
import com.mellenia.jindianname.view.SearchResultPage;
import com.mellenia.jindianname.view.VipPromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    @Test
    public void resultsShowTheBirthChartAndScoredNamesOfTheChosenBook() throws Exception {
        // Only the book extra is set here, so every card below must come from that one book.
        SearchResultActivity a = open("楚辞", null);

        assertEquals("男", text(a, R.id.bic_sex_value));
        // The intent carries month 2, and the header shows the third month, so the stored month is
        // zero-based while the day and hour are shown as given.
        assertEquals("1990年3月15日8时", text(a, R.id.bic_ylborn_value));
        assertEquals("庚午年二月十九辰时", text(a, R.id.bic_nlborn_value));
        assertEquals("马", text(a, R.id.bic_sx_value));
        assertEquals("庚午 己卯 己卯 戊辰", text(a, R.id.bic_bazi_value));
        // The five element values are parsed as fractions that must total 1, with 0.03 of slack
        // across the five displayed strings.
        float sum = 0;
        for (int id : new int[]{R.id.bwx_jin_value, R.id.bwx_mu_value, R.id.bwx_shui_value, R.id.bwx_huo_value, R.id.bwx_tu_value}) {
            sum += Float.parseFloat(text(a, id));
        }
        assertEquals(1f, sum, 0.03f);
        String yong = text(a, R.id.bwxc_yongsheng_value);
        // The value must be exactly one of the five element characters; the message prints it if
        // not.
        assertTrue(yong, yong.length() == 1 && "金木水火土".contains(yong));
        // The tip is checked against the values in their own fields, so it must be built from the
        // same yongsheng and xisheng the screen shows.
        assertTrue(text(a, R.id.bwxc_xy_tips).startsWith("此八字用神为" + yong + "，喜神为" + text(a, R.id.bwxc_xisheng_value)));

        List<View> rows = rows(a);
        assertFalse(rows.isEmpty());
        // Every card must credit the chosen book, carry the form's surname and score at least 60.
        for (View row : rows) {
            assertTrue(((TextView) row.findViewById(R.id.ncc_f0)).getText().toString().startsWith("《楚辞》"));
            assertEquals("李", ((TextView) row.findViewById(R.id.nc_namexing)).getText().toString());
            assertTrue(Integer.parseInt(((TextView) row.findViewById(R.id.nc_score)).getText().toString()) >= 60);
        }
    }

    @Test
    public void containFilterFromTheFormAndTheDialogNarrowsTheNamesAndHighScoreAsksANonVipToPay() throws Exception {
        // The contain character arrives through the intent, so the filter card and the first
        // results must already reflect it.
        SearchResultActivity a = open(null, "清");
        assertEquals("包含：清", text(a, R.id.filter_card_choose_contain));
        assertNamesContain(a, "清");

        a.findViewById(R.id.filter_card_choose_contain).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView input = d.findViewById(R.id.contain_et);
        // A two-character entry and a Latin letter get the same toast and leave the dialog open,
        // so only a single Chinese character passes.
        for (String bad : new String[]{"行健", "a"}) {
            input.setText(bad);
            d.findViewById(R.id.br_ok).performClick();
            assertEquals("请输入1个汉字！", ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        input.setText("明");
        // An accepted entry closes the dialog and starts a new search, whose answer comes from
        // another thread, hence the wait.
        d.findViewById(R.id.br_ok).performClick();
        assertFalse(d.isShowing());
        waitForResults(a);
        assertEquals("包含：明", text(a, R.id.filter_card_choose_contain));
        assertNamesContain(a, "明");

        // a character no name has: the empty state
        a.findViewById(R.id.filter_card_choose_contain).performClick();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.contain_et)).setText("龘");
        d.findViewById(R.id.br_ok).performClick();
        waitForResults(a);
        // A character no name contains gives a successful but empty answer, which shows the empty
        // layout and its message rather than an error.
        assertEquals(View.VISIBLE, a.findViewById(R.id.name_empty_rl).getVisibility());
        assertEquals("没有找到合适的名字，换个条件试试吧~", text(a, R.id.name_sr_empty_tv));

        // For a non-VIP user the high-score filter opens the VIP prompt instead of searching, so
        // the progress bar stays hidden.
        a.findViewById(R.id.filter_card_choose_high).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipPromptDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.srp_pb).getVisibility());
    }

    @Test
    public void aNonVipUserStopsAtTheVipFooterWhileAVipPagesToTheEndAndSortsByScore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchResultActivity a = open(null, null);
        SearchResultPage list = a.findViewById(R.id.result_lv);
        int limit = NameRepository.getInstance().getBannerLimit();
        // A non-VIP user sees exactly the repository's banner limit of rows.
        assertEquals(limit, shown(list));
        View footer = footer(list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The footer shows its VIP offer, not its loading row, and scrolling past it loads nothing
        // more.
        assertEquals(View.GONE, footer.findViewById(R.id.srb_foot_load_rl).getVisibility());
        scrollToEnd(list);
        assertEquals(limit, shown(list));
        footer.findViewById(R.id.btn_goto_search).performClick();
        assertEquals(VIPActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        UserInfo vip = new UserInfo();
        vip.setUid("vip-test");
        vip.setVip(true);
        // Saving a VIP user changes what every later open sees; finally saves null to return to
        // the non-VIP default.
        NameRepository.getInstance().saveUserInfo(app, vip);
        try {
            a = open(null, null);
            list = a.findViewById(R.id.result_lv);
            int pageSize = NameRepository.getInstance().getPageSize();
            assertEquals(pageSize, shown(list));
            // A VIP's first answer fills a whole page and has no footer.
            assertEquals(View.GONE, footer(list).getVisibility());
            // pages come while the list is scrolled to its end, until a short or empty page
            String end = "加载完毕，试试其他的~";
            int shown = pageSize;
            while (true) {
                // Clearing toasts before each scroll makes sure the end toast seen belongs to this
                // scroll, not an earlier one.
                ShadowToast.reset();
                // before and l are final copies because the lambda cannot read the changing
                // locals.
                final int before = shown;
                final SearchResultPage l = list;
                scrollToEnd(list);
                TestSupport.waitFor(() -> shown(l) > before || end.equals(ShadowToast.getTextOfLatestToast()));
                shown = shown(list);
                // An unchanged count means the server had nothing left. For example, with a page
                // size of 20 the counts might go 20, 40, 47 and then stay at 47 with the end
                // toast.
                if (shown == before) {
                    break;
                }
                // Each scroll may add at most one page.
                assertTrue(shown <= before + pageSize);
            }
            assertEquals(end, ShadowToast.getTextOfLatestToast());
            assertTrue(shown > pageSize);

            // the filter bar stays on top of the scrolled list; high scores first
            assertEquals(View.VISIBLE, a.findViewById(R.id.card_search_filter_panel_mask).getVisibility());
            a.findViewById(R.id.filter_card_choose_high_mask).performClick();
            waitForResults(a);
            // The scores must never rise down the list, starting from a cap of 100.
            int last = 100;
            for (View row : rows(a)) {
                int score = Integer.parseInt(((TextView) row.findViewById(R.id.nc_score)).getText().toString());
                assertTrue(score <= last);
                last = score;
            }
        } finally {
            NameRepository.getInstance().saveUserInfo(app, null);
        }
    }

    @Test
    public void anUnreachableServerShowsTheErrorTextAndNoNetworkTheNetworkPage() throws Exception {
        String api = NameRepository.apiUrlV1;
        int closed;
        // Binding port 0 and closing the socket at once yields a port nothing listens on, so
        // requests there fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // apiUrlV1 is static and read by TestSupport and every other test, so it is restored in
        // finally.
        NameRepository.apiUrlV1 = "http://127.0.0.1:" + closed + "/api/v1";
        try {
            SearchResultActivity a = open(null, null);
            assertEquals(View.VISIBLE, a.findViewById(R.id.name_empty_rl).getVisibility());
            assertEquals("服务连接出错,请重试~", text(a, R.id.name_sr_empty_tv));
        } finally {
            NameRepository.apiUrlV1 = api;
        }

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity shows its network page and hides the content, so it
        // is built directly, without open's wait for results.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchResultActivity offline = Robolectric.buildActivity(SearchResultActivity.class, formIntent(null, null)).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.network_rl).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.content_rl).getVisibility());
    }

    /** The intent as SearchPage builds it: 李, male, 1990-03-15 at 8. */
    private static Intent formIntent(String books, String contain) {
        // Only the surname, sex and birth fields are set; sex 1 shows as male in the results
        // header.
        BornDataObject born = new BornDataObject();
        born.firstname = "李";
        born.sex = 1;
        born.year = 1990;
        born.month = 2;
        born.day = 15;
        born.hour = 8;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("firstname", born.firstname);
        intent.putExtra("containchar", contain);
        intent.putExtra("directlyfrombook", false);
        intent.putExtra("borndata", born);
        // The books extra is added only when given, while containchar is always put, even when
        // null.
        if (books != null) {
            intent.putExtra("books", books);
        }
        return intent;
    }

    private static SearchResultActivity open(String books, String contain) throws Exception {
        // The server must be up before setup, because the activity sends its first request while
        // it is being created.
        TestSupport.server();
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, formIntent(books, contain)).setup().get();
        waitForResults(a);
        return a;
    }

    private static void waitForResults(SearchResultActivity a) throws InterruptedException {
        // A hidden progress bar is taken as the sign that loading finished; the assert fails if it
        // never hides within waitFor's limit.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.srp_pb).getVisibility() == View.GONE));
    }

    private static String text(SearchResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The name cards as the list draws them. */
    private static List<View> rows(SearchResultActivity a) {
        SearchResultPage list = a.findViewById(R.id.result_lv);
        List<View> rows = new ArrayList<>();
        // A hidden list, as in the empty or error state, counts as no rows.
        if (list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        ListAdapter adapter = list.getAdapter();
        // Positions between the header count and the footer count are name cards; each is inflated
        // fresh with a null convertView.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static View footer(SearchResultPage list) {
        // The footer is taken as the adapter's last position, so a footer must be attached.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static void assertNamesContain(SearchResultActivity a, String ch) {
        List<View> rows = rows(a);
        assertFalse(rows.isEmpty());
        for (View row : rows) {
            String name = ((TextView) row.findViewById(R.id.nc_name0)).getText() + "" + ((TextView) row.findViewById(R.id.nc_name1)).getText();
            assertTrue(name, name.contains(ch));
        }
    }

    private static int shown(SearchResultPage list) {
        // Only name rows are counted, without header or footer views.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags the list upwards by a screen at a time until its present last row shows, letting it settle each time. */
    private static void scrollToEnd(SearchResultPage list) {
        // The target is captured once, so rows that a load appends during the drags do not move
        // it.
        int end = list.getCount() - 1;
        // At most 200 drags, so a list that never reaches its end cannot hang the test.
        for (int i = 0; i < 200 && list.getLastVisiblePosition() < end; i++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int j = 1; j <= 8; j++) {
                // Eight moves of 45 pixels, 50 ms apart, drag the finger from 400 up to 40.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 50, MotionEvent.ACTION_MOVE, 100, 400 - j * 45, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 40, 0));
            // Half a second of looper time lets the fling settle and any load callback run before
            // the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
