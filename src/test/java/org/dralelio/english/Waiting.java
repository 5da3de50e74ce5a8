package org.dralelio.english;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the main looper until what the app does on its own threads has come back to it. */
public final class Waiting {

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();

    private Waiting() {
    }

    /**
     * Counts the AsyncTasks (the JSON parsers) the app starts; they still run one after another
     * on a thread of their own. Call before the app starts them.
     */
    public static void trackParsers() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            serial.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Waits until every parser has finished and its result has been handed to the app. */
    public static void forParsers() {
        until(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advancing the clock lets delayed messages of the app's other threads run (Picasso).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
