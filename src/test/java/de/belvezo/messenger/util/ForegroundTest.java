/*
 * Checks that the Foreground tracker for the application tells its listener only when the app as a
 * whole changes state. Two activities are started and then stopped one after the other. The
 * listener must see just one foreground event and one background event.
 */
package de.belvezo.messenger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Test
    public void tellsOnlyTheTransitionsBetweenForegroundAndBackground() {
        Foreground foreground = Foreground.get(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        foreground.addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                events.add("foreground");
            }

            @Override
            public void onBecameBackground() {
                events.add("background");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // After the first stop the second activity is still started, so the app stays in the
        // foreground and no background event may come.
        first.stop();
        assertTrue(foreground.isForeground());
        second.stop();

        assertEquals(List.of("foreground", "background"), events);
        assertTrue(foreground.isBackground());
    }
}
