package com.zenvolix.financing.client;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app in its host here (see the README): the stand-in server runs through
 * TestFinancingApplication, the launcher intent opens the start screen, and each screen the app
 * then opens is shown with its texts once the app has settled. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Stops after 10 screens or when a screen starts no other, so screens that open each other
        // can't loop forever.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            Activity activity;
            try {
                // The intent is passed on, so the screen gets its extras as it would on a device.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Three seconds for requests and delayed posts to finish before the texts are read.
            TestFinancingApplication.settle(3000);
            System.out.println("SCREEN " + activity.getClass().getName() + " "
                    + TestFinancingApplication.texts(activity.getWindow().getDecorView()));
            // Only the next start of each screen is followed. This consumes it.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }
}
