/*
 * Keeps memory-only maps of users and IM conversations, keyed by object id and shared by every
 * caller, and fills them from background queries. loadUsers and loadConversations first collect
 * the ids that are missing from their map. They query only those ids, store each returned object
 * under its own id, and then report through the callback with the exception, or null on success.
 * getUser, getCachedUsers and getConversation only read the maps, so a lookup finds an entry only
 * after a load has stored it. Entries are never evicted.
 */
package com.zenralia.chat2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.listener.ExceptionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * data cache utils, only cache via memory.
 */
public class ChatCache {

  /**
   * user info by id
   */
  private static Map<String, ZenraliaUser> userCache = new HashMap<>();

  public static ZenraliaUser getUser(String objectId) {
    return userCache.get(objectId);
  }

  public static void cacheUser(String userId, ZenraliaUser user) {
    userCache.put(userId, user);
  }

  /**
   * load user with ids from network
   * @param ids
   */
  public static void loadUsers(List<String> ids, final ExceptionCallback callback) {
    // A set drops duplicate ids before they reach the contained-in clause.
    Set<String> uncachedIds = new HashSet<>();
    for (String id : ids) {
      if (!userCache.containsKey(id)) {
        uncachedIds.add(id);
      }
    }
    // When every id is already cached, no query runs and the callback gets null, which is the same
    // value it gets after a successful fetch.
    if (uncachedIds.isEmpty() && callback != null) {
      callback.onError(null);
    } else {
      // 先Cache当前查询到的内容
      AVQuery<ZenraliaUser> q = AVUser.getQuery(ZenraliaUser.class);
      q.whereContainedIn("objectId", uncachedIds);
      // At most 1000 users come back from one call, so any uncached ids beyond that stay uncached.
      q.setLimit(1000);
      // Tries the network first and falls back to the query cache if the network request fails.
      q.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
      q.include("avatar");
      q.findInBackground(new FindCallback<ZenraliaUser>() {
        @Override
        public void done(List<ZenraliaUser> list, AVException e) {
          // On error nothing is cached, but the callback still fires with the exception.
          if (e == null) {
            for (ZenraliaUser user : list) {
              userCache.put(user.getObjectId(), user);
            }
          }
          if (callback != null) {
            callback.onError(e);
          }
        }
      });
    }
  }

  /**
   * get cached uses with ids
   * @param ids
   * @return
   */
  public static List<ZenraliaUser> getCachedUsers(List<String> ids) {
    List<ZenraliaUser> userList = new ArrayList<>();
    for (String id : ids) {
      // Uncached ids are skipped, so the returned list can be shorter than ids.
      if (userCache.containsKey(id)) {
        userList.add(userCache.get(id));
      }
    }
    return userList;
  }

  /**
   * conversation by id
   */
  private static Map<String, AVIMConversation> conversationCache = new HashMap<>();

  public static AVIMConversation getConversation(String conversationId) {
    return conversationCache.get(conversationId);
  }

  /**
   * load conversations by cid
   * @param ids
   * @param callback
   */
  public static void findConversations(List<String> ids, AVIMConversationQueryCallback callback) {
    AVIMConversationQuery conversationQuery = ChatManager.getInstance().getConversationQuery();
    // An empty id list or a null query skips the network and answers with an empty list and no
    // error.
    if (ids.size() > 0 && conversationQuery != null) {
      conversationQuery.whereContainsIn("objectId", ids);
      conversationQuery.setLimit(1000);
      conversationQuery.findInBackground(callback);
    } else {
      if (callback != null) {
        callback.done(new ArrayList<AVIMConversation>(), null);
      }
    }
  }

  /**
   * load conversations with cache result, this method will add the query result into the cache
   * @param ids
   * @param callback
   */
  public static void loadConversations(final List<String> ids, final FetchCallback callback) {
    List<String> uncachedIds = new ArrayList<>();
    for (String id : ids) {
      if (!conversationCache.containsKey(id)) {
        uncachedIds.add(id);
      }
    }
    // Same rule as loadUsers: if nothing is missing, the callback gets null without a query.
    if (uncachedIds.isEmpty() && callback != null) {
      callback.onResult(null);
    } else {
      findConversations(uncachedIds, new AVIMConversationQueryCallback() {
        @Override
        public void done(List<AVIMConversation> list, AVIMException e) {
          if (e == null) {
            for (AVIMConversation conversation : list) {
              // Stored under getConversationId, which is the key getConversation reads.
              conversationCache.put(conversation.getConversationId(), conversation);
            }
          }
          if (callback != null) {
            callback.onResult(e);
          }
        }
      });
    }
  }

  /**
   * abstract class for fetch callback
   */
  public abstract static class FetchCallback {
    /**
     * Receives null when the conversations are loaded or already cached, and otherwise receives
     * the query's AVIMException as an AVException.
     */
    public abstract void onResult(AVException e);
  }
}
