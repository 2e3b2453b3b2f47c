/*
 * Runs test code on the JavaFX application thread and blocks until it finishes, starting the
 * toolkit on first use.
 */
package sure.miumax.dayton;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Test helper: runs code on the JavaFX thread, starting the toolkit once.
 */
public final class Fx {
    public interface Body {
        void run() throws Exception;
    }

    private static boolean started;

    private Fx() {
    }

    public static synchronized void start() {
        if (!started) {
            // Platform.startup may run only once per JVM, hence the flag checked under
            // synchronized.
            Platform.startup(() -> { });
            // With implicit exit off, closing a test's last window does not stop the toolkit for
            // later tests.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    public static void run(Body body) throws Exception {
        start();
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                body.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            // Waits at most 60 seconds; a longer body ends the call with a TimeoutException.
            done.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Errors, such as failed assertions, are rethrown unchanged; any other cause is cast
            // to Exception.
            if (e.getCause() instanceof Error error) throw error;
            throw (Exception) e.getCause();
        }
    }
}
