/*
 * Runs caller-supplied SQL against the SQLiteDatabase held by a DatabaseProxy. Writes go through
 * execSQL, using the overload with bind arguments only when some are given. getIds reads the first
 * column of each result row as an int. deleteByIds builds an "in (...)" list and passes it to
 * delete. The proxy must come from the one-argument constructor before any query method runs,
 * because getDatabase reads it on every call.
 */
package com.garderel.lijia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BaseDAO {

	DatabaseProxy _databaseProxy;

	public BaseDAO() {

	}

	public BaseDAO(DatabaseProxy databaseProxy) {
		_databaseProxy = databaseProxy;
	}

	public SQLiteDatabase getDatabase() {
		return _databaseProxy.getDatabase();
	}

	DatabaseProxy getDatabaseProxy() {
		return _databaseProxy;
	}

	public void save(String sql, Object[] args) {
		Cursor cursor = null;
		try {
			// A null or empty argument array selects the execSQL overload without bind arguments.
			if (args == null || args.length == 0) {
				getDatabase().execSQL(sql);
			} else {
				getDatabase().execSQL(sql, args);
			}
			// last_insert_rowid() reports the row most recently inserted on this connection, so it
			// has to run on the same database right after the insert. An exception, such as a
			// refused insert, reaches the caller, whose transaction is then not marked successful.
			cursor = getDatabase().rawQuery("select last_insert_rowid() id",
					null);
			cursor.moveToFirst();
			int id = cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void delete(String sql) {
		delete(sql, null);
	}

	public void delete(String sql, Object[] args) {
		Log.d("delete", "delete:" + sql + "," + args);
		if (args == null || args.length == 0) {
			getDatabase().execSQL(sql);
			Log.d("delete11", "delete:" + sql + "," + args);
		} else {
			getDatabase().execSQL(sql, args);

		}
	}

	public void update(String sql, Object[] args) {
		Log.d("sql", sql);
		if (args == null || args.length == 0) {
			getDatabase().execSQL(sql);
		} else {
			getDatabase().execSQL(sql, args);

		}
	}

	/**
	 * Each row contributes column 0 read as an int. A query with no rows gives an empty list, and
	 * the cursor is closed in the finally block even when the query throws.
	 */
	public List<Integer> getIds(String sql) {
		Cursor cursor = null;
		List<Integer> lstIds = new ArrayList<Integer>();
		try {
			cursor = getDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				lstIds.add(id);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return lstIds;
	}

	public void deleteByIds(String tableName, List<Integer> ids) {
		if (ids != null && ids.size() != 0) {
			StringBuffer buf = new StringBuffer();
			for (int id : ids) {
				buf.append(id + ",");
			}
			String id_str = buf.toString();
			// Drops the trailing comma, so ids [3, 7] give "3,7," and then "3,7". The size check
			// above guarantees the string is never empty here.
			id_str = id_str.substring(0, id_str.length() - 1);

			delete("delete from " + tableName + " where id in (" + id_str + ")",
					null);
		}

	}
}
