/*
 * Keeps server startup in one place and lets a test block on asynchronous results by turns running
 * queued main-looper work and sleeping.
 */
package com.dornevex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dornevex.stub.StubServer;

import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in servers of stubs/server, and waiting for answers that OkHttp
 * delivers to the main looper.
 */
public class TestSupport {

    public static void startServers() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass first runs queued main-thread work, so a reply posted since the last pass
            // is handled before the check. The check comes before the deadline test, so a
            // condition met on the final pass still succeeds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                // The 20 ms sleep gives network threads real time to post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
