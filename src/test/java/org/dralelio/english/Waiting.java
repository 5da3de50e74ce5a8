package org.dralelio.english;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the main looper until what the app does on its own threads has come back to it. */
public final class Waiting {

    private static final AtomicInteger running = new AtomicInteger();
    private static final AtomicReference<RuntimeException> crash = new AtomicReference<>();
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();

    private Waiting() {
    }

    /**
     * Counts the AsyncTasks (the JSON parsers) the app starts; they still run one after another
     * on a thread of their own. Call before the app starts them.
     */
    public static void trackParsers() {
        crash.set(null);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            serial.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // On a device this ends the app.
                    crash.set(e);
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /**
     * Waits until every parser has finished and its result has been handed to the app; fails if
     * a parser crashed.
     */
    public static void forParsers() {
        until(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        if (crash.get() != null) {
            throw crash.get();
        }
    }

    /** Runs body while the content server answers 404 for the given https://HOST/PATH files. */
    public static void withoutServerFiles(Runnable body, String... hostPaths) {
        Path root = Paths.get(System.getProperty("contentserver.root"));
        try {
            for (String hostPath : hostPaths) {
                Files.move(root.resolve(hostPath), root.resolve(hostPath + ".away"));
            }
            body.run();
        } catch (IOException e) {
            throw new AssertionError(e);
        } finally {
            for (String hostPath : hostPaths) {
                try {
                    Files.move(root.resolve(hostPath + ".away"), root.resolve(hostPath));
                } catch (IOException ignored) {
                    // not moved away
                }
            }
        }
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
