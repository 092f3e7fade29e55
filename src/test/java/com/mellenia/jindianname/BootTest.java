/*
 * Sends BOOT_COMPLETED to the application and idles the main looper so the receiver runs. It then
 * checks that the first recorded service start names ShengService.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootCompletedStartsShengService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // This is null if nothing was started, which fails with a NullPointerException instead of
        // an assertion.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShengService.class.getName(), started.getComponent().getClassName());
    }
}
