/*
 * Static helpers around the com.avos.avoscloud SDK that run queries, counts, creates, updates,
 * deletes, file uploads and cloud-function calls in the background. Each helper reports through
 * the callback passed in. Find queries sort by the numeric mjId column, highest first, and use
 * startId as an upper bound for paging; countObjects uses it as a lower bound instead. Some
 * helpers build on others: updateFirstMatch on findObjects, deleteById on getObject, findOr on
 * findNotEqual, and operateCount on callFunction. The query helpers and incrementField do nothing
 * at all when their callback is null.
 */
package com.zenralia.cloud;

import android.text.TextUtils;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVCloudQueryResult;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CloudQueryCallback;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudHelper {
	
	/**
	 * No-op callback that deleteMatching passes when the caller gives none, so
	 * deleteAllInBackground always receives one.
	 */
	private static DeleteCallback defaultDeleteCallback = new DeleteCallback() {
		@Override
		public void done(AVException e) {
		}};

	/**
	 * An empty or null funName returns at once: the function is not called and callback never
	 * fires.
	 */
	public static void callFunction(String funName, Map<String, Object> para, 
			FunctionCallback<?> callback) {
		if (!TextUtils.isEmpty(funName)) {
			AVCloud.callFunctionInBackground(funName, para, callback);
		}
	}
	
	/**
	 * 根据id获取一个AVObject
	 * 
	 * @param <T>
	 * @param tabName
	 * @param id
	 * @param callback
	 */
	public static <T extends AVObject> void getObject(String tabName, String id, String include,
			GetCallback<T> callback) {
		// The null-callback check comes first, so with no callback nothing is checked or fetched.
		// An empty tabName is answered synchronously, before any network call, with a null object
		// and code 10001.
		if (callback != null) {
			if (TextUtils.isEmpty(tabName)) {
				callback.done(null, new AVException(10001, ""));
				return;
			}
			AVQuery<T> query = new AVQuery<T>(tabName);
			// include names a single pointer column to fetch with the object; empty or null
			// fetches only the object.
			if (!TextUtils.isEmpty(include)) {
				query.include(include);
			}
			query.getInBackground(id, callback);
		}
	}
	
	/**
	 * 根据条件找到符合条件的记录
	 * 
	 * @param <T>
	 * @param tabName 表名
	 * @param para  查询条件
	 * @param startId 小于此id
	 * @param limit 查询数量
	 * @param callback
	 */
	public static <T extends AVObject> void findObjects(String tabName, Map<String, Object> para, 
			String[] include, long startId, int limit, FindCallback<T> callback) {
		if (callback != null) {
			if (TextUtils.isEmpty(tabName)) {
				callback.done(null, new AVException(10001, ""));
				return;
			}
			AVQuery<T> query = new AVQuery<T>(tabName);
			query.orderByDescending("mjId");
			// para is iterated without a null check, so pass an empty map for no conditions; each
			// entry adds one equality test, and all of them must hold.
			for (String key : para.keySet()) {
				query.whereEqualTo(key, para.get(key));
			}
			// startId bounds mjId from above for paging. For example, startId 500 with limit 20
			// yields up to 20 rows with mjId 499 and below, highest first; the smallest mjId
			// received serves as the next startId. A value of zero or less sets no bound, and a
			// limit of zero or less leaves the limit unset.
			if (startId > 0) {
				query.whereLessThan("mjId", startId);
			}
			if (include != null) {
				for (String inc : include) {
					query.include(inc);
				}
			}
			if (limit > 0) {
				query.limit(limit);
			}
			query.findInBackground(callback);
		}
	}
	
	public static <T extends AVObject> void findContainedIn (String tabName, String key, List values,
			String[] include, FindCallback<T> callback) {
		if (callback != null) {
			if (TextUtils.isEmpty(tabName)) {
				callback.done(null, new AVException(10001, ""));
				return;
			}
			AVQuery<T> query = new AVQuery<T>(tabName);
			if (include != null) {
				for (String inc : include) {
					query.include(inc);
				}
			}
			// Queries on the Photo table always add stat == 0, on top of the caller's conditions.
			if (TextUtils.equals(tabName, "Photo")) {
				query.whereEqualTo("stat", 0);
			}

			// A null or empty values list adds no containedIn test, so the rows are not narrowed
			// by key.
			if (values != null && values.size() > 0) {
				query.whereContainedIn(key, values);
			}
			
			query.findInBackground(callback);
		}
	}
	
	/**
	 * Builds the same query as findObjects plus one whereNotEqualTo per notEqual entry; both maps
	 * must be non-null.
	 */
	public static <T extends AVObject> void findNotEqual(String tabName, Map<String, Object> equal, Map<String, Object> notEqual,
			String[] include, long startId, int limit, FindCallback<T> callback) {
		if (callback != null) {
			if (TextUtils.isEmpty(tabName)) {
				callback.done(null, new AVException(10001, ""));
				return;
			}
			AVQuery<T> query = new AVQuery<T>(tabName);
			query.orderByDescending("mjId");
			for (String key : equal.keySet()) {
				query.whereEqualTo(key, equal.get(key));
			}
			
			for (String key : notEqual.keySet()) {
				query.whereNotEqualTo(key, notEqual.get(key));
			}
			if (startId > 0) {
				query.whereLessThan("mjId", startId);
			}
			if (include != null) {
				for (String inc : include) {
					query.include(inc);
				}
			}
			if (limit > 0) {
				query.limit(limit);
			}
			query.findInBackground(callback);
		}
	}
	
	public static <T extends AVObject> void findOr(String tabName, Map<String, Object> equal, Map<String, Object> equal1,
			Map<String, Object> equal2, Map<String, Object> notEqual, String[] include, long startId, int limit,
			FindCallback<T> callback) {
		if (equal1 != null && equal2 != null) {
			if (callback != null) {
				if (TextUtils.isEmpty(tabName)) {
					callback.done(null, new AVException(10001, ""));
					return;
				}
				List<AVQuery<T>> queries = new ArrayList<AVQuery<T>>();
				AVQuery<T> query0 = new AVQuery<T>(tabName);
				for (String key : equal1.keySet()) {
					query0.whereEqualTo(key, equal1.get(key));
				}
				
				AVQuery<T> query1 = new AVQuery<T>(tabName);
				for (String key : equal2.keySet()) {
					query1.whereEqualTo(key, equal2.get(key));
				}
				
				queries.add(query0);
				queries.add(query1);
				
				// The shared conditions, order, bound and limit go on the combined query, so they
				// apply to both branches. For example, equal1 {a:1}, equal2 {b:2} and equal {c:3}
				// give (a = 1 or b = 2) and c = 3.
				AVQuery<T> query = AVQuery.or(queries);
				query.orderByDescending("mjId");
				for (String key : equal.keySet()) {
					query.whereEqualTo(key, equal.get(key));
				}
				for (String key : notEqual.keySet()) {
					query.whereNotEqualTo(key, notEqual.get(key));
				}
				if (startId > 0) {
					query.whereLessThan("mjId", startId);
				}
				if (include != null) {
					for (String inc : include) {
						query.include(inc);
					}
				}
				if (limit > 0) {
					query.limit(limit);
				}
				query.findInBackground(callback);
			}
		}
		
		else {
			// When either alternative is null, the non-null one is merged into the caller's equal
			// map, which changes in place, and a plain AND search runs through findNotEqual.
			if (equal1 != null) {
				equal.putAll(equal1);
			}
			if (equal2 != null) {
				equal.putAll(equal2);
			}
			findNotEqual(tabName, equal, notEqual, include, startId, limit, callback);
		}
	}
	
	/**
	 * 统计满足条件的记录
	 * 
	 * @param tabName
	 * @param para
	 * @param startId
	 * @param callback
	 */
	public static void countObjects(String tabName, Map<String, Object> para, 
			long startId, CountCallback callback) {
		if (callback != null) {
			// tabName is not checked here. Unlike in the find helpers, startId is a lower bound:
			// startId 100 counts only rows with mjId above 100.
			AVQuery<?> query = new AVQuery<AVObject>(tabName);
			for (String key : para.keySet()) {
				query.whereEqualTo(key, para.get(key));
			}
			if (startId > 0) {
				query.whereGreaterThan("mjId", startId);
			}
			
			query.countInBackground(callback);
		}
	}
	
	/**
	 * 返回符合条件中列最大值或最小值的一条记录
	 * 
	 * @param <T>
	 * @param tabName 表名
	 * @param equal 查询条件
	 * @param col 查询的列
	 * @param type 1最大值，其他为最小值
	 * @param callback
	 */
	public static <T extends AVObject> void findTopBy(String tabName, Map<String, Object> equal,
			String col, int type, FindCallback<T> callback) {
		if (callback != null) {
			if (TextUtils.isEmpty(tabName) || TextUtils.isEmpty(col)) {
				callback.done(null, new AVException(10001, ""));
				return;
			}
			AVQuery<T> query = new AVQuery<T>(tabName);
			for (String key : equal.keySet()) {
				query.whereEqualTo(key, equal.get(key));
			}
			// type 1 sorts descending and any other value ascending. With limit 1, the list holds
			// the row with the largest or smallest col, or is empty when nothing matches; equal
			// must be non-null.
			if (type == 1) {
				query.orderByDescending(col);
			}
			else {
				query.orderByAscending(col);
			}
			query.limit(1);
			query.findInBackground(callback);
		}
	}
	
	/**
	 * cql查询
	 * 
	 * @param cql
	 * @param callback
	 * @param object
	 */
	public static void doCloudQuery(String cql, CloudQueryCallback<AVCloudQueryResult> callback, Object... object) {
		AVQuery.doCloudQueryInBackground(cql, callback, object);
	}
	
	/**
	 * 创建一个AVObject并保存，创建成功或失败都调用callback回调
	 * 
	 * @param tabName
	 * @param avACL 访问权限
	 * @param callback
	 */
	public static void createObject(String tabName, Map<String, Object> para, AVACL avACL, 
			SaveCallback callback) {
		if (!TextUtils.isEmpty(tabName)) {
			// An empty tabName returns without saving and without calling callback. para must be
			// non-null, and the ACL is set only when one is given.
			AVObject object = new AVObject(tabName);
			if (avACL != null) {
				object.setACL(avACL);
			}
			for (String key : para.keySet()) {
				object.put(key, para.get(key));
			}
			
			object.saveInBackground(callback);
		}
	}
	
	public static void saveObject(AVObject object, AVACL avACL,SaveCallback callback) {
		// A null object is ignored and callback is never called. A null avACL keeps the object's
		// current ACL.
		if (object != null) {
			if (avACL != null) {
				object.setACL(avACL);
			}
			object.saveInBackground(callback);
		}
	}
	
	/**
	 * 直接更新AVObject中的字段
	 * 
	 * @param tabName
	 * @param id
	 * @param para
	 * @param callback
	 */
	public static void updateObject(String tabName, String id, Map<String, Object> para, SaveCallback callback) {
		// Bad arguments are reported synchronously with code 1, but only if a callback was passed.
		if (TextUtils.isEmpty(tabName) || TextUtils.isEmpty(id) || para == null) {
			if (callback != null) {
				callback.done(new AVException(1, "参数错误"));
			}
		}
		
		else {
			// createWithoutData makes a reference by id without fetching the row, so only the keys
			// in para are written.
			AVObject obj = AVObject.createWithoutData(tabName, id);
			for (String key : para.keySet()) {
				obj.put(key, para.get(key));
			}
			obj.saveInBackground(callback);
		}
	}
	
	public static void updateFirstMatch(String tabName, Map<String, Object> para, 
			final Map<String, Object> value, final SaveCallback callback) {
		if (TextUtils.isEmpty(tabName) || para == null) {
			if (callback != null) {
				callback.done(new AVException(1, "参数错误"));
			}
		}

		else {
			// This updates the matching row with the highest mjId. A failed find passes its error on;
			// no match reports OBJECT_NOT_FOUND. value must not be null.
			CloudHelper.findObjects(tabName, para, null, 0, 1,
					new FindCallback<AVObject>() {

						@Override
						public void done(List<AVObject> list, AVException e) {
							// Only the keys in value are put onto the fetched row before that same
							// object is saved.
							if (list != null && list.size() > 0) {
								AVObject obj = list.get(0);
								for (String key : value.keySet()) {
									obj.put(key, value.get(key));
								}
								list.get(0).saveInBackground(callback);
							} else if (callback != null) {
								callback.done(e != null ? e : new AVException(AVException.OBJECT_NOT_FOUND, "没有匹配的记录"));
							}
						}
					});
		}
	}
	
	public static void saveIfPresent(final AVObject obj, final SaveCallback callback) {
		if (obj != null) {
			obj.saveInBackground(callback);
		}
	}
	
	public static void deleteById(String tabName, String id, final DeleteCallback callback) {
		if (!TextUtils.isEmpty(tabName)) {
			// Deleting takes two round trips: the row is fetched by id, then deleted. A failed
			// fetch is passed straight to callback, which must then be non-null.
			CloudHelper.getObject(tabName, id, null, new GetCallback<AVObject>() {

				@Override
				public void done(AVObject obj, AVException e) {
					if (e == null) {
						obj.deleteInBackground(callback);
					}
					else {
						callback.done(e);
					}
				}});
		}
	}
	
	public static void deleteMatching(String tabName, Map<String, Object> equal, DeleteCallback callback) {
		if (!TextUtils.isEmpty(tabName)) {
			AVQuery<AVObject> query = new AVQuery<AVObject>(tabName);
			// With equal null or empty the query has no conditions, so it matches every row of
			// tabName.
			if (equal != null) {
				for (String key : equal.keySet()) {
					query.whereEqualTo(key, equal.get(key));
				}
			}
			query.deleteAllInBackground(callback == null 
					? defaultDeleteCallback : callback);
		}
	}
	
	public static void uploadFile(final AVFile file, final SaveCallback sCallback, final ProgressCallback pCallback) {
		// A null file is reported to sCallback with code 0, so sCallback must be non-null in that
		// case.
		if (file == null) {
			sCallback.done(new AVException(0, "文件为空"));
		}

		else {
			// An exception thrown while starting the upload is only printed; neither callback
			// hears of it.
			try {
				file.saveInBackground(sCallback, pCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 调用云函数operateCount，对objectName表里objectId的key字段值进行增减保存
	 * 
	 * @param objectName
	 * @param objectId
	 * @param key
	 * @param type
	 * @param callback
	 */
	public static void operateCount(String objectName, String objectId, String key, 
			int type, final SaveCallback callback) {
		// The cloud function's return value is dropped; only its error, or null on success,
		// reaches callback.
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("objectName", objectName);
		para.put("objectId", objectId);
		para.put("key", key);
		para.put("type", type);
		CloudHelper.callFunction("operateCount", para, new FunctionCallback<Object>() {

			@Override
			public void done(Object result, AVException e) {
				if (callback != null) {
					callback.done(e);
				}
			}});
	}
	
	/**
	 * 对tabName表里objectId的某个字段值进行增减保存
	 * 
	 * @param tabName
	 * @param key
	 * @param increment
	 * @param objectId
	 * @param callback
	 */
	public static void incrementField(String tabName, String key, 
			int increment, String objectId, SaveCallback callback) {
		// With a null callback the whole update is skipped, not just the notification.
		if (callback != null) {
			if (TextUtils.isEmpty(tabName)) {
				callback.done(new AVException(10001, ""));
				return;
			}
			AVObject obj = new AVObject(tabName);
			obj.setObjectId(objectId);
			// Only the sign of increment counts: 5 adds 1, while 0 and -3 both subtract 1.
			obj.increment(key, increment > 0 ? 1 : -1);
			obj.saveInBackground(callback);
		}
	}
}
