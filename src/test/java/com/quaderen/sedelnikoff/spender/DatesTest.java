/*
 * Robolectric tests of the purchase-date list opened from the buy screen's menu: picking a date,
 * deleting checked dates, and copying the database file out and back. setUp lays down three dates:
 * mOld and mNew in the past, and mLater from GetNextDay five days ahead. The tests read the static
 * SpenderLab.sCurDate to see which date the buy screen holds. A picked date is followed through Up
 * to StartActivity and the buy screen it starts.
 */
package com.quaderen.sedelnikoff.spender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Purchase dates, backup and restore of the database file. */
@RunWith(RobolectricTestRunner.class)
public class DatesTest {

    private static final long DAY = 24L * 3600 * 1000;
    private long mShop;
    private long mOld;
    private long mNew;
    private long mLater;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        long now = new Date().getTime();
        mShop = TestData.store("SHOP A");
        long shopB = TestData.store("SHOP B");
        mOld = now - 2 * DAY;
        mNew = now - DAY;
        // mLater is GetNextDay five days on; the date list shows it, yet the buy screen opens on
        // mNew.
        mLater = TestData.lab().GetNextDay(new Date(), 5).getTime();
        // SHOP A has milk on mOld and bread on mLater, and SHOP B has tea and salt on mNew, so
        // three dates hold four purchases.
        TestData.buy(mShop, "milk", mOld, false, 0);
        TestData.buy(shopB, "tea", mNew, false, 0);
        TestData.buy(shopB, "salt", mNew, false, 0);
        TestData.buy(mShop, "bread", mLater, false, 0);
    }

    /**
     * Reads only the rows the ListView has laid out as children, not the whole adapter.
     */
    private static List<String> dates(ListView lv) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            res.add(((TextView) lv.getChildAt(i)).getText().toString());
        }
        return res;
    }

    private static String day(long date) {
        return SpenderLab.dateFormat.format(new Date(date));
    }

    /**
     * Opens the date list the way the user does, from the buy screen's menu, so BuyActivity has
     * already chosen sCurDate; the next started intent builds BuyDateActivity.
     */
    private static BuyDateActivity open() {
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        shadowOf(buy).clickMenuItem(R.id.action_buydate);
        return Robolectric.buildActivity(BuyDateActivity.class,
                shadowOf(buy).getNextStartedActivity()).setup().get();
    }

    private static ListView list(BuyDateActivity a) {
        return ((BuyDateFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getListView();
    }

    @Test
    public void tappedDateBecomesTheBuyScreensDate() {
        BuyDateActivity a = open();
        assertEquals(mNew, SpenderLab.sCurDate);
        ListView lv = list(a);
        // Dates come newest first, and the title counts the three dates, not the four purchases.
        assertEquals(Arrays.asList(day(mLater), day(mNew), day(mOld)), dates(lv));
        assertEquals("Records: 3", a.getTitle().toString());

        // Row 2 is mOld; tapping it sets sCurDate, and Up leads to StartActivity, which starts a
        // buy screen that now has only SHOP A's page for that day.
        TestData.tap(lv, 2);
        assertEquals(mOld, SpenderLab.sCurDate);
        Intent up = NavUtils.getParentActivityIntent(a);
        assertEquals(StartActivity.class.getName(), up.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, up).setup().get();
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) buy.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(day(mOld), ((TextView) buy.findViewById(R.id.buyDateTextView)).getText().toString());
        assertEquals("SHOP A", ((TextView) buy.findViewById(R.id.buyStoreTextView)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheFirstStoreOfThePickedDate() {
        BuyTwopaneActivity buy = Robolectric.buildActivity(BuyTwopaneActivity.class).setup().get();
        shadowOf(buy).clickMenuItem(R.id.action_buydate);
        BuyDateActivity a = Robolectric.buildActivity(BuyDateActivity.class,
                shadowOf(buy).getNextStartedActivity()).setup().get();
        // Row 2 is mOld again; in landscape the detail pane takes SHOP A, the first store of that
        // date, with its single milk purchase.
        TestData.tap(list(a), 2);
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                NavUtils.getParentActivityIntent(a)).setup().get();
        buy = Robolectric.buildActivity(BuyTwopaneActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        BuyFragment detail = (BuyFragment) buy.getSupportFragmentManager()
                .findFragmentById(R.id.detailFragmentBuyContainer);
        assertEquals("SHOP A", ((TextView) detail.getView().findViewById(R.id.buyStoreTextView)).getText().toString());
        assertEquals(1, detail.getListAdapter().getCount());
    }

    @Test
    public void deleteCheckedDatesAfterConfirmation() throws Exception {
        BuyDateActivity a = open();
        ListView lv = list(a);
        // Rows 0 and 1 are mLater and mNew, so confirming deletes bread, tea and salt, one date
        // stays, and with mNew gone the test expects sCurDate to be 0.
        TestData.multiSelect(lv, R.id.menu_item_delete_date, 0, 1);
        assertEquals(a.getString(R.string.date_msg1), TestData.message(a, "1"));
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Records deleted: 3", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(day(mOld)), dates(list(a)));
        assertEquals("Records: 1", a.getTitle().toString());
        assertEquals(0, SpenderLab.sCurDate);
    }

    @Test
    public void uploadThenDownloadBringsTheCopyBack() {
        BuyDateActivity a = open();
        // A download before any upload reports an error and leaves the three dates as they were.
        shadowOf(a).clickMenuItem(R.id.action_download);
        assertEquals("Download database: Error!", TestData.message(a, "1"));
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, TestData.lab().GetBuyDatesAL().size());

        shadowOf(a).clickMenuItem(R.id.action_upload);
        // Upload writes spender.db to the app's external files folder and names that path in its
        // message.
        File copy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "spender.db");
        assertEquals("Upload database: " + copy.getAbsolutePath(), TestData.message(a, "1"));
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        assertTrue(copy.length() > 0);

        // A purchase five days before mNew adds a fourth date after the copy was made; downloading
        // puts the copy back, so that date is gone from both the list and the database.
        TestData.buy(mShop, "tea", mNew - 5 * DAY, false, 0);
        assertEquals(4, TestData.lab().GetBuyDatesAL().size());
        shadowOf(a).clickMenuItem(R.id.action_download);
        assertEquals("Download database: Ok", TestData.message(a, "1"));
        assertEquals(Arrays.asList(day(mLater), day(mNew), day(mOld)), dates(list(a)));
        assertEquals(3, TestData.lab().GetBuyDatesAL().size());
    }
}
