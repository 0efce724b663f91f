package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the LeanCloud SDK query, evaluated over the in-process {@link Store}: equal, not
 * equal, less, greater, contained-in, an OR group (ANDed with the query's own conditions), one
 * order, a limit (none unless set), and include paths (dotted, or comma-joined in one string).
 */
public class AVQuery<T extends AVObject> {
    public enum CachePolicy {
        IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY, CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE, CACHE_THEN_NETWORK
    }

    private interface Condition {
        boolean test(Object stored);
    }

    private final String className;
    private final Class<T> clazz;
    private final List<String> keys = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private List<AVQuery<T>> ors;
    private final Set<String> includes = new HashSet<>();
    private String order;
    private boolean descending;
    /**
     * -1 means no limit in this stub, whereas the SDK applies the server's default limit of 100
     * when none is set.
     */
    private int limit = -1;

    public AVQuery(String className) {
        this(className, null);
    }

    public AVQuery(String className, Class<T> clazz) {
        this.className = className;
        this.clazz = clazz;
    }

    public String getClassName() {
        return className;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<>(queries.get(0).className, queries.get(0).clazz);
        q.ors = new ArrayList<>(queries);
        return q;
    }

    private AVQuery<T> where(String key, Condition c) {
        keys.add(key);
        conditions.add(c);
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, final Object value) {
        return where(key, new Condition() {
            @Override
            public boolean test(Object stored) {
                return Store.same(stored, value);
            }
        });
    }

    public AVQuery<T> whereNotEqualTo(String key, final Object value) {
        return where(key, new Condition() {
            @Override
            public boolean test(Object stored) {
                return !Store.same(stored, value);
            }
        });
    }

    public AVQuery<T> whereLessThan(String key, final Object value) {
        return where(key, new Condition() {
            @Override
            public boolean test(Object stored) {
                Integer c = stored == null ? null : Store.compare(stored, value);
                return c != null && c < 0;
            }
        });
    }

    public AVQuery<T> whereGreaterThan(String key, final Object value) {
        return where(key, new Condition() {
            @Override
            public boolean test(Object stored) {
                Integer c = stored == null ? null : Store.compare(stored, value);
                return c != null && c > 0;
            }
        });
    }

    public AVQuery<T> whereContainedIn(String key, final Collection<?> values) {
        return where(key, new Condition() {
            @Override
            public boolean test(Object stored) {
                for (Object v : values) {
                    if (Store.same(stored, v)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public AVQuery<T> orderByAscending(String key) {
        order = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        order = key;
        descending = true;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        return limit(limit);
    }

    public AVQuery<T> include(String key) {
        for (String k : key.split(",")) {
            if (!k.trim().isEmpty()) {
                includes.add(k.trim());
            }
        }
        return this;
    }

    /**
     * The policy is ignored, and every query reads the in-process store; there is none of the
     * SDK's caching.
     */
    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        return this;
    }

    private boolean matches(Map<String, Object> rec) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).test(rec.get(keys.get(i)))) {
                return false;
            }
        }
        if (ors == null) {
            return true;
        }
        for (AVQuery<T> q : ors) {
            if (q.matches(rec)) {
                return true;
            }
        }
        return false;
    }

    private List<Map<String, Object>> rows() {
        synchronized (Store.class) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> rec : Store.table(className).values()) {
                if (matches(rec)) {
                    rows.add(rec);
                }
            }
            return rows;
        }
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        synchronized (Store.class) {
            List<Map<String, Object>> rows = rows();
            if (order != null) {
                Collections.sort(rows, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        Integer c = Store.compare(a.get(order), b.get(order));
                        c = c == null ? 0 : c;
                        return descending ? -c : c;
                    }
                });
            }
            List<T> list = new ArrayList<>();
            for (Map<String, Object> rec : rows) {
                if (limit > 0 && list.size() >= limit) {
                    break;
                }
                list.add((T) Store.load(className, rec, includes, clazz));
            }
            return list;
        }
    }

    public T getFirst() throws AVException {
        int old = limit;
        limit = 1;
        List<T> list = find();
        limit = old;
        return list.isEmpty() ? null : list.get(0);
    }

    public T get(String objectId) throws AVException {
        T o = new AVQuery<T>(className, clazz).whereEqualTo("objectId", objectId).include(join()).getFirst();
        if (o == null) {
            throw AVObject.notFound(className, objectId);
        }
        return o;
    }

    private String join() {
        StringBuilder sb = new StringBuilder();
        for (String k : includes) {
            sb.append(k).append(',');
        }
        return sb.toString();
    }

    public int count() throws AVException {
        return rows().size();
    }

    public void deleteAll() throws AVException {
        synchronized (Store.class) {
            for (Map<String, Object> rec : rows()) {
                Store.table(className).remove(rec.get("objectId"));
            }
        }
    }

    public void findInBackground(final FindCallback<T> callback) {
        // find runs at once on the caller's thread, and only the callback is deferred; the SDK
        // queries off the calling thread.
        AVObject.inBackground(callback != null, () -> find(), (l, e) -> callback.done(l, e));
    }

    public void getInBackground(String objectId, final GetCallback<T> callback) {
        AVObject.inBackground(callback != null, () -> get(objectId), (o, e) -> callback.done(o, e));
    }

    public void countInBackground(final CountCallback callback) {
        // The callback's error is always null here, while the SDK passes one when the server count
        // fails.
        AVObject.inBackground(callback != null, () -> rows().size(), (n, e) -> callback.done(n, null));
    }

    public void deleteAllInBackground(final DeleteCallback callback) {
        // deleteAll does not fail in-process
        AVObject.inBackground(callback != null, () -> {
            deleteAll();
            return null;
        }, (r, e) -> callback.done(null));
    }

    /** The in-process backend runs no CQL: the callback gets an error. */
    public static void doCloudQueryInBackground(String cql, final CloudQueryCallback<AVCloudQueryResult> callback,
            Object... params) {
        if (callback != null) {
            Store.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, new AVException(1, "CQL is not supported"));
                }
            });
        }
    }
}
