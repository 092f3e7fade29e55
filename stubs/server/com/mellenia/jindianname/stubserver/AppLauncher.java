// Host stand-in, not part of the app: starts the stub app server, then launches the app on Robolectric
// the way a phone's launcher does (the manifest's MAIN/LAUNCHER activity), grants the permissions the
// splash asks for, taps through the intro pages as a user would, and once MainActivity shows prints the
// screen's visible texts and saves a PNG of it under target/.
package com.mellenia.jindianname.stubserver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class AppLauncher {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("jindianname.api", "http://127.0.0.1:" + server.port() + "/api/v1");
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Granted through Robolectric's shadow before launch, so no user answers a permission
            // prompt as on a phone.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = start(intent);
            for (int step = 0; !activity.getClass().getSimpleName().equals("MainActivity"); step++) {
                if (step == 300) {
                    throw new IllegalStateException("MainActivity not reached from " + activity.getClass().getSimpleName());
                }
                ViewPager intro = activity.findViewById(id(app, "sp_content"));
                View enter = activity.findViewById(id(app, "sp_enter"));
                if (enter != null && enter.isAttachedToWindow()) {
                    enter.performClick();
                } else if (intro != null && intro.getAdapter().getCount() > 1) {
                    intro.setCurrentItem(intro.getCurrentItem() + 1);
                }
                // Robolectric only records an activity start instead of launching it, so the loop
                // builds the recorded intent's activity itself; the previous one is left resumed,
                // not paused as a phone would leave it.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    activity = start(next);
                } else if (activity.isFinishing()) {
                    throw new IllegalStateException(activity.getClass().getSimpleName() + " closed");
                } else {
                    idle();
                }
            }
            for (int i = 0; i < 20; i++) {
                idle();
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: target/start-screen.png");
        }

        private int id(Application app, String name) {
            return app.getResources().getIdentifier(name, "id", app.getPackageName());
        }

        private Activity start(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            System.out.println("Started " + type.getSimpleName());
            return controller.get();
        }

        /** Lets background work (network, dictionary) post its answers, then runs them. */
        private void idle() throws InterruptedException {
            // The real-time sleep gives background threads a moment, then the main looper's clock
            // jumps 500 ms and whatever falls due runs, unlike a phone where time passes on its
            // own.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        private void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
