/*
 * Tests for StoreActivity: listing stores, adding and renaming with unique upper-cased names,
 * toggling sort by name, setting the default, deleting with purchases, and handing a store back.
 * setUp seeds two stores, one buy each on the same day and SHOP A as default, then opens the
 * screen; each test drives it through TestData's dialog and multi-select helpers.
 */
package com.quaderen.sedelnikoff.spender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stores screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * SHOP B is inserted before SHOP A, so insertion order differs from name order and the sort
     * test can tell them apart.
     */
    private long mShopB;
    private long mShopA;
    private long mDate;
    private StoreActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        SpenderLab lab = TestData.reset();
        mShopB = TestData.store("SHOP B");
        mShopA = TestData.store("SHOP A");
        lab.SetDefaultStore(mShopA);
        mDate = lab.GetNextDay(new java.util.Date(), -1).getTime();
        // One buy per store on the same day shows that deleting a store removes only that store's
        // buys.
        TestData.buy(mShopA, "milk", mDate, false, 0);
        TestData.buy(mShopB, "tea", mDate, false, 0);
        mActivity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        mList = TestData.storeList(mActivity);
    }

    /**
     * Runs the main looper first so a refresh has landed, then reads the visible row views, which
     * covers every row for lists this short.
     */
    private List<String> names() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> res = new ArrayList<>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            res.add(((TextView) mList.getChildAt(i)).getText().toString());
        }
        return res;
    }

    /**
     * The default store is drawn in bold italic.
     */
    private boolean isDefault(int position) {
        Typeface t = ((TextView) mList.getChildAt(position)).getTypeface();
        return t != null && t.getStyle() == Typeface.BOLD_ITALIC;
    }

    @Test
    public void listsAddsAndRenamesWithUniqueNames() throws Exception {
        assertEquals(Arrays.asList("SHOP B", "SHOP A"), names());
        // The title counts the stores listed.
        assertEquals("Records: 2", mActivity.getTitle().toString());
        assertFalse(isDefault(0));
        assertTrue(isDefault(1));

        // " shop c " is trimmed and upper-cased, while the empty answer adds nothing.
        shadowOf(mActivity).clickMenuItem(R.id.action_newstore);
        TestData.answer(mActivity, "store", " shop c ");
        shadowOf(mActivity).clickMenuItem(R.id.action_newstore);
        TestData.answer(mActivity, "store", "");
        assertEquals(Arrays.asList("SHOP B", "SHOP A", "SHOP C"), names());
        assertEquals("Records: 3", mActivity.getTitle().toString());
        shadowOf(mActivity).clickMenuItem(R.id.action_newstore);
        // " shop a" equals SHOP A once trimmed and upper-cased, so unique_msg appears and the
        // count stays at 3.
        TestData.answer(mActivity, "store", " shop a");
        assertEquals(mActivity.getString(R.string.unique_msg), TestData.message(mActivity, "1"));
        TestData.press(mActivity, "1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, mList.getAdapter().getCount());

        // Renaming goes through the multi-select on row 2, and its dialog uses the tag "good";
        // "Shop B" clashes with an existing name and is refused.
        TestData.multiSelect(mList, R.id.menu_item_update_store, 2);
        TestData.answer(mActivity, "good", "shop d");
        assertEquals(Arrays.asList("SHOP B", "SHOP A", "SHOP D"), names());
        TestData.multiSelect(mList, R.id.menu_item_update_store, 2);
        TestData.answer(mActivity, "good", "Shop B");
        assertEquals(mActivity.getString(R.string.unique_msg), TestData.message(mActivity, "1"));
        assertEquals(Arrays.asList("SHOP B", "SHOP A", "SHOP D"), names());

        // Sort by name, and the same item brings back the first order.
        shadowOf(mActivity).clickMenuItem(R.id.action_sortstore);
        assertEquals(Arrays.asList("SHOP A", "SHOP B", "SHOP D"), names());
        shadowOf(mActivity).clickMenuItem(R.id.action_sortstore);
        assertEquals(Arrays.asList("SHOP B", "SHOP A", "SHOP D"), names());
    }

    @Test
    public void defaultNeedsExactlyOneCheckedStore() throws Exception {
        // With two stores checked, many_default_msg appears and the default stays SHOP A.
        TestData.multiSelect(mList, R.id.menu_item_default_store, 0, 1);
        assertEquals(mActivity.getString(R.string.many_default_msg), TestData.message(mActivity, "1"));
        TestData.press(mActivity, "1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(mShopA, TestData.lab().GetDefaultStore().getId());

        // With exactly one store checked, SHOP B becomes the default.
        TestData.multiSelect(mList, R.id.menu_item_default_store, 0);
        assertEquals(mShopB, TestData.lab().GetDefaultStore().getId());
        // Called for its looper run, so the row typefaces are redrawn before they are read.
        names();
        assertTrue(isDefault(0));
        assertFalse(isDefault(1));
    }

    @Test
    public void deleteAfterConfirmationTakesThePurchasesToo() throws Exception {
        // The current store is the one being deleted, so deleting it should unset it.
        SpenderLab.sIdStore = mShopB;
        TestData.multiSelect(mList, R.id.menu_item_delete_store, 0);
        // The negative button cancels, and both stores remain.
        TestData.press(mActivity, "1", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, mList.getAdapter().getCount());

        TestData.multiSelect(mList, R.id.menu_item_delete_store, 0);
        TestData.press(mActivity, "1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Records deleted: 1", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("SHOP A"), names());
        assertEquals(-1, SpenderLab.sIdStore);
        // SHOP B's buy is gone, while SHOP A's buy on the same day remains.
        assertEquals(0, TestData.lab().getBuysAL(mDate, mShopB).size());
        assertEquals(1, TestData.lab().getBuysAL(mDate, mShopA).size());
    }

    @Test
    public void tapHandsTheStoreBackAndUpClosesWithout() {
        // Tapping row 1 (SHOP A) finishes the screen with RESULT_OK and the store id under the
        // extra "srore_id".
        TestData.tap(mList, 1);
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals(mShopA, shadowOf(mActivity).getResultIntent().getLongExtra("srore_id", -1));

        StoreActivity up = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Home closes the screen with RESULT_CANCELED and no store.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(up).getResultCode());
    }

    @Test
    public void rotationKeepsExactlyOneFragment() {
        org.robolectric.android.controller.ActivityController<StoreActivity> c =
                Robolectric.buildActivity(StoreActivity.class).setup();
        // Recreating the activity, as rotation does, must leave exactly one fragment, a
        // StoreFragment.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof StoreFragment);
    }
}
