/*
 * The region table is read once from a class-path resource and then kept for the life of the
 * process, and every ranking is computed locally by sorting all live photos, whereas LeanCloud
 * cloud functions are computed on its servers.
 */
package com.avos.avoscloud;

import static com.avos.avoscloud.CloudFunctions.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the in-process backend stand-in: the region table (regions.txt beside this file) and the
 * cloud functions that rank photos by grade: city_list, near_rank_adcode, rank_list,
 * photo_rank_info, beauty_scope and get_feed.
 */
final class CloudRanks {
    static final double NEARBY_KM = 50;
    static final int RANK_SIZE = 100;
    static final long DAY_MS = 24 * 3600 * 1000L;
    /** Best first: grade, then likes, then the newer photo. */
    static final Comparator<AVObject> BEST = (a, b) -> {
        int c = Double.compare(b.getDouble("grade"), a.getDouble("grade"));
        c = c != 0 ? c : Integer.compare(b.getInt("countLikes"), a.getInt("countLikes"));
        return c != 0 ? c : Long.compare(b.getLong("mjId"), a.getLong("mjId"));
    };

    static final class Area {
        int code, parent;
        String name;
        double lat, lng, km;
        final ArrayList<Object> times = new ArrayList<>();
        final List<Area> sub = new ArrayList<>();
    }

    private static List<Area> areas;
    private static final Map<Integer, Area> BY_CODE = new HashMap<>();

    static synchronized List<Area> areas() throws AVException {
        if (areas == null) {
            InputStream in = CloudRanks.class.getResourceAsStream("regions.txt");
            if (in == null) {
                throw new AVException(1, "region table regions.txt is not on the class path");
            }
            List<Area> list = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (line.startsWith("#") || line.trim().isEmpty()) continue;
                    String[] f = line.split("\\|", -1);
                    Area a = new Area();
                    a.code = Integer.parseInt(f[0]);
                    a.parent = Integer.parseInt(f[1]);
                    a.name = f[2];
                    a.lat = Double.parseDouble(f[3]);
                    a.lng = Double.parseDouble(f[4]);
                    a.km = Double.parseDouble(f[5]);
                    for (String t : f[6].split(",")) {
                        if (t.contains("=")) a.times.add(map("value", Integer.parseInt(t.split("=")[0].trim()), "name", t.split("=")[1].trim()));
                    }
                    list.add(a);
                    BY_CODE.put(a.code, a);
                    if (BY_CODE.containsKey(a.parent)) BY_CODE.get(a.parent).sub.add(a);
                }
            } catch (java.io.IOException e) {
                throw new AVException(1, e.toString());
            }
            areas = list;
        }
        return areas;
    }

    /** The region with the smallest circle that holds the point, else the catch-all top (radius 0). */
    static Area place(double lat, double lng) throws AVException {
        Area best = null, rest = null;
        for (Area a : areas()) {
            if (a.km == 0 && a.parent == 0) rest = a;
            else if (km(a.lat, a.lng, lat, lng) <= a.km && (best == null || a.km < best.km)) best = a;
        }
        return best != null ? best : rest;
    }

    static boolean inArea(AVGeoPoint g, int code) throws AVException {
        for (Area a = place(g.getLatitude(), g.getLongitude()); a != null; a = BY_CODE.get(a.parent)) {
            if (a.code == code) return true;
        }
        return false;
    }

    static int nearAdcode(double lat, double lng) throws AVException {
        Area a = place(lat, lng);
        return a == null ? 0 : a.code;
    }

    /**
     * Live photos ranked best first. sex 0 male, 1 female, else both; window 0 all time, 1 the last
     * week, else that many days; adcode 0 is nearby (within NEARBY_KM of lat, lng).
     */
    static List<AVObject> ranked(Map<String, AVObject> users, List<AVObject> live, int sex, int window, int adcode, double lat, double lng) throws AVException {
        long since = window == 0 ? 0 : System.currentTimeMillis() - (window == 1 ? 7 : window) * DAY_MS;
        List<AVObject> out = new ArrayList<>();
        for (AVObject ph : live) {
            AVGeoPoint g = loc(ph);
            if (g == null || time(ph) < since || (sex == 0 || sex == 1) && female(users.get(owner(ph))) != (sex == 1)) continue;
            if (adcode == 0 ? km(lat, lng, g.getLatitude(), g.getLongitude()) <= NEARBY_KM : inArea(g, adcode)) out.add(ph);
        }
        Collections.sort(out, BEST);
        return out;
    }

    static Object rankList(Map<String, Object> p) throws AVException {
        List<AVObject> r = ranked(users(), livePhotos(), (int) num(p, "sex"), (int) num(p, "time_limit"), (int) num(p, "adcode"),
                num(p, "latitude"), num(p, "longitude"));
        Set<String> liked = likedBy(myId()), follows = followees(myId());
        ArrayList<Object> out = new ArrayList<>();
        for (AVObject ph : r.subList(0, Math.min(RANK_SIZE, r.size()))) {
            out.add(map("photo_id", ph.getObjectId(), "is_like", liked.contains(ph.getObjectId()), "is_follow", follows.contains(owner(ph))));
        }
        return out;
    }

    static Object cityList() throws AVException {
        Map<Integer, Integer> counts = new HashMap<>();
        for (AVObject ph : livePhotos()) {
            AVGeoPoint g = loc(ph);
            for (Area a = g == null ? null : place(g.getLatitude(), g.getLongitude()); a != null; a = BY_CODE.get(a.parent)) {
                counts.put(a.code, counts.containsKey(a.code) ? counts.get(a.code) + 1 : 1);
            }
        }
        ArrayList<Object> china = new ArrayList<>(), overseas = new ArrayList<>();
        for (Area a : areas()) {
            if (a.parent == 0) (a.code == 999999 ? china : overseas).add(node(a, counts));
        }
        return map("arealist", map("china", china, "overseas", overseas));
    }

    private static HashMap<String, Object> node(Area a, Map<Integer, Integer> counts) {
        ArrayList<Object> sub = new ArrayList<>();
        for (Area s : a.sub) sub.add(node(s, counts));
        return map("name", a.name, "count", counts.containsKey(a.code) ? counts.get(a.code) : 0, "adcode", a.code,
                "sub", sub, "menu2", new ArrayList<>(), "menu3", new ArrayList<>(a.times));
    }

    /** The photo's best place over its regions (widest first) and time filters, for its owner's sex. */
    static Object photoRankInfo(String photoId) throws AVException {
        AVObject ph = photo(photoId);
        AVGeoPoint g = loc(ph);
        if (ph.getInt("stat") != 0 || g == null) return new HashMap<String, Object>();
        Map<String, AVObject> users = users();
        List<AVObject> live = livePhotos();
        int sex = female(users.get(owner(ph))) ? 1 : 0;
        List<Area> chain = new ArrayList<>();
        for (Area a = place(g.getLatitude(), g.getLongitude()); a != null; a = BY_CODE.get(a.parent)) chain.add(0, a);
        HashMap<String, Object> best = new HashMap<>();
        int bestNo = RANK_SIZE + 1;
        for (Area a : chain) {
            List<Object> times = new ArrayList<>();
            times.add(map("value", 0, "name", "全部"));
            times.add(map("value", 1, "name", "本周"));
            times.addAll(a.times);
            for (Object t : times) {
                Map<?, ?> tm = (Map<?, ?>) t;
                List<AVObject> r = ranked(users, live, sex, (Integer) tm.get("value"), a.code, 0, 0);
                int no = 1;
                while (no <= r.size() && !r.get(no - 1).getObjectId().equals(photoId)) no++;
                if (no <= r.size() && no < bestNo) {
                    bestNo = no;
                    String sexName = sex == 1 ? "女" : "男";
                    best = map("message", a.name + " " + ((Integer) tm.get("value") == 0 ? "" : tm.get("name") + " ") + sexName + "生榜 第" + no + "名",
                            "rank_no", no, "sex", map("value", sex, "name", sexName),
                            "location", map("adcode", a.code, "name", a.name), "time_limit", map("value", tm.get("value"), "name", tm.get("name")));
                }
            }
        }
        return best;
    }

    /**
     * The caller's best photo and the radius (m) around the caller within which no other photo of
     * the same sex grades as high; count and lower_photos are the photos inside it.
     */
    static Object beautyScope(double lat, double lng) throws AVException {
        String me = me().getObjectId();
        Map<String, AVObject> users = users();
        List<AVObject> mine = photosOf(me);
        if (mine.isEmpty()) {
            return map("scope", 0, "count", 0, "best_photo", null, "lower_photos", new ArrayList<>());
        }
        Collections.sort(mine, BEST);
        AVObject best = mine.get(0);
        AVGeoPoint g = loc(best);
        if (lat == 0 && lng == 0 && g != null) {
            lat = g.getLatitude();
            lng = g.getLongitude();
        }
        boolean sex = female(users.get(me));
        double scope = -1, far = 0;
        List<AVObject> lower = new ArrayList<>();
        Map<AVObject, Double> dist = new HashMap<>();
        for (AVObject ph : livePhotos()) {
            AVGeoPoint pg = loc(ph);
            if (me.equals(owner(ph)) || pg == null || female(users.get(owner(ph))) != sex) continue;
            double d = km(lat, lng, pg.getLatitude(), pg.getLongitude()) * 1000;
            if (ph.getDouble("grade") >= best.getDouble("grade")) {
                scope = scope < 0 ? d : Math.min(scope, d);
            } else {
                lower.add(ph);
                dist.put(ph, d);
                far = Math.max(far, d);
            }
        }
        boolean alone = scope < 0;
        scope = alone ? far : scope;
        ArrayList<Object> inside = new ArrayList<>();
        Collections.sort(lower, BEST);
        for (AVObject ph : lower) {
            if (dist.get(ph) < scope || alone) inside.add(photoShort(ph));
        }
        return map("scope", dec(Math.round(scope)), "count", 1 + inside.size(), "best_photo", photoShort(best),
                "lower_photos", new ArrayList<>(inside.subList(0, Math.min(50, inside.size()))));
    }

    /** get_feed: nearby photos best first, each with its place range (equal grades share it) and age in days. */
    static Object popularNear(double lat, double lng) throws AVException {
        List<AVObject> r = ranked(users(), livePhotos(), -1, 0, 0, lat, lng);
        ArrayList<Object> out = new ArrayList<>();
        for (int i = 0; i < Math.min(RANK_SIZE, r.size()); i++) {
            int lo = i, hi = i;
            double grade = r.get(i).getDouble("grade");
            while (lo > 0 && r.get(lo - 1).getDouble("grade") == grade) lo--;
            while (hi + 1 < r.size() && r.get(hi + 1).getDouble("grade") == grade) hi++;
            out.add(map("photo_id", r.get(i).getObjectId(), "lower", lo + 1, "upper", hi + 1,
                    "days", (int) ((System.currentTimeMillis() - time(r.get(i))) / DAY_MS)));
        }
        return out;
    }
}
