/*
 * A single Robolectric test with native graphics. It starts the game through Host.startGame, waits
 * up to 20 seconds for the SDK to show a dialog, logs the class and tag of every fragment in the
 * Activity's FragmentManager, and saves a PNG of the dialog's window, or of the game window when
 * no dialog showed.
 */
package com.eltator.example;

import android.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (mvn test -Pstart): the stand-in game server and the example game, which starts the
 * SDK; it waits for the SDK's first screen, prints what happened and saves the screen as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        GameActivity game = Host.startGame();
        boolean shown = Host.runUntil(() -> Host.topDialog() != null, 20000);
        // With a dialog, only the dialog's own window is captured; otherwise the game window is
        // captured with its empty FrameLayout.
        View screen = shown ? Host.topDialog().getWindow().getDecorView() : game.getWindow().getDecorView();
        if (shown) {
            // Lists every fragment, not only the top dialog, so dialogs the SDK has stacked all
            // show up by class and tag.
            for (Fragment fragment : game.getFragmentManager().getFragments()) {
                System.out.println("[start] the SDK shows " + fragment.getClass().getName() + " (" + fragment.getTag() + ")");
            }
        } else {
            System.out.println("[start] the SDK shows no dialog");
        }
        // The start.screenshot system property overrides the default path.
        File png = Host.screenshot(screen, new File(System.getProperty("start.screenshot", "target/start-screen.png")));
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
    }
}
