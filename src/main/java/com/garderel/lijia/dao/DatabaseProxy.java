/*
 * Opens the "niceday" SQLite database at schema version 2, and creates menstrual_period and
 * diary_record on first creation. init builds two instances, one holding a writable handle and one
 * a readable handle, and publishes them through static fields that other code reads directly. Each
 * instance wraps its own handle in a session. beginTransactionSession starts a transaction and
 * marks the session transactional, and endSession ends the transaction only when that mark is set.
 * Work that should persist must call setTransactionSuccessful before endSession; otherwise
 * endTransaction rolls it back.
 */
package com.garderel.lijia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseProxy extends SQLiteOpenHelper {
	private static final int session_type_with_transaction = 0;
	private static final int session_type_without_transaction = 1;

	private static String TAG = DatabaseProxy.class.getName();
	private static int version = 2;

	private static SQLiteDatabase readableDatabase = null;
	private static SQLiteDatabase writableDatabase = null;
	public static DatabaseProxy readableDatabaseProxy = null;
	public static DatabaseProxy writableDatabaseProxy = null;

	private SQLiteDatabase db = null;
	private int sessionType = session_type_without_transaction;

	public DatabaseProxy(Context context) {

		super(context, "niceday", null, version);
	}

	/**
	 * This must run before readableDatabaseProxy or writableDatabaseProxy is read, because both
	 * stay null until then.
	 */
	public static void init(Context context) {
		// 可写的数据库
		writableDatabaseProxy = new DatabaseProxy(context);
		writableDatabase = writableDatabaseProxy.getWritableDatabase();
		writableDatabaseProxy.setDatabase(writableDatabase);

		// 只读的
		readableDatabaseProxy = new DatabaseProxy(context);
		readableDatabase = readableDatabaseProxy.getReadableDatabase();
		readableDatabaseProxy.setDatabase(readableDatabase);
	}

	public void beginTransactionSession() {
		sessionType = session_type_with_transaction;
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endSession() {
		if (sessionType == session_type_with_transaction) {
			db.endTransaction();
		}
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public void setDatabase(SQLiteDatabase db) {
		this.db = db;
	}

	public void closeDatabase() {
		if (db != null) {
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase
				.execSQL("create table "
						+ "menstrual_period("
						+ "id integer primary key autoincrement, "
						+ "start_time, "
						+ "end_time)");
		// version is 2 here, so the else branch creates diary_record with the yao, tao, more and
		// less columns.
		if (version == 1) {
			sqlitedatabase
			.execSQL("create table "
					+ "diary_record (id integer primary key autoincrement,"
					+ "menstrual ,fang,patch,weight,temperature,content,face,d_date)");
		}else{
			sqlitedatabase
			.execSQL("create table "
					+ "diary_record (id integer primary key autoincrement,"
					+ "menstrual ,fang,yao,tao,more,less,patch,weight,temperature,content,face,d_date)");
		}

		initData(sqlitedatabase);

	}

	private void initData(SQLiteDatabase sqlitedatabase) {
	}

	public void clearData() {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("test22", "test");
		// Adds the four columns that the version-2 create statement already contains. The same
		// statements run whatever oldVersion is.
		db.execSQL("alter table diary_record add yao");
		db.execSQL("alter table diary_record add tao");
		db.execSQL("alter table diary_record add more");
		db.execSQL("alter table diary_record add less");
		initData(db);

	}
}
