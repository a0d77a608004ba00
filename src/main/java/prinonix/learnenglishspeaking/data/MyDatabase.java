/*
 * Reads and updates the app's bundled SQLite database (les.db, opened through SQLiteAssetHelper)
 * holding the Categories1, Categories2 and Conversations tables. Most readers build a query with
 * SQLiteQueryBuilder, walk the cursor into model objects, close it and return the list. Several
 * list readers return null rather than an empty list when no row matches, so callers must check
 * for null. Thread rows come from Categories2, and their preview text is the first conversation's
 * Content, ordered by rowid. The favorite calls write that table's Favorite column with "1" or
 * "0".
 */
package prinonix.learnenglishspeaking.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

import prinonix.learnenglishspeaking.model.Category;
import prinonix.learnenglishspeaking.model.Conversation;
import prinonix.learnenglishspeaking.model.Thread;

/**
 * Column values are read with getString and then parsed, so each numeric column must hold digits
 * or parseInt throws.
 */
public class MyDatabase extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "les.db";
	private static final int DATABASE_VERSION = 2;

	private static final String TB_CAT_LV1 = "Categories1";
	private static final String TB_CAT_LV2 = "Categories2";
	private static final String TB_CONVERSATIONS = "Conversations";

	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	/**
	 * The left outer join counts Category2 rows per Category1, so a category with no lessons still
	 * appears with a lessons value of 0. Rows are filtered by Level and grouped by Category1ID,
	 * and the method returns null when nothing matches.
	 */
	public List<Category> getListCategory(Integer type) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "T1.Category1ID as _id", "Category1Name", " count(T2.Category2ID ) as lessons" };
		String sqlTables = TB_CAT_LV1 + " AS T1 LEFT OUTER JOIN " + TB_CAT_LV2
				+ " AS T2  ON T1.Category1ID = T2.Category1ID";
		String condition = "Level = '" + type + "'";
		String groupby = "T1.Category1ID ";
		String order = "Category1ID ASC";

		qb.setTables(sqlTables);
		
		Cursor c = qb.query(db, sqlSelect, condition, null, groupby, null, null);

		List<Category> cateList = new ArrayList<Category>();

		if (c.moveToFirst()) {
			do {
				Category temp = new Category(Integer.parseInt(c.getString(0)),
						c.getString(1), Integer.parseInt(c.getString(2)));
				cateList.add(temp);
			} while (c.moveToNext());
		}else{
			cateList = null;
		}
		c.close();

		return cateList;
	}
	
	/**
	 * Returns the thread matching both ids, or null when there is no such row. Its content is
	 * taken from the lowest-rowid conversation of that thread.
	 */
	public Thread getThread(Integer category_id, Integer thread_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "Category1ID", "Category2ID", "Category2Name",
				"(SELECT " + TB_CONVERSATIONS + ".Content FROM "
						+ TB_CONVERSATIONS + "  WHERE  " + TB_CONVERSATIONS
						+ ".Category2ID = " + TB_CAT_LV2 + ".Category2ID AND "
						+ TB_CONVERSATIONS + ".Category1ID = " + TB_CAT_LV2
						+ ".Category1ID ORDER BY " + TB_CONVERSATIONS
						+ ".rowid ASC LIMIT 1) as Content ", "Favorite"};
		String sqlTables = TB_CAT_LV2;
		String condition = "Category1ID = '" + category_id
				+ "' AND Category2ID = '" + thread_id + "'";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, condition, null, null, null, null);

		Thread thread = null;

		if (c.moveToFirst()) {
			// A Favorite value of 1 maps to true, and any other number maps to false.
			Boolean favorite = Integer.parseInt(c.getString(4)) == 1 ? true : false;
			thread = new Thread(Integer.parseInt(c.getString(0)),
					Integer.parseInt(c.getString(1)), c.getString(2),
					c.getString(3), favorite);
		}
		c.close();

		return thread;
	}

	/**
	 * Returns every thread under one Category1 with the same columns as getThread, or null when
	 * the category has none.
	 */
	public List<Thread> getListThread(Integer category) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {
				"Category1ID",
				"Category2ID",
				"Category2Name",
				"(SELECT " + TB_CONVERSATIONS + ".Content FROM "
						+ TB_CONVERSATIONS + "  WHERE  " + TB_CONVERSATIONS
						+ ".Category2ID = " + TB_CAT_LV2 + ".Category2ID AND "
						+ TB_CONVERSATIONS + ".Category1ID = " + TB_CAT_LV2
						+ ".Category1ID ORDER BY " + TB_CONVERSATIONS + ".rowid ASC LIMIT 1) as Content ", "Favorite" };
		String sqlTables = TB_CAT_LV2;
		String condition = "Category1ID = '" + category + "'";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, condition, null, null, null, null);

		List<Thread> threadList = new ArrayList<Thread>();

		if (c.moveToFirst()) {
			do {
				Boolean favorite = Integer.parseInt(c.getString(4)) == 1 ? true : false;
				Thread temp = new Thread(Integer.parseInt(c.getString(0)),
						Integer.parseInt(c.getString(1)), c.getString(2),
						c.getString(3), favorite);
				threadList.add(temp);
			} while (c.moveToNext());
		} else {
			threadList = null;
		}
		c.close();
		return threadList;
	}

	/**
	 * Returns every thread whose Favorite is 1, or null when there are none; the size is logged
	 * before returning.
	 */
	public List<Thread> getListFavoriteThread() {
		List<Thread> threadList = new ArrayList<Thread>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {
				"Category1ID",
				"Category2ID",
				"Category2Name",
				"(SELECT " + TB_CONVERSATIONS + ".Content FROM "
						+ TB_CONVERSATIONS + "  WHERE  " + TB_CONVERSATIONS
						+ ".Category2ID = " + TB_CAT_LV2 + ".Category2ID AND "
						+ TB_CONVERSATIONS + ".Category1ID = " + TB_CAT_LV2
						+ ".Category1ID ORDER BY " + TB_CONVERSATIONS + ".rowid ASC LIMIT 1) as Content ", "Favorite" };
		String sqlTables = TB_CAT_LV2;
		String condition = "Favorite = '1'";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, condition, null, null, null, null);

		
		if (c.moveToFirst()) {
			do {
				Boolean favorite = Integer.parseInt(c.getString(4)) == 1 ? true : false;
				Thread temp = new Thread(Integer.parseInt(c.getString(0)),
						Integer.parseInt(c.getString(1)), c.getString(2),
						c.getString(3), favorite);
				threadList.add(temp);
			} while (c.moveToNext());
			Log.d("Devcount", String.valueOf(threadList.size()));
		} else {
			threadList = null;
		}
		c.close();
		
		return threadList;
	}
	
	/**
	 * Uses bound arguments for both ids and returns the number of rows changed, which is 0 when no
	 * thread matches.
	 */
	public int setFavorite(Integer categoryID1, Integer categoryID2){
		SQLiteDatabase db = this.getReadableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("Favorite", "1");
		
		String sqlTables = TB_CAT_LV2;
		
		return db.update(sqlTables, cv, "Category1ID = ? AND Category2ID = ?", new String[] { String.valueOf(categoryID1), String.valueOf(categoryID2) });
	}
	
	/**
	 * Works like setFavorite but writes "0", which the readers turn into false.
	 */
	public int removeFavorite(Integer categoryID1, Integer categoryID2){
		SQLiteDatabase db = this.getReadableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("Favorite", "0");
		
		String sqlTables = TB_CAT_LV2;
		
		return db.update(sqlTables, cv, "Category1ID = ? AND Category2ID = ?", new String[] { String.valueOf(categoryID1), String.valueOf(categoryID2) });
	}

	/**
	 * The rowid becomes each Conversation's id, which the adapter uses to build the audio file
	 * name. Results are ordered by rowid, and the method returns null when the thread has no
	 * conversations.
	 */
	public ArrayList<Conversation> getListConversation(Integer category,
			Integer Thread) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "rowid", "Category2ID", "Content", "AudioURL" };

		String sqlTables = TB_CONVERSATIONS;
		String condition = "Category1ID = '" + category
				+ "' AND Category2ID = '" + Thread + "'";
		String orderby = " rowid ASC";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, condition, null, null, null, orderby);

		ArrayList<Conversation> conversationList = new ArrayList<Conversation>();

		if (c.moveToFirst()) {
			do {
				Conversation temp = new Conversation(
						Integer.parseInt(c.getString(0)),
						Integer.parseInt(c.getString(1)), c.getString(2),
						c.getString(3));
				conversationList.add(temp);
			} while (c.moveToNext());
		}
		else{
			conversationList = null;
		}
		c.close();

		return conversationList;
	}

	/**
	 * The constant column named _id gives every row the value 0, which satisfies cursor-based
	 * adapters that need an _id column. The cursor is returned open and already moved to the first
	 * row, so the caller must close it.
	 */
	public Cursor getBeginnersx() {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "Category1Name" };
		String sqlTables = TB_CAT_LV1;
		String condition = "Level = '1'";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, condition, null, null, null, null);

		c.moveToFirst();

		return c;
	}

	/**
	 * Expects at least one row whose id matches, since moveToFirst's result is not checked before
	 * column 1 of that row is read.
	 */
	public String getDataField(String table, String field, String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String condition = " id = ?";
		String[] sqlSelect = { "0 _id", field };
		qb.setTables(table);
		Cursor c = qb.query(db, sqlSelect, condition, new String[] { id }, null, null, null);

		c.moveToFirst();

		return c.getString(1);
	}
}
