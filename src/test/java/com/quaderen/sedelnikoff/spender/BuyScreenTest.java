/*
 * Robolectric tests of the purchase screen in portrait and landscape. Each test builds a screen on
 * the data laid down in setUp, then drives it through list taps, long presses, menu items and
 * dialog answers using the TestData helpers. It checks both the views and the stored purchases.
 * Several checks read the static SpenderLab.sCurDate and sIdStore, which carry the chosen date and
 * store from one activity to the next, so a second activity built in a test sees what the first
 * one left there.
 */
package com.quaderen.sedelnikoff.spender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The buy screens, marking and amounts, deleting a list. */
@RunWith(RobolectricTestRunner.class)
public class BuyScreenTest {

    /**
     * One day in milliseconds; purchases are shifted by whole days so each lands on its own date.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private long mDate;
    private long mShopA;
    private long mShopB;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        // mDate is GetNextDay of now with -1, plus ten hours; the tests expect the buy screen to
        // open on this date even though salt lies two days later.
        mDate = TestData.lab().GetNextDay(new Date(), -1).getTime() + 10 * 3600 * 1000;
        mShopA = TestData.store("SHOP A");
        mShopB = TestData.store("SHOP B");
        // On mDate SHOP A has milk (unmarked, 0) and bread (marked, 3.5) and SHOP B has tea; eggs
        // one day earlier and salt two days later make the other dates that the deletion tests
        // fall back to.
        TestData.buy(mShopA, "milk", mDate, false, 0);
        TestData.buy(mShopA, "bread", mDate, true, 3.5);
        TestData.buy(mShopB, "tea", mDate, false, 0);
        TestData.buy(mShopA, "eggs", mDate - DAY, true, 2);
        TestData.buy(mShopB, "salt", mDate + 2 * DAY, false, 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page of the store, found among the pager's fragments. */
    private static BuyFragment page(FragmentActivity a, String store) {
        // The pager keeps more than one page as fragments, so the store label tells them apart;
        // fragments with no view yet are skipped, and if none matches the AssertionError names the
        // store.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BuyFragment && f.getView() != null
                    && text(f.getView(), R.id.buyStoreTextView).equals(store)) {
                return (BuyFragment) f;
            }
        }
        throw new AssertionError("no page for " + store);
    }

    @Test
    public void portraitShowsAPagePerStoreOfTheLatestDateAndRemembersThePage() {
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // The screen picks mDate, not the later salt date, and shows one page for each of its two
        // stores, hence the title "Stores: 2".
        assertEquals(mDate, SpenderLab.sCurDate);
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Stores: 2", a.getTitle().toString());
        View header = page(a, "SHOP A").getView();
        assertEquals(SpenderLab.dateFormat.format(new Date(mDate)), text(header, R.id.buyDateTextView));
        // The sum is 3.5 + 0 = 3.50, and only bread of the two is marked.
        assertEquals("3.50", text(header, R.id.buySumTextView));
        assertEquals("Marked 1 of 2", text(header, R.id.readyTextView));

        // Turning to page 1 stores SHOP B in sIdStore, and a newly built activity opens on that
        // same page.
        pager.setCurrentItem(1);
        assertEquals(mShopB, SpenderLab.sIdStore);
        BuyActivity again = Robolectric.buildActivity(BuyActivity.class).setup().get();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void withoutPurchasesOneEmptyPageWithoutEditAndDelete() throws Exception {
        // With both stores deleted the pager still has one page, whose store label is empty, so
        // page(a, "") finds it; editing and deleting the list are disabled there.
        TestData.lab().DeleteStore(mShopA);
        TestData.lab().DeleteStore(mShopB);
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class).setup().get();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter().getCount());
        BuyFragment f = page(a, "");
        View empty = f.getView().findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.empty_buy), ((TextView) empty).getText().toString());
        Menu menu = shadowOf(a).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_edithike).isEnabled());
        assertFalse(menu.findItem(R.id.action_delhike).isEnabled());
    }

    @Test
    public void tapMarksAndLongPressEntersTheAmount() {
        BuyActivity a = Robolectric.buildActivity(BuyActivity.class).setup().get();
        BuyFragment f = page(a, "SHOP A");
        ListView lv = f.getListView();
        // Row 0 is milk, the unmarked one; the tap marks it in the row, in the header count and in
        // the stored record.
        TestData.tap(lv, 0);
        View row = lv.getChildAt(0);
        assertTrue(((CheckBox) row.findViewById(R.id.is_BuyCheckBox)).isChecked());
        // The row drawn again, as after scrolling away and back, shows the mark too.
        assertTrue(((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.is_BuyCheckBox)).isChecked());
        // The name of a marked row takes this fixed text colour.
        assertEquals(0xFF9C9C9C, ((TextView) row.findViewById(R.id.goodNameTextView)).getCurrentTextColor());
        assertEquals("Marked 2 of 2", text(f.getView(), R.id.readyTextView));
        assertTrue(TestData.lab().getBuysAL(mDate, mShopA).get(0).is_Buy());

        // Entering 12.5 keeps milk marked and raises the sum to 12.5 + 3.5 = 16.00; the row shows
        // the amount with two decimals.
        amount(a, lv, 0, "12.5");
        Buy milk = TestData.lab().getBuysAL(mDate, mShopA).get(0);
        assertEquals(12.5, milk.getAmount(), 0.001);
        assertTrue(milk.is_Buy());
        assertEquals("16.00", text(f.getView(), R.id.buySumTextView));
        assertEquals("12.50", text(lv.getChildAt(0), R.id.amountEditText));

        // An amount of 0 unmarks milk again, back to 1 of 2.
        amount(a, lv, 0, "0");
        assertFalse(TestData.lab().getBuysAL(mDate, mShopA).get(0).is_Buy());
        assertEquals("Marked 1 of 2", text(f.getView(), R.id.readyTextView));

        // Text that is not a number only brings a toast, and an empty answer leaves bread's 3.5 as
        // it was, so with milk at 0 the sum is back to 3.50.
        amount(a, lv, 1, "abc");
        assertEquals(a.getString(R.string.is_not_number), ShadowToast.getTextOfLatestToast());
        amount(a, lv, 1, "");
        assertEquals(3.5, TestData.lab().getBuysAL(mDate, mShopA).get(1).getAmount(), 0.001);
        assertEquals("3.50", text(f.getView(), R.id.buySumTextView));
    }

    /**
     * Calls the list's long-click listener directly, as a long press on that row would, then
     * answers the dialog tagged "buy" with the typed text.
     */
    private static void amount(FragmentActivity a, ListView lv, int position, String typed) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position,
                lv.getAdapter().getItemId(position));
        TestData.answer(a, "buy", typed);
    }

    @Test
    public void deleteListRunsDummyActivityAndLeavesTheOtherStore() {
        ActivityController<BuyActivity> c = Robolectric.buildActivity(BuyActivity.class).setup();
        BuyActivity a = c.get();
        // Deleting the list goes through the confirm dialog and then starts DummyActivity for a
        // result; that activity finishes at once, and its result is handed to the buy screen while
        // it is paused, then the screen resumes, the order Android uses.
        shadowOf(a).clickMenuItem(R.id.action_delhike);
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        Intent dummy = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<DummyActivity> d = Robolectric.buildActivity(DummyActivity.class, dummy).setup();
        assertTrue(d.get().isFinishing());
        c.pause();
        shadowOf(a).receiveResult(dummy, Activity.RESULT_OK, shadowOf(d.get()).getResultIntent());
        c.resume();
        // Idling the main looper runs what is queued on it before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The two records are SHOP A's milk and bread on mDate; SHOP B's tea stays and the screen
        // stays on mDate.
        assertEquals("Records deleted: 2", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestData.lab().getBuysAL(mDate, mShopA).size());
        assertEquals(1, TestData.lab().getBuysAL(mDate, mShopB).size());
        assertEquals(mDate, SpenderLab.sCurDate);
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Page 1 is then SHOP B, with its one unmarked tea.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Marked 0 of 1", text(page(a, "SHOP B").getView(), R.id.readyTextView));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListsStoresBesideThePurchasesAndDeletesAStoresDay() {
        // sIdStore is set before the two-pane screen is built, and the detail pane opens on that
        // store.
        SpenderLab.sIdStore = mShopB;
        BuyTwopaneActivity a = Robolectric.buildActivity(BuyTwopaneActivity.class).setup().get();
        StoreListFragment stores = (StoreListFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        ListView lv = stores.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        BuyFragment detail = (BuyFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.detailFragmentBuyContainer);
        assertEquals("SHOP B", text(detail.getView(), R.id.buyStoreTextView));

        // Tapping the first store row swaps the detail pane to SHOP A with its two purchases.
        TestData.tap(lv, 0);
        detail = (BuyFragment) a.getSupportFragmentManager().findFragmentById(R.id.detailFragmentBuyContainer);
        assertEquals("SHOP A", text(detail.getView(), R.id.buyStoreTextView));
        assertEquals(2, detail.getListAdapter().getCount());

        // Deleting SHOP B's day from the store list's context menu removes its one purchase on
        // mDate; the list drops to one row, and once the looper idles the detail pane shows SHOP
        // A.
        TestData.contextItem(a, lv, 1, R.id.menu_item_delete_store_list);
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Records deleted: 1", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestData.lab().getBuysAL(mDate, mShopB).size());
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        detail = (BuyFragment) a.getSupportFragmentManager().findFragmentById(R.id.detailFragmentBuyContainer);
        assertEquals("SHOP A", text(detail.getView(), R.id.buyStoreTextView));

        // With no store left on the date, the screen starts over on the latest date left.
        TestData.contextItem(a, lv, 0, R.id.menu_item_delete_store_list);
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        // The tests expect mDate - DAY, the eggs date, rather than the later salt date.
        assertEquals(mDate - DAY, SpenderLab.sCurDate);
    }
}
