/*
 * Stores and reads app settings through PreferenceHelper, with fixed keys and, for chat and notice
 * values, keys built by prefixing a conversation or user id. The chat login and logout helpers use
 * the current ZenraliaUser, CloudApi and ChatManager. init loads the saved system config into the
 * static sysConfig field and records the running version code. setSysConfig keeps that field and
 * the stored copy in step.
 */
package com.zenralia.util;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.zenralia.chat2.ChatManager;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.AppConfig;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.NotifySettings;

import java.io.File;
import java.math.BigInteger;

/**
 * 应用偏好设置工具类
 *
 */
public class AppPreferences {

	private static final String sysConfigKey = "sys_config";//系统配置key
	private static final String accessTokenKey = "access_token";//access token key
	private static final String userSettingsKey = "user_settings";//用户设置信息key

	private static final String userAvatarKey = "user_avatar";//用户头像key
	private static final String newNotifyKey = "new_notify";
	private static final String downloadIdKey = "download_id";
	private static final String downloadPathKey = "download_path";
	private static final String myAreaListKey = "my_area_list";
	private static final String recommendAreaListKey = "recommend_area_list";

	public static int lastVersion;
	public static int currentVersion;
	public static BigInteger[] numberPool;
	/**
	 * In-memory copy of the system config, filled from storage by init and replaced by
	 * setSysConfig; it is null until one of them runs.
	 */
	public static AppConfig sysConfig;

	/**
	 * Must run before code reads sysConfig or currentVersion; the cast means the object stored
	 * under sysConfigKey must be an AppConfig or absent.
	 */
	public static void init(Context context) {
		AppPreferences.sysConfig = (AppConfig) getSysConfig();
		AppPreferences.currentVersion = AppUtils.getAppVersionCode(AppUtils.getAppContext());
	}

	/**
	 * With no current user this does nothing, and the callback is never invoked.
	 */
	public static void loginChat(AVIMClientCallback callback) {
		if (isLoggedIn()) {
			final ChatManager chatManager = ChatManager.getInstance();
			AVUser user = AVUser.getCurrentUser(ZenraliaUser.class);
			// The self id is set to the current user's object id before the client is opened.
			chatManager.setSelfId(user.getObjectId());
			chatManager.openClient(callback);
		}
	}

	public static boolean isLoggedIn() {
		return ZenraliaUser.getCurrentUser(ZenraliaUser.class) != null;
	}

	/**
	 * Returns false when no one is logged in; otherwise it compares the current user with the
	 * argument using equals.
	 */
	public static boolean isCurrentUser(ZenraliaUser user) {
		if (ZenraliaUser.getCurrentUser(ZenraliaUser.class) == null) {
			return false;
		}
		return ZenraliaUser.getCurrentUser(ZenraliaUser.class).equals(user);
	}

	/**
	 * Defaults to true, so this reads as the first time until markFirstFreshDone stores false;
	 * isFirstPopular works the same way.
	 */
	public static boolean isFirstFresh() {
		return PreferenceHelper.getBoolean("is_first_fresh", true);
	}

	public static void markFirstFreshDone() {
		PreferenceHelper.setBoolean("is_first_fresh", false);
	}

	public static boolean isFirstPopular() {
		return PreferenceHelper.getBoolean("isFirstPopular", true);
	}

	public static void markFirstPopularDone() {
		PreferenceHelper.setBoolean("isFirstPopular", false);
	}

	/**
	 * Both calls pass a null callback, so the caller gets no result from either step.
	 */
	public static void logout() {
		CloudApi.logOut(null);
		ChatManager.getInstance().closeClient(null);
	}

	// 保存系统配置信息
	public static void setSysConfig(AppConfig sysConfig) {
		// The static field is assigned before storing, so code reading sysConfig sees the new
		// value at once.
		AppPreferences.sysConfig = sysConfig;
		PreferenceHelper.setObject(sysConfigKey, sysConfig);
	}

	/**
	 * Returns an untyped Object; init casts it to AppConfig.
	 */
	public static Object getSysConfig() {
		return PreferenceHelper.getObject(sysConfigKey);
	}

	//保存用户设置信息
	public static void setUserSettings(NotifySettings userSettings) {
		PreferenceHelper.setObject(userSettingsKey, userSettings);
	}

	public static NotifySettings getUserSettings() {
		return (NotifySettings) PreferenceHelper.getObject(userSettingsKey);
	}

	public static void clearUserSettings() {
		PreferenceHelper.clearKey(userSettingsKey);
	}


	public static String getPhotoPath() {
		// Null when no path was ever saved.
		return PreferenceHelper.getString("photoPath", null);
	}

	public static void setPhotoPath(File file) {
		// Stores the File's string form; a null file is stored as the text "null".
		PreferenceHelper.setString("photoPath", file + "");
	}


	public static void setUserAvatar(String userAvatar) {
		PreferenceHelper.setString(userAvatarKey, userAvatar);
	}

	public static String getUserAvatar() {
		return PreferenceHelper.getString(userAvatarKey, "");
	}

	public static void setNewNotify(String newNotify) {
		PreferenceHelper.setString(newNotifyKey, newNotify);
	}

	public static String getNewNotify() {
		return PreferenceHelper.getString(newNotifyKey, "");
	}

	/**
	 * 由下载地址得到文件名
	 */
	public static String getFileName(String url) {
		String fileName = "";
		if (!TextUtils.isEmpty(url)) {
			fileName = url.substring(url.lastIndexOf('/') + 1);

			// Drops any query part, turning "b.apk?x=1" into "b.apk". A null or empty url returns
			// "".
			fileName = fileName.split("[?]")[0];
		}
		return fileName;
	}

	public static void setDownloadId(long downloadId) {
		PreferenceHelper.setLong(downloadIdKey, downloadId);
	}

	public static long getDownloadId() {
		// Returns 0 when no download id was saved.
		return PreferenceHelper.getLong(downloadIdKey, 0);
	}

	public static void setDownloadPath(String downloadPath) {
		PreferenceHelper.setString(downloadPathKey, downloadPath);
	}

	public static String getDownloadPath() {
		return PreferenceHelper.getString(downloadPathKey, "");
	}

	public static void setArea(String area) {
		PreferenceHelper.setString("area", area);
	}

	public static String getArea() {
		// Falls back to "未知" when no area was saved.
		return PreferenceHelper.getString("area", "未知");
	}

	public static double getLatitude() {
		// Coordinates are stored as text and default to "0", giving 0.0. Stored text that is not a
		// number makes Double.valueOf throw NumberFormatException.
		return Double.valueOf(PreferenceHelper
				.getString("latitude", "0"));
	}

	public static double getLongitude() {
		return Double.valueOf(PreferenceHelper
				.getString("longitude", "0"));

	}

	public static void setLatitude(double latitude) {
		// String concatenation stores a value such as 31.5 as "31.5", which getLatitude parses
		// back.
		PreferenceHelper.setString("latitude", latitude + "");
	}

	public static void setLongitude(double longitude) {
		PreferenceHelper.setString("longitude", longitude + "");
	}

	public static void setLastPhone(String phone) {
		PreferenceHelper.setString("last_phone", phone);
	}

	public static String getLastPhone() {
		return PreferenceHelper.getString("last_phone", "");
	}

	public static void setDeviceId(String deviceId) {
		PreferenceHelper.setString("device_id", deviceId);
	}

	public static String getDeviceId() {
		return PreferenceHelper.getString("device_id", "");
	}


	public static void setFreshSelector(int selector) {
		PreferenceHelper.setInt("fresh_selector", selector);
	}

	public static int getFreshSelector() {
		// Defaults to -1 when no selector has been saved.
		return PreferenceHelper.getInt("fresh_selector", -1);
	}


	public static void setLastReadNotifyId(long lastReadNotifyId) {
		PreferenceHelper.setLong("lastReadNotifyId", lastReadNotifyId);
	}

	public static long getLastReadNotifyId() {
		return PreferenceHelper.getLong("lastReadNotifyId", 0);
	}

	public static int getLastChatStatus(String conversationId) {
		// The key is the conversation id plus a suffix, so each conversation keeps its own value;
		// "abc" uses "abc_lastChatStatus", defaulting to 0.
		return PreferenceHelper.getInt(conversationId + "_lastChatStatus", 0);
	}

	public static void setLastChatStatus(String conversationId, int status) {
		PreferenceHelper.setInt(conversationId + "_lastChatStatus", status);
	}

	public static void setLastDelete(String conversationId, long lastDelete) {
		PreferenceHelper.setLong(conversationId + "_lastDelete", lastDelete);
	}

	public static long getLastDelete(String conversationId) {
		return PreferenceHelper.getLong(conversationId + "_lastDelete", 0);
	}

	public static int getRankSex() {
		// Defaults to 1; getRankTime defaults to 0.
		return PreferenceHelper.getInt("rank_sex", 1);
	}

	public static void setRankSex(int rankSex) {
		PreferenceHelper.setInt("rank_sex", rankSex);
	}

	public static void setRankTime(int rankTime) {
		PreferenceHelper.setInt("rank_time", rankTime);
	}

	public static int getRankTime() {
		return PreferenceHelper.getInt("rank_time", 0);
	}

	public static void setLastNotice(String userId, String json) {
		// The user id runs straight into the suffix with no separator, so "u1" gives the key
		// "u1last_notice_str".
		PreferenceHelper.setString(userId + "last_notice_str", json);
	}

	public static String getLastNotice(String userId) {
		// Null when no notice was saved for this user.
		return PreferenceHelper.getString(userId + "last_notice_str", null);
	}

	public static void setLastNoticeTime(String userId, long time) {
		PreferenceHelper.setLong(userId + "last_notice_time", time);
	}

	public static long getLastNoticeTime(String userId) {
		// Returns 0 when no notice time was saved for this user.
		return PreferenceHelper.getLong(userId + "last_notice_time", 0);
	}

}
