package com.draratro.huey.dlna;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

/*
 * Class with functions that DMS can call to access its DB.
 */
public class DbAccessCallback {

	private final static String TAG = "DbAccessCallback ";
	private static final boolean DEBUG = false;
	private static final int MAX_CACHED_SQL_STATEMENTS = 25;
	// Database object to perform DB operations
	private SQLiteDatabase mDb;
	/**
	 * Cycles through 1..25 and then 0. It pads columnCount queries so each call yields a different
	 * SQL text.
	 */
	private int mToEvictCachedSqlStatements;

	/*
	 * Constructor
	 */
	public DbAccessCallback() {
		mToEvictCachedSqlStatements = 0;
		mDb = null;
	}

	/*
	 * This function opens the specified db.
	 */
	public int openDatabase(String filename) {
		int iErr = 0;

		// Each instance keeps only one database. A second open returns -1 and keeps the existing
		// handle.
		if (mDb != null) {
			Log.w(TAG, "Database already opened");
			return -1;
		}

		try {
			mDb = SQLiteDatabase.openOrCreateDatabase(filename, null);
		} catch (SQLException e) {
			Log.w(TAG, "Exception: " + e.getMessage());
			iErr = -1;
		}

		return iErr;
	}

	/*
	 * This function closes the db if it is already open.
	 */
	public int close() {
		int iErr = 0;

		// Closing twice only logs a warning. The method always returns 0.
		if (mDb == null) {
			Log.w(TAG, "Database already closed");
		} else {
			mDb.close();
			mDb = null;
		}

		return iErr;
	}

	/*
	 * This function is to execute a single SQL statement which has no return.
	 */
	public int simpleExec(String sql) {
		int iErr = 0;

		if (mDb == null) {
			Log.w(TAG, "Database not opened");
			return -1;
		}

		try {
			mDb.execSQL(sql);
		} catch (SQLException e) {
			Log.w(TAG, "Exception: " + e.getMessage());
			iErr = -1;
		}
		return iErr;
	}

	/*
	 * This function is to check whether column_name exists
	 */
	public int columnCount(String sql, String column_name) {
		int iErr = 0;

		if (mDb == null) {
			Log.w(TAG, "Database not opened");
			return -1;
		}

		if (sql == null || column_name == null) {
			return 0;
		}

		// Prevent from preserving more than 25 kind of sql to be cached.
		if (++mToEvictCachedSqlStatements > MAX_CACHED_SQL_STATEMENTS) {
			mToEvictCachedSqlStatements = 0;
		}

		// sqlite3_stmt is implemented to be cached by one kind of sql.
		// In this case, the first 25 kinds of sql statements is cached.
		int sqlLength = sql.length();
		// Example: a 10-character sql with counter 3 gives format "%1$-13s". That adds three
		// trailing spaces before ';'.
		String format = "%1$-" + (sqlLength + mToEvictCachedSqlStatements) + "s";
		sql = String.format(format, sql) + ";";

		Cursor c = null;

		try {
			c = mDb.rawQuery(sql, null);
		} catch (SQLiteDoneException e) {
			Log.w(TAG, "Exception: " + e.getMessage());
		} catch (SQLException e) {
			Log.w(TAG, "Exception: " + e.getMessage());
		}

		// Returns 1 only when a first row exists and one column name equals column_name. An empty
		// result returns 0 even if the column exists.
		if (c != null) {
			if (c.moveToFirst()) {
				int columncnt = c.getColumnCount();
				for (int column = 0; column < columncnt; column++) {
					String columnname = c.getColumnName(column);
					if (columnname.contentEquals(column_name)) {
						iErr = 1;
						break;
					}
				}
			}
			c.close();
		}

		return iErr;
	}

	/*
	 * execute insert sql.
	 */
	public int insert(String sql) {
		int iErr = 0;

		if (mDb == null) {
			Log.w(TAG, "Database not opened");
			return -1;
		}

		try {
			SQLiteStatement st = mDb.compileStatement(sql);
			// A failure is only logged, and the method still returns 0.
			st.executeInsert();
		} catch (SQLException e) {
			Log.w(TAG, "Exception: " + e.getMessage());
		}
		return iErr;
	}

}
