/*
 * Shares one stub server across all tests, listening on the port in NameRepository.apiUrlV1, and
 * gives them waitFor. waitFor polls a condition by sleeping in real time and advancing the main
 * looper, so answers from other threads can arrive and their main-thread callbacks can run.
 */
package com.mellenia.jindianname;

import android.os.Looper;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.stubserver.StubServer;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The stub app server, started once for the whole run where NameRepository.apiUrlV1 points, and waiting. */
public final class TestSupport {
    /**
     * Null until the first server call, then kept for the rest of the run.
     */
    private static StubServer server;

    /**
     * Synchronized so two callers cannot both start a server.
     */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            try {
                // The port comes from apiUrlV1 as it stands at the call, so the app's requests
                // reach this server.
                server = StubServer.start(URI.create(NameRepository.apiUrlV1).getPort());
            } catch (BindException alreadyStartedByAnotherSandbox) {
                // A bind failure means the port is already held, and the catch name says by
                // another sandbox; null is returned, and every shown caller discards the result.
                return null;
            }
        }
        return server;
    }

    /** Runs the main looper, its clock moving on, until the condition holds (answers come from other threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are up to 200 rounds of 25 ms real sleep plus 100 ms of looper time, about 5 s of
        // wall time and 20 s of looper clock, before false is returned.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
            // idleFor runs posted callbacks and moves the looper clock on, so delayed posts fire
            // too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }
}
