package com.quaderen.sedelnikoff.spender;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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

    static Buy buy(long storeId, String good, long date, boolean bought, double amount) {
        Buy b = new Buy();
        b.setId_Store(storeId);
        b.setGood_Name(good);
        b.setBuy_Date(new Date(date));
        b.setIs_Buy(bought);
        b.setAmount(amount);
        lab().CreateBuy(b);
        return b;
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
}
