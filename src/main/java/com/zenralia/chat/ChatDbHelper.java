/*
 * Opens a separate SQLite file per user, named "chat_" plus the user ID plus ".db3". Tables are
 * created on every open instead of in onCreate, and a version change drops all chat data and
 * rebuilds it.
 */
package com.zenralia.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建APP的数据库表：会话rooms和聊天的所有信息msg
 */
class ChatDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 6;

	private ChatDbHelper(Context c, String dbName, int version) {
		super(c, dbName, null, version);
	}

	public ChatDbHelper(Context c, String userId) {
		this(c, "chat_" + userId + ".db3", ChatDbHelper.DB_VERSION);
		setUserId(userId);
	};

	private String userId;

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Running createTables here makes sure the tables exist for both new and existing files,
		// because onCreate does nothing.
		ChatDao.createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION wipes every saved room and message for that user.
		ChatDao.dropTables(db);
		ChatDao.createTables(db);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
