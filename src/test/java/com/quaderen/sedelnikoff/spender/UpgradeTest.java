/*
 * Checks that a spender.db written at schema version 1 or 2 is read through SpenderLab with its
 * goods, stores and sales intact, and ends up stored as version 3. Each test starts from a deleted
 * database and writes the old schema directly with SQLiteDatabase. Then check() reads it through
 * TestData.lab() and finally reopens the file read-only to read its stored version.
 */
package com.quaderen.sedelnikoff.spender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A spender.db of version 1 or 2 opens as version 3 with its data. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TestData.reset();
        // Deleting first lets oldDatabase build a fresh file; a file left by another test would
        // already have these tables, and create table would fail.
        mContext.deleteDatabase("spender.db");
    }

    /** Writes an older spender.db: version 1 has no is_leaf, neither has is_default. */
    private void oldDatabase(int version) {
        // The databases directory may not exist yet, and openOrCreateDatabase needs it in place.
        mContext.getDatabasePath("spender.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("spender.db"), null);
        // Only version 2 gets is_leaf, and the inserted rows leave it at its default 0.
        db.execSQL("create table goods (_id integer primary key autoincrement, f_id integer not null default 0, "
                + "good_name varchar(512) not null" + (version == 2 ? ", is_leaf integer not null default 0" : "") + ")");
        db.execSQL("create table stores (_id integer primary key autoincrement, store_name varchar(512) not null)");
        db.execSQL("CREATE TRIGGER before_update_store BEFORE UPDATE ON stores "
                + "WHEN EXISTS (SELECT * FROM stores WHERE store_name = NEW.store_name) BEGIN SELECT RAISE(IGNORE); END;");
        db.execSQL("create table sales (_id integer primary key autoincrement, id_good integer not null, "
                + "id_store integer not null, is_buy integer not null default 0, buy_date integer not null, "
                + "amount real not null default 0)");
        db.execSQL("insert into goods (_id, f_id, good_name) values (1, 0, 'DAIRY'), (2, 1, 'MILK'), (3, 0, 'BREAD')");
        db.execSQL("insert into stores (_id, store_name) values (1, 'SHOP A'), (2, 'SHOP B')");
        db.execSQL("insert into sales (id_good, id_store, is_buy, buy_date, amount) values (2, 1, 1, 1000, 5.5)");
        // This stored version is what SpenderLab's opening code sees, so it picks the upgrade path
        // from 1 or from 2.
        db.setVersion(version);
        db.close();
    }

    private void check(boolean leavesMarked) {
        SpenderLab lab = TestData.lab();
        List<Good> tree = lab.GetGoodsTree(-1, -1);
        assertEquals(3, tree.size());
        assertEquals("BREAD", tree.get(0).getGoodName());
        // Version 1 had no is_leaf, so the flag must be worked out: BREAD and MILK have no
        // children and come out as leaves. Version 2 keeps its stored zeros.
        assertEquals(leavesMarked, tree.get(0).isLeaf());
        assertFalse(tree.get(1).isLeaf());
        assertEquals(leavesMarked, tree.get(2).isLeaf());
        // The one inserted sale, with buy_date 1000, must still be found.
        assertEquals(1, lab.getBuysAL(1000, 1).size());
        // An upgraded database has no default store yet, and this is reported as id -1.
        assertEquals(-1, lab.GetDefaultStore().getId());
        lab.SetDefaultStore(2);
        assertEquals("SHOP B", lab.GetDefaultStore().getStoreName());
        // Store 1 is SHOP A, so this rename must be refused even though the case differs. Renaming
        // store 2 to its own name in lower case must still succeed.
        assertFalse(lab.UpdateStore(2, "shop a"));
        assertTrue(lab.UpdateStore(2, "shop b"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath("spender.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, db.getVersion());
        db.close();
    }

    @Test
    public void versionOneMarksLeaves() {
        oldDatabase(1);
        check(true);
    }

    @Test
    public void versionTwoKeepsItsLeafFlags() {
        oldDatabase(2);
        check(false);
    }
}
