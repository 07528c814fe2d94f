/*
 * Ships a prebuilt SQLite database of sayings in the app assets, copies it into the app's
 * databases folder, and answers queries on its single suvichar table. CreateDatabase checks for
 * the copy with CheckDatabase and fills it with CopyDatabase. A version bump makes onUpgrade
 * replace the file the same way. Every other method opens the database through SQLiteOpenHelper,
 * runs one SELECT or UPDATE on the id, writer, suvichar, favourite, randomstatus and detailindex
 * columns, and then usually closes it again.
 */
package nt.hindi.suvichar.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import nt.hindi.suvichar.miscellaneous.Detail;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	private final Context mContext;
	//The Android's default system path of your application database.
	private static String DATABASE_PATH = null;
	public static String DATABASE_NAME = "Hindi_Pride_Suvichar.sqlite";
	/**
	 * When a device holds a lower stored version than this, SQLiteOpenHelper calls onUpgrade,
	 * which replaces the whole file with the asset copy.
	 */
	private static final int DATABASE_VERSION = 10;
	/**
	 * Shared handle that most methods reassign on entry, so two overlapping calls on one helper
	 * use the same field.
	 */
	private SQLiteDatabase mDB;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
		DATABASE_PATH = mContext.getFilesDir().getParent() + "/databases/";
	}

	/**
	 * Left empty because the tables come from the copied asset file, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			String fileName = mContext.getFilesDir().getParent() + "/databases/" + DATABASE_NAME;
			File f = new File(fileName);
			if (f.exists()) {
				// Deleting and recopying discards any favourite, randomstatus and detailindex
				// values written into the old file; copy errors are ignored.
				f.delete();
			}
			try {
				CopyDatabase();
			} catch (Exception e) {
			}
		}
	}

	public void CreateDatabase() throws IOException  {
		boolean dbExists = CheckDatabase();
		if (!dbExists) {
			// Opening through the helper first makes SQLiteOpenHelper create the database file at
			// its own path, which the asset copy then overwrites byte for byte.
			this.getReadableDatabase();
			try {
				CopyDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean CheckDatabase() {
		SQLiteDatabase checkData = null;
		try {
			String filePath = DATABASE_PATH + DATABASE_NAME;
			// Without a create flag, opening a missing file throws; the catch turns that into a
			// false result.
			checkData = SQLiteDatabase.openDatabase(filePath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (checkData != null) {
			checkData.close();
		}
		return checkData != null;
	}
	
	public void CopyDatabase() throws IOException {
		String CopyFileName = DATABASE_PATH + DATABASE_NAME;
		InputStream fin = mContext.getAssets().open(DATABASE_NAME);
		OutputStream fout = new FileOutputStream(CopyFileName);
		byte[] Buffer = new byte[1024];

		// write the input file to the output file
		int length = 0;
		// read returns -1 at the end of the asset, which ends the loop; each pass writes only the
		// bytes actually read.
		while ((length = fin.read(Buffer)) > 0) {
			fout.write(Buffer, 0, length);
		}
		fout.flush();
		fout.close();
		fin.close();
	}
	
	public void editDatabase(int Id, int index) {
		mDB = this.getWritableDatabase();
		// The detailindex written here is the sort key, in descending order, for getAllID,
		// getCategoryID and getAllFavouriteID.
		String query = "UPDATE suvichar" + " SET detailindex=" + index
				+ " WHERE id=" + Id;
		mDB.execSQL(query);
		mDB.close();
	}
	
	public void editRandomStatusDatabase() {
		mDB = this.getWritableDatabase();
		// With no WHERE clause, every row becomes eligible for getRandomId and getRandomCount
		// again.
		String query = "UPDATE suvichar" + " SET randomstatus=" + Detail.FAVOURITE_INACTIVE;
		mDB.execSQL(query);
		mDB.close();
	}
	
	public Detail getDetail(int Id) {
		mDB = this.getReadableDatabase();
		Detail detail = new Detail();
		String strQuery = "SELECT id, writer, suvichar, favourite, randomstatus, detailindex FROM suvichar WHERE id="
				+ Id;
		Cursor c = mDB.rawQuery(strQuery, null);
		if (c != null && c.moveToFirst()) {
			// Cursor columns follow the SELECT order, and writer goes into the category field. If
			// no row matches, the returned Detail has had no setter called.
			do {
				detail.setId(c.getInt(0));
				detail.setCategory(c.getString(1));
				detail.setDetail(c.getString(2));
				detail.setFavourite(c.getInt(3));
				detail.setRandomStatus(c.getInt(4));
				detail.setDetailIndex(c.getInt(5));
			} while (c.moveToNext());
		}
		c.close();
		mDB.close();
		return detail;
	}
	
	public int getCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String strQuery = "SELECT id FROM suvichar";
		Cursor c = db.rawQuery(strQuery, null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}
	
	public ArrayList<Integer> getAllID() {
		mDB = this.getReadableDatabase();
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		String strQuery = "SELECT id FROM suvichar ORDER BY detailindex DESC";
		Cursor c = mDB.rawQuery(strQuery, null);
		if (c != null && c.moveToFirst()) {
			do {
				// The id is read as text and parsed, so a non-numeric id would throw
				// NumberFormatException.
				dataList.add(Integer.parseInt(c.getString(0)));
			} while (c.moveToNext());
		}
		c.close();
		mDB.close();
		return dataList;
	}
	
	public ArrayList<String> getCategoryList() {
		mDB = this.getReadableDatabase();
		ArrayList<String> dataList = new ArrayList<String>();
		// GROUP BY writer already gives one row per writer, so each writer appears once in the
		// list.
		String strQuery = "SELECT DISTINCT writer FROM suvichar GROUP BY writer ";
		Cursor c = mDB.rawQuery(strQuery, null);
		if (c != null && c.moveToFirst()) {
			do {
				dataList.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		mDB.close();
		return dataList;
	}
	
	public int getCategoryCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String strQuery = "SELECT DISTINCT writer FROM suvichar GROUP BY writer ";
		Cursor c = db.rawQuery(strQuery, null);
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}
	
	public int getCategoryCount(String category) {
		SQLiteDatabase db = this.getReadableDatabase();
		// DISTINCT id counts each id once, while getCountByWriter counts every matching row.
		String strQuery = "SELECT DISTINCT id FROM suvichar WHERE writer=?";
		Cursor c = db.rawQuery(strQuery, new String[] { String.valueOf(category) });
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}
	
	public ArrayList<Integer> getCategoryID(String category) {
		mDB = this.getReadableDatabase();
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		String strQuery = "SELECT DISTINCT id FROM suvichar WHERE writer=?"
				+ " ORDER BY detailindex DESC";
		Cursor c = mDB.rawQuery(strQuery, new String[] { String.valueOf(category) });
		if (c != null && c.moveToFirst()) {
			do {
				dataList.add(Integer.parseInt(c.getString(0)));
			} while (c.moveToNext());
		}
		c.close();
		mDB.close();
		return dataList;
	}
	
	public int getRandomId() {
		mDB = this.getReadableDatabase();
		int id = 0;
		// Only rows whose randomstatus equals FAVOURITE_INACTIVE can be picked, and one is chosen
		// at random. If none is left, id stays 0.
		String strQuery = "SELECT id FROM suvichar WHERE randomstatus=" + Detail.FAVOURITE_INACTIVE +  " ORDER BY RANDOM() LIMIT 1";
		Cursor c = mDB.rawQuery(strQuery, null);
		if (c != null && c.moveToFirst()) {
			id = Integer.parseInt(c.getString(0));
		}
		c.close();
		mDB.close();
		Log.d("Id", "" + id);
		return id;
	}
	
	public int getRandomCount() {
		mDB = this.getReadableDatabase();
		String strQuery = "SELECT id FROM suvichar WHERE randomstatus=" + Detail.FAVOURITE_INACTIVE;
		Cursor c = mDB.rawQuery(strQuery, null);
		int count = c.getCount();
		c.close();
		mDB.close();
		return count;
	}
	
	public void setRandomStatus(Detail detail) {
		mDB = this.getWritableDatabase();
		String UpdateQuery = "UPDATE suvichar" + " SET randomstatus="
				+ detail.getRandomStatus() + " WHERE id=" + detail.getId();
		mDB.execSQL(UpdateQuery);
	}
	
	public int getFavouriteCount() {
		mDB = this.getReadableDatabase();
		String strQuery = "SELECT id FROM suvichar WHERE favourite=" + Detail.FAVOURITE_ACTIVE;
		Cursor c = mDB.rawQuery(strQuery, null);
		int count = c.getCount();
		c.close();
		mDB.close();
		return count;
	}
	
	public ArrayList<Integer> getAllFavouriteID() {
		mDB = this.getReadableDatabase();
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		String strQuery = "SELECT id FROM suvichar WHERE favourite=" + Detail.FAVOURITE_ACTIVE + " ORDER BY detailindex DESC";
		Cursor c = mDB.rawQuery(strQuery, null);
		if (c != null && c.moveToFirst()) {
			do {
				dataList.add(Integer.parseInt(c.getString(0)));
			} while (c.moveToNext());
		}
		c.close();
		mDB.close();
		return dataList;
	}
	
	public void setFavourite(Detail detail) {
		mDB = this.getWritableDatabase();
		String UpdateQuery = "UPDATE suvichar" + " SET favourite="
				+ detail.getFavourite() + " WHERE id=" + detail.getId();
		mDB.execSQL(UpdateQuery);
	}

	public int getCountByWriter(String shayar) {
		SQLiteDatabase db = this.getReadableDatabase();
		String strQuery = "SELECT id FROM suvichar WHERE writer=?";
		Cursor c = db.rawQuery(strQuery, new String[] { String.valueOf(shayar) });
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}
	
	public ArrayList<Integer> getIDByWriter(String shayar) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		String strQuery = "SELECT id FROM suvichar WHERE writer=?"
				+ " ORDER BY id DESC";
		Cursor c = db.rawQuery(strQuery, new String[] { String.valueOf(shayar) });
		if (c != null && c.moveToFirst()) {
			do {
				dataList.add(c.getInt(0));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return dataList;
	}
	
	public ArrayList<String> getListByWriter(String shayar) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<String> dataList = new ArrayList<String>();
		String strQuery = "SELECT suvichar FROM suvichar WHERE writer=?"
				+ " ORDER BY id DESC";
		Cursor c = db.rawQuery(strQuery, new String[] { String.valueOf(shayar) });
		if (c != null && c.moveToFirst()) {
			do {
				dataList.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return dataList;
	}
	
	public ArrayList<String> getListByWriter(String shayar, int start, int limit) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<String> dataList = new ArrayList<String>();
		String strQuery = "SELECT suvichar FROM suvichar WHERE writer=?"
				+ " ORDER BY id DESC LIMIT " + start + ", " + limit;
		Cursor c = db.rawQuery(strQuery, new String[] { String.valueOf(shayar) });
		if (c != null && c.moveToFirst()) {
			do {
				dataList.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return dataList;
	}
	
	public ArrayList<Detail> getByWriter(String shayar) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Detail> dataList = new ArrayList<Detail>();
		// The column order differs from getDetail, and randomstatus and detailindex are left unset
		// on each Detail.
		String strQuery = "SELECT id, suvichar, writer, favourite FROM suvichar WHERE writer=?"
				+ " ORDER BY id DESC";
		Cursor c = db.rawQuery(strQuery, new String[] { String.valueOf(shayar) });
		if (c != null && c.moveToFirst()) {
			do {
				Detail detail = new Detail();
				detail.setId(c.getInt(0));
				detail.setDetail(c.getString(1));
				detail.setCategory(c.getString(2));
				detail.setFavourite(c.getInt(3));
				dataList.add(detail);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return dataList;
	}
	
}
