/*
 * Prints the top screen id, every text under the window's decor view and the path of a saved
 * screenshot, so the first screen can be checked by eye.
 */
package com.zensalor.checkit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does and shows its first screen: prints the screen's texts and saves a
 * screenshot under target/. Run it with the README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppDriver.start();
        System.out.println("Screen: " + AppDriver.top(activity));
        // Reading from the decor view takes in texts outside screenWindow as well, such as the
        // action bar's.
        for (String text : AppDriver.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + AppDriver.screenshot(activity, "launcher").getAbsolutePath());
    }
}
