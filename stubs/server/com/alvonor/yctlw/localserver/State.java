package com.alvonor.yctlw.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the local stand-in server keeps: the content read from content.json (indexed by id) and
 * the state that requests change (users, sessions, friends, groups, results, favourites, ...).
 * Part of the stand-in for the app's server (see LocalServer).
 */
class State {
    final JsonObject content;
    final Map<String, JsonObject> books = new LinkedHashMap<>();
    final Map<String, JsonObject> units = new LinkedHashMap<>();
    final Map<String, JsonObject> lessons = new LinkedHashMap<>();
    final Map<String, JsonObject> unitOfLesson = new HashMap<>();
    final Map<String, JsonObject> bookOfUnit = new HashMap<>();

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** token-new cookie value -> uid; one session per user (a new login ends the old one). */
    final Map<String, String> sessions = new HashMap<>();
    /** Sessions ended by a login of the same user elsewhere. */
    final Set<String> replaced = new java.util.HashSet<>();
    /** Verification codes by mobile number. */
    final Map<String, String> codes = new HashMap<>();
    /** Upload tokens given by /api_upload/token -> uid. */
    final Map<String, String> uploadTokens = new HashMap<>();
    /** links.get(a).get(b): "1" friends, "0" a asked b to be friends. */
    final Map<String, Map<String, String>> links = new HashMap<>();
    final Map<String, Map<String, String>> remarks = new HashMap<>();
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** members.get(gid).get(uid): "1" member, "0" asked to join. */
    final Map<String, Map<String, String>> members = new HashMap<>();
    final Map<String, Map<String, String>> groupRemarks = new HashMap<>();
    final List<JsonObject> groupExams = new ArrayList<>();
    /** Submitted results: {uid, qid, cid, add_type, score, rights, time}. */
    final List<JsonObject> results = new ArrayList<>();
    final Map<String, Set<String>> qualified = new HashMap<>();
    final Map<String, Set<String>> read = new HashMap<>();
    /** Lesson id -> the users who played it; uid -> the videos played, oldest first. */
    final Map<String, Set<String>> plays = new HashMap<>();
    final Map<String, Set<String>> history = new HashMap<>();
    /** uid -> day (yyyy-MM-dd) -> seconds studied. */
    final Map<String, Map<String, Integer>> studyTime = new HashMap<>();
    /** uid -> day -> leisure minutes already exchanged. */
    final Map<String, Map<String, Integer>> leisureUsed = new HashMap<>();
    /** uid -> kind ("book", "lesson", "video") -> ids. */
    final Map<String, Map<String, Set<String>>> favourites = new HashMap<>();
    final List<JsonObject> errorReports = new ArrayList<>();
    final Map<String, LocalServer.Upload> uploads = new HashMap<>();
    /** lesson id + "/" + lyric type -> lyric text saved by /api_product/savesong. */
    final Map<String, String> lyricEdits = new HashMap<>();
    final Map<String, List<JsonObject>> comments = new HashMap<>();
    /** Lesson id -> uid -> the level (1-5) the user gave the video. */
    final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    final List<JsonObject> dubs = new ArrayList<>();
    final Map<String, JsonObject> orders = new HashMap<>();
    final List<JsonObject> recordings = new ArrayList<>();
    /** Sentence id -> the URL of its own cut mp3 (/api_product/addmp3); lessons whose audio was cut. */
    final Map<String, String> sentenceAudio = new HashMap<>();
    final Set<String> cutLessons = new LinkedHashSet<>();
    final Map<String, List<JsonObject>> wrongAnswers = new HashMap<>();
    /** Books recommended to "friend:uid" or "group:gid", and those marked important there. */
    final Map<String, Set<String>> bookShares = new HashMap<>();
    final Map<String, Set<String>> importantBooks = new HashMap<>();
    private int seq = 90000;

    State(JsonObject content) {
        this.content = content;
        for (JsonElement b : arr("books")) {
            JsonObject book = b.getAsJsonObject();
            books.put(s(book, "id"), book);
            for (JsonElement u : arr(book, "units")) {
                JsonObject unit = u.getAsJsonObject();
                units.put(s(unit, "id"), unit);
                bookOfUnit.put(s(unit, "id"), book);
                for (JsonElement l : arr(unit, "lessons")) {
                    JsonObject lesson = l.getAsJsonObject();
                    lessons.put(s(lesson, "id"), lesson);
                    unitOfLesson.put(s(lesson, "id"), unit);
                }
            }
        }
        for (JsonElement u : arr("users")) {
            addUser(u.getAsJsonObject().deepCopy());
        }
        for (JsonElement f : arr("friends")) {
            JsonArray pair = f.getAsJsonArray();
            link(pair.get(0).getAsString(), pair.get(1).getAsString(), "1");
            link(pair.get(1).getAsString(), pair.get(0).getAsString(), "1");
        }
        for (JsonElement g : arr("groups")) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            JsonArray list = group.remove("members").getAsJsonArray();
            groups.put(s(group, "gid"), group);
            Map<String, String> m = new LinkedHashMap<>();
            m.put(s(group, "uid"), "1");
            for (JsonElement uid : list) {
                m.put(uid.getAsString(), "1");
            }
            members.put(s(group, "gid"), m);
        }
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    /** A user with every UserEntity field the app reads; all start unpaid. */
    JsonObject addUser(JsonObject user) {
        if (!user.has("uid")) {
            user.addProperty("uid", nextId());
        }
        // every user has a free course (the player's course list): book 100, the one Tom's seed names
        if (!user.has("freecourseid")) {
            user.addProperty("freecourseid", "100");
            user.addProperty("freecoursename", s(books.get("100"), "name"));
        }
        String[] empty = {"nickname", "face", "logintype", "openid", "unionid", "mobile", "gid", "grade_id",
                "grade_name", "grade_id_new", "grade_name_new", "vipcourseid", "vipcoursename", "freecourseid",
                "freecoursename", "jp_courseid", "zh_courseid", "vipend", "pop", "pop_mid", "age", "sex", "school",
                "school_name", "qq", "weixin", "vip_price", "code_url", "real_name", "remark"};
        for (String key : empty) {
            if (!user.has(key)) {
                user.addProperty(key, "");
            }
        }
        user.addProperty("isvip", "0");
        setDefault(user, "iswx", 0);
        setDefault(user, "status", 1);
        setDefault(user, "capacity", 0);
        setDefault(user, "capacity_jp", 0);
        setDefault(user, "capacity_zh", 0);
        users.put(s(user, "uid"), user);
        return user;
    }

    private static void setDefault(JsonObject o, String key, Number value) {
        if (!o.has(key)) {
            o.addProperty(key, value);
        }
    }

    JsonObject byMobile(String mobile) {
        for (JsonObject u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(s(u, "mobile"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject user(String uid) {
        JsonObject u = users.get(uid);
        if (u == null) {
            throw new LocalServer.Fail("1", "用户不存在");
        }
        return u;
    }

    void link(String a, String b, String state) {
        links.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, state);
    }

    String linkState(String a, String b) {
        Map<String, String> m = links.get(a);
        return m == null ? null : m.get(b);
    }

    boolean friends(String a, String b) {
        return "1".equals(linkState(a, b));
    }

    Set<String> fav(String uid, String kind) {
        return favourites.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashSet<>());
    }

    Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    /** The best score per question (qid) of a user, over results of the given add_type (null: all). */
    Map<String, Double> bestScores(String uid, String addType) {
        return best(uid, q -> true, addType, new long[]{Long.MIN_VALUE, Long.MAX_VALUE});
    }

    /** Sum of best scores of a user's results submitted since the given time (ms). */
    double scoreSince(String uid, long since, String addType) {
        return best(uid, q -> true, addType, new long[]{since, Long.MAX_VALUE}).values().stream().mapToDouble(Double::doubleValue).sum();
    }

    /**
     * The best score per question of a user's results in [from, to) whose qid qids takes, of one add_type (null or "":
     * all).
     */
    Map<String, Double> best(String uid, java.util.function.Predicate<String> qids, String addType, long[] window) {
        Map<String, Double> best = new LinkedHashMap<>();
        for (JsonObject r : results) {
            if (uid.equals(s(r, "uid")) && qids.test(s(r, "qid"))
                    && (addType == null || addType.isEmpty() || addType.equals(s(r, "add_type")))
                    && r.get("time").getAsLong() >= window[0] && r.get("time").getAsLong() < window[1]) {
                best.merge(s(r, "qid"), r.get("score").getAsDouble(), Math::max);
            }
        }
        return best;
    }

    JsonArray arr(String key) {
        return arr(content, key);
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
