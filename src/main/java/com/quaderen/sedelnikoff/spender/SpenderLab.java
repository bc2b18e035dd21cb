/*
 * Wraps DatabaseHelper in one shared instance that holds the stores, goods and buys, turning its
 * cursors into objects, lists or success flags. Single-row lookups read only the first row and
 * fall back to a default object when the query returns nothing. Goods form a parent tree that is
 * walked depth first from parent id 0. The tree builders append into the shared mGoodsTree field,
 * so each public entry resets that field and the next call overwrites the list it returned. The
 * static sCurDate and sIdStore hold the chosen buy date and store across activities, and TruStore
 * and DownloadDB reset them.
 */
package com.quaderen.sedelnikoff.spender;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SpenderLab {

    /**
     * ARGB colour values; the top byte 0xFF makes each one fully opaque.
     */
    static final int BLACK = 0xFF000000;
    static final int BROWN = 0xFF9C6F09;
    static final int GREEN = 0xFF0B8E15;
    /**
     * Request codes and dialog tags for the package's screens; the codes run from 0 to 7 with no
     * value repeated.
     */
    static final int REQUEST_INSERT = 0;
    static final int REQUEST_UPDATE = 1;
    static final int REQUEST_AMOUNT = 2;
    static final int REQUEST = 3;
    static final int REQUEST_CONFIRM = 4;
    static final int REQUEST_MINDATE = 5;
    static final int REQUEST_MAXDATE = 6;
    static final int REQUEST_DUMMY = 7;
    static final String DIAL_ID = "1";
    static final String DIALOG_BUY = "buy";
    static final String DIALOG_DATE = "date";
    static final String DIALOG_STORE = "store";
    static final String DIALOG_GOOD = "good";
    static final String DIALOG_GOODS = "goods";
    /**
     * Chosen buy date in milliseconds; 0 means no date is chosen, and TruStore then drops the
     * store selection.
     */
    static long sCurDate = 0;
    /**
     * Chosen store id; -1 means no store, and TruStore checks only values above 0.
     */
    static long sIdStore = -1;
    /**
     * Default-locale formats giving day.month.year; the longer one adds two spaces and the 24-hour
     * hours:minutes.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
    static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    private static SpenderLab sSpenderLab;

    private DatabaseHelper mHelper;
    private List<Store> mStoresAL;
    private List<Long> mBuyDatesAL;
    private List<Good> mGoodsTree;

    /**
     * Creates the single instance on first use; passing the application context means the helper
     * keeps no reference to the calling activity.
     */
    public static SpenderLab get(Context context) {
        if (sSpenderLab == null) {
            sSpenderLab = new SpenderLab(context.getApplicationContext());
        }
        return sSpenderLab;
    }

    private SpenderLab(Context appContext) {
        mHelper = new DatabaseHelper(appContext);
        mStoresAL = new ArrayList<Store>();
        mBuyDatesAL = new ArrayList<Long>();
    }

    /**
     * Changes the passed store's name to upper case without surrounding spaces before the insert,
     * so " shop " and "SHOP" are stored alike; success means the helper returned a row id above 0.
     */
    boolean InsertStore(Store store) {
        store.setStoreName(store.getStoreName().toUpperCase().trim());
        return mHelper.insertStore(store) > 0;
    }

    /**
     * Applies the same upper-case and trim rule as InsertStore; true when the helper reports more
     * than 0 rows.
     */
    boolean UpdateStore(long id_Store, String store_Name) {
        return mHelper.updateStore(id_Store, store_Name.toUpperCase().trim()) > 0;

    }

    void SetDefaultStore(long id_Store) {
        mHelper.setDefaultStore(id_Store);
    }

    /**
     * Starts from root parent id 0 at level 0. iStartLevel caps the depth that is listed, and a
     * negative value means no cap. An id_Good above 0 limits the list to that good and its
     * subtree.
     */
    List<Good> GetGoodsTree(long iStartLevel, long id_Good) {
        mGoodsTree = new ArrayList<Good>();
        AddTree(0, 0, iStartLevel, id_Good);
        return mGoodsTree;
    }

    /**
     * Depth-first walk that indents each good by two spaces per level. A good is added unless it
     * lies deeper than the cap or a selection is still being searched for. Once the selected good
     * is reached, -1 is passed down so its whole subtree is kept. Example: for tree 1 > 5 > 7 with
     * id_Selected 5 and no cap, good 1 is left out, good 5 appears at level 1, and good 7 appears
     * at level 2 with four spaces. Returns true when parent_Id has no goods.
     */
    private boolean AddTree(long parent_Id, long iLevel, long iStartLevel, long id_Selected) {
        DatabaseHelper.GoodCursor cursor = mHelper.getGoods(parent_Id);
        cursor.moveToFirst();
        boolean bEof = true;
        while (!cursor.isAfterLast()) {
            Good g = cursor.getGood();
            g.setLevel(iLevel);
            for (int i = 0; i < iLevel; i++)
                g.setGoodName("  " + g.getGoodName());
            // Skipped goods are still descended into, so the selected good is found at any depth.
            if (iLevel > iStartLevel && iStartLevel >= 0) {
            } else if (id_Selected > 0 && g.getId() != id_Selected) {
            } else
                mGoodsTree.add(g);
            if (g.getId() == id_Selected)
                AddTree(g.getId(), iLevel + 1, iStartLevel, -1);
            else
                AddTree(g.getId(), iLevel + 1, iStartLevel, id_Selected);
            bEof = false;
            cursor.moveToNext();
        }
        cursor.close();
        return bEof;
    }

    /**
     * Builds the same tree as GetGoodsTree but with totals for the date range. Here iLevel is the
     * depth cap, and the walk starts at parent_Id with level 0.
     */
    List<Good> GetGoodsSumTree(long startDate, long endDate, long parent_Id, long iLevel, long id_Selected, boolean bHideZero) {
        mGoodsTree = new ArrayList<Good>();
        AddSumTree(startDate, endDate, parent_Id, 0, iLevel, id_Selected, bHideZero);
        return mGoodsTree;
    }

    /**
     * Returns the total of all goods under parent_Id, subtrees included, or -1 when parent_Id has
     * no goods; callers use the -1 to tell a leaf apart. A leaf gets only its own buy sum and a
     * used flag, while an inner good gets its own sum plus its children's. Example: A bought for
     * 10 with children B at 5 and C at 0 gives A a total of 15, and with bHideZero, C is dropped.
     */
    private double AddSumTree(long startDate, long endDate, long parent_Id, long iLevel, long iStartLevel, long id_Selected, boolean bHideZero) {
        DatabaseHelper.GoodCursor cursor = mHelper.getGoods(parent_Id);
        cursor.moveToFirst();
        double sum = -1;
        while (!cursor.isAfterLast()) {
            // The first row replaces the no-children marker -1 with a running total of 0.
            if (sum < 0) sum = 0;
            Good g = cursor.getGood();
            g.setLevel(iLevel);
            double sum2 = GetBuySum(startDate, endDate, g.getId());
            for (int i = 0; i < iLevel; i++)
                g.setGoodName("+" + g.getGoodName());
            if (iLevel > iStartLevel && iStartLevel >= 0) {
            } else if (id_Selected > 0 && g.getId() != id_Selected) {
            } else
                mGoodsTree.add(g);
            // negative child sum means the good has no children
            double sumChildren;
            if (g.getId() == id_Selected)
                sumChildren = AddSumTree(startDate, endDate, g.getId(), iLevel + 1, iStartLevel, -1, bHideZero);
            else
                sumChildren = AddSumTree(startDate, endDate, g.getId(), iLevel + 1, iStartLevel, id_Selected, bHideZero);
            if (sumChildren < 0) {
                g.setUsed(GetUsed(startDate, endDate, g.getId()));
                g.setGoodSum(sum2);
                sum += sum2;
            } else {
                g.setGoodSum(sum2 + sumChildren);
                sum += sum2 + sumChildren;
            }
            // Runs only after the children are summed, because the good's total depends on them.
            if (bHideZero && g.getGoodSum() == 0) mGoodsTree.remove(g);
            cursor.moveToNext();
        }
        cursor.close();
        return sum;
    }

    /**
     * Reads the first row of the helper's sum query and returns 0 when there are no rows; the
     * while loop with break acts as an if.
     */
    private double GetBuySum(long startDate, long endDate, long id_Good) {
        double iSum = 0;
        DatabaseHelper.BuySumCursor cursor = mHelper.getBuySum(startDate, endDate, id_Good);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            iSum = cursor.getBuySum();
            break;
        }
        cursor.close();
        return iSum;
    }

    /**
     * True when the helper counts at least one use of the good in the range.
     */
    private boolean GetUsed(long startDate, long endDate, long id_Good) {
        return mHelper.getCountUsed(startDate, endDate, id_Good) > 0;
    }

    /**
     * Returns the first row for that date and store, or an empty SumAndCount when the query
     * returns no rows.
     */
    SumAndCount GetSumAndCount(long buy_date, long id_Store) {
        DatabaseHelper.SumAndCountCursor cursor = mHelper.getSumAndCount(buy_date, id_Store);
        cursor.moveToFirst();
        SumAndCount res = new SumAndCount();
        while (!cursor.isAfterLast()) {
            res = cursor.getSumAndCount();
            break;
        }
        cursor.close();
        return res;
    }

    /**
     * Keeps sIdStore only when a date is chosen and the helper counts at least one buy for that
     * date and store; otherwise it resets it to -1. Example: sIdStore 3 with sCurDate 0 becomes -1
     * without any query.
     */
    void TruStore() {
        if (sIdStore > 0) {
            if (sCurDate == 0) {
                sIdStore = -1;
                return;
            }
            DatabaseHelper.BuyCountCursor cursor = mHelper.getBuyCount(sCurDate, sIdStore);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                if (cursor.getBuyCount() < 1) sIdStore = -1;
            } else
                sIdStore = -1;
            cursor.close();
        }
    }

    DatabaseHelper.StoreCursor GetStores() {
        return mHelper.getStores();
    }

    DatabaseHelper.StoreCursor GetStores_sort() {
        return mHelper.getStores_sort();
    }

    DatabaseHelper.StoreCursor GetStores(long buyDate) {
        return mHelper.getStores(buyDate);
    }

    long DeleteStore(long id_Store) {
        return mHelper.deleteStore(id_Store);
    }

    long DeleteGood(long id_Good) {
        return mHelper.deleteGood(id_Good);
    }

    /**
     * Returns the first matching row, or a new Store with id -1 and an empty name when the id
     * matches nothing.
     */
    Store GetStore(long id_Store) {
        DatabaseHelper.StoreCursor cursor = mHelper.getStore(id_Store);
        cursor.moveToFirst();
        Store res = new Store();
        while (!cursor.isAfterLast()) {
            res = cursor.getStore();
            break;
        }
        cursor.close();
        return res;
    }

    /**
     * Uses the same fallback as GetStore when no store is marked as default.
     */
    Store GetDefaultStore() {
        DatabaseHelper.StoreCursor cursor = mHelper.getDefaultStore();
        cursor.moveToFirst();
        Store res = new Store();
        while (!cursor.isAfterLast()) {
            res = cursor.getStore();
            break;
        }
        cursor.close();
        return res;
    }

    /**
     * Returns the id of the first store the helper lists for that date, or -1 from the placeholder
     * Store when the list is empty.
     */
    long GetStoreId(Date d) {
        DatabaseHelper.StoreCursor cursor = mHelper.getStores(d.getTime());
        cursor.moveToFirst();
        Store res = new Store();
        while (!cursor.isAfterLast()) {
            res = cursor.getStore();
            break;
        }
        cursor.close();
        return res.getId();
    }

    DatabaseHelper.BuyCursor GetBuys(long buy_date, long id_Store) {
        return mHelper.getBuys(buy_date, id_Store);
    }

    DatabaseHelper.BuyCursor GetBuys(long start_date, long end_date, long id_Good) {
        return mHelper.getBuys(start_date, end_date, id_Good);
    }

    /**
     * Copies every row into a new list and closes the cursor, whereas GetBuys leaves the open
     * cursor to the caller.
     */
    List<Buy> getBuysAL(long buy_date, long id_Store) {
        List<Buy> res = new ArrayList<Buy>();
        DatabaseHelper.BuyCursor buyCursor = mHelper.getBuys(buy_date, id_Store);
        buyCursor.moveToFirst();
        while (!buyCursor.isAfterLast()) {
            res.add(buyCursor.getBuy());
            buyCursor.moveToNext();
        }
        buyCursor.close();
        return res;
    }

    boolean InsertSales(Buy buy) {
        return mHelper.insertSales(buy) > 0;
    }

    /**
     * Finds or creates the good by name first, so the sale is inserted with that good's id.
     */
    boolean CreateBuy(Buy buy) {
        long id_Good = InsertGood(new Good(buy.getGood_Name(), true));
        buy.setId_Good(id_Good);
        return mHelper.insertSales(buy) > 0;
    }

    /**
     * A name that is already present gives its existing id instead of a second row; otherwise the
     * helper's new id is returned.
     */
    long InsertGood(Good good) {
        long id_Good = SelectGood(good.getGoodName());
        if (id_Good < 1)
            return mHelper.insertGood(good);
        else
            return id_Good;
    }

    /**
     * Returns -1 when the helper finds no good with that name, else the id of the first match.
     */
    private long SelectGood(String good_Name) {
        DatabaseHelper.GoodCursor cursor = mHelper.getGood(good_Name);
        cursor.moveToFirst();
        Good res = null;
        while (!cursor.isAfterLast()) {
            res = cursor.getGood();
            break;
        }
        cursor.close();
        if (res == null)
            return -1;
        else
            return res.getId();
    }

    /**
     * Renames only when no good already has the new name and returns false otherwise; true is
     * returned once the update has been requested.
     */
    boolean UpdateGood(long id_Good, String good_Name) {
        if (SelectGood(good_Name) < 1) {
            mHelper.updateGood(id_Good, good_Name);
            return true;
        } else
            return false;
    }

    boolean UpdateGood(long id_Good, long id_Parent) {
        return mHelper.updateGood(id_Good, id_Parent) > 0;
    }

    /**
     * Returns the first date from the helper's buy-date query bounded by the current time, or 0
     * when there are none.
     */
    long GetMaxDate() {
        DatabaseHelper.BuyDateCursor cursor = mHelper.getBuyDates(new Date().getTime());
        cursor.moveToFirst();
        long res = 0;
        while (!cursor.isAfterLast()) {
            res = cursor.getBuyDates();
            break;
        }
        cursor.close();
        return res;
    }

    /**
     * Refills the shared mStoresAL, so a list returned by an earlier call changes too. When
     * nothing matches, a blank Store with id -1 is added so the list is never empty.
     */
    List<Store> GetStoresAL(long buyDate) {
        mStoresAL.clear();
        DatabaseHelper.StoreCursor storecursor = mHelper.getStores(buyDate);
        storecursor.moveToFirst();
        while (!storecursor.isAfterLast()) {
            mStoresAL.add(storecursor.getStore());
            storecursor.moveToNext();
        }
        storecursor.close();
        if (mStoresAL.size() == 0) mStoresAL.add(new Store());
        return mStoresAL;
    }

    /**
     * Reuses the shared list in the same way; the bound passed to the helper is midnight 365 days
     * ahead of now.
     */
    List<Long> GetBuyDatesAL() {
        mBuyDatesAL.clear();
        DatabaseHelper.BuyDateCursor cursor = mHelper.getBuyDates(GetNextDay(new Date(), 365).getTime());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mBuyDatesAL.add(cursor.getBuyDates());
            cursor.moveToNext();
        }
        cursor.close();
        return mBuyDatesAL;
    }

    /**
     * The checked flag is stored as 1 or 0.
     */
    boolean UpdateBuy(long id_Buy, boolean checked, double amount) {
        return mHelper.updateBuy(id_Buy, checked ? 1 : 0, amount) > 0;
    }

    boolean UpdateBuy(long id_Buy, boolean checked) {
        return mHelper.updateBuy(id_Buy, checked ? 1 : 0) > 0;
    }

    long updateBuyMerge(long id_Buy_old, long id_Buy) {
        return mHelper.updateBuyMerge(id_Buy_old, id_Buy);
    }

    long DeleteSales(long buy_date, long id_Store) {
        return mHelper.deleteSales(buy_date, id_Store);
    }

    long DeleteSales(long buy_date) {
        return mHelper.deleteSales(buy_date);
    }

    long DeleteSale(long id_Sales) {
        return mHelper.deleteSale(id_Sales);
    }

    String UploadDB() {
        return mHelper.uploadDB();
    }

    /**
     * Clears the chosen date and store before the helper replaces the data, so no earlier
     * selection stays active.
     */
    boolean DownloadDB() {
        sCurDate = 0;
        sIdStore = -1;
        return mHelper.downloadDB();
    }

    /**
     * Always gives two decimals with a dot, whatever the device locale; for example, 3.456 gives
     * 3.46.
     */
    static String DoubleToString(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Moves the date by incDays and truncates it to midnight in the default time zone. For
     * example, 14:30 with incDays 1 becomes 00:00 of the next day, and incDays 0 gives the start
     * of the same day.
     */
    Date GetNextDay(Date date, int incDays) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, incDays);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        return c.getTime();
    }

}
