package com.avos.avoscloud;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the LeanCloud SDK object: a class name, an objectId and fields, saved to and read
 * from the in-process {@link Store}. Saving an existing object writes only the fields put since it
 * was loaded or saved, plus pending increments. Objects equal by class name and objectId.
 */
public class AVObject {
    private static final Map<String, Class<? extends AVObject>> subclasses = new HashMap<>();

    String className;
    private String objectId;
    final Map<String, Object> data = new LinkedHashMap<>();
    private final Set<String> dirty = new HashSet<>();
    private final Map<String, Number> increments = new HashMap<>();
    private AVACL acl;

    public AVObject() {
        className = classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    private static String classNameOf(Class<?> c) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            AVClassName name = k.getAnnotation(AVClassName.class);
            if (name != null) {
                return name.value();
            }
        }
        if (AVUser.class.isAssignableFrom(c)) {
            return "_User";
        }
        return AVInstallation.class.isAssignableFrom(c) ? "_Installation" : c.getSimpleName();
    }

    public static void registerSubclass(Class<? extends AVObject> clazz) {
        synchronized (subclasses) {
            subclasses.put(classNameOf(clazz), clazz);
        }
    }

    /** An instance of the class registered for className (preferred wins when given). */
    static AVObject newInstance(String className, Class<?> preferred) {
        Class<?> c = preferred;
        if (c == null) {
            synchronized (subclasses) {
                c = subclasses.get(className);
            }
        }
        if (c == null && className.equals("_User")) {
            c = AVUser.subUserClass;
        } else if (c == null && className.equals("_Installation")) {
            c = AVInstallation.class;
        }
        try {
            AVObject o = c == null ? new AVObject(className) : (AVObject) c.newInstance();
            o.className = className;
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + c, e);
        }
    }

    /** A copy of this object's fields as an instance of clazz. */
    @SuppressWarnings("unchecked")
    <T extends AVObject> T as(Class<T> clazz) {
        if (clazz.isInstance(this)) {
            return (T) this;
        }
        AVObject o = newInstance(className, clazz);
        o.objectId = objectId;
        o.data.putAll(data);
        o.acl = acl;
        return (T) o;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = newInstance(className, null);
        o.objectId = objectId;
        return o;
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return getDate("createdAt");
    }

    public Date getUpdatedAt() {
        return getDate("updatedAt");
    }

    public void setACL(AVACL acl) {
        // The ACL is only kept on this instance and copied by as; save never writes it, so nothing
        // here checks access, unlike the SDK, whose server applies the ACL to every read and
        // write.
        this.acl = acl;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    public Object get(String key) {
        return key.equals("objectId") ? objectId : data.get(key);
    }

    public Set<String> keySet() {
        return data.keySet();
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        data.put(key, Store.add(data.get(key), amount));
        Number pending = increments.get(key);
        increments.put(key, pending == null ? amount : Store.add(pending, amount));
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String || v instanceof Number ? v.toString() : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public double getDouble(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = data.get(key);
        return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).doubleValue() != 0;
    }

    public Date getDate(String key) {
        Object v = data.get(key);
        return v instanceof Date ? (Date) v : null;
    }

    public AVGeoPoint getAVGeoPoint(String key) {
        Object v = data.get(key);
        return v instanceof AVGeoPoint ? (AVGeoPoint) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = data.get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object v = data.get(key);
        return v instanceof AVObject ? (T) v : null;
    }

    public <T extends AVObject> T getAVObject(String key, Class<T> clazz) {
        Object v = data.get(key);
        return v instanceof AVObject ? ((AVObject) v).as(clazz) : null;
    }

    public <T extends AVUser> T getAVUser(String key) {
        return getAVObject(key);
    }

    public <T extends AVUser> T getAVUser(String key, Class<T> clazz) {
        return getAVObject(key, clazz);
    }

    /** Hook for AVUser: extra stored fields (the password). */
    void writeExtra(Map<String, Object> rec) {
    }

    static AVException notFound(String className, String objectId) {
        return new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object " + className + "/" + objectId);
    }

    /** The blocking form of an InBackground call. */
    interface Job<R> {
        R run() throws AVException;
    }

    /** Hands a job's result and error to the caller's callback. */
    interface Done<R> {
        void done(R result, AVException e);
    }

    /** Runs the job at once; when answer, posts its outcome to done on the main looper. */
    static <R> void inBackground(boolean answer, Job<R> job, Done<R> done) {
        // Unlike the SDK, which does InBackground work off the calling thread, the job runs here
        // synchronously on the caller's thread and holds it through any store lock. Only the
        // callback is deferred. With answer false the outcome, errors included, is dropped.
        R result = null;
        AVException error = null;
        try {
            result = job.run();
        } catch (AVException e) {
            error = e;
        }
        final R r = result;
        final AVException e = error;
        if (answer) {
            Store.post(() -> done.done(r, e));
        }
    }

    /** Creates the record, or writes the changed fields of an existing one. */
    public void save() throws AVException {
        Map<String, Object> stored = new HashMap<>();
        for (String key : objectId == null ? data.keySet() : dirty) {
            if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("updatedAt")) {
                stored.put(key, Store.toStored(data.get(key)));
            }
        }
        synchronized (Store.class) {
            Map<String, Object> rec;
            if (objectId == null) {
                rec = Store.create(className, null);
                // Zeroed stat and counter fields are seeded on every new Photo row, which the SDK
                // never does for any class.
                if (className.equals("Photo")) {
                    rec.put("stat", 0);
                    for (String k : new String[]{"countLikes", "countNotLikes", "countComments", "countViews",
                            "countShares", "countComplains", "countVisits", "countGrades"}) {
                        rec.put(k, 0);
                    }
                }
            } else {
                rec = Store.record(className, objectId);
                if (rec == null) {
                    throw notFound(className, objectId);
                }
                rec.put("updatedAt", new Date());
            }
            for (Map.Entry<String, Object> e : stored.entrySet()) {
                if (e.getValue() == null) {
                    rec.remove(e.getKey());
                } else {
                    rec.put(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, Number> e : increments.entrySet()) {
                if (!stored.containsKey(e.getKey())) {
                    rec.put(e.getKey(), Store.add(rec.get(e.getKey()), e.getValue()));
                }
            }
            writeExtra(rec);
            objectId = (String) rec.get("objectId");
            AVObject fresh = Store.load(className, rec, new HashSet<String>(), null);
            for (Map.Entry<String, Object> e : fresh.data.entrySet()) {
                if (!data.containsKey(e.getKey()) || increments.containsKey(e.getKey())
                        || e.getKey().equals("updatedAt")) {
                    data.put(e.getKey(), e.getValue());
                }
            }
            dirty.clear();
            increments.clear();
        }
        AVUser.savedUser(this);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        inBackground(callback != null, () -> {
            save();
            return null;
        }, (r, e) -> callback.done(e));
    }

    public void delete() throws AVException {
        synchronized (Store.class) {
            if (Store.table(className).remove(objectId) == null) {
                throw notFound(className, objectId);
            }
        }
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }

    public void deleteInBackground(final DeleteCallback callback) {
        inBackground(callback != null, () -> {
            delete();
            return null;
        }, (r, e) -> callback.done(e));
    }

    /** Reloads every field from the store (pointers bare, files full). */
    public void refresh() throws AVException {
        synchronized (Store.class) {
            Map<String, Object> rec = Store.record(className, objectId);
            if (rec == null) {
                throw notFound(className, objectId);
            }
            data.clear();
            data.putAll(Store.load(className, rec, new HashSet<String>(), null).data);
            dirty.clear();
            increments.clear();
        }
    }

    public void refreshInBackground(final RefreshCallback<AVObject> callback) {
        inBackground(callback != null, () -> {
            refresh();
            return this;
        }, (r, e) -> callback.done(r, e));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AVObject) || objectId == null) {
            return false;
        }
        AVObject other = (AVObject) o;
        return objectId.equals(other.objectId) && className.equals(other.className);
    }

    @Override
    public int hashCode() {
        return objectId == null ? System.identityHashCode(this) : (className + "/" + objectId).hashCode();
    }
}
