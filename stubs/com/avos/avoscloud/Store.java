package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the LeanCloud server: one in-process store of records by class name, kept in memory
 * for the process. A record maps field names to stored values; pointers are kept as {@link Ptr},
 * files as pointers to "_File" records. Create assigns objectId, createdAt, updatedAt and a growing
 * mjId per class. Callbacks of the SDK classes are posted to the main looper.
 */
final class Store {
    /** A stored pointer: class name and objectId only. */
    static final class Ptr {
        final String className;
        final String objectId;

        Ptr(String className, String objectId) {
            this.className = className;
            this.objectId = objectId;
        }
    }

    private static final Map<String, LinkedHashMap<String, Map<String, Object>>> tables = new HashMap<>();
    private static final Map<String, Long> mjIds = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Random random = new Random();
    private static Context context;

    private Store() {
    }

    /** A fresh, empty store for this process (AVOSCloud.initialize). */
    static synchronized void reset(Context appContext) {
        context = appContext;
        tables.clear();
        mjIds.clear();
        smsCodes.clear();
    }

    /** The running application (the one initialize was given when there is none). */
    static Context context() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Exception ignored) {
        }
        return context;
    }

    /** Runs r on the main looper, as the SDK delivers its callbacks. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized LinkedHashMap<String, Map<String, Object>> table(String className) {
        LinkedHashMap<String, Map<String, Object>> t = tables.get(className);
        if (t == null) {
            t = new LinkedHashMap<>();
            tables.put(className, t);
        }
        return t;
    }

    static synchronized Map<String, Object> record(String className, String objectId) {
        return objectId == null ? null : table(className).get(objectId);
    }

    /** Inserts a new record; objectId null means a new id. */
    static synchronized Map<String, Object> create(String className, String objectId) {
        Map<String, Object> rec = new HashMap<>();
        if (objectId == null) {
            objectId = String.format("%08x%016x", System.currentTimeMillis() / 1000, random.nextLong());
        }
        Date now = new Date();
        Long last = mjIds.get(className);
        long mjId = last == null ? 1 : last + 1;
        mjIds.put(className, mjId);
        rec.put("objectId", objectId);
        rec.put("createdAt", now);
        rec.put("updatedAt", now);
        rec.put("mjId", mjId);
        table(className).put(objectId, rec);
        return rec;
    }

    // SMS: one pending 6-digit code per phone, written to the log (tag "SMS"): the phone's inbox.
    static synchronized void sendSmsCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        Log.i("SMS", "To " + phone + " (" + purpose + "): your verification code is " + code);
    }

    /** True and the code used up when code is pending for phone (any phone if phone is null). */
    static synchronized String useSmsCode(String code, String phone) {
        for (Iterator<Map.Entry<String, String>> it = smsCodes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            if (e.getValue().equals(code) && (phone == null || e.getKey().equals(phone))) {
                it.remove();
                return e.getKey();
            }
        }
        return null;
    }

    // ---- values: instance form <-> stored form ----

    static Object toStored(Object v) throws AVException {
        if (v instanceof AVFile) {
            AVFile f = (AVFile) v;
            if (f.getObjectId() == null) {
                f.save();
            } else if (record("_File", f.getObjectId()) == null) {
                Map<String, Object> rec = create("_File", f.getObjectId());
                rec.put("name", f.getName());
                rec.put("url", f.getUrl());
            }
            return new Ptr("_File", f.getObjectId());
        }
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            if (o.getObjectId() == null && o instanceof AVUser) {
                throw new AVException(1, "A user must sign up before it is pointed to.");
            } else if (o.getObjectId() == null) {
                o.save();
            }
            return new Ptr(o.getClassName(), o.getObjectId());
        }
        if (v instanceof AVGeoPoint) {
            return new AVGeoPoint(((AVGeoPoint) v).getLatitude(), ((AVGeoPoint) v).getLongitude());
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                list.add(toStored(o));
            }
            return list;
        }
        if (v instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                map.put(String.valueOf(e.getKey()), toStored(e.getValue()));
            }
            return map;
        }
        return v;
    }

    /** Builds an instance of the class registered for className from a record. */
    static synchronized AVObject load(String className, Map<String, Object> rec, Set<String> includes,
            Class<?> preferred) {
        AVObject o = AVObject.newInstance(className, preferred);
        o.setObjectId((String) rec.get("objectId"));
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            String key = e.getKey();
            if (key.equals("objectId") || (key.equals("password") && className.equals("_User"))) {
                continue;
            }
            Set<String> sub = new HashSet<>();
            for (String path : includes) {
                if (path.startsWith(key + ".")) {
                    sub.add(path.substring(key.length() + 1));
                }
            }
            boolean included = includes.contains(key) || !sub.isEmpty();
            o.data.put(key, fromStored(e.getValue(), included, sub));
        }
        return o;
    }

    private static Object fromStored(Object v, boolean included, Set<String> sub) {
        if (v instanceof Ptr) {
            Ptr p = (Ptr) v;
            Map<String, Object> rec = record(p.className, p.objectId);
            if (p.className.equals("_File")) {
                AVFile f = new AVFile();
                f.setObjectId(p.objectId);
                if (rec != null) {
                    f.name = (String) rec.get("name");
                    f.url = (String) rec.get("url");
                }
                return f;
            }
            if (included && rec != null) {
                return load(p.className, rec, sub, null);
            }
            AVObject o = AVObject.newInstance(p.className, null);
            o.setObjectId(p.objectId);
            return o;
        }
        if (v instanceof AVGeoPoint) {
            return new AVGeoPoint(((AVGeoPoint) v).getLatitude(), ((AVGeoPoint) v).getLongitude());
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) {
                list.add(fromStored(o, false, sub));
            }
            return list;
        }
        if (v instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                map.put(String.valueOf(e.getKey()), fromStored(e.getValue(), false, sub));
            }
            return map;
        }
        return v;
    }

    // ---- comparing stored values with query values ----

    private static Object key(Object v) {
        if (v instanceof Ptr) {
            return ((Ptr) v).objectId;
        }
        if (v instanceof AVObject) {
            return ((AVObject) v).getObjectId();
        }
        if (v instanceof AVFile) {
            return ((AVFile) v).getObjectId();
        }
        return v;
    }

    /** Equality as the server's: pointers by objectId, numbers by value, an array contains the value. */
    static boolean same(Object stored, Object value) {
        if (stored instanceof List && !(value instanceof Collection)) {
            for (Object o : (List<?>) stored) {
                if (same(o, value)) {
                    return true;
                }
            }
            return false;
        }
        Object a = key(stored), b = key(value);
        if (a instanceof Number && b instanceof Number || a instanceof Date && b instanceof Date) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Order of two values; nulls first; null result when they do not compare. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Integer compare(Object a, Object b) {
        a = key(a);
        b = key(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (integral((Number) a) && integral((Number) b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return null;
    }

    private static boolean integral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** a + b, integral when both are (Integer while it fits). */
    static Number add(Object a, Number b) {
        Number n = a instanceof Number ? (Number) a : 0;
        if (integral(n) && integral(b)) {
            long sum = n.longValue() + b.longValue();
            return n instanceof Long || b instanceof Long || sum != (int) sum ? (Number) sum : (Number) (int) sum;
        }
        return n.doubleValue() + b.doubleValue();
    }

    // ---- JSON form, for the persisted current user ----

    static Object encode(Object v) throws JSONException {
        JSONObject j = new JSONObject();
        if (v == null) {
            return JSONObject.NULL;
        } else if (v instanceof AVFile) {
            AVFile f = (AVFile) v;
            j.put("__type", "File").put("objectId", f.getObjectId()).put("url", f.getUrl()).put("name", f.getName());
        } else if (v instanceof AVObject) {
            j.put("__type", "Pointer").put("className", ((AVObject) v).getClassName())
                    .put("objectId", ((AVObject) v).getObjectId());
        } else if (v instanceof AVGeoPoint) {
            j.put("__type", "GeoPoint").put("latitude", ((AVGeoPoint) v).getLatitude())
                    .put("longitude", ((AVGeoPoint) v).getLongitude());
        } else if (v instanceof Date) {
            // Dates are written as epoch milliseconds under "time", not as the "iso" string of the
            // LeanCloud REST format, so only decode below reads this form back.
            j.put("__type", "Date").put("time", ((Date) v).getTime());
        } else if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object o : (Collection<?>) v) {
                a.put(encode(o));
            }
            return a;
        } else if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                j.put(String.valueOf(e.getKey()), encode(e.getValue()));
            }
        } else {
            return v;
        }
        return j;
    }

    static Object decode(Object v) throws JSONException {
        if (v == JSONObject.NULL) {
            return null;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                list.add(decode(((JSONArray) v).get(i)));
            }
            return list;
        }
        if (!(v instanceof JSONObject)) {
            return v;
        }
        JSONObject j = (JSONObject) v;
        String type = j.optString("__type");
        if (type.equals("File")) {
            AVFile f = new AVFile();
            f.setObjectId(j.optString("objectId", null));
            f.url = j.optString("url", null);
            f.name = j.optString("name", null);
            return f;
        } else if (type.equals("Pointer")) {
            AVObject o = AVObject.newInstance(j.getString("className"), null);
            o.setObjectId(j.optString("objectId", null));
            return o;
        } else if (type.equals("GeoPoint")) {
            return new AVGeoPoint(j.getDouble("latitude"), j.getDouble("longitude"));
        } else if (type.equals("Date")) {
            return new Date(j.getLong("time"));
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = j.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, decode(j.get(k)));
        }
        return map;
    }
}
