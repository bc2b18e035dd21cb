/*
 * Robolectric tests that drive the shopping-list screen along the route the buy screen uses. A
 * buy-screen menu item starts StartHikeActivity, which starts HikeActivity, or HikeTwopaneActivity
 * in landscape, and the helpers replay each hop from the intents Robolectric recorded. Each test
 * starts from a database reset by TestData and seeded in setUp with two stores and a small goods
 * tree. It then adds buys by typing, by voice, from the goods catalogue or from the landscape
 * goods pane. It checks both the list's rows and what SpenderLab stored, including the static
 * current date and store that the screens share.
 */
package com.quaderen.sedelnikoff.spender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Making and changing a shopping list. */
@RunWith(RobolectricTestRunner.class)
public class HikeTest {

    /**
     * Ids returned by TestData.store; SHOP A is inserted first, so on the store screen it is row 0
     * and SHOP B row 1.
     */
    private long mShopA;
    private long mShopB;
    /**
     * DAIRY is the one good made with false; the UpdateGood calls below put MILK and KEFIR under
     * it, which the landscape pane shows when DAIRY is opened.
     */
    private long mDairy;
    private long mMilk;
    private long mKefir;
    private long mBread;

    @Before
    public void setUp() throws Exception {
        // Reset must come first so the ids below belong to this test's own database and no date or
        // store is left from an earlier test.
        SpenderLab lab = TestData.reset();
        mShopA = TestData.store("SHOP A");
        mShopB = TestData.store("SHOP B");
        mDairy = lab.InsertGood(new Good("DAIRY", false));
        mMilk = lab.InsertGood(new Good("MILK", true));
        mKefir = lab.InsertGood(new Good("KEFIR", true));
        mBread = lab.InsertGood(new Good("BREAD", true));
        // Links MILK and KEFIR to DAIRY; the flat catalogue still lists all four goods, but the
        // landscape pane's top level shows only BREAD and DAIRY.
        lab.UpdateGood(mMilk, mDairy);
        lab.UpdateGood(mKefir, mDairy);
    }

    /**
     * Reads the adapter rather than child views, so rows off screen count too; list rows are Buy
     * objects, and catalogue rows are Good objects whose names are trimmed before comparing.
     */
    private static List<String> names(ListView lv) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            res.add(o instanceof Buy ? ((Buy) o).getGood_Name() : ((Good) o).getGoodName().trim());
        }
        return res;
    }

    /**
     * Both HikeActivity and HikeTwopaneActivity keep the list fragment in fragmentContainer, so
     * one cast serves both layouts.
     */
    private static HikeFragment hike(FragmentActivity a) {
        return (HikeFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Sets the name and clicks add, then runs the main looper so the list refresh or any dialog
     * has appeared before the caller asserts.
     */
    private static void type(FragmentActivity a, String name) {
        ((EditText) a.findViewById(R.id.buyNameEditText)).setText(name);
        a.findViewById(R.id.addButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list screen the way the buy screen's menu does and returns its controller. */
    private ActivityController<HikeActivity> openFromBuyMenu(int item) {
        // Under Robolectric the menu item only records the intent it starts; startHike then builds
        // the screens from it.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        shadowOf(buy).clickMenuItem(item);
        return startHike(buy);
    }

    /**
     * Portrait form; the landscape test passes HikeTwopaneActivity itself.
     */
    private static ActivityController<HikeActivity> startHike(Activity from) {
        return startHike(from, HikeActivity.class);
    }

    /** Runs StartHikeActivity, started from the buy screen, into the list screen that it opens. */
    private static <T extends Activity> ActivityController<T> startHike(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the recorded intent, and the asserts fail at once if the
        // menu item or StartHikeActivity opened some other screen.
        Intent start = shadowOf(from).getNextStartedActivity();
        assertEquals(StartHikeActivity.class.getName(), start.getComponent().getClassName());
        // StartHikeActivity is built with the exact intent the buy screen sent, so whatever it
        // carries, such as a date chosen in the date dialog, reaches it.
        StartHikeActivity s = Robolectric.buildActivity(StartHikeActivity.class, start).setup().get();
        Intent hike = shadowOf(s).getNextStartedActivity();
        assertEquals(screen.getName(), hike.getComponent().getClassName());
        // Returns the controller after setup so tests can later pause, stop or destroy the list
        // screen.
        return Robolectric.buildActivity(screen, hike).setup();
    }

    @Test
    public void newListWithAChosenStoreThenBackToTheBuyScreen() {
        // With SHOP A as the default store, a new list comes up with it already chosen.
        TestData.lab().SetDefaultStore(mShopA);
        ActivityController<HikeActivity> c = openFromBuyMenu(R.id.action_newhike);
        HikeActivity a = c.get();
        Button store = a.findViewById(R.id.storeSelectButton);
        assertEquals("SHOP A", store.getText().toString());
        // A new list is for today, so the title starts with "List for " and today's short date.
        assertTrue(a.getTitle().toString().startsWith("List for "
                + SpenderLab.shortDateFormat.format(new Date())));

        // The store button opens StoreActivity, and the store tapped there comes back.
        store.performClick();
        // The store button starts StoreActivity for a result; the test builds that screen from the
        // request and hands its result back with receiveResult.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        StoreActivity stores = Robolectric.buildActivity(StoreActivity.class, pick).setup().get();
        // Row 1 is SHOP B, because stores are listed in the order they were inserted.
        TestData.tap(TestData.storeList(stores), 1);
        assertTrue(stores.isFinishing());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        assertEquals("SHOP B", ((Button) a.findViewById(R.id.storeSelectButton)).getText().toString());

        // "tea" and "  Tea " both end up as "TEA" rows, and the assert on the good ids shows the
        // second typing reuses the good made by the first.
        type(a, "tea");
        a = c.get();
        type(a, "  Tea ");
        EditText name = c.get().findViewById(R.id.buyNameEditText);
        // The keyboard's Done action adds a row just as the add button does, and "milk" is matched
        // to the seeded MILK good.
        name.setText("milk");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        a = c.get();
        assertEquals(Arrays.asList("TEA", "TEA", "MILK"), names(hike(a).getListView()));
        // Buys for the current date and SHOP B come back in the order they were added, so index 2
        // is the milk.
        List<Buy> buys = TestData.lab().getBuysAL(SpenderLab.sCurDate, mShopB);
        assertEquals(buys.get(0).getId_Good(), buys.get(1).getId_Good());
        assertEquals(mMilk, buys.get(2).getId_Good());

        // Back: StartHikeActivity goes up to StartActivity, whose buy screen shows the new list.
        long listDate = SpenderLab.sCurDate;
        // Closes the list screen completely, as pressing back would.
        c.pause().stop().destroy();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StartHikeActivity.class);
        ActivityController<StartHikeActivity> s = Robolectric.buildActivity(StartHikeActivity.class, start).setup();
        // Coming back to StartHikeActivity; the assert checks that its parent for going up is
        // StartActivity.
        s.pause().stop().restart();
        assertEquals(StartActivity.class.getName(),
                NavUtils.getParentActivityIntent(s.get()).getComponent().getClassName());
        // A fresh buy screen reads the date and store the list left in SpenderLab's statics and
        // shows a single page, the one list saved here.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        assertEquals(listDate, SpenderLab.sCurDate);
        assertEquals(mShopB, SpenderLab.sIdStore);
        assertEquals(1, ((ViewPager) buy.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void editOpensTheCurrentListAndALaterDateOpensItsList() {
        // GetNextDay with -2 gives the day before yesterday; one buy at SHOP B on that day makes
        // it the list that Edit opens.
        long date = TestData.lab().GetNextDay(new Date(), -2).getTime();
        TestData.buy(mShopB, "tea", date, false, 0);
        HikeActivity a = openFromBuyMenu(R.id.action_edithike).get();
        assertEquals("SHOP B", ((Button) a.findViewById(R.id.storeSelectButton)).getText().toString());
        // Edit shows the full dateFormat, whereas a new list's title starts with the short date.
        assertEquals("List for " + SpenderLab.dateFormat.format(new Date(date)), a.getTitle().toString());
        assertEquals(Arrays.asList("TEA"), names(hike(a).getListView()));

        // A date in three days, which already has a list at SHOP A.
        Date later = TestData.lab().GetNextDay(new Date(), 3);
        // The later list is at SHOP A, so the store shown follows the chosen date rather than the
        // list edited above.
        TestData.buy(mShopA, "bread", later.getTime(), false, 0);
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        shadowOf(buy).clickMenuItem(R.id.action_datehike);
        // Calendar splits the date into year, month and day; both Calendar and DatePicker count
        // months from zero.
        Calendar cal = Calendar.getInstance();
        cal.setTime(later);
        ((DatePicker) TestData.dialog(buy, "date").findViewById(R.id.dialog_date_datePicker))
                .updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Confirming the date makes the buy screen start StartHikeActivity, which startHike then
        // follows.
        TestData.press(buy, "date", DialogInterface.BUTTON_POSITIVE);
        a = startHike(buy).get();
        assertEquals("List for " + SpenderLab.dateFormat.format(later), a.getTitle().toString());
        assertEquals("SHOP A", ((Button) a.findViewById(R.id.storeSelectButton)).getText().toString());
        assertEquals(Arrays.asList("BREAD"), names(hike(a).getListView()));
    }

    @Test
    public void withoutAStoreNothingIsSaved() throws Exception {
        // No default store is set, so the store button shows the storeSelect prompt.
        HikeActivity a = openFromBuyMenu(R.id.action_newhike).get();
        Button store = a.findViewById(R.id.storeSelectButton);
        assertEquals(a.getString(R.string.storeSelect), store.getText().toString());
        // An empty name is ignored: no dialog is shown under tag "1".
        type(a, "");
        assertNull(a.getSupportFragmentManager().findFragmentByTag("1"));
        // A name without a store brings up the not_store_msg dialog, and no buy date is saved.
        type(a, "tea");
        assertEquals(a.getString(R.string.not_store_msg), TestData.message(a, "1"));
        assertEquals(0, TestData.lab().GetBuyDatesAL().size());
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);

        // The chosen store is deleted on the store screen, and going up from there unsets it.
        store.performClick();
        // First SHOP B (row 1) is picked; then the store screen is opened again and that same
        // store is deleted after confirmation.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        StoreActivity stores = Robolectric.buildActivity(StoreActivity.class, pick).setup().get();
        TestData.tap(TestData.storeList(stores), 1);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        store.performClick();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        stores = Robolectric.buildActivity(StoreActivity.class, pick).setup().get();
        TestData.multiSelect(TestData.storeList(stores), R.id.menu_item_delete_store, 1);
        TestData.press(stores, "1", DialogInterface.BUTTON_POSITIVE);
        // Returning RESULT_CANCELED after the deletion resets the button to the prompt, so the
        // chosen store no longer counts.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, new Intent());
        assertEquals(a.getString(R.string.storeSelect), store.getText().toString());
        // With the store gone, adding fails again with the same message and still nothing is
        // saved.
        type(a, "kefir");
        assertEquals(a.getString(R.string.not_store_msg), TestData.message(a, "1"));
        assertEquals(0, TestData.lab().GetBuyDatesAL().size());
    }

    @Test
    public void checkedGoodsOfTheCatalogueAreAdded() throws Exception {
        TestData.lab().SetDefaultStore(mShopA);
        HikeActivity a = openFromBuyMenu(R.id.action_newhike).get();
        // Both the action_goods menu item and a long click on the name field start GoodsActivity
        // for a result; the second request is the one driven here.
        shadowOf(a).clickMenuItem(R.id.action_goods);
        assertEquals(GoodsActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        a.findViewById(R.id.buyNameEditText).performLongClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        GoodsActivity g = Robolectric.buildActivity(GoodsActivity.class, pick).setup().get();
        // Waits for the catalogue's background load before reading its rows.
        TestData.idle();
        ListView lv = ((GoodsFragment) g.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getListView();
        // The catalogue lists all four goods flat and sorted by name, the DAIRY group included.
        assertEquals(Arrays.asList("BREAD", "DAIRY", "KEFIR", "MILK"), names(lv));
        // Rows 0, 1 and 3 are BREAD, DAIRY and MILK; only BREAD and MILK become list rows, so the
        // checked group adds no buy.
        TestData.multiSelect(lv, R.id.menu_item_create_list_goods, 0, 1, 3);
        // The create-list action finishes GoodsActivity, and its result is relayed to the list
        // screen by hand.
        assertTrue(g.isFinishing());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(g).getResultIntent());
        assertEquals(Arrays.asList("BREAD", "MILK"), names(hike(a).getListView()));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGoodsListBesideTheList() throws Exception {
        TestData.lab().SetDefaultStore(mShopA);
        // In landscape the buy and list screens are the two-pane versions.
        BuyTwopaneActivity buy = Robolectric.buildActivity(BuyTwopaneActivity.class).setup().get();
        shadowOf(buy).clickMenuItem(R.id.action_newhike);
        HikeTwopaneActivity a = startHike(buy, HikeTwopaneActivity.class).get();
        TestData.idle();
        // The goods pane sits in fragmentMasterContainer beside the list in fragmentContainer.
        ListView goods = ((GoodListFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentMasterContainer)).getListView();
        ListView list = hike(a).getListView();
        assertEquals(Arrays.asList("BREAD", "DAIRY", "KEFIR", "MILK"), names(goods));
        // Tapping a good in the pane, here row 3 MILK, adds it straight to the list.
        TestData.tap(goods, 3);
        assertEquals(Arrays.asList("MILK"), names(list));

        // action_goods_0 shows only BREAD and DAIRY at the top; tapping DAIRY opens it as DAIRY,
        // KEFIR, MILK, and tapping DAIRY again goes back, with an idle after each tap while the
        // pane reloads.
        shadowOf(a).clickMenuItem(R.id.action_goods_0);
        TestData.idle();
        assertEquals(Arrays.asList("BREAD", "DAIRY"), names(goods));
        TestData.tap(goods, 1);
        TestData.idle();
        assertEquals(Arrays.asList("DAIRY", "KEFIR", "MILK"), names(goods));
        TestData.tap(goods, 0);
        TestData.idle();
        assertEquals(Arrays.asList("BREAD", "DAIRY"), names(goods));

        // Renaming BREAD to the existing name MILK is refused with unique_msg.
        TestData.contextItem(a, goods, 0, R.id.menu_item_update_good);
        TestData.answer(a, "good", "MILK");
        assertEquals(a.getString(R.string.unique_msg), TestData.message(a, "1"));
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        // DAIRY is reopened, and its row 2 MILK is renamed; the buy already in the list shows the
        // new name too.
        TestData.tap(goods, 1);
        TestData.idle();
        TestData.contextItem(a, goods, 2, R.id.menu_item_update_good);
        TestData.answer(a, "good", "SKIMMED MILK");
        TestData.idle();
        assertEquals(Arrays.asList("DAIRY", "KEFIR", "SKIMMED MILK"), names(goods));
        assertEquals(Arrays.asList("SKIMMED MILK"), names(list));

        // Deleting that good after confirmation also removes its buy, leaving the list empty.
        TestData.contextItem(a, goods, 2, R.id.menu_item_delete_good);
        TestData.press(a, "1", DialogInterface.BUTTON_POSITIVE);
        TestData.idle();
        assertEquals(Arrays.asList("DAIRY", "KEFIR"), names(goods));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void multiSelectDeletesAndMovesAndSavesTheOrder() throws Exception {
        TestData.lab().SetDefaultStore(mShopA);
        ActivityController<HikeActivity> c = openFromBuyMenu(R.id.action_newhike);
        // Adds rows A, B, C, D, each upper-cased by the screen.
        for (String n : new String[]{"a", "b", "c", "d"}) type(c.get(), n);
        ListView lv = hike(c.get()).getListView();
        // Checks row 2 (C) and moves it up one place; the action bar stays open, so later presses
        // act on the same checked rows.
        TestData.multiSelect(lv, R.id.menu_item_up_sale, 2);
        assertEquals(Arrays.asList("A", "C", "B", "D"), names(lv));
        TestData.actionItem(lv, R.id.menu_item_up_sale);
        assertEquals(Arrays.asList("C", "A", "B", "D"), names(lv));
        TestData.actionItem(lv, R.id.menu_item_down_sale);
        assertEquals(Arrays.asList("A", "C", "B", "D"), names(lv));
        // Checked rows at the top or bottom edge stay, in order and checked.
        lv.setItemChecked(0, true);
        TestData.actionItem(lv, R.id.menu_item_up_sale);
        assertEquals(Arrays.asList("A", "C", "B", "D"), names(lv));
        // Trace: A C B D becomes B A C D, then B D A C; the third press changes nothing because C
        // is at the bottom and A cannot pass it.
        for (int i = 0; i < 3; i++) TestData.actionItem(lv, R.id.menu_item_down_sale);
        assertEquals(Arrays.asList("B", "D", "A", "C"), names(lv));
        assertTrue(lv.isItemChecked(2) && lv.isItemChecked(3));
        // Ends the multi-select, after which the order has been saved.
        TestData.endSelection(lv);

        // A new HikeActivity with no intent reads the current date and store and shows B D A C, so
        // the order came from the database.
        HikeActivity again = Robolectric.buildActivity(HikeActivity.class).setup().get();
        lv = hike(again).getListView();
        assertEquals(Arrays.asList("B", "D", "A", "C"), names(lv));
        // Deleting rows 0 and 3 (B and C) leaves D A, and the database holds two buys for the
        // list.
        TestData.multiSelect(lv, R.id.menu_item_delete_sale, 0, 3);
        assertEquals("Records deleted: 2", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("D", "A"), names(lv));
        assertEquals(2, TestData.lab().getBuysAL(SpenderLab.sCurDate, mShopA).size());
    }

    @Test
    public void voiceInputNeedsARecogniser() {
        TestData.lab().SetDefaultStore(mShopA);
        // Yesterday's buy at SHOP A gives the buy screen built next a row to long-click later.
        TestData.buy(mShopA, "tea", TestData.lab().GetNextDay(new Date(), -1).getTime(), false, 0);
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        HikeActivity a = openFromBuyMenu(R.id.action_newhike).get();
        // With nothing resolving ACTION_RECOGNIZE_SPEECH, the mic is disabled and shows
        // mic_disabled.
        assertFalse(a.findViewById(R.id.micButton).isEnabled());
        assertTrue(shows(a.findViewById(R.id.micButton), R.drawable.mic_disabled));
        assertTrue(shows(a.findViewById(R.id.addButton), R.drawable.add_enabled));

        // The device's recogniser, stood in for in Robolectric's package manager.
        ResolveInfo recogniser = new ResolveInfo();
        // Registering an activity for the speech intent makes the package manager report a
        // recogniser, so the list screen is opened again to see it.
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "test.recogniser";
        recogniser.activityInfo.name = "Recogniser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);

        a = openFromBuyMenu(R.id.action_newhike).get();
        assertTrue(shows(a.findViewById(R.id.micButton), R.drawable.mic_enabled));
        // The recognised word is put into the name field upper-cased, not added as a row.
        speak(a, a.findViewById(R.id.micButton), "milk");
        assertEquals("MILK", ((EditText) a.findViewById(R.id.buyNameEditText)).getText().toString());

        // Long-clicking row 0 of the buy screen's first fragment opens its "buy" dialog, with an
        // amount field and its own mic.
        ListView lv = ((BuyFragment) buy.getSupportFragmentManager().getFragments().get(0)).getListView();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
        EditText amount = TestData.dialog(buy, "buy").findViewById(R.id.newStoreEditText);
        ImageButton mic = TestData.dialog(buy, "buy").findViewById(R.id.addMicButton);
        // "12.5" is taken as the amount, while "milk" clears the field and shows the is_not_number
        // toast.
        speak(buy, mic, "12.5");
        assertEquals("12.5", amount.getText().toString());
        speak(buy, mic, "milk");
        assertEquals("", amount.getText().toString());
        assertEquals(buy.getString(R.string.is_not_number), ShadowToast.getTextOfLatestToast());
    }

    /** Whether the button shows the picture (with its word) of that resource. */
    private static boolean shows(ImageButton b, int picture) {
        // getCurrent picks the drawable in use for the button's current state, whose source
        // resource id is then compared.
        return shadowOf(b.getDrawable().getCurrent()).getCreatedFromResId() == picture;
    }

    /**
     * Checks the mic is enabled, clicks it, checks that the request is for speech, and returns the
     * one phrase in EXTRA_RESULTS as the recogniser's result.
     */
    private static void speak(Activity a, android.view.View mic, String heard) {
        assertTrue(mic.isEnabled());
        mic.performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
