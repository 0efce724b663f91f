/*
 * Stores one user's chat data in SQLite: a rooms table with one summary row per conversation
 * (peer, last message, unread count) and a msg table with every saved message. getInstance keeps
 * one ChatDao per user ID, and each wraps a ChatDbHelper for that user's own database file.
 * ChatDbHelper calls createTables and dropTables, while callers save rooms and messages, read them
 * back as ConversationItem and AVIMMessage objects, and adjust unread counts. saveRoom,
 * incrementUnreadCount and clearUnreadCount all work on the same unread_count column, so the order
 * in which a caller uses them decides the count that is shown.
 */
package com.zenralia.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zenralia.common.ZenraliaApp;
import com.zenralia.entity.ConversationItem;
import com.zenralia.entity.ZenraliaUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * APP的会话表rooms： <br/>
 * 用于存储会话信息的表，客户端外部使用
 */
public class ChatDao {

	/**
	 * SQL text used by createTables, dropTables and incrementUnreadCount; the column names here
	 * must match the COL_ constants below.
	 */
	private static class SqlStatements {
		/**
		 * One row per conversation keyed by convid; last_msg_status and unread_count fall back to
		 * 0 when an insert leaves them out.
		 */
		private static final String CREATE_ROOMS_TABLE = "CREATE TABLE IF NOT EXISTS rooms" // 会话表结构

				+ "(convid VARCHAR(63) PRIMARY KEY UNIQUE NOT NULL," // convid: 会话ID
				+ " user_id VARCHAR(63) NOT NULL," // 会话的对方的ID
				+ " user_name VARCHAR(63)," // 会话的对方的昵称，用于显示
				+ " user_avatar VARCHAR(63)," // 会话的对方的头像，用于显示
				+ " last_msg VARCHAR(63) NOT NULL," // 最后一条聊天记录
				+ " last_msg_user VARCHAR(63)," // 最后一条聊天记录来自哪个用户
				+ " last_msg_time INTEGER," // 最后一条聊天记录的时间戳
				+ " last_msg_status INTEGER DEFAULT " + 0 + "," // 最后一条聊天记录的发送状态
				+ " unread_count INTEGER DEFAULT 0 )";

		/**
		 * One row per message keyed by msg_id; msg_type is written by saveMessage as 0 for text
		 * and 1 for image, and cursorToMessage reads it back the same way.
		 */
		private static final String CREATE_MSG_TABLE = "CREATE TABLE IF NOT EXISTS msg" // 全部聊天记录表结构
				+ "(msg_id VARCHAR(63) PRIMARY KEY UNIQUE NOT NULL," // 聊天记录的ID
				+ " msg_content VARCHAR(63)," // 聊天记录的内容
				+ " msg_from VARCHAR(63)," // 该条聊天记录来自哪个用户
				+ " convid VARCHAR(63)," // 该条聊天记录对应的会话ID
				+ " msg_time INTEGER," // 该条聊天记录的时间戳
				+ " msg_status INTEGER," // 该条聊天记录的发送状态
				+ " msg_tag INTEGER," // 该条聊天记录的来源标记
				+ " msg_type INTEGER ) "; // 该条聊天记录的文字还是图片信息：文本为0还是图片为1
		/**
		 * Indexes rooms, so createTables must run it after the rooms table exists.
		 */
		private static final String CREATE_CONVID_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS convid_index"
				+ " on rooms ( convid ) ";

		/**
		 * Adds one in SQL rather than reading and writing the count; when no rooms row has the
		 * convid, no row changes.
		 */
		private static final String UPDATE_UNREAD_COUNT = "UPDATE rooms SET unread_count = unread_count + 1 WHERE convid =? ";

		private static final String DROP_ROOMS_TABLE = "DROP TABLE IF EXISTS rooms";

		private static final String DROP_MSG_TABLE = "DROP TABLE IF EXISTS msg";
	}

	private static final String TABLE_ROOMS = "rooms";
	private static final String TABLE_MSG = "msg";
	private static final String INDEX_CONVID = "convid_index";

	private static final String COL_CONVID = "convid";
	private static final String COL_UNREAD_COUNT = "unread_count";

	private static final String COL_USER_ID = "user_id";
	private static final String COL_USER_NAME = "user_name";
	private static final String COL_USER_AVATAR = "user_avatar";

	private static final String COL_LAST_MSG = "last_msg";
	private static final String COL_LAST_MSG_USER = "last_msg_user";
	private static final String COL_LAST_MSG_TIME = "last_msg_time";
	private static final String COL_LAST_MSG_STATUS = "last_msg_status";

	private static final String COL_MSG_ID = "msg_id";
	private static final String COL_MSG_FROM = "msg_from";
	private static final String COL_MSG_CONTENT = "msg_content";
	private static final String COL_MSG_TIME = "msg_time";
	private static final String COL_MSG_TAG = "msg_tag";
	private static final String COL_MSG_TYPE = "msg_type";
	private static final String COL_MSG_STATUS = "msg_status";

	/**
	 * Cache of one ChatDao per user ID, filled by getInstance.
	 */
	private static Map<String, ChatDao> instances = new ConcurrentHashMap<String, ChatDao>();
	private ChatDbHelper dbHelper;

	/**
	 * 构造方法：持有当前用户的数据库帮助类
	 */
	private ChatDao(ChatDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * 获取指定用户的会话表存储实例ChatDao，按用户缓存
	 */
	public static synchronized ChatDao getInstance(String userId) {
		// The method is synchronized, so two threads asking for the same new user cannot each
		// build a separate helper for the same database file.
		ChatDao dao = instances.get(userId);
		if (dao == null) {
			dao = new ChatDao(new ChatDbHelper(ZenraliaApp.getContext(),
					userId));
			instances.put(userId, dao);
		}
		return dao;
	}

	/**
	 * 方法：DbHelper的方法，在此生成rooms，msg和index
	 */
	public static void createTables(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so running this on each open leaves existing tables
		// and rows as they are.
		db.execSQL(SqlStatements.CREATE_ROOMS_TABLE);
		db.execSQL(SqlStatements.CREATE_MSG_TABLE);
		db.execSQL(SqlStatements.CREATE_CONVID_INDEX);
	}

	/**
	 * 方法：DbHelper的方法，在此删除rooms，msg
	 */
	public static void dropTables(SQLiteDatabase db) {
		db.execSQL(SqlStatements.DROP_ROOMS_TABLE);
		db.execSQL(SqlStatements.DROP_MSG_TABLE);
	}

	/**
	 * 方法：生成的AND相连的约束结构语句
	 * 
	 * @param columns
	 *            columns 多个字段
	 * @return 约束结构语句，多个约束通过AND相连
	 */
	private static String buildWhereClause(String... columns) {
		// Example: buildWhereClause("a", "b") gives "a = ?  and b = ? ", which needs two selection
		// arguments in the same order.
		List<String> terms = new ArrayList<String>();
		for (String column : columns) {
			terms.add(column + " = ? ");
		}
		return TextUtils.join(" and ", terms);
	}

	/**
	 * 方法：生成会话的集合
	 * 
	 * @return List<ConversationItem>
	 */
	public List<ConversationItem> getRooms() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Reads every room, newest last message first, by sorting descending on last_msg_time.
		Cursor c = db.query(TABLE_ROOMS, null, null, null, null, null,
				COL_LAST_MSG_TIME + " DESC");
		List<ConversationItem> rooms = new ArrayList<ConversationItem>();
		while (c.moveToNext()) {
			ConversationItem room = cursorToRoom(c);
			rooms.add(room);
		}
		c.close();
		return rooms;
	}

	/**
	 * 方法：生成一个会话中的聊天记录集合
	 * 
	 * @param conId
	 *            conId 会话ID
	 * @param tag
	 *            tag 聊天记录的来源
	 * @return messages集合
	 */

	public List<AVIMMessage> getMessages(String conId, int tag) {
		// The selection arguments below must follow this order: tag first, then conversation ID.
		String where = COL_MSG_TAG + " =? and " + COL_CONVID + " =? ";

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_MSG, null, where, new String[] {
				tag + "", conId }, null, null, COL_MSG_TIME);
		List<AVIMMessage> msgs = new ArrayList<AVIMMessage>();
		while (c.moveToNext()) {
			AVIMMessage msg = cursorToMessage(c);
			msgs.add(msg);
		}
		c.close();
		return msgs;
	}

	/**
	 * 方法：从表里查询获得的聊天记录msg的转换（在msgs集合里显示）
	 * 
	 * @param c
	 *            c 查询结果游标
	 * @return AVIMMessage
	 */

	private AVIMMessage cursorToMessage(Cursor c) {
		// A stored type of 1 makes an image message; any other value, including 0, makes a text
		// message.
		AVIMMessage msg = new AVIMTextMessage();
		if (c.getInt(c.getColumnIndex(COL_MSG_TYPE)) == 1)
			msg = new AVIMImageMessage();
		msg.setMessageId(c.getString(c.getColumnIndex(COL_MSG_ID)));
		msg.setConversationId(c.getString(c.getColumnIndex(COL_CONVID)));
		String content = c
				.getString(c.getColumnIndex(ChatDao.COL_MSG_CONTENT));
		long timestamp = c.getLong(c.getColumnIndex(ChatDao.COL_MSG_TIME));
		msg.setTimestamp(timestamp);
		msg.setFrom(c.getString(c.getColumnIndex(ChatDao.COL_MSG_FROM)));
		// Turns the stored code back into a status, the reverse of getStatusCode in saveMessage.
		msg.setMessageStatus(AVIMMessage.AVIMMessageStatus.getMessageStatus(c.getInt(c
				.getColumnIndex(ChatDao.COL_MSG_STATUS))));
		if (msg instanceof AVIMTextMessage)
			((AVIMTextMessage) msg).setText(content);
		else if (msg instanceof AVIMImageMessage) {
		}
		return msg;
	}

	/**
	 * 方法：从表里查询获得的会话rooms的转换（在rooms里显示）
	 * 
	 * @param c
	 *            c 查询结果游标
	 * @return ConversationItem
	 */
	private ConversationItem cursorToRoom(Cursor c) {
		ConversationItem room = new ConversationItem();
		String uid = c.getString(c.getColumnIndex(COL_USER_ID));

		String content = c.getString(c.getColumnIndex(COL_LAST_MSG));
		long timestamp = c.getLong(c.getColumnIndex(COL_LAST_MSG_TIME));

		room.setConversationId(c.getString(c.getColumnIndex(COL_CONVID)));
		room.setUnreadCount(c.getInt(c.getColumnIndex(COL_UNREAD_COUNT)));
		room.setUserAvatar(c.getString(c.getColumnIndex(COL_USER_AVATAR)));
		room.setUserId(uid);
		room.setUserName(c.getString(c.getColumnIndex(COL_USER_NAME)));
		// The last message is always rebuilt as a text message from last_msg, so a room whose last
		// message was an image shows the label that saveRoom stored.
		AVIMTextMessage lastMessage = new AVIMTextMessage();
		lastMessage.setFrom(c.getString(c.getColumnIndex(COL_LAST_MSG_USER)));
		lastMessage.setText(content);
		lastMessage.setTimestamp(timestamp);
		room.setLastMessage(lastMessage);
		room.setStatus(c.getInt(c.getColumnIndex(COL_LAST_MSG_STATUS)));
		return room;
	}

	/**
	 * 方法：保存会话rooms
	 * 
	 * @param con
	 *            convid会话
	 * @param user
	 *            会话的对方
	 * @param msg
	 *            最后一条聊天记录
	 * @return 无
	 */
	public void saveRoom(AVIMConversation con, ZenraliaUser user, AVIMMessage msg) {
		// With no conversation, message or peer user, the method returns and writes nothing.
		if (null == con || null == msg) {
			return;
		}
		if (null == user)
			return;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COL_CONVID, con.getConversationId());
		cv.put(COL_USER_ID, user.getObjectId());
		cv.put(COL_USER_NAME, user.getNickname());
		cv.put(COL_USER_AVATAR,
				TextUtils.isEmpty(user.getAvatarUrl()) ? "" : user
						.getAvatarUrl());
		cv.put(COL_LAST_MSG_TIME, msg.getTimestamp());
		cv.put(COL_LAST_MSG_USER, msg.getFrom());
		// Any message that is not a text message, such as an image, is summarised by this fixed
		// label.
		String lastMsg = "[图片]";
		if (msg instanceof AVIMTextMessage) {
			lastMsg = ((AVIMTextMessage) msg).getText();
		}
		cv.put(COL_LAST_MSG, lastMsg);

		cv.put(COL_LAST_MSG_STATUS, resolveStatus(msg));
		// If someone else sent the message, the current unread count is read and written back into
		// the new row. If the current user sent it, the column is left out, so the replace below
		// resets it to 0.
		if (!TextUtils.equals(msg.getFrom(), ZenraliaUser.getCurrentUser(
				ZenraliaUser.class).getObjectId())) {
			// 不是自己发出的消息时保留原有的未读数
			cv.put(COL_UNREAD_COUNT, getUnreadCount(con.getConversationId()));
		}
		// CONFLICT_REPLACE removes any existing row with the same convid and inserts this one, so
		// every column not put above goes back to its default.
		db.insertWithOnConflict(TABLE_ROOMS, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);

	}

	/**
	 * 
	 * 方法：获取未读数
	 * 
	 * @param cId
	 *            会话ID
	 */
	private int getUnreadCount(String cId) {
		// Returns 0 when no room row exists yet for the conversation.
		int unreadCount = 0;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		Cursor c = db.query(TABLE_ROOMS,
				new String[] { ChatDao.COL_UNREAD_COUNT },
				ChatDao.COL_CONVID + " = ? ", new String[] { cId }, null, null,
				null);
		if (c.moveToNext()) {
			unreadCount = c
					.getInt(c.getColumnIndex(ChatDao.COL_UNREAD_COUNT));
		}
		c.close();
		return unreadCount;

	}

	/**
	 * 
	 * 方法：表示消息的状态的值：这个列出现在room显示聊天信息的地方，指最后一条信息的发送状态
	 */
	private int resolveStatus(AVIMMessage msg) {
		int status = 0;// 默认status为0
		// A failed send always gives 2. Otherwise a text or image message uses its "is_request"
		// attribute as the status, read as an Integer. With no attributes, or no such key, the
		// result stays 0.
		if (msg.getMessageStatus() == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed) {
			status = 2;// status为2的状态，发送聊天消息失败
		} else if (msg instanceof AVIMTextMessage) {
			Map<String, Object> attr = ((AVIMTextMessage) msg).getAttrs();
			if (null != attr) {
				Object obj = attr.get("is_request");
				status = null == obj ? status : (Integer) obj;
			}
		} else if (msg instanceof AVIMImageMessage) {
			Map<String, Object> attr = ((AVIMImageMessage) msg).getAttrs();
			if (null != attr) {
				Object obj = attr.get("is_request");
				status = null == obj ? status : (Integer) obj;
			}
		}
		return status;
	}

	/**
	 * 方法：保存聊天记录
	 * 
	 * @param msg
	 *            msg 聊天记录
	 * @param tag
	 *            tag 聊天记录的来源
	 * @return 无
	 */
	public void saveMessage(AVIMMessage msg, int tag) {
		if (null == msg) {
			return;
		}
		int type = 0;
		String content = null;
		if (msg instanceof AVIMImageMessage) {
			// The file URL, not any text, becomes the stored content for images.
			type = 1;// type为1的状态，是图片聊天
			content = ((AVIMImageMessage) msg).getFileUrl();
		} else if (msg instanceof AVIMTextMessage) {
			content = ((AVIMTextMessage) msg).getText();
		}
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// With no message ID, the timestamp becomes the key. Example: timestamp 1500 gives "1500",
		// so two such messages with equal timestamps share one key and the later save replaces the
		// earlier one.
		cv.put(COL_MSG_ID,
				TextUtils.isEmpty(msg.getMessageId()) ? msg.getTimestamp()
						+ "" : msg.getMessageId());
		cv.put(COL_CONVID, msg.getConversationId());
		cv.put(COL_MSG_CONTENT, content);
		cv.put(COL_MSG_TIME, msg.getTimestamp());
		cv.put(COL_MSG_TYPE, type);
		cv.put(COL_MSG_TAG, tag);
		cv.put(COL_MSG_FROM, msg.getFrom());
		cv.put(COL_MSG_STATUS, msg.getMessageStatus().getStatusCode());
		// Saving the same message ID again replaces the row, which updates its status and content.
		db.insertWithOnConflict(TABLE_MSG, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 方法：删除会话
	 * 
	 * @param convid
	 *            convid: 会话ID
	 * @return 无
	 */
	public void deleteRoom(String convid) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Only the rooms row is removed; msg rows with this convid stay in place.
		db.delete(TABLE_ROOMS, buildWhereClause(COL_CONVID),
				new String[] { convid });
	}

	/**
	 * 方法：删除聊天记录
	 * 
	 * @param msgId
	 *            msgId 聊天记录的ID
	 * @return 无
	 */
	public void deleteMessage(String msgId) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Removes only the msg row; a rooms row whose last_msg came from this message is not
		// changed.
		db.delete(TABLE_MSG, buildWhereClause(COL_MSG_ID),
				new String[] { msgId });

	}

	/**
	 * 方法：增加未读记录数
	 * 
	 * @param convid
	 *            convid 会话
	 * @return 无
	 */
	public void incrementUnreadCount(String convid) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(SqlStatements.UPDATE_UNREAD_COUNT,
				new String[] { convid });
	}

	/**
	 * 方法：清零未读记录数
	 * 
	 * @param convid
	 *            convid 会话ID
	 * @return 无
	 */
	public void clearUnreadCount(String convid) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COL_UNREAD_COUNT, 0);
		// Sets the count to 0 rather than removing the row, so the room still appears in getRooms.
		db.update(TABLE_ROOMS, cv, buildWhereClause(COL_CONVID),
				new String[] { convid });
	}

}
