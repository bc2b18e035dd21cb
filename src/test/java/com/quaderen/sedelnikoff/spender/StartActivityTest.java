/*
 * Checks that launching StartActivity opens BuyActivity in portrait and BuyTwopaneActivity in
 * landscape. start() follows the recorded launch into the real screen, logs which one opened, and
 * checks that the launcher finishes once it is restarted.
 */
package com.quaderen.sedelnikoff.spender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The launcher opens the buy screen that fits the orientation. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the SpenderLab state left by any earlier test.
        TestData.reset();
    }

    /** Starts the app as the launcher does and returns the buy screen that it opens. */
    @SuppressWarnings("unchecked")
    private FragmentActivity start() throws Exception {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        // Loads the class named in the recorded intent, so one helper serves both orientations;
        // this cast is why the warning is suppressed.
        Class<? extends Activity> screen =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        FragmentActivity buy = (FragmentActivity) Robolectric.buildActivity(screen, next).setup().get();
        // Only a log line; "P" from ScreenOrientation is read as portrait.
        System.out.println("StartActivity in "
                + (ScreenOrientation.getScreenOrientation(c.get()).equals("P") ? "portrait" : "landscape")
                + " opens " + screen.getSimpleName() + ", titled \"" + buy.getTitle() + "\"");
        assertFalse(buy.isFinishing());
        // Coming back in the same orientation closes the launcher.
        assertFalse(c.get().isFinishing());
        // Pausing, stopping and restarting stands for coming back to the launcher, which then
        // finishes.
        c.pause().stop().restart();
        assertTrue(c.get().isFinishing());
        return buy;
    }

    @Test
    public void portraitOpensBuyActivity() throws Exception {
        FragmentActivity buy = start();
        assertEquals(BuyActivity.class, buy.getClass());
        // The portrait buy screen is built around a view pager.
        assertNotNull(buy.findViewById(R.id.viewPager));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensBuyTwopaneActivity() throws Exception {
        FragmentActivity buy = start();
        assertEquals(BuyTwopaneActivity.class, buy.getClass());
        // The landscape screen puts a StoreListFragment in fragmentContainer.
        assertTrue(buy.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof StoreListFragment);
    }
}
