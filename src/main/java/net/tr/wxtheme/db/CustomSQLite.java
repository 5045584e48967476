/*
 * Opens, per account name, a SQLite file named wxtheme.db in a folder under the app info folder,
 * and wraps raw queries and statements on it. get lazily opens and caches the writable database
 * through ExSQLiteOpenHelper at schema version 3. Every other method calls get first. Writes run
 * in their own transaction unless one is already open on the database.
 */
package net.tr.wxtheme.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

import net.tr.wxtheme.manager.FileManager;

public class CustomSQLite {
	// 版本号
	private static final int VERSION = 3;
	private static String DBNAME = "wxtheme.db";

	private SQLiteDatabase db;
	/**
	 * Kept after opening; db is what the other methods use.
	 */
	private ExSQLiteOpenHelper helper;
	private String name;
	private Context context;

	public CustomSQLite(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public SQLiteDatabase get() {
		// With an empty or null name (signed out) there is no database: get returns null, query
		// then finds no row and run writes nothing.
		if (!TextUtils.isEmpty(name)) {
			// The account name becomes a folder, so each account gets its own database file.
			File f = new File(FileManager.get().getAppInfoFolder() + name);
			if (!f.exists()) {
				// The folder must exist before SQLite can create the file inside it.
				f.mkdirs();
			}
			String path = f.getPath() + "/" + DBNAME;
			// Opened once and reused by later calls on this instance.
			if (db == null) {
				// up to three attempts to open the database
				for (int i = 0; i < 3; i++) {
					helper = new ExSQLiteOpenHelper(context, path, VERSION);
					if (helper != null) {
						db = helper.getWritableDatabase();
						break;
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		} else {
			db = null;
		}
		return db;
	}

	public Cursor query(String sql) {
		return query(sql, null);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		if (get() == null) {
			// An empty cursor with no columns and no rows, so callers' getCount() > 0 checks fail
			// and close() still works.
			return new MatrixCursor(new String[0]);
		}
		return get().rawQuery(sql, selectionArgs);
	}

	public boolean queryExist(String sql, String[] selectionArgs) {
		Cursor cur = get().rawQuery(sql, selectionArgs);
		try {
			return cur.getCount() > 0;
		} finally {
			cur.close();
		}
	}

	public void run(Context context, String paramString1,
			String sql) {
		// When a transaction is already open, the statement joins it and the outer caller decides
		// commit or rollback.
		if (!get().inTransaction()) {
			get().beginTransaction();
			try {
				get().execSQL(sql);
				get().setTransactionSuccessful();
			} finally {
				get().endTransaction();
			}
		} else{
			get().execSQL(sql);
		}
	}

	public void run(String sql, Object[] params) {
		if (get() == null) {
			return;
		}
		// Same rule as above: only start and end a transaction when none is active.
		if (!get().inTransaction()) {
			get().beginTransaction();
			try {
				get().execSQL(sql, params);
				get().setTransactionSuccessful();
			} finally {
				get().endTransaction();
			}
		} else{
			get().execSQL(sql, params);
		}
	}

}
