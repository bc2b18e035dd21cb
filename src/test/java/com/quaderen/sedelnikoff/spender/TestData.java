package com.quaderen.sedelnikoff.spender;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.concurrent.FutureTask;

/**
 * Test helper: a fresh SpenderLab on each test's own database, data made through the app's own
 * calls, and a wait for the background loads.
 */
final class TestData {

    private TestData() {
    }

    /** Drops the shared SpenderLab and the current date and store left by an earlier test. */
    static SpenderLab reset() throws Exception {
        Field f = SpenderLab.class.getDeclaredField("sSpenderLab");
        f.setAccessible(true);
        if (f.get(null) != null) {
            Field helper = SpenderLab.class.getDeclaredField("mHelper");
            helper.setAccessible(true);
            ((DatabaseHelper) helper.get(f.get(null))).close();
        }
        f.set(null, null);
        SpenderLab.sCurDate = 0;
        SpenderLab.sIdStore = -1;
        return lab();
    }

    static SpenderLab lab() {
        return SpenderLab.get(RuntimeEnvironment.getApplication());
    }

    static long store(String name) {
        lab().InsertStore(new Store(name));
        DatabaseHelper.StoreCursor c = lab().GetStores();
        long id = -1;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (c.getStore().getStoreName().equals(name)) id = c.getStore().getId();
        }
        c.close();
        return id;
    }

    static void buy(long storeId, String good, long date, boolean bought, double amount) {
        Buy b = new Buy();
        b.setId_Store(storeId);
        b.setGood_Name(good);
        b.setBuy_Date(new Date(date));
        b.setIs_Buy(bought);
        b.setAmount(amount);
        lab().CreateBuy(b);
    }

    /** The list of stores on the store screen. */
    static ListView storeList(StoreActivity a) {
        return ((StoreFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getListView();
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            done.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog that a DialogFragment shows under the tag. */
    static AlertDialog dialog(FragmentActivity a, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) f.getDialog();
    }

    /** The message of the dialog under the tag. */
    static String message(FragmentActivity a, String tag) {
        return shadowOf(dialog(a, tag)).getMessage().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog under the tag. */
    static void press(FragmentActivity a, String tag, int which) {
        dialog(a, tag).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into an AddStoreFragment under the tag and presses OK. */
    static void answer(FragmentActivity a, String tag, String text) {
        ((EditText) dialog(a, tag).findViewById(R.id.newStoreEditText)).setText(text);
        press(a, tag, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a row as ListView does: the adapter is asked for the row's id first. */
    static void tap(ListView lv, int position) {
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a context menu item on a row, as the window hands it to the activity. */
    static void contextItem(FragmentActivity a, ListView lv, int position, int itemId) {
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                lv.getChildAt(position), position, lv.getAdapter().getItemId(position));
        MenuItem item = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
                new Class<?>[]{MenuItem.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getItemId": return itemId;
                        case "getMenuInfo": return info;
                        case "getGroupId": case "getOrder": return 0;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return null;
                    }
                });
        a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the rows in the list's multi-select and presses the action item. */
    static void multiSelect(ListView lv, int itemId, int... positions) throws Exception {
        for (int p : positions) lv.setItemChecked(p, true);
        actionItem(lv, itemId);
    }

    /** Presses an item of the multi-select's action bar that is open on the list. */
    static void actionItem(ListView lv, int itemId) throws Exception {
        mode(lv).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the multi-select's action bar, as its done button does. */
    static void endSelection(ListView lv) throws Exception {
        mode(lv).finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActionMode mode(ListView lv) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mChoiceActionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(lv);
    }
}
