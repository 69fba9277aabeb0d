package com.ralnevan.ww.android.network.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnevan.ww.android.network.storage.RequestStore;
import com.ralnevan.ww.android.network.storage.StoredRequest;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A client's store of requests that failed to send, kept in an SQLite database so they survive
 * the process. Requests are stored under the tag their sender gives and handed back oldest first,
 * only those under this client's tag (set with setTag before use).
 */
public final class NetworkClient implements RequestStore {
	private static final String TABLE = "requests";

	private final SQLiteOpenHelper helper;
	/**
	 * Not a thread-owned lock: a resend takes it on one thread and its HTTP callback frees it on
	 * another.
	 */
	private final AtomicBoolean readLock = new AtomicBoolean(false);
	private volatile String tag;

	public NetworkClient(Context context) {
		this.helper = new SQLiteOpenHelper(context, "ralnevan_requests.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT NOT NULL, request TEXT NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public final synchronized void storeRequest(String tag, String request) {
		ContentValues values = new ContentValues();
		values.put("tag", tag);
		values.put("request", request);
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	@Override
	public final synchronized StoredRequest getNextRequest() {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "_id", "request" },
			"tag = ?", new String[] { tag }, null, null, "_id", "1");
		try {
			return cursor.moveToFirst() ? new StoredRequest(cursor.getLong(0), cursor.getString(1)) : null;
		}
		finally {
			cursor.close();
		}
	}

	@Override
	public final synchronized void deleteRequest(long id) {
		helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	@Override
	public final boolean tryAcquireReadLock() {
		return readLock.compareAndSet(false, true);
	}

	@Override
	public final void releaseReadLock() {
		readLock.set(false);
	}
}
