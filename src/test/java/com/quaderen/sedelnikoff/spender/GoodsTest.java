/*
 * Robolectric tests of the goods catalogue, the goods sum report and the list of one good's
 * purchases. setUp builds a small tree, DAIRY over MILK and KEFIR beside DRINKS, and adds
 * purchases at 3, 10 and 70 days back so the report's period filters have something to cut.
 * names() turns every adapter item into its name plus "=sum" when the sum is not zero. Each
 * expected list therefore shows the tree order, indent or "+" prefix included, together with the
 * sums. The helpers call TestData.idle after acting, before any list is read.
 */
package com.quaderen.sedelnikoff.spender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The goods catalogue, the goods report and a good's purchases. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    private static final long DAY = 24L * 3600 * 1000;
    private long mShopA;
    private long mDairy;
    private long mMilk;
    private long mKefir;
    private long mDrinks;
    private long mNow;

    @Before
    public void setUp() throws Exception {
        SpenderLab lab = TestData.reset();
        mNow = new Date().getTime();
        mShopA = TestData.store("SHOP A");
        long shopB = TestData.store("SHOP B");
        // DAIRY and DRINKS are made with false and the tests treat them as groups; MILK and KEFIR,
        // made with true, are goods.
        mDairy = lab.InsertGood(new Good("DAIRY", false));
        mDrinks = lab.InsertGood(new Good("DRINKS", false));
        mMilk = lab.InsertGood(new Good("MILK", true));
        mKefir = lab.InsertGood(new Good("KEFIR", true));
        // Milk costs 5 (SHOP A, 10 days back) and 7 (SHOP B, 3 days back), kefir 0 (3 days back),
        // and bread 2 (10 days back) and 100 (70 days back), so a one-month period leaves out the
        // 100.
        TestData.buy(mShopA, "milk", mNow - 10 * DAY, true, 5);
        TestData.buy(shopB, "milk", mNow - 3 * DAY, false, 7);
        TestData.buy(mShopA, "kefir", mNow - 3 * DAY, false, 0);
        TestData.buy(mShopA, "bread", mNow - 10 * DAY, true, 2);
        TestData.buy(mShopA, "bread", mNow - 70 * DAY, true, 100);
        // MILK and KEFIR move under DAIRY; BREAD, which no InsertGood call adds, shows up as a
        // top-level good.
        lab.UpdateGood(mMilk, mDairy);
        lab.UpdateGood(mKefir, mDairy);
    }

    private static List<String> names(ListView lv) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Good g = (Good) lv.getAdapter().getItem(i);
            // A sum of exactly 0 adds nothing, so goods with no purchases in range show their bare
            // name.
            res.add(g.getGoodName() + (g.getGoodSum() != 0 ? "=" + SpenderLab.DoubleToString(g.getGoodSum()) : ""));
        }
        return res;
    }

    private static <T extends FragmentActivity> T open(Class<T> c, Intent i) throws Exception {
        T a = Robolectric.buildActivity(c, i).setup().get();
        TestData.idle();
        return a;
    }

    private static ListView list(FragmentActivity a) {
        return ((android.support.v4.app.ListFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getListView();
    }

    private static void menu(FragmentActivity a, int item) throws Exception {
        shadowOf(a).clickMenuItem(item);
        TestData.idle();
    }

    private static void tap(ListView lv, int position) throws Exception {
        TestData.tap(lv, position);
        TestData.idle();
    }

    /**
     * Opens the date dialog from the button and sets its picker from the millis, months counting
     * from 0 as DatePicker.updateDate expects; then confirms and idles.
     */
    private static void pickDate(FragmentActivity a, Button button, long date) throws Exception {
        button.performClick();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        ((DatePicker) TestData.dialog(a, "date").findViewById(R.id.dialog_date_datePicker))
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TestData.press(a, "date", DialogInterface.BUTTON_POSITIVE);
        TestData.idle();
    }

    @Test
    public void catalogueLevelsGroupsAddAndRename() throws Exception {
        GoodsActivity a = open(GoodsActivity.class, null);
        ListView lv = list(a);
        // The full catalogue sorts each level by name, with a group's goods indented under it.
        // Level 0 keeps only the top level, tapping a group (row 1, DAIRY) shows it with its
        // goods, and tapping the group row again goes back.
        assertEquals(Arrays.asList("BREAD", "DAIRY", "  KEFIR", "  MILK", "DRINKS"), names(lv));
        menu(a, R.id.action_goodsfragment_0);
        assertEquals(Arrays.asList("BREAD", "DAIRY", "DRINKS"), names(lv));
        tap(lv, 1);
        assertEquals(Arrays.asList("DAIRY", "  KEFIR", "  MILK"), names(lv));
        tap(lv, 0);
        assertEquals(Arrays.asList("BREAD", "DAIRY", "DRINKS"), names(lv));
        menu(a, R.id.action_all_goodsfragment);
        assertEquals(5, lv.getAdapter().getCount());

        // JUICE is added; a second BREAD is not, so the top level ends with a single BREAD.
        menu(a, R.id.action_newgoodfragment);
        TestData.answer(a, "goods", "JUICE");
        TestData.idle();
        menu(a, R.id.action_newgoodfragment);
        TestData.answer(a, "goods", "BREAD");
        TestData.idle();
        menu(a, R.id.action_goodsfragment_0);
        assertEquals(Arrays.asList("BREAD", "DAIRY", "DRINKS", "JUICE"), names(lv));

        // Renaming JUICE to APPLE JUICE sorts it to the front; renaming it to BREAD then brings
        // the unique_msg dialog instead.
        TestData.multiSelect(lv, R.id.menu_item_edit_good, 3);
        TestData.answer(a, "good", "APPLE JUICE");
        TestData.idle();
        assertEquals(Arrays.asList("APPLE JUICE", "BREAD", "DAIRY", "DRINKS"), names(lv));
        TestData.multiSelect(lv, R.id.menu_item_edit_good, 0);
        TestData.answer(a, "good", "BREAD");
        assertEquals(a.getString(R.string.unique_msg), TestData.message(a, "1"));
    }

    @Test
    public void catalogueDeletesMovesAndMerges() throws Exception {
        GoodsActivity a = open(GoodsActivity.class, null);
        ListView lv = list(a);
        // Move: only the groups are offered, and the tapped one takes BREAD.
        TestData.multiSelect(lv, R.id.menu_item_move_good, 0);
        TestData.idle();
        // The toast asks to pick a group, and tapping row 1, DRINKS, puts BREAD under it.
        assertEquals(Arrays.asList("DAIRY", "DRINKS"), names(lv));
        assertEquals(a.getString(R.string.select_records), ShadowToast.getTextOfLatestToast());
        tap(lv, 1);
        assertEquals(Arrays.asList("DAIRY", "  KEFIR", "  MILK", "DRINKS", "  BREAD"), names(lv));

        // Merge: KEFIR's purchases go to MILK and KEFIR is gone.
        TestData.multiSelect(lv, R.id.menu_item_merge_good, 1);
        assertEquals(a.getString(R.string.merge_records), ShadowToast.getTextOfLatestToast());
        tap(lv, 2);
        assertEquals(Arrays.asList("DAIRY", "  MILK", "DRINKS", "  BREAD"), names(lv));
        // MILK now has its two purchases plus KEFIR's one: 3 in the range from 0 to a day ahead.
        assertEquals(3, count(TestData.lab().GetBuys(0, mNow + DAY, mMilk)));

        // Delete: groups cannot be checked here; the checked goods go with their purchases.
        TestData.multiSelect(lv, R.id.menu_item_delete_good, 1, 2, 3);
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        TestData.idle();
        // Rows 1 to 3 are MILK, DRINKS and BREAD; DRINKS is a group, so two goods go, and with
        // them all the purchases, leaving no purchase dates.
        assertEquals("Records deleted: 2", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("DAIRY", "DRINKS"), names(lv));
        assertEquals(0, TestData.lab().GetBuyDatesAL().size());

        // With the groups deleted too, the catalogue is empty and a fresh screen shows the
        // emptyGoods text.
        TestData.lab().DeleteGood(mDairy);
        TestData.lab().DeleteGood(mDrinks);
        a = open(GoodsActivity.class, null);
        TextView empty = a.findViewById(android.R.id.empty);
        assertEquals(a.getString(R.string.emptyGoods), empty.getText().toString());
    }

    /**
     * Counts the rows and closes the cursor.
     */
    private static int count(android.database.Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void reportSumsOverThePeriodWithItsFilters() throws Exception {
        // The report is opened from the buy screen's menu, and its period starts one month back,
        // as the min date button shows.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        shadowOf(buy).clickMenuItem(R.id.action_goodtree);
        GoodsTreeActivity a = open(GoodsTreeActivity.class, shadowOf(buy).getNextStartedActivity());
        ListView lv = list(a);
        // In that month DAIRY and MILK sum 5 + 7 = 12.00, KEFIR's 0 shows no sum, and BREAD shows
        // only 2.00; groups carry their goods' sums and goods under a group get "+". The title
        // counts the five rows.
        assertEquals(Arrays.asList("BREAD=2.00", "DAIRY=12.00", "+KEFIR", "+MILK=12.00", "DRINKS"), names(lv));
        assertEquals("Records: 5", a.getTitle().toString());
        Button min = a.findViewById(R.id.MinDateButton);
        Calendar monthBack = Calendar.getInstance();
        monthBack.add(Calendar.MONTH, -1);
        assertEquals(SpenderLab.shortDateFormat.format(monthBack.getTime()), min.getText().toString());

        // From 80 days back the 100 bread joins, 2 + 100 = 102.00; ending 5 days back drops milk's
        // 7 from 3 days back, so DAIRY and MILK fall to 5.00.
        pickDate(a, min, mNow - 80 * DAY);
        assertEquals("BREAD=102.00", names(lv).get(0));
        pickDate(a, (Button) a.findViewById(R.id.MaxDateButton), mNow - 5 * DAY);
        assertEquals(Arrays.asList("BREAD=102.00", "DAIRY=5.00", "+KEFIR", "+MILK=5.00", "DRINKS"), names(lv));

        // Level 0 keeps the top level; action_not_zero hides the rows with no sum, KEFIR and
        // DRINKS, and a second click turns it off.
        menu(a, R.id.action_level_0);
        assertEquals(Arrays.asList("BREAD=102.00", "DAIRY=5.00", "DRINKS"), names(lv));
        menu(a, R.id.action_level_all);
        menu(a, R.id.action_not_zero);
        assertEquals(Arrays.asList("BREAD=102.00", "DAIRY=5.00", "+MILK=5.00"), names(lv));
        menu(a, R.id.action_not_zero);
        // view_not_used keeps only KEFIR, whose one purchase falls after the period's end 5 days
        // back.
        menu(a, R.id.view_not_used);
        assertEquals(Arrays.asList("+KEFIR"), names(lv));
        assertEquals("Records: 1", a.getTitle().toString());

        menu(a, R.id.action_level_all);
        // Sorting lists goods by sum, highest first, without groups, and KEFIR with nothing comes
        // last; with view_not_used on, sorting gives not_sort_msg instead.
        menu(a, R.id.action_sort);
        assertEquals(Arrays.asList("BREAD=102.00", "+MILK=5.00", "+KEFIR"), names(lv));
        menu(a, R.id.view_not_used);
        menu(a, R.id.action_sort);
        assertEquals(a.getString(R.string.not_sort_msg), TestData.message(a, "1"));

        // With no goods at all, sort gives the same message.
        for (Good g : TestData.lab().GetGoodsSumTree(0, mNow, 0, -1, -1, false)) TestData.lab().DeleteGood(g.getId());
        GoodsTreeActivity empty = open(GoodsTreeActivity.class, null);
        menu(empty, R.id.action_sort);
        assertEquals(a.getString(R.string.not_sort_msg), TestData.message(empty, "1"));
    }

    @Test
    public void reportNewGroupRenameMoveMergeDelete() throws Exception {
        GoodsTreeActivity a = open(GoodsTreeActivity.class, null);
        ListView lv = list(a);
        // The new group's name is answered in the dialog tagged "store", and the group goes to the
        // end of the top level with no sum.
        menu(a, R.id.action_newlevel);
        TestData.answer(a, "store", "FRUIT");
        TestData.idle();
        assertEquals(Arrays.asList("BREAD=2.00", "DAIRY=12.00", "+KEFIR", "+MILK=12.00", "DRINKS", "FRUIT"), names(lv));

        // Row 2 is KEFIR; its rename dialog title starts with that name, and YOGURT then sorts
        // after MILK.
        TestData.multiSelect(lv, R.id.menu_item_edit_tree, 2);
        assertEquals("KEFIR " + a.getString(R.string.upd_store_title),
                shadowOf(TestData.dialog(a, "good")).getTitle().toString());
        TestData.answer(a, "good", "YOGURT");
        TestData.idle();
        assertEquals(Arrays.asList("BREAD=2.00", "DAIRY=12.00", "+MILK=12.00", "+YOGURT", "DRINKS", "FRUIT"), names(lv));

        // Moving row 0, BREAD, offers the three groups; under DRINKS its 2.00 adds to DRINKS' sum.
        TestData.multiSelect(lv, R.id.menu_item_move_tree, 0);
        TestData.idle();
        assertEquals(Arrays.asList("DAIRY=12.00", "DRINKS", "FRUIT"), names(lv));
        tap(lv, 1);
        assertEquals(Arrays.asList("DAIRY=12.00", "+MILK=12.00", "+YOGURT", "DRINKS=2.00", "+BREAD=2.00", "FRUIT"), names(lv));

        // Merging row 2, YOGURT, into row 1, MILK, removes YOGURT, and MILK keeps 12.00 since
        // YOGURT's purchase was 0.
        TestData.multiSelect(lv, R.id.menu_item_merge, 2);
        tap(lv, 1);
        assertEquals(Arrays.asList("DAIRY=12.00", "+MILK=12.00", "DRINKS=2.00", "+BREAD=2.00", "FRUIT"), names(lv));

        // Deleting a group moves its goods to the top level.
        TestData.multiSelect(lv, R.id.menu_item_delete_tree, 0);
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        TestData.idle();
        // MILK, now at the top level, sorts after FRUIT with its 12.00; sorting then keeps only
        // the goods with sums, MILK first.
        assertEquals(Arrays.asList("DRINKS=2.00", "+BREAD=2.00", "FRUIT", "MILK=12.00"), names(lv));
        menu(a, R.id.action_sort);
        assertEquals(Arrays.asList("MILK=12.00", "+BREAD=2.00"), names(lv));

        // A group does not go under its own subgroup.
        menu(a, R.id.action_level_all);
        // FRUIT goes under DRINKS; then DRINKS is moved and FRUIT tapped as the target, and the
        // tree is left as it was.
        TestData.multiSelect(lv, R.id.menu_item_move_tree, 2);
        TestData.idle();
        tap(lv, 0);
        TestData.multiSelect(lv, R.id.menu_item_move_tree, 0);
        TestData.idle();
        assertEquals(Arrays.asList("DRINKS=102.00", "+FRUIT"), names(lv));
        tap(lv, 1);
        assertEquals(Arrays.asList("DRINKS=2.00", "+BREAD=2.00", "+FRUIT", "MILK=12.00"), names(lv));
    }

    @Test
    public void tapInTheReportOpensTheGoodsPurchases() throws Exception {
        GoodsTreeActivity report = open(GoodsTreeActivity.class, null);
        // Row 3 of the one-month report is +MILK; tapping it starts GoodBuyActivity for that good.
        tap(list(report), 3);
        Intent i = shadowOf(report).getNextStartedActivity();
        assertEquals(GoodBuyActivity.class.getName(), i.getComponent().getClassName());
        GoodBuyActivity a = open(GoodBuyActivity.class, i);
        ListView lv = list(a);
        assertEquals("MILK", ((TextView) a.findViewById(R.id.GoodNameTextView)).getText().toString());
        // Both milk purchases fall in the month; the newest, 7.00 from 3 days back, comes first
        // and the 10-day one second.
        assertEquals("Records: 2", a.getTitle().toString());
        assertEquals("7.00", ((TextView) lv.getChildAt(0).findViewById(R.id.BuySumTextView)).getText().toString());
        assertEquals(SpenderLab.dateFormat.format(new Date(mNow - 10 * DAY)),
                ((TextView) lv.getChildAt(1).findViewById(R.id.BuyDateTextView)).getText().toString());

        // Tapping a purchase names its store, SHOP B, in a dialog.
        tap(lv, 0);
        assertEquals(a.getString(R.string.is_store) + " <SHOP B>", TestData.message(a, "1"));
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);

        // A min date 5 days back leaves only the 3-day purchase. Moving it to 20 days back brings
        // both back, and deleting row 1, the 10-day SHOP A milk, leaves one. SHOP A still has its
        // bread of that day, hence size 1.
        pickDate(a, (Button) a.findViewById(R.id.MinGoodBuyDateButton), mNow - 5 * DAY);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Records: 1", a.getTitle().toString());
        pickDate(a, (Button) a.findViewById(R.id.MinGoodBuyDateButton), mNow - 20 * DAY);
        TestData.multiSelect(lv, R.id.menu_item_delete_buy, 1);
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Records deleted: 1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Records: 1", a.getTitle().toString());
        assertTrue(TestData.lab().getBuysAL(mNow - 10 * DAY, mShopA).size() == 1);
    }
}
