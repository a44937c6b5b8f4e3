/*
 * Base for the Robolectric tests: startServer starts one BoardServer on the port its start call
 * reports, unless the board.server property is already set, and points both board.server and
 * push.server at it. start drives the launcher activity until it starts its next activity and
 * builds that as MainActivity; waitFor bridges the app's worker threads and the paused main
 * looper.
 */
package quaretor.momscast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import board.BoardServer;

/**
 * Starts the server stand-in once (unless -Dboard.server names one) and the app as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    static BoardServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Checking server keeps one instance per loaded AppRun class; checking the property lets a
        // run use an external server instead.
        if (server == null && System.getProperty("board.server") == null) {
            server = new BoardServer(Paths.get("stubs/board/data.txt"), 0);
            String url = "http://127.0.0.1:" + server.start();
            System.setProperty("board.server", url);
            System.setProperty("push.server", url);
        }
    }

    /** Lets the app's threads and the main looper's clock run until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds of 50 ms of looper time plus 20 ms of real sleep, so at least 6 s of
        // wall time pass before the AssertionError.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The launcher activity, through the billing check, to the main screen it starts. */
    static MainActivity start(Intent intent) {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(loading.get()).getNextStartedActivity();
        // Pausing LoadingActivity before MainActivity starts and stopping it after follows the
        // order Android uses when one activity opens another, keeping Application's started count
        // above zero throughout.
        loading.pause();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        loading.stop();
        return main;
    }

    static MainActivity startFromLauncher() {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitFor(() -> main.word_view.json_array.length() > 0);
        return main;
    }
}
