/*
 * Each function name runs here in the app process against the local store and scans whole classes
 * on each call, whereas LeanCloud runs cloud functions on its servers and the app reaches them by
 * a network request.
 */
package com.avos.avoscloud;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the in-process backend stand-in: the cloud functions that read and write votes,
 * counters, users, notices and the follow feed. Ranking and region functions are in CloudRanks.
 * Results are plain HashMap/ArrayList/Integer/BigDecimal/Boolean/String, as the SDK delivers them.
 */
final class CloudFunctions {
    /** A grade starts at PRIOR_GRADE and moves towards the votes' mean (like 10, pass 0). */
    static final double PRIOR_GRADE = 5;
    static final int PRIOR_VOTES = 2;
    static final int FEED_PAGE = 20;
    /** Photos a user likes within this time of each other form one feed entry (type 1). */
    static final long BATCH_MS = 10 * 60 * 1000L;

    static Object call(String name, Map<String, Object> p) throws AVException {
        switch (name) {
            case "operateCount": return operateCount(p);
            case "get_user_detail": return map("like_count", sum(photosOf(str(p, "user_id")), "countLikes"));
            case "update_last_read_notify": return updateMe("lastReadNotifyId", ((Number) p.get("notify_id")).longValue());
            case "get_recommend_user_list": return recommendUsers(p);
            case "followee_feed": return followeeFeed(p);
            case "get_new": return newPhotos(p);
            case "update_score": return updateScore(str(p, "photo_id"));
            case "post_like": return vote(str(p, "photo_id"), 1);
            case "post_notLike": return vote(str(p, "photo_id"), 2);
            case "delete_like": return vote(str(p, "photo_id"), 0);
            case "search_user": return searchUser(str(p, "nickname"));
            case "post_visithistory": return visit(str(p, "device_id"), str(p, "photo_id"));
            case "upload_position": return updateMe("location", new AVGeoPoint(num(p, "latitude"), num(p, "longitude")));
            case "get_feed": return CloudRanks.popularNear(num(p, "latitude"), num(p, "longitude"));
            case "city_list": return CloudRanks.cityList();
            case "near_rank_adcode": return map("adcode", CloudRanks.nearAdcode(num(p, "latitude"), num(p, "longitude")));
            case "rank_list": return CloudRanks.rankList(p);
            case "photo_rank_info": return CloudRanks.photoRankInfo(str(p, "photo_id"));
            case "beauty_scope": return CloudRanks.beautyScope(num(p, "latitude"), num(p, "longitude"));
            default: throw new AVException(1, "cloud function not found: " + name);
        }
    }

    // ---- store helpers ----

    static List<AVObject> find(String cls, Object... keyValues) throws AVException {
        AVQuery<AVObject> q = new AVQuery<>(cls);
        for (int i = 0; i < keyValues.length; i += 2) {
            q.whereEqualTo((String) keyValues[i], keyValues[i + 1]);
        }
        return q.find();
    }

    static AVObject ptr(String cls, String id) {
        return AVObject.createWithoutData(cls, id);
    }

    static String id(Object pointer) {
        return pointer instanceof AVObject ? ((AVObject) pointer).getObjectId() : null;
    }

    static String owner(AVObject photo) {
        return id(photo.get("user"));
    }

    static AVUser me() throws AVException {
        AVUser u = AVUser.getCurrentUser();
        if (u == null || u.getObjectId() == null) {
            throw new AVException(206, "not logged in");
        }
        return u;
    }

    static String myId() {
        AVUser u = AVUser.getCurrentUser();
        return u == null ? null : u.getObjectId();
    }

    static AVObject photo(String id) throws AVException {
        AVObject p = id == null ? null : new AVQuery<AVObject>("Photo").get(id);
        if (p == null) {
            throw new AVException(101, "Photo not found: " + id);
        }
        return p;
    }

    static List<AVObject> livePhotos() throws AVException {
        return find("Photo", "stat", 0);
    }

    static List<AVObject> photosOf(String userId) throws AVException {
        return find("Photo", "stat", 0, "user", ptr("_User", userId));
    }

    static Map<String, AVObject> users() throws AVException {
        Map<String, AVObject> m = new HashMap<>();
        for (AVObject u : find("_User")) {
            m.put(u.getObjectId(), u);
        }
        return m;
    }

    /** The ids of the users that userId follows. */
    static Set<String> followees(String userId) throws AVException {
        Set<String> s = new HashSet<>();
        if (userId != null) {
            for (AVObject f : find("_Followee", "user", ptr("_User", userId))) {
                s.add(id(f.get("followee")));
            }
        }
        return s;
    }

    static boolean isLike(AVObject vote) {
        int a = vote.getInt("action");
        return a != 0 && (a == 1 || vote.getInt("grade") == 10);
    }

    /** The ids of the photos userId likes (like markers of User2photo). */
    static Set<String> likedBy(String userId) throws AVException {
        Set<String> s = new HashSet<>();
        if (userId != null) {
            for (AVObject v : find("User2photo", "user", ptr("_User", userId))) {
                if (isLike(v)) {
                    s.add(id(v.get("photo")));
                }
            }
        }
        return s;
    }

    static boolean female(AVObject user) {
        return user != null && user.getInt("sex") != 0;
    }

    static String url(Object file) {
        return file instanceof AVFile ? ((AVFile) file).getUrl() : null;
    }

    static AVGeoPoint loc(AVObject o) {
        Object g = o.get("location");
        return g instanceof AVGeoPoint ? (AVGeoPoint) g : null;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static long time(AVObject o) {
        return o.getCreatedAt() == null ? 0 : o.getCreatedAt().getTime();
    }

    static BigDecimal dec(double d) {
        return BigDecimal.valueOf(d);
    }

    static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v == null ? null : v.toString();
    }

    static double num(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    static int sum(List<AVObject> rows, String key) {
        int s = 0;
        for (AVObject o : rows) {
            s += o.getInt(key);
        }
        return s;
    }

    /** Photo fields as the callers parse them: photo_id, picture_url and scale. */
    static HashMap<String, Object> photoShort(AVObject p) {
        double scale = p.getDouble("scale");
        return map("photo_id", p.getObjectId(), "picture_url", url(p.get("picture")), "scale", dec(scale == 0 ? 1 : scale));
    }

    // ---- functions ----

    private static Object operateCount(Map<String, Object> p) throws AVException {
        AVObject o = new AVQuery<AVObject>(str(p, "objectName")).get(str(p, "objectId"));
        if (o == null) {
            throw new AVException(101, "Object not found");
        }
        o.increment(str(p, "key"), ((Number) p.get("type")).intValue());
        o.save();
        return null;
    }

    private static Object updateMe(String key, Object value) throws AVException {
        AVUser me = me();
        me.put(key, value);
        me.save();
        return null;
    }

    /** Recomputes countLikes, countNotLikes, score, countGrades and grade from the photo's votes. */
    static double regrade(AVObject photo) throws AVException {
        int likes = 0, passes = 0, score = 0;
        if (photo.getInt("stat") == 0) {
            for (AVObject v : find("User2photo", "photo", ptr("Photo", photo.getObjectId()))) {
                if (v.getInt("action") != 0) {
                    score += v.getInt("grade");
                    if (isLike(v)) likes++; else passes++;
                }
            }
        }
        int n = likes + passes;
        double grade = photo.getInt("stat") == 0 ? (score + PRIOR_GRADE * PRIOR_VOTES) / (n + PRIOR_VOTES) : 0;
        photo.put("countLikes", likes);
        photo.put("countNotLikes", passes);
        photo.put("score", (double) score);
        photo.put("countGrades", n);
        photo.put("grade", grade);
        photo.save();
        return grade;
    }

    /** A server-made notice (types 5-9) to the photo's owner. */
    static void notice(AVObject photo, int type, double grade, String fromId) throws AVException {
        AVObject n = new AVObject("Notify");
        n.put("userTo", ptr("_User", owner(photo)));
        if (fromId != null) {
            n.put("userFrom", ptr("_User", fromId));
        }
        n.put("type", type);
        n.put("target", ptr("Photo", photo.getObjectId()));
        n.put("content", "");
        n.put("grade", grade);
        n.save();
        AVObject to = new AVQuery<AVObject>("_User").get(owner(photo));
        if ((to.getInt("notifyOff") & 2) == 0) { // the owner's "photo" notification switch
            AVQuery<AVInstallation> q = AVInstallation.getQuery();
            q.whereEqualTo("user", ptr("_User", owner(photo)));
            AVPush push = new AVPush();
            push.setQuery(q);
            push.setData(map("alert", fromId == null ? String.format("你的照片颜值是 %.1f", Math.min(grade, 9.9))
                            : new AVQuery<AVObject>("_User").get(fromId).getString("nickname") + "赞美了你的照片",
                    "action", "com.zenralia.push", "sound", "default", "type", type, "target", photo.getObjectId(), "userFrom", fromId));
            push.sendInBackground();
        }
    }

    private static Object updateScore(String photoId) throws AVException {
        AVObject photo = photo(photoId);
        double before = photo.getDouble("grade");
        boolean rated = photo.getInt("countGrades") > 0;
        double grade = regrade(photo);
        if (photo.getInt("stat") == 0) {
            if (find("Notify", "target", ptr("Photo", photoId), "type", 5).isEmpty()) {
                notice(photo, 5, grade, null);
            } else if (rated && Math.floor(grade) > Math.floor(before)) {
                notice(photo, 6, grade, null);
            }
        }
        return map("photo_id", photoId, "grade", dec(grade));
    }

    /** action 1 like, 2 pass, 0 withdraws a like. The caller's User2photo row is created or updated. */
    private static Object vote(String photoId, int action) throws AVException {
        String me = me().getObjectId();
        AVObject photo = photo(photoId);
        List<AVObject> rows = find("User2photo", "user", ptr("_User", me), "photo", ptr("Photo", photoId));
        AVObject row = rows.isEmpty() ? null : rows.get(0);
        boolean liked = row != null && isLike(row);
        if (row == null) {
            if (action == 0) {
                return map("grade", dec(photo.getDouble("grade")));
            }
            row = new AVObject("User2photo");
            row.put("user", ptr("_User", me));
            row.put("photo", ptr("Photo", photoId));
        }
        if (action == 0 && !liked) {
            return map("grade", dec(photo.getDouble("grade")));
        }
        row.put("action", action);
        row.put("grade", action == 1 ? 10 : 0);
        row.save();
        boolean rated = photo.getInt("countGrades") > 0;
        double before = photo.getDouble("grade");
        double grade = regrade(photo);
        if (action == 1 && !liked && !me.equals(owner(photo))) {
            notice(photo, !rated ? 8 : Math.floor(grade) > Math.floor(before) ? 9 : 7, grade, me);
        }
        return map("grade", dec(grade));
    }

    private static Object recommendUsers(Map<String, Object> p) throws AVException {
        final double lat = num(p, "latitude"), lng = num(p, "longitude");
        int count = p.get("count") == null ? 20 : (int) num(p, "count");
        String me = myId();
        Set<String> skip = followees(me);
        skip.add(me);
        final Map<String, Integer> fans = new HashMap<>(), photos = new HashMap<>();
        final Map<String, AVGeoPoint> where = new HashMap<>();
        for (AVObject f : find("_Followee")) {
            String u = id(f.get("followee"));
            fans.put(u, fans.containsKey(u) ? fans.get(u) + 1 : 1);
        }
        List<AVObject> live = livePhotos();
        Collections.sort(live, (a, b) -> Long.compare(a.getLong("mjId"), b.getLong("mjId")));
        for (AVObject ph : live) {
            String u = owner(ph);
            photos.put(u, photos.containsKey(u) ? photos.get(u) + 1 : 1);
            if (loc(ph) != null) where.put(u, loc(ph));
        }
        List<AVObject> users = new ArrayList<>();
        for (AVObject u : find("_User")) {
            if (!skip.contains(u.getObjectId())) {
                users.add(u);
                if (!where.containsKey(u.getObjectId()) && loc(u) != null) where.put(u.getObjectId(), loc(u));
            }
        }
        final boolean located = lat != 0 || lng != 0;
        Collections.sort(users, new Comparator<AVObject>() {
            double key(AVObject u) {
                AVGeoPoint g = where.get(u.getObjectId());
                double d = g == null ? 1e9 : km(lat, lng, g.getLatitude(), g.getLongitude());
                int f = fans.containsKey(u.getObjectId()) ? fans.get(u.getObjectId()) : 0;
                return (photos.containsKey(u.getObjectId()) ? 0 : 1e10) + (located ? d : -f);
            }

            @Override
            public int compare(AVObject a, AVObject b) {
                return Double.compare(key(a), key(b));
            }
        });
        ArrayList<Object> out = new ArrayList<>();
        for (AVObject u : users.subList(0, Math.min(count, users.size()))) {
            String uid = u.getObjectId();
            AVGeoPoint g = where.get(uid);
            out.add(map("user_id", uid, "fans_count", fans.containsKey(uid) ? fans.get(uid) : 0,
                    "photo_count", photos.containsKey(uid) ? photos.get(uid) : 0,
                    "latitude", g == null ? null : dec(g.getLatitude()), "longitude", g == null ? null : dec(g.getLongitude()),
                    "sex", u.getInt("sex"), "avatar", url(u.get("avatar")), "nickname", u.getString("nickname")));
        }
        return out;
    }

    /** Posts (type 0), likes (type 1, in batches) and comments (type 2) of the users user_id follows, newest first. */
    private static Object followeeFeed(Map<String, Object> p) throws AVException {
        String uid = str(p, "user_id");
        long lastMj = (long) num(p, "last_mj_id"), lastAt = (long) num(p, "last_happened_at");
        Set<String> follows = followees(uid);
        Set<String> liked = likedBy(uid);
        Map<String, AVObject> users = users();
        List<AVObject> posts = new ArrayList<>();
        Map<String, AVObject> live = new HashMap<>();
        for (AVObject ph : livePhotos()) {
            live.put(ph.getObjectId(), ph);
            if (follows.contains(owner(ph))) posts.add(ph);
        }
        List<Object[]> events = new ArrayList<>(); // {time, mjId, feed map}
        for (AVObject ph : posts) {
            AVGeoPoint g = loc(ph);
            HashMap<String, Object> d = photoShort(ph);
            d.put("is_like", liked.contains(ph.getObjectId()));
            d.put("grade", dec(ph.getDouble("grade")));
            d.put("latitude", dec(g == null ? 0 : g.getLatitude()));
            d.put("longitude", dec(g == null ? 0 : g.getLongitude()));
            d.put("comments_count", ph.getInt("countComments"));
            d.put("likes_count", ph.getInt("countLikes"));
            d.put("content", ph.getString("content"));
            events.add(feed(ph, 0, users.get(owner(ph)), d));
        }
        List<AVObject> likes = new ArrayList<>();
        for (AVObject v : find("User2photo")) {
            if (isLike(v) && live.containsKey(id(v.get("photo"))) && follows.contains(id(v.get("user")))) likes.add(v);
        }
        Collections.sort(likes, (a, b) -> Long.compare(time(a), time(b)));
        for (int i = 0; i < likes.size(); ) {
            String by = id(likes.get(i).get("user"));
            int j = i + 1;
            while (j < likes.size() && by.equals(id(likes.get(j).get("user")))
                    && time(likes.get(j)) - time(likes.get(j - 1)) <= BATCH_MS) j++;
            ArrayList<Object> list = new ArrayList<>();
            for (int k = j - 1; k >= i; k--) list.add(photoShort(live.get(id(likes.get(k).get("photo")))));
            events.add(feed(likes.get(j - 1), 1, users.get(by), list));
            i = j;
        }
        for (AVObject c : find("Comment")) {
            AVObject ph = live.get(id(c.get("photo")));
            String by = id(c.get("user"));
            if (c.getInt("stat") != 1 && ph != null && follows.contains(by)) {
                HashMap<String, Object> d = photoShort(ph);
                d.put("content", c.getString("content"));
                events.add(feed(c, 2, users.get(by), d));
            }
        }
        Collections.sort(events, (a, b) -> a[0].equals(b[0]) ? Long.compare((Long) b[1], (Long) a[1]) : Long.compare((Long) b[0], (Long) a[0]));
        ArrayList<Object> page = new ArrayList<>();
        long at = lastAt, mj = lastMj;
        for (Object[] e : events) {
            long t = (Long) e[0], m = (Long) e[1];
            if (page.size() < FEED_PAGE && (lastAt == 0 && lastMj == 0 || t < lastAt || t == lastAt && m < lastMj)) {
                page.add(e[2]);
                at = t;
                mj = m;
            }
        }
        if (page.isEmpty() && lastAt == 0 && lastMj == 0) {
            return new HashMap<String, Object>();
        }
        return map("last_mj_id", (int) mj, "last_happened_at", BigDecimal.valueOf(at), "feeds", page);
    }

    private static Object[] feed(AVObject row, int type, AVObject user, Object data) {
        HashMap<String, Object> u = user == null ? map() : map("nickname", user.getString("nickname"),
                "user_id", user.getObjectId(), "avatar", url(user.get("avatar")));
        return new Object[]{time(row), row.getLong("mjId"),
                map("type", type, "happened_at", BigDecimal.valueOf(time(row)), "user", u, "data", data)};
    }

    /** Newest live photos of the chosen gender (0 male, 1 female, 2 all) that user_id has neither posted nor voted on. */
    private static Object newPhotos(Map<String, Object> p) throws AVException {
        String uid = str(p, "user_id");
        int gender = (int) num(p, "gender"), limit = p.get("limit") == null ? 60 : (int) num(p, "limit");
        Set<String> voted = new HashSet<>();
        if (uid != null) {
            for (AVObject v : find("User2photo", "user", ptr("_User", uid))) voted.add(id(v.get("photo")));
        }
        Map<String, AVObject> users = users();
        List<AVObject> live = livePhotos();
        Collections.sort(live, (a, b) -> Long.compare(b.getLong("mjId"), a.getLong("mjId")));
        ArrayList<Object> ids = new ArrayList<>();
        for (AVObject ph : live) {
            AVObject u = users.get(owner(ph));
            if (ids.size() < limit && !java.util.Objects.equals(owner(ph), uid) && !voted.contains(ph.getObjectId())
                    && (gender == 2 || u != null && female(u) == (gender == 1))) {
                ids.add(ph.getObjectId());
            }
        }
        return ids;
    }

    private static Object searchUser(String word) throws AVException {
        ArrayList<Object> found = new ArrayList<>();
        String w = word == null ? "" : word.trim().toLowerCase();
        if (!w.isEmpty()) {
            for (AVObject u : find("_User")) {
                String nick = u.getString("nickname");
                if (nick != null && nick.toLowerCase().contains(w) && found.size() < 50) {
                    String uid = u.getObjectId();
                    found.add(map("objectId", uid, "nickname", nick, "sex", u.getInt("sex"),
                            "follows", followees(uid).size(), "photos", photosOf(uid).size(),
                            "avatar", map("url", url(u.get("avatar")))));
                }
            }
        }
        return map("word", word, "users", found);
    }

    /** One visit per viewer (device, or user) and photo; countVisits is the number of viewers. */
    private static Object visit(String deviceId, String photoId) throws AVException {
        AVObject photo = photo(photoId);
        String viewer = (deviceId == null ? "" : deviceId) + "/" + myId();
        if (find("VisitHistory", "viewer", viewer, "photo", ptr("Photo", photoId)).isEmpty()) {
            AVObject v = new AVObject("VisitHistory");
            v.put("viewer", viewer);
            v.put("photo", ptr("Photo", photoId));
            v.save();
        }
        photo.put("countVisits", find("VisitHistory", "photo", ptr("Photo", photoId)).size());
        photo.save();
        return null;
    }
}
