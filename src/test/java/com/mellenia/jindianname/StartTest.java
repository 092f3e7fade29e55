/*
 * Tests of the app's start. The launcher entry must be SplashActivity, and with permissions
 * granted, paging the intro to its fourth page and tapping enter starts MainActivity. That start
 * is polled because it follows background work, and so is the analytics init status. A second test
 * answers the permission request with one denial and expects a toast and a finishing splash.
 */
package com.mellenia.jindianname;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashReachesMainOnceTheDictionaryIsLoadedAndEnterIsTapped() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions up front keeps the splash from stopping at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ((ViewPager) splash.get().findViewById(R.id.sp_content)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        splash.get().findViewById(R.id.sp_enter).performClick();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertNotNull(started[0]);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // the analytics init, keyed from the manifest, has finished
        assertTrue(TestSupport.waitFor(UMConfigure::getInitStatus));
    }

    @Test
    public void aRefusedPermissionToastsAndClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The answer grants the first permission and denies the second; one denial is enough to
        // toast and close.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(splash.getString(R.string.permission_rejected), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
