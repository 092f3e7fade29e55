/*
 * Drives the search tab's form. The search button refuses bad input with toasts in a fixed order,
 * and the source chooser sets book tags. The birth-time dialog is set by dragging its four wheels.
 * A valid search starts SearchResultActivity with the entered data, which a new main screen then
 * shows again. A second case checks that the last day of a month survives opening and confirming
 * the dialog.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.view.SearchPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.qqtheme.framework.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {

    @Test
    public void formChecksInputPicksBooksAndBirthTimeThenSearchesAndRemembersIt() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dockbar_mp_search_rl).performClick();
        idle();
        SearchPage page = searchPage(main);
        TextView name = page.findViewById(R.id.firstname_et);
        TextView contain = page.findViewById(R.id.searchcontain_et);
        View go = page.findViewById(R.id.btn_goto_search);

        // the checks, in their order
        assertSearchRefused(go, "请输入姓氏！");
        name.setText("Li");
        // Latin letters fail the check for Chinese characters.
        assertSearchRefused(go, "请输入最多2个汉字！");
        name.setText("欧阳修");
        // A three-character surname is cut down to its first two characters.
        assertEquals("欧阳", name.getText().toString());
        name.setText("李");
        contain.setText("子玉");
        assertSearchRefused(go, "只能设置1个包含汉字！");
        contain.setText("");
        // With all the text valid, the missing birth time is the only check left.
        assertSearchRefused(go, "为了更好地进行名字解析，请设定出生时辰！");

        // the chooser: an author only adds the "all books" tag; a book replaces it
        ViewGroup tags = page.findViewById(R.id.searchfrom_books_ll);
        Dialog chooser = openDialog(page, R.id.searchfrom_choose);
        chooser.findViewById(R.id.sf_author).performClick();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.authors_rl).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.book_rl).getVisibility());
        tapRow(chooser.findViewById(R.id.authors_lv), 0);
        assertFalse(chooser.isShowing());
        assertEquals("[全部典籍]", tagTexts(tags));
        chooser = openDialog(page, R.id.searchfrom_choose);
        ListView books = chooser.findViewById(R.id.books_lv);
        // Row 1's title is read through the adapter, so the expected tag text comes from the list
        // itself.
        String book = ((TextView) books.getAdapter().getView(1, null, books).findViewById(R.id.choose_title)).getText().toString();
        tapRow(books, 1);
        assertEquals("[" + book + "]", tagTexts(tags));
        assertEquals(View.GONE, page.findViewById(R.id.searchfrom_books).getVisibility());

        // the birth time: four wheels scrolled by touch to 1990-03-15, 8 o'clock
        Dialog born = openDialog(page, R.id.born_time_choose);
        // Each wheel is first dragged far down to reach its earliest item and then up to the
        // wanted one: the month wheel, for example, goes 2 rows from January to March, and the day
        // wheel goes 14 rows from 1 to 15.
        drag(born.findViewById(R.id.year_wv), -200, 70);
        drag(born.findViewById(R.id.month_wv), -12, 2);
        drag(born.findViewById(R.id.date_wv), -31, 14);
        drag(born.findViewById(R.id.time_wv), -24, 8);
        born.findViewById(R.id.br_ok).performClick();
        idle();
        assertFalse(born.isShowing());
        assertEquals("1990年3月15日8时", ((TextView) page.findViewById(R.id.born_time)).getText().toString());

        page.findViewById(R.id.ic_sex_female_iv).performClick();
        go.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("李", started.getStringExtra("firstname"));
        assertEquals(book, started.getStringExtra("books"));
        BornDataObject sent = started.getParcelableExtra("borndata");
        // A month of 2 for March shows the stored month counts from zero, and sex 2 follows the
        // female tap.
        assertEquals("李 2 1990 2 15 8", sent.firstname + " " + sent.sex + " " + sent.year + " " + sent.month + " " + sent.day + " " + sent.hour);

        // a new main screen shows what was searched
        idle();
        SearchPage again = searchPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("李", ((TextView) again.findViewById(R.id.firstname_et)).getText().toString());
        assertEquals("1990年3月15日8时", ((TextView) again.findViewById(R.id.born_time)).getText().toString());
        ImageView female = again.findViewById(R.id.ic_sex_female_iv);
        assertEquals(R.mipmap.ic_sex_female_focus, shadowOf(female.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theBirthTimeDialogKeepsAChosenLastDayOfTheMonth() throws Exception {
        TestSupport.server();
        SearchPage page = searchPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Month 0 with day 31 means January 31, as the expected text shows, so the dialog must
        // keep day 31 while its wheels are set.
        page.setBornTime(2024, 0, 31, 8);
        openDialog(page, R.id.born_time_choose).findViewById(R.id.br_ok).performClick();
        assertEquals("2024年1月31日8时", ((TextView) page.findViewById(R.id.born_time)).getText().toString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchPage searchPage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.vp_content);
        // Scans the pager's children by type and fails the test if none of them is a SearchPage.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof SearchPage) {
                return (SearchPage) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no search page");
    }

    private static void assertSearchRefused(View go, String toast) {
        // Peeking leaves the queue untouched, so an unchanged head shows the refused tap started
        // no activity.
        Intent before = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        go.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    private static Dialog openDialog(View page, int button) {
        page.findViewById(button).performClick();
        idle();
        // The latest dialog is taken to be the one the button opened, so each call may open only
        // one dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void tapRow(ListView list, int row) {
        // Idling before the click lets the list lay out its rows, and idling after lets the
        // click's effects run.
        idle();
        shadowOf(list).performItemClick(row);
        idle();
    }

    private static String tagTexts(ViewGroup tags) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Joins each tag's book name with commas, so a single tag gives, for example, [诗经].
            sb.append(i == 0 ? "" : ",").append(((TextView) tags.getChildAt(i).findViewById(R.id.book_name_tv)).getText());
        }
        return "[" + sb + "]";
    }

    /** Drags the finger by the given numbers of rows (negative: downwards, to earlier items), slowly, one after the other. */
    private static void drag(WheelView wheel, int... rows) {
        // One row is twice 18sp converted to pixels, rounded.
        float row = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f,
                wheel.getResources().getDisplayMetrics()) * 2);
        for (int n : rows) {
            long t = SystemClock.uptimeMillis();
            // Every drag starts from the same y, so only the offset n times row matters: an n of
            // -200 moves the finger 200 rows down.
            float y = 5000;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            // Sending the move and the up 200 and 500 ms after the down keeps the gesture slow.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10, y - n * row, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, y - n * row, 0));
            // Idling after each drag lets the wheel settle before the next one starts.
            idle();
        }
    }
}
