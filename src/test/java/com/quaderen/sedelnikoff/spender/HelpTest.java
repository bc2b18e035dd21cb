/*
 * Checks the help item of seven screens: each opens HelpActivity showing that screen's own string,
 * and the Up item finishes the help screen.
 */
package com.quaderen.sedelnikoff.spender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each screen's help item opens its own page, and Up closes it. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Builds the screen, idles, clicks its help item and builds HelpActivity from the started
     * intent; clicking android.R.id.home through the menu must finish it.
     */
    private static void help(Class<? extends Activity> screen, Intent intent, int item, int text) throws Exception {
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        TestData.idle();
        shadowOf(a).clickMenuItem(item);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), i.getComponent().getClassName());
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
        assertEquals(h.getString(text), ((TextView) h.findViewById(R.id.helpTextView)).getText().toString());
        shadowOf(h).clickMenuItem(android.R.id.home);
        assertTrue(h.isFinishing());
    }

    @Test
    public void eachScreenOpensItsOwnHelp() throws Exception {
        TestData.reset();
        // GoodBuyActivity is given mindate, maxdate and good_id extras as longs; the other screens
        // are built with a null intent.
        Intent goodBuy = new Intent(RuntimeEnvironment.getApplication(), GoodBuyActivity.class)
                .putExtra("mindate", 0L).putExtra("maxdate", 1L).putExtra("good_id", 1L);
        help(BuyActivity.class, null, R.id.action_buyhelp, R.string.help1);
        help(HikeActivity.class, null, R.id.action_helphike, R.string.help2);
        help(GoodsTreeActivity.class, null, R.id.action_helpgoodstree, R.string.help3);
        help(StoreActivity.class, null, R.id.action_helpstore, R.string.help4);
        help(GoodsActivity.class, null, R.id.action_helpgoodsfragment, R.string.help5);
        help(GoodBuyActivity.class, goodBuy, R.id.action_helpgoodbuy, R.string.help6);
        help(BuyDateActivity.class, null, R.id.action_helpdate, R.string.help7);
    }
}
