/*
 * Round-trips AppUtils' stored state: birth data, the intro flag and the rating prompt, all in the
 * application's storage.
 */
package com.mellenia.jindianname;

import android.app.Application;

import com.mellenia.jindianname.table.BornDataObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AppUtils' stored state: birth data, the intro shown once, the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {

    @Test
    public void birthDataIntroAndRatingPromptKeepTheirStoredState() {
        Application app = RuntimeEnvironment.getApplication();
        BornDataObject born = new BornDataObject();
        born.firstname = "欧阳";
        born.sex = 2;
        born.year = 2024;
        born.month = 1;
        born.day = 4;
        born.hour = 15;
        AppUtils.saveBornData(app, born);
        BornDataObject loaded = AppUtils.loadBornData(app);
        // All six fields are joined into one string, so a failure shows every loaded value at
        // once.
        assertEquals("欧阳 2 2024 1 4 15", loaded.firstname + " " + loaded.sex + " " + loaded.year + " " + loaded.month + " " + loaded.day + " " + loaded.hour);

        // One answer for the whole splash screen, then never again once it is released.
        assertTrue(AppUtils.shouldShowIntro(app));
        // A second call still answers true, so asking does not use up the intro; only release
        // does.
        assertTrue(AppUtils.shouldShowIntro(app));
        AppUtils.release(app);
        assertFalse(AppUtils.shouldShowIntro(app));

        // Done stops the prompt by itself, not only for the day a shown prompt waits.
        assertTrue(AppUtils.isPromoEnabled(app));
        // No prompt needs to be shown first for done to disable it.
        AppUtils.markRatingPromptDone(app);
        assertFalse(AppUtils.isPromoEnabled(app));
    }
}
