/*
 * Each waitFor pass idles the main looper, tests the condition, and then checks a 20-second
 * wall-clock deadline before sleeping 20 ms, so background threads get time to post their results.
 */
package com.belnonix.smarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work on background threads (AsyncTasks, the gateway stand-in) to reach the main looper. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Idles the main looper until the condition holds, for at most 20 s of real time. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is tested after an idle, so it always sees posted results and is
            // checked at least once, even when the deadline has already passed.
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
