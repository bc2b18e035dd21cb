/*
 * Keeps a local SQLite store of goods arranged in folders, of stores, and of dated sales rows that
 * link a good to a store with an amount and a bought flag. The helper creates and migrates the
 * schema, then offers one-statement read and write methods. Reads return typed CursorWrapper
 * subclasses whose getters turn the current row into a model object or a number. Triggers inside
 * the database keep links consistent when goods or stores are deleted. The whole database file can
 * be copied to and from the app's external files directory, and the open connection is closed
 * before each copy.
 */
package com.quaderen.sedelnikoff.spender;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "spender.db";
	/**
	 * When this is higher than the installed schema version, SQLiteOpenHelper runs onUpgrade the
	 * next time the database is opened.
	 */
	private static final int VERSION = 3;
	private static final String TAG = "DatabaseHelper";
    /**
     * Needed only to find the external files directory used by uploadDB and downloadDB.
     */
    private Context mAppContext;
    
    DatabaseHelper(Context applicationContext) {
    	super(applicationContext, DB_NAME, null, VERSION);
    	mAppContext = applicationContext;
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Goods form a tree: f_id holds the parent good's _id, and 0 means top level. is_leaf
		// holds 1 for a leaf and 0 otherwise.
		db.execSQL("create table goods (_id integer primary key autoincrement, "+
				 "f_id integer not null default 0, "+
				 "good_name varchar(512) not null, "+
				 "is_leaf integer not null default 0)");
		// Before a good is deleted, its sales are removed and its direct children move to the top
		// level (f_id 0), so no sale or child points at a missing good.
		db.execSQL("CREATE TRIGGER before_delete_good "+
				 "BEFORE DELETE ON goods "+
				 "FOR EACH ROW BEGIN "+
				 "DELETE FROM sales WHERE id_good = OLD._id;"+
				 "UPDATE goods SET f_id = 0 WHERE f_id = OLD._id;"+
				 "END;"); 

		// Silently drops any update that would make a good its own parent; RAISE(IGNORE) skips the
		// whole row update without raising an error.
		db.execSQL("CREATE TRIGGER before_update_good "+
				 "BEFORE UPDATE OF f_id ON goods "+
				 "FOR EACH ROW WHEN NEW.f_id = OLD._id "+
				 "BEGIN SELECT RAISE(ignore); "+
				 "END;");

		db.execSQL("create table stores (_id integer primary key autoincrement, "+
				 "store_name varchar(512) not null, "+
				 "is_default integer not null default 0)");
		// Keeps store names unique: an insert with a name that already exists is dropped instead
		// of failing.
		db.execSQL("CREATE TRIGGER before_insert_store "+
				 "BEFORE INSERT ON stores "+
				 "WHEN EXISTS (SELECT * FROM stores WHERE store_name = NEW.store_name) "+
				 "BEGIN SELECT RAISE(ignore);"+
				 "END;"); 
		// Blocks renaming a store to a name held by another store; the _id test still lets a row
		// be updated while it keeps its own name.
		db.execSQL("CREATE TRIGGER before_update_store "+
				 "BEFORE UPDATE ON stores "+
				 "WHEN EXISTS (SELECT * FROM stores WHERE store_name = NEW.store_name AND _id <> NEW._id) "+
				 "BEGIN SELECT RAISE(IGNORE); "+
				 "END;");	
		// Deleting a store first removes every sale that refers to it.
		db.execSQL("CREATE TRIGGER before_delete_store "+
				 "BEFORE DELETE ON stores "+
				 "FOR EACH ROW BEGIN "+
				 "DELETE FROM sales WHERE id_store = OLD._id;"+
				 "END;"); 

		// buy_date holds epoch milliseconds as written by insertSales; is_buy is written as 1 or 0
		// there.
		db.execSQL("create table sales (_id integer primary key autoincrement,"+
					"id_good integer references goods(_id) not null,"+
					"id_store integer references stores(_id) not null,"+
					"is_buy integer not null default 0,"+
					"buy_date integer not null,"+
					"amount real not null default 0)");

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Schema version 1 had no is_leaf column. After adding it, each good with no child (no row
		// whose f_id equals its _id) is marked as a leaf. Example: for good 1 (f_id 0) and good 2
		// (f_id 1), good 1 counts one child and stays 0, while good 2 counts none and becomes 1.
		if (oldVersion == 1){
			db.execSQL("alter table goods add is_leaf integer not null default 0");
			
			long id_good; long countConnect;
			
			Good good;
			// Uses the db passed in because SQLiteOpenHelper does not allow its own database
			// getters to be called while it is upgrading.
			try (GoodCursor goodcursor = getGoods(db)){
				for (goodcursor.moveToFirst(); !goodcursor.isAfterLast(); goodcursor.moveToNext()){
					good = goodcursor.getGood();
					id_good = good.getId();
										
					try (Cursor cursor = countConnections(db, id_good)){
						// count(*) always yields exactly one row, so moving to the first row is
						// enough.
						cursor.moveToFirst();
						countConnect = cursor.getLong(0);
					}
					if (countConnect == 0) {
						ContentValues values = new ContentValues();
						values.put("is_leaf",1);
						db.update("goods", values, "_id = ?", new String[] {String.valueOf(id_good)});
					}
				}			
			}
		}
		// Runs on every upgrade path; for version 1 it runs after the is_leaf step.
		db.execSQL("alter table stores add is_default integer not null default 0");

		// The store rename trigger is dropped and then created again with the same definition used
		// in onCreate.
		db.execSQL("DROP TRIGGER before_update_store");
		db.execSQL("CREATE TRIGGER before_update_store "+
				 "BEFORE UPDATE ON stores "+
				 "WHEN EXISTS (SELECT * FROM stores WHERE store_name = NEW.store_name AND _id <> NEW._id) "+
				 "BEGIN SELECT RAISE(IGNORE); "+
				 "END;");
		
	}
	
	/**
	 * Overload that takes the database explicitly so that onUpgrade can read goods.
	 */
	private GoodCursor getGoods(SQLiteDatabase db){
		Cursor c = db.rawQuery("select _id, f_id, good_name, is_leaf from goods", null);
		return new GoodCursor(c);
	}	
		
	/**
	 * Counts the goods whose parent is id_folder; onUpgrade uses a result of 0 to mark a leaf.
	 */
	private Cursor countConnections(SQLiteDatabase db, long id_folder){
		return db.rawQuery("select count(*) from goods where f_id = ?", new String[] {String.valueOf(id_folder)});
	}
	
	
	/**
	 * If the name is already present, the before_insert_store trigger skips the insert.
	 */
	long insertStore(Store store) {
		ContentValues values = new ContentValues();
		values.put("store_name", store.getStoreName());
		values.put("is_default", store.isDefault() ? 1 : 0);
		return getWritableDatabase().insert("stores", null, values);
	}
	/**
	 * Reads the single buy_date column returned by getBuyDates(long).
	 */
	static class BuyDateCursor extends CursorWrapper {
		BuyDateCursor(Cursor c){
			super(c);			
		}		
		long getBuyDates(){
			// Returns -1 when the cursor is not on a row, for example on an empty result or before
			// moveToFirst.
			if (isBeforeFirst() || isAfterLast()){
				return -1;
			}			
			long buy_date = getLong(getColumnIndex("buy_date"));			
			return buy_date;
		}
	}
		
	/**
	 * A rename to a name used by another store is dropped by the before_update_store trigger.
	 */
	long updateStore(long id, String storeName) {
		ContentValues values = new ContentValues();
		values.put("store_name", storeName);
		return getWritableDatabase().update("stores", values, "_id = ?", new String[] {String.valueOf(id)});
	}	

	/**
	 * Clears every store's flag and then sets it on the given row. If no row has that id, no store
	 * is the default afterwards.
	 */
	void setDefaultStore(long id) {

		getWritableDatabase().execSQL("update stores set is_default = 0");
		
		try{
			// Only this second statement's SQLException is caught and logged; a failure in the
			// clearing statement propagates to the caller.
			getWritableDatabase().execSQL("update stores set is_default = 1 where _id = ?", new String[] {String.valueOf(id)});				
		} catch (SQLException e) {
			Log.e(TAG, "Error: " + e.toString());
		}
	}
	
	/**
	 * The before_delete_store trigger removes the store's sales as well.
	 */
	long deleteStore(long id) {
		return getWritableDatabase().delete("stores", "_id = ?", new String[] {String.valueOf(id)});		
	}
	/**
	 * The before_delete_good trigger deletes the good's sales and moves its children to the top
	 * level.
	 */
	long deleteGood(long id) {
		return getWritableDatabase().delete("goods", "_id = ?", new String[] {String.valueOf(id)});		
	}	
	
	StoreCursor getStores(){		
		Cursor c = getReadableDatabase().rawQuery("select _id, store_name, is_default from stores", null);
		return new StoreCursor(c);
	}

    /**
     * Same rows as getStores, ordered by name.
     */
    StoreCursor getStores_sort(){		
		Cursor c = getReadableDatabase().rawQuery("select _id, store_name, is_default from stores order by store_name", null);
		return new StoreCursor(c);
	}
	
	StoreCursor getStore(long id){
		Cursor c = getReadableDatabase().rawQuery("select _id, store_name, is_default from stores where _id = ?", 
				new String[] { String.valueOf(id) });
		return  new StoreCursor(c);		
	}	
	
	/**
	 * The result is empty when no store is flagged; getStore then returns null because the cursor
	 * never reaches a row.
	 */
	StoreCursor getDefaultStore(){		
		Cursor c = getReadableDatabase().rawQuery("select _id, store_name, is_default from stores where is_default = 1", null);
		return new StoreCursor(c);
	}

	
	/**
	 * Sales of one store on one exact buy_date value, joined with goods to supply the good name. A
	 * sale whose good row is missing drops out of the join.
	 */
	BuyCursor getBuys(long buy_date, long id_store){	
		Cursor c = getReadableDatabase().rawQuery("select sales._id as _id, "+
				"sales.id_good as id_good, "+
				"sales.id_store as id_store, "+ 
				"goods.good_name as good_name, "+
				"sales.buy_date as buy_date, "+
				"sales.is_buy as is_buy, "+
				"sales.amount as amount "+
				"from sales, goods "+
				"where sales.id_good = goods._id " +
				"and sales.buy_date = ? "+
				"and sales.id_store = ?", 
				new String[] { String.valueOf(buy_date), String.valueOf(id_store)});
		return new BuyCursor(c);		
	}	
	
	/**
	 * Both bounds are strict: with date1 = 100 and date2 = 200, only buy_date values from 101 to
	 * 199 match. Results are newest first.
	 */
	BuyCursor getBuys(long date1, long date2, long id_good){	
		Cursor c = getReadableDatabase().rawQuery("select sales._id as _id, "+
				"sales.id_good as id_good, "+
				"sales.id_store as id_store, "+ 
				"goods.good_name as good_name, "+
				"sales.buy_date as buy_date, "+
				"sales.is_buy as is_buy, "+
				"sales.amount as amount "+
				"from sales, goods "+
				"where sales.id_good = goods._id " +
				"and sales.buy_date > ? "+
				"and sales.buy_date < ? "+
				"and sales.id_good = ? "+
				"order by sales.buy_date desc" , 
				new String[] { String.valueOf(date1), String.valueOf(date2), String.valueOf(id_good) });
		return new BuyCursor(c);		
	}	
	
	/**
	 * Matches the exact name. Names are not unique in goods, so several rows may come back.
	 */
	GoodCursor getGood(String nameGood){
		Cursor c = getReadableDatabase().rawQuery("select _id, f_id, good_name, is_leaf from goods " +
				"where good_name = ?", 
				new String[] { nameGood });
		return  new GoodCursor(c);		
	}
	/**
	 * Returns the direct children of folder id, sorted by name; passing 0 lists the top-level
	 * goods.
	 */
	GoodCursor getGoods(long id){
		Cursor c = getReadableDatabase().rawQuery("select _id, f_id, good_name, is_leaf from goods " +
				"where f_id = ? order by good_name", 
				new String[] { String.valueOf(id) });
		return  new GoodCursor(c);		
	}	
	
	/**
	 * f_id is not set here, so a new good starts at the top level through the column default of 0.
	 */
	long insertGood(Good good) {
		ContentValues values = new ContentValues();
		values.put("good_name", good.getGoodName());
		values.put("is_leaf", good.isLeaf() ? 1 : 0);
		return getWritableDatabase().insert("goods", null, values);
	}
	
	/**
	 * Moves a good under folder id_folder; the before_update_good trigger drops any move of a good
	 * onto itself.
	 */
	long updateGood(long id, long id_folder) {
		ContentValues values = new ContentValues();
		values.put("f_id", id_folder);
		return getWritableDatabase().update("goods", values, "_id = ?", new String[] {String.valueOf(id)});
	}	
	long updateGood(long id, String nameGood) {
		ContentValues values = new ContentValues();
		values.put("good_name", nameGood);
		return getWritableDatabase().update("goods", values, "_id = ?", new String[] {String.valueOf(id)});
	}	
	
	/**
	 * The date is stored as getTime() milliseconds, so reads and deletes must pass the same
	 * millisecond value to match it.
	 */
	long insertSales(Buy buy) {
		ContentValues values = new ContentValues();
		values.put("id_good", buy.getId_Good());
		values.put("id_store", buy.getId_Store());
		values.put("buy_date", buy.getBuy_Date().getTime());
		values.put("is_buy", buy.is_Buy() ? 1 : 0);
		values.put("amount", buy.getAmount());
		return getWritableDatabase().insert("sales", null, values);
	}
	
	/**
	 * Each distinct purchase date up to and including buy_date, newest first.
	 */
	BuyDateCursor getBuyDates(long buy_date){
		Cursor c = getReadableDatabase().rawQuery("select distinct buy_date as buy_date " +
				"from sales " + 
				"where buy_date <= ?" +
				" order by buy_date desc", new String[] { String.valueOf(buy_date) });
		return new BuyDateCursor(c);
	}
	
	/**
	 * Uses the same strict bounds as the range getBuys. The aggregate always yields exactly one
	 * row, even when no sale matches.
	 */
	BuySumCursor getBuySum(long beginPeriod, long endPeriod, long idGood){
		Cursor c = getReadableDatabase().rawQuery("select sum(amount) as buy_sum " + 
				"from sales "+
				"where id_good = ? "+
				"and buy_date > ? "+
				"and buy_date < ?", new String[] { String.valueOf(idGood), String.valueOf(beginPeriod), String.valueOf(endPeriod) });	
		return new BuySumCursor(c);
	}
	
	/**
	 * Adds up the is_buy flags; when they hold only 0 or 1, the sum is the number of bought sales.
	 */
	private Cursor getUsed(long beginPeriod, long endPeriod, long idGood){	
		return getReadableDatabase().rawQuery("select sum(is_buy) as count_selected " + 
			"from sales "+
			"where id_good = ? "+
			"and buy_date > ? "+
			"and buy_date < ?", new String[] { String.valueOf(idGood), String.valueOf(beginPeriod), String.valueOf(endPeriod) });
	
	}
	
	/**
	 * Reads the single aggregate row and closes the cursor through try-with-resources.
	 */
	long getCountUsed(long begin, long end, long id_good) {
        try (Cursor c = getUsed(begin, end, id_good)){
       		c.moveToFirst();
       		return c.getLong(0);
    }		
	}
	
	/**
	 * The parameter order follows the placeholders: store first, then date.
	 */
	SumAndCountCursor getSumAndCount(long buy_date, long id_store){
		String[] params = new String[] {String.valueOf(id_store), String.valueOf(buy_date)};
		
		Cursor c = getReadableDatabase().rawQuery("select sum(amount) as buy_sum,"+
				" sum(is_buy) as count_selected "+
				"from sales where id_store = ? and buy_date = ?", params);	
		return new SumAndCountCursor(c);		
	}
	
	BuyCountCursor getBuyCount(long buy_date, long id_store){
		String[] params = new String[] {String.valueOf(id_store), String.valueOf(buy_date)};
		Cursor c = getReadableDatabase().rawQuery("select count(*) as buy_count "+
				"from sales where id_store = ? and buy_date = ?", params);	
		return new BuyCountCursor(c);		
	}

	/**
	 * Stores that have at least one sale on this date; distinct lists each store once.
	 */
	StoreCursor  getStores(long buy_date){

		String[] params = new String[] { String.valueOf(buy_date)};
            
		Cursor c = getReadableDatabase().rawQuery("select distinct stores._id as _id,"+
				" stores.store_name as store_name, stores.is_default as is_default "+
				"from sales, stores "+
				"where sales.id_store = stores._id "+
				"and sales.buy_date = ?", params);	
		return new StoreCursor(c);				
	}
	
	/**
	 * is_buy is stored as passed, while BuyCursor treats only 1 as bought.
	 */
	long updateBuy(long id, long is_buy, double amount) {
		ContentValues values = new ContentValues();
		values.put("is_buy", is_buy);
		values.put("amount", amount);
		return getWritableDatabase().update("sales", values, "_id = ?", new String[] {String.valueOf(id)});
	}	

	long updateBuy(long id, long is_buy) {
		ContentValues values = new ContentValues();
		values.put("is_buy", is_buy);
		return getWritableDatabase().update("sales", values, "_id = ?", new String[] {String.valueOf(id)});
	}	

	/**
	 * Reassigns every sale of good id_old to id_new and returns the number of rows changed; the
	 * goods rows themselves are not touched.
	 */
	long updateBuyMerge(long id_old, long id_new) {
		ContentValues values = new ContentValues();
		values.put("id_good", id_new);
		return getWritableDatabase().update("sales", values, "id_good = ?", new String[] {String.valueOf(id_old)});
	}	
	
	/**
	 * Returns the number of sales deleted for that store on that date.
	 */
	long deleteSales(long buy_date, long store_id) {
		return getWritableDatabase().delete("sales", "buy_date = ? and id_store = ?", 
											new String[] {String.valueOf(buy_date), String.valueOf(store_id) });		
	}
	long deleteSales(long buy_date) {
		return getWritableDatabase().delete("sales", "buy_date = ?", 
											new String[] {String.valueOf(buy_date)});		
	}

	long deleteSale(long id) {
		return getWritableDatabase().delete("sales", "_id = ?", 
											new String[] {String.valueOf(id)});		
	}
	
    /**
     * Copies the live database file to spender.db in the external files directory. Returns the
     * copy's absolute path, or "Error!" if any step throws.
     */
    String uploadDB(){
    	    	
    	FileInputStream in = null;
    	FileOutputStream out = null;
    	
		SQLiteDatabase db = getWritableDatabase();
    	String inPath = db.getPath();
    	File currentDB = new File(inPath);
    	File appDir = mAppContext.getExternalFilesDir(null);
        File backupDB = new File(appDir, DB_NAME);
		// путь к файлу резервной копии БД
    	String outPath = backupDB.getAbsolutePath();
    	// The connection is closed before the copy; the helper's database getters open it again
    	// afterwards.
    	db.close();
		try {
            in = new FileInputStream(currentDB);
            out = new FileOutputStream(backupDB);

            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            return outPath;
        } catch (Exception e) {
            e.printStackTrace();            
            return "Error!";
        } finally {
            // Both streams are closed on success and on failure, and errors from close are
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {}
            }
        }
    }
    
    /**
     * Does the reverse of uploadDB by overwriting the database file with the backup copy. Returns
     * false if any step throws, for example when no backup exists.
     */
    boolean downloadDB(){   	
    	
    	FileInputStream in = null;
    	FileOutputStream out = null;
    	
		SQLiteDatabase db = getWritableDatabase();
    	String outPath = db.getPath();
    	File currentDB = new File(outPath);
    	File appDir = mAppContext.getExternalFilesDir(null);
        File backupDB = new File(appDir, DB_NAME); 
        
    	// Closing first means the next database getter opens the replaced file. The input stream
    	// is opened before the output stream, so a missing backup throws before the live file is
    	// truncated.
    	db.close();
		try {
	    	// создание файлового потока для backupDB		  
            in = new FileInputStream(backupDB);
            // файловый поток для currentDB
            out = new FileOutputStream(currentDB);
            // поблочное чтение и запись файла
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
			
	    	return true;
	    } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
          if (in != null) {
              try {
                  in.close();
              } catch (Exception e) {}
          }
          if (out != null) {
              try {
                  out.close();
              } catch (Exception e) {}
          }
        	
      }
    }
	
	/**
	 * Works on any query that selects _id, f_id, good_name and is_leaf.
	 */
	static class GoodCursor extends CursorWrapper {
		GoodCursor(Cursor c){
			super(c);			
		}		
		/**
		 * Returns null when the cursor is not on a row. An is_leaf of 1 maps to true and any other
		 * value maps to false.
		 */
		Good getGood(){
			if (isBeforeFirst() || isAfterLast()){
				return null;
			}
			Good good = new Good();
			long id = getLong(getColumnIndex("_id"));
			good.setId(id);
			long f_id = getLong(getColumnIndex("f_id"));
			good.setFId(f_id);
			String good_name = getString(getColumnIndex("good_name"));
			good.setGoodName(good_name);
			long is_leaf = getLong(getColumnIndex("is_leaf"));
			boolean ls = (is_leaf == 1);
			good.setLeaf(ls);
			return good;
		}
	}
	/**
	 * Expects the aliased columns produced by the two getBuys queries.
	 */
	static class BuyCursor extends CursorWrapper {
		BuyCursor(Cursor c){
			super(c);			
		}		
		Buy getBuy(){
			if (isBeforeFirst() || isAfterLast()){
				return null;
			}
			Buy buy = new Buy();
			long id = getLong(getColumnIndex("_id"));
			buy.setId(id);
			long idGood = getLong(getColumnIndex("id_good"));
			buy.setId_Good(idGood);
			long idStore = getLong(getColumnIndex("id_store"));
			buy.setId_Store(idStore);			
			String good_name = getString(getColumnIndex("good_name"));
			buy.setGood_Name(good_name);
			long buy_date = getLong(getColumnIndex("buy_date"));
			// Turns the stored milliseconds back into a Date.
			buy.setBuy_Date(new Date(buy_date));
			long is_buy = getLong(getColumnIndex("is_buy"));
			boolean ls = (is_buy == 1);
			buy.setIs_Buy(ls);
			double amount = getDouble(getColumnIndex("amount"));
			buy.setAmount(amount);
			return buy;
		}
	}
	static class BuyCountCursor extends CursorWrapper {
		BuyCountCursor(Cursor c){
			super(c);			
		}
		/**
		 * Returns -1 when the cursor is not on a row.
		 */
		long getBuyCount(){
			if (isBeforeFirst() || isAfterLast()){
				return -1;
			}
			long count_buys = getLong(getColumnIndex("buy_count"));
			return count_buys;
		}
	}
	static class BuySumCursor extends CursorWrapper {
		BuySumCursor(Cursor c){
			super(c);			
		}
		/**
		 * Returns 0 when the cursor is not on a row.
		 */
		double getBuySum(){
			if (isBeforeFirst() || isAfterLast()){
				return 0;
			}
			double sum_buys = getDouble(getColumnIndex("buy_sum"));            
			return sum_buys;
		}			
	}
	static class SumAndCountCursor extends CursorWrapper {
		SumAndCountCursor(Cursor c){
			super(c);			
		}		
		/**
		 * Returns null when the cursor is not on a row.
		 */
		SumAndCount getSumAndCount(){
			if (isBeforeFirst() || isAfterLast()){
				return null;
			}
			SumAndCount sumAndCount = new SumAndCount();
			double sum_buys = getDouble(getColumnIndex("buy_sum"));
			sumAndCount.setSummAmount(sum_buys);
			long count_buys = getLong(getColumnIndex("count_selected"));  
			sumAndCount.setCountSelected(count_buys);
			return sumAndCount;
		}
	}
	static class StoreCursor extends CursorWrapper {
		StoreCursor(Cursor c){
			super(c);			
		}
		/**
		 * Returns null when the cursor is not on a row. Only an is_default of 1 maps to true.
		 */
		public Store getStore(){
			if (isBeforeFirst() || isAfterLast()){
				return null;
			}
			Store store = new Store();
			long id = getLong(getColumnIndex("_id"));
			store.setId(id);
			String name = getString(getColumnIndex("store_name"));
			store.setStoreName(name);
			long defaults_num = getLong(getColumnIndex("is_default"));
			boolean defaults = (defaults_num == 1);
			store.setDefault(defaults);
			return store;
		}
	}
}
