package com.alvonor.yctlw.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static com.alvonor.yctlw.localserver.State.arr;
import static com.alvonor.yctlw.localserver.State.s;

/**
 * The endpoints of the local stand-in for the app's server (see LocalServer) that deal with
 * people: session and profile, friends, groups and group exams, scores and ranks, study time,
 * VIP orders (never paid), uploads, the web pages the app opens or shares, and plain stand-ins for
 * the outside translate and essay-scoring services that the app's client also sends here. The
 * content endpoints are in {@link Content}.
 */
class Api {
    /** The key of ForgetPasswordActivity's sign (md5 of the sorted parameters and this key). */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** Profile fields a client may change through /api_user/update. */
    private static final String[] EDITABLE = {"nickname", "face", "grade_id", "grade_name", "grade_id_new",
            "grade_name_new", "vipcourseid", "vipcoursename", "freecourseid", "freecoursename", "jp_courseid",
            "zh_courseid", "capacity", "capacity_jp", "capacity_zh", "age", "sex", "school", "school_name", "qq",
            "weixin", "real_name"};

    final LocalServer server;
    final State st;
    private Content content;
    private final Random random = new Random();

    Api(LocalServer server) {
        this.server = server;
        this.st = server.state;
    }

    void on(String path, LocalServer.Handler handler) {
        server.routes.put(path, handler);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else {
                o.addProperty((String) kv[i], v == null ? "" : v.toString());
            }
        }
        return o;
    }

    static JsonObject list(JsonArray list) {
        return obj("list", list);
    }

    /** Page p (from 1) of ps items; without p the whole list. */
    static JsonArray page(List<JsonObject> all, LocalServer.Req req) {
        int ps = req.i("ps", req.i("pagesize", 20));
        int p = req.i("p", req.i("page", 0));
        JsonArray out = new JsonArray();
        int from = p <= 0 ? 0 : (p - 1) * ps;
        int to = p <= 0 ? all.size() : Math.min(all.size(), from + ps);
        for (int i = from; i < to; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    static String num(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.format("%.1f", d);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void need(boolean ok, String msg) {
        if (!ok) {
            throw new LocalServer.Fail("1", msg);
        }
    }

    void register() {
        session();
        social();
        scores();
        vipAndUploads();
        pages();
        services();
        content = new Content(this);
        content.register();
    }

    // ------------------------------------------------------------ session, login, user profile

    private void startSession(LocalServer.Req req, JsonObject user) {
        String uid = s(user, "uid");
        st.sessions.entrySet().removeIf(e -> uid.equals(e.getValue()) && st.replaced.add(e.getKey()));
        req.newToken = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(req.newToken, uid);
    }

    /** The user as UserEntity, with the scores computed from the results. */
    JsonObject userView(String uid) {
        JsonObject u = st.user(uid).deepCopy();
        u.addProperty("scores_all", num(st.scoreSince(uid, 0, null)));
        u.addProperty("all", u.get("scores_all").getAsString());
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long today = c.getTimeInMillis();
        u.addProperty("yesterday", num(st.scoreSince(uid, today - 86400000L, null) - st.scoreSince(uid, today, null)));
        u.addProperty("last_week", num(st.scoreSince(uid, today - 7 * 86400000L, null)));
        u.addProperty("last_month", num(st.scoreSince(uid, today - 30 * 86400000L, null)));
        return u;
    }

    /** A user as another user sees it (FriendDetailsEntity). */
    JsonObject details(String uid, String viewer) {
        JsonObject u = userView(uid);
        JsonObject d = new JsonObject();
        for (String key : new String[]{"uid", "real_name", "nickname", "face", "school", "grade_name", "scores_all"}) {
            d.addProperty(key, s(u, key));
        }
        d.addProperty("sex", parseInt(s(u, "sex")));
        d.addProperty("age", parseInt(s(u, "age")));
        d.addProperty("city", s(u, "city"));
        d.addProperty("province", s(u, "province"));
        Map<String, String> rm = st.remarks.get(viewer);
        d.addProperty("remark", rm == null || rm.get(uid) == null ? "" : rm.get(uid));
        d.addProperty("is_friend", st.friends(viewer, uid) ? 1 : 0);
        d.addProperty("teacher", s(u, "_teacher"));
        d.addProperty("likes", 0);
        d.addProperty("medal", 0);
        double all = st.scoreSince(uid, 0, null);
        for (int t = 0; t < 3; t++) {
            double part = st.scoreSince(uid, 0, String.valueOf(t));
            d.addProperty("scores_all_0" + (t + 1), num(part));
            d.addProperty("scores_all_0" + (t + 1) + "_rate", all == 0 ? "0" : num(100 * part / all));
        }
        int exams = 0;
        int done = 0;
        for (JsonObject exam : st.groupExams) {
            if ("1".equals(memberState(s(exam, "gid"), uid))) {
                exams++;
                String qids = "," + s(exam, "qid") + ",";
                if (st.bestScores(uid, null).keySet().stream().anyMatch(q -> qids.contains("," + q + ","))) {
                    done++;
                }
            }
        }
        d.addProperty("exam", String.valueOf(exams));
        d.addProperty("exam_rate", exams == 0 ? "0" : num(100.0 * done / exams));
        JsonArray groups = new JsonArray();
        for (JsonObject g : st.groups.values()) {
            if ("1".equals(memberState(s(g, "gid"), uid))) {
                groups.add(groupView(g, viewer));
            }
        }
        d.add("group", groups);
        return d;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void session() {
        on("/api_user/login", req -> {
            JsonObject user = st.byMobile(req.p("mobile"));
            need(user != null, "该手机号未注册");
            need(!req.p("password").isEmpty() && req.p("password").equals(s(user, "_password")), "密码错误");
            startSession(req, user);
            return obj("user", userView(s(user, "uid")));
        });
        on("/api_user/third", req -> {
            need(!req.p("openid").isEmpty(), "缺少openid");
            JsonObject user = null;
            for (JsonObject u : st.users.values()) {
                boolean sameUnion = !req.p("unionid").isEmpty() && req.p("unionid").equals(s(u, "unionid"));
                if (sameUnion || (req.p("openid").equals(s(u, "openid")) && req.p("type").equals(s(u, "logintype")))) {
                    user = u;
                }
            }
            if (user == null) {
                user = st.addUser(obj("openid", req.p("openid"), "unionid", req.p("unionid"),
                        "logintype", req.p("type"), "channel", req.p("channel"),
                        "nickname", req.params.getOrDefault("nickname", "用户" + (st.users.size() + 1))));
            }
            if (!req.p("face").isEmpty()) {
                user.addProperty("face", req.p("face"));
            }
            if ("2".equals(req.p("type")) || "WX".equals(req.p("type"))) {
                user.addProperty("iswx", 1);
            }
            startSession(req, user);
            JsonObject data = obj("uid", s(user, "uid"));
            data.add("user", userView(s(user, "uid")));
            return data;
        });
        on("/api_user/my", req -> obj("user", userView(req.uid())));
        on("/api_user/get", req -> {
            String viewer = req.uid();
            return obj("user", details(req.p("uid").isEmpty() ? viewer : req.p("uid"), viewer));
        });
        on("/api_user/update", req -> {
            JsonObject user = req.user();
            int changed = 0;
            for (String key : EDITABLE) {
                if (req.params.containsKey(key) && key.startsWith("capacity")) {
                    try {
                        user.addProperty(key, Double.parseDouble(req.p(key)));
                    } catch (NumberFormatException e) {
                        throw new LocalServer.Fail("1", "能力值应为数字");
                    }
                    changed++;
                } else if (req.params.containsKey(key)) {
                    user.addProperty(key, req.p(key));
                    changed++;
                }
            }
            if (req.params.containsKey("term")) {
                user.addProperty("grade_id", req.p("term"));
                changed++;
            }
            if (req.params.containsKey("teacher")) {
                user.addProperty("_teacher", req.p("teacher"));
                changed++;
            }
            need(changed > 0, "没有要修改的内容");
            return obj("user", userView(s(user, "uid")));
        });
        on("/api_user/code", req -> {
            String mobile = req.p("mobile");
            need(mobile.matches("1\\d{10}"), "手机号格式不正确");
            String expected = md5("mobile=" + mobile + "&os=" + req.p("os") + "&time=" + req.p("time")
                    + "&version=" + req.p("version") + "&key=" + SIGN_KEY);
            need(expected.equalsIgnoreCase(req.p("sign")), "签名错误");
            String code = String.format("%06d", random.nextInt(1000000));
            st.codes.put(mobile, code);
            System.out.println("[local server] SMS to " + mobile + ": verification code " + code);
            return new JsonObject();
        });
        // Sets the password of a mobile number after the code check; a new number becomes a new user.
        on("/api_user/forget", req -> {
            String mobile = req.p("mobile");
            need(st.codes.containsKey(mobile) && st.codes.get(mobile).equals(req.p("code")), "验证码错误");
            need(!req.p("password").isEmpty(), "密码不能为空");
            st.codes.remove(mobile);
            JsonObject user = st.byMobile(mobile);
            if (user == null) {
                user = st.addUser(obj("mobile", mobile, "nickname", "用户" + mobile.substring(7)));
            }
            user.addProperty("_password", req.p("password"));
            return new JsonObject();
        });
        on("/api_user/pop", req -> {
            JsonObject user = req.user();
            String code = req.p("code").trim();
            JsonObject promo = null;
            for (JsonElement p : st.arr("promo")) {
                if (s(p.getAsJsonObject(), "code").equalsIgnoreCase(code)) {
                    promo = p.getAsJsonObject();
                }
            }
            need(promo != null, "推广码不存在");
            need(s(user, "pop").isEmpty(), "已填写过推广码");
            user.addProperty("pop", s(promo, "code"));
            user.addProperty("pop_mid", s(promo, "mid"));
            return obj("pop", s(promo, "code"));
        });
        on("/api_user/grade", req -> list(st.arr("grades")));
        on("/api_user/foredit", req -> obj("school", st.arr("schools"), "grade", Content.bookList(this, req.uid(), null)));
        on("/api_main/version", req -> {
            JsonObject v = st.content.getAsJsonObject("versions").getAsJsonObject(req.p("type").isEmpty() ? "5" : req.p("type"));
            need(v != null, "未知的版本类型");
            boolean newer = v.get("code").getAsInt() > req.i("code", 0);
            return obj("content", newer ? s(v, "content") : "", "download", newer ? s(v, "download") : "",
                    "isupdate", newer && v.get("force").getAsInt() == 1 ? "1" : "0", "code", s(v, "code"));
        });
        on("/api_main/allversion", req -> list(st.arr("apps")));
        on("/api_user/myteacher", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : s(req.user(), "_teacher").split(",")) {
                JsonObject t = st.users.get(id.trim());
                if (t != null) {
                    out.add(teacherView(t));
                }
            }
            return list(page(out, req));
        });
        on("/api_user/teacher", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : st.users.values()) {
                if ("1".equals(s(u, "is_teacher")) && s(u, "real_name").contains(req.p("realname"))) {
                    out.add(teacherView(u));
                }
            }
            return list(page(out, req));
        });
        // Pad leisure time: one free minute for every two minutes studied today, less what was exchanged.
        on("/api_user/leisure", req -> obj("min", String.valueOf(leisureMinutes(req.uid()))));
        on("/api_user/exchange", req -> {
            String uid = req.uid();
            need(!req.p("device").isEmpty(), "缺少设备号");
            int min = leisureMinutes(uid);
            need(min > 0, "没有可兑换的休闲时间，先去学习吧");
            st.leisureUsed.computeIfAbsent(uid, k -> new LinkedHashMap<>()).merge(today(), min, Integer::sum);
            return obj("min", String.valueOf(min));
        });
    }

    private JsonObject teacherView(JsonObject u) {
        return obj("id", s(u, "uid"), "realname", s(u, "real_name"), "face", s(u, "face"));
    }

    private int leisureMinutes(String uid) {
        Map<String, Integer> days = st.studyTime.getOrDefault(uid, Collections.emptyMap());
        int used = st.leisureUsed.getOrDefault(uid, Collections.emptyMap()).getOrDefault(today(), 0);
        return days.getOrDefault(today(), 0) / 120 - used;
    }

    // ------------------------------------------------------------ friends, groups, group exams

    String memberState(String gid, String uid) {
        Map<String, String> m = st.members.get(gid);
        return m == null ? null : m.get(uid);
    }

    JsonObject groupView(JsonObject g, String viewer) {
        JsonObject owner = st.users.get(s(g, "uid"));
        Map<String, String> m = st.members.get(s(g, "gid"));
        int users = 0;
        for (String state : m.values()) {
            users += "1".equals(state) ? 1 : 0;
        }
        String mine = m.get(viewer);
        return obj("gid", s(g, "gid"), "name", s(g, "name"), "picture", s(g, "picture"), "uid", s(g, "uid"),
                "main_name", owner == null ? "" : s(owner, "nickname"), "main_face", owner == null ? "" : s(owner, "face"),
                "users", users, "isjoin", "1".equals(mine) ? 1 : "0".equals(mine) ? 2 : 0);
    }

    JsonObject group(String gid) {
        JsonObject g = st.groups.get(gid);
        need(g != null, "群组不存在");
        return g;
    }

    /** A user in a list (UserEntity), with the remark the viewer gave and hits, the users who entered their promotion code. */
    JsonObject listUser(String uid, String viewer) {
        JsonObject u = userView(uid);
        Map<String, String> rm = st.remarks.get(viewer);
        u.addProperty("remark", rm == null || rm.get(uid) == null ? "" : rm.get(uid));
        int hits = 0;
        for (JsonElement p : st.arr("promo")) {
            if (uid.equals(s(p.getAsJsonObject(), "uid"))) {
                for (JsonObject other : st.users.values()) {
                    hits += s(p.getAsJsonObject(), "code").equals(s(other, "pop")) ? 1 : 0;
                }
            }
        }
        u.addProperty("hits", String.valueOf(hits));
        return u;
    }

    private void social() {
        // uid is the other user's ID or mobile number (the app's field takes either).
        on("/api_friend/add", req -> {
            String me = req.uid();
            JsonObject byMobile = st.users.containsKey(req.p("uid")) ? null : st.byMobile(req.p("uid"));
            String other = byMobile != null ? s(byMobile, "uid") : req.p("uid");
            st.user(other);
            need(!me.equals(other), "不能添加自己为好友");
            need(!st.friends(me, other), "已经是好友");
            if ("0".equals(st.linkState(other, me))) {
                st.link(me, other, "1");
                st.link(other, me, "1");
                return obj("state", "1");
            }
            st.link(me, other, "0");
            return obj("state", "0");
        });
        on("/api_friend/delete", req -> {
            String me = req.uid();
            String other = req.p("uid");
            boolean had = st.links.getOrDefault(me, new LinkedHashMap<>()).remove(other) != null;
            had |= st.links.getOrDefault(other, new LinkedHashMap<>()).remove(me) != null;
            need(had, "不是好友");
            return new JsonObject();
        });
        // state 1 accepts the requests of uid (comma separated), 2 refuses them.
        on("/api_friend/handle", req -> {
            String me = req.uid();
            int n = 0;
            for (String other : req.p("uid").split(",")) {
                if (!"0".equals(st.linkState(other.trim(), me))) {
                    continue;
                }
                n++;
                if ("1".equals(req.p("state"))) {
                    st.link(me, other.trim(), "1");
                    st.link(other.trim(), me, "1");
                } else {
                    st.links.get(other.trim()).remove(me);
                }
            }
            need(n > 0, "没有该好友请求");
            return new JsonObject();
        });
        // state 2: the requests to me; else my friends, with the scores of each period (type only picks
        // which one the list shows). keyword filters by nickname, real name or remark.
        on("/api_friend/list", req -> {
            String me = req.uid();
            List<JsonObject> out = new ArrayList<>();
            String kw = req.p("keyword");
            if ("2".equals(req.p("state"))) {
                for (Map.Entry<String, Map<String, String>> e : st.links.entrySet()) {
                    if ("0".equals(e.getValue().get(me))) {
                        out.add(listUser(e.getKey(), me));
                    }
                }
            } else {
                Map<String, String> mine = st.links.getOrDefault(me, Collections.emptyMap());
                for (Map.Entry<String, String> e : mine.entrySet()) {
                    JsonObject u = listUser(e.getKey(), me);
                    if ("1".equals(e.getValue()) && (kw.isEmpty() || s(u, "nickname").contains(kw)
                            || s(u, "real_name").contains(kw) || s(u, "remark").contains(kw))) {
                        out.add(u);
                    }
                }
            }
            return list(page(out, req));
        });
        on("/api_friend/remark", req -> {
            String me = req.uid();
            need(st.friends(me, req.p("fuid")), "不是好友");
            st.remarks.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(req.p("fuid"), req.p("remark"));
            return new JsonObject();
        });
        on("/api_friend/realname", req -> {
            String me = req.uid();
            String uid = req.p("uid").isEmpty() ? me : req.p("uid");
            if (uid.equals(me)) {
                req.user().addProperty("real_name", req.p("real_name"));
            } else {
                need(st.friends(me, uid), "不是好友");
                st.remarks.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(uid, req.p("real_name"));
            }
            return new JsonObject();
        });
        on("/api_group/create", req -> {
            String me = req.uid();
            need(!req.p("name").trim().isEmpty(), "群名称不能为空");
            String gid = st.nextId();
            st.groups.put(gid, obj("gid", gid, "name", req.p("name").trim(), "uid", me, "picture", "@/files/img/group.png"));
            Map<String, String> m = new LinkedHashMap<>();
            m.put(me, "1");
            // the ticked friends (ids, comma separated) who are my friends
            for (String uid : req.p("uid").split(",")) {
                if (st.friends(me, uid.trim())) {
                    m.put(uid.trim(), "1");
                }
            }
            st.members.put(gid, m);
            return obj("gid", gid);
        });
        on("/api_group/edit", req -> {
            JsonObject g = ownGroup(req);
            need(!req.p("name").trim().isEmpty(), "群名称不能为空");
            g.addProperty("name", req.p("name").trim());
            return new JsonObject();
        });
        // Without uid (or with my own uid) I ask to join; the owner or an admin giving uids (comma separated) adds those users.
        on("/api_group/join", req -> {
            String me = req.uid();
            JsonObject g = group(req.p("gid"));
            boolean owner = canManage(g, me);
            for (String uid : (req.p("uid").isEmpty() ? me : req.p("uid")).split(",")) {
                st.user(uid.trim());
                need(!"1".equals(memberState(s(g, "gid"), uid.trim())), "已经在群里");
                st.members.get(s(g, "gid")).put(uid.trim(), owner ? "1" : "0");
            }
            return obj("state", owner ? "1" : "0");
        });
        // The owner accepts (state 1) or refuses the request of uid.
        on("/api_group/check", req -> {
            JsonObject g = ownGroup(req);
            Map<String, String> m = st.members.get(s(g, "gid"));
            need("0".equals(m.get(req.p("uid"))), "没有该入群申请");
            if ("1".equals(req.p("state"))) {
                m.put(req.p("uid"), "1");
            } else {
                m.remove(req.p("uid"));
            }
            return new JsonObject();
        });
        on("/api_group/list", req -> {
            String me = req.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.groups.values()) {
                if ("1".equals(memberState(s(g, "gid"), me))) {
                    out.add(groupView(g, me));
                }
            }
            return list(page(out, req));
        });
        on("/api_group/search", req -> {
            String me = req.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.groups.values()) {
                if (s(g, "name").contains(req.p("name")) || s(g, "gid").equals(req.p("name"))) {
                    out.add(groupView(g, me));
                }
            }
            return list(page(out, req));
        });
        // Join requests to the groups I own or administer.
        on("/api_group/request", req -> {
            String me = req.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.groups.values()) {
                if (!canManage(g, me)) {
                    continue;
                }
                for (Map.Entry<String, String> e : st.members.get(s(g, "gid")).entrySet()) {
                    if ("0".equals(e.getValue())) {
                        JsonObject u = st.user(e.getKey());
                        out.add(obj("gid", s(g, "gid"), "group_name", s(g, "name"), "uid", e.getKey(),
                                "nickname", s(u, "nickname"), "real_name", s(u, "real_name"), "face", s(u, "face")));
                    }
                }
            }
            return list(page(out, req));
        });
        // The members, with the names the owner gave them (type only picks which period's score the list shows).
        on("/api_group/user", req -> {
            String me = req.uid();
            JsonObject g = group(req.p("gid"));
            Map<String, String> names = st.groupRemarks.getOrDefault(s(g, "gid"), Collections.emptyMap());
            List<JsonObject> out = new ArrayList<>();
            for (String uid : groupMembers(s(g, "gid"))) {
                JsonObject u = listUser(uid, me);
                if (names.containsKey(uid)) {
                    u.addProperty("remark", names.get(uid));
                }
                u.addProperty("gid", s(g, "gid"));
                u.addProperty("status", s(g, "uid").equals(uid) ? 3 : canManage(g, uid) ? 2 : 1);
                out.add(u);
            }
            return list(page(out, req));
        });
        // The owner makes members (uids, comma separated) administrators of the group.
        on("/api_group/manage", req -> {
            JsonObject g = group(req.p("gid"));
            need(s(g, "uid").equals(req.uid()), "只有群主可以设置管理员");
            JsonArray admins = g.has("_admins") ? g.getAsJsonArray("_admins") : new JsonArray();
            for (String uid : req.p("uids").split(",")) {
                need("1".equals(memberState(s(g, "gid"), uid.trim())), "不在群里");
                admins.add(uid.trim());
            }
            g.add("_admins", admins);
            return new JsonObject();
        });
        on("/api_group/mobile", req -> {
            JsonObject g = ownGroup(req);
            JsonObject u = st.byMobile(req.p("mobile"));
            need(u != null, "该手机号未注册");
            st.members.get(s(g, "gid")).put(s(u, "uid"), "1");
            return new JsonObject();
        });
        // A member leaves, or the owner (or an admin) removes members (uid, comma separated); the owner
        // leaving ends the group.
        on("/api_group/out", req -> {
            String me = req.uid();
            JsonObject g = group(req.p("gid"));
            String uids = req.p("uid").isEmpty() ? me : req.p("uid");
            for (String uid : uids.split(",")) {
                uid = uid.trim();
                need(uid.equals(me) || canManage(g, me), "只有群主可以移除成员");
                if (uid.equals(s(g, "uid"))) {
                    st.groups.remove(s(g, "gid"));
                    st.members.remove(s(g, "gid"));
                    return new JsonObject();
                }
                need(st.members.get(s(g, "gid")).remove(uid) != null, "不在群里");
            }
            return new JsonObject();
        });
        on("/api_group/remark", req -> {
            JsonObject g = ownGroup(req);
            need("1".equals(memberState(s(g, "gid"), req.p("uid"))), "不在群里");
            st.groupRemarks.computeIfAbsent(s(g, "gid"), k -> new LinkedHashMap<>()).put(req.p("uid"), req.p("remark"));
            return new JsonObject();
        });
        // Group exams: the owner shares questions (qid: question ids of one lesson, comma separated) for a time window.
        on("/api_question/share", req -> {
            JsonObject g = ownGroup(req);
            String first = req.p("qid").split(",")[0].trim();
            need(!lessonOf(first).isEmpty(), "题目不存在");
            st.groupExams.add(obj("gid", s(g, "gid"), "qid", req.p("qid"), "cid", lessonOf(first),
                    "start", req.p("start"), "end", req.p("end")));
            return new JsonObject();
        });
        on("/api_question/sharelistv2", req -> {
            String me = req.uid();
            need("1".equals(memberState(req.p("gid"), me)), "不在群里");
            JsonArray out = new JsonArray();
            for (JsonObject exam : st.groupExams) {
                if (s(exam, "gid").equals(req.p("gid"))) {
                    out.add(Content.groupTest(this, exam));
                }
            }
            return list(out);
        });
    }

    /** The group of gid, which the requesting user owns or administers. */
    private JsonObject ownGroup(LocalServer.Req req) {
        JsonObject g = group(req.p("gid"));
        need(canManage(g, req.uid()), "只有群主可以操作");
        return g;
    }

    private static boolean canManage(JsonObject g, String uid) {
        return s(g, "uid").equals(uid)
                || (g.has("_admins") && g.getAsJsonArray("_admins").contains(new com.google.gson.JsonPrimitive(uid)));
    }

    // ------------------------------------------------------------ scores, ranks, study time

    /** The lesson a question id belongs to: the longest lesson id it starts with. */
    String lessonOf(String qid) {
        String best = "";
        for (String id : st.lessons.keySet()) {
            if (qid.startsWith(id) && id.length() > best.length()) {
                best = id;
            }
        }
        return best;
    }

    void addResult(String uid, String qid, String addType, double score, int rights) {
        st.results.add(obj("uid", uid, "qid", qid, "cid", lessonOf(qid), "add_type", addType,
                "score", score, "rights", rights, "time", System.currentTimeMillis()));
        content.noteWrong(uid, qid, score);
    }

    /** Ranks users by their results in [from, to) (optionally of one lesson, unit or book, or one add_type; 99 is all). */
    JsonArray rank(List<String> uids, String viewer, java.util.function.Predicate<String> qids, String addType, long[] window) {
        if ("99".equals(addType)) {
            addType = "";
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String uid : uids) {
            JsonObject u = userView(uid);
            Map<String, String> rm = st.remarks.get(viewer);
            Map<String, Integer> days = st.studyTime.get(uid);
            rows.add(obj("uid", uid, "nickname", s(u, "nickname"), "real_name", s(u, "real_name"), "face", s(u, "face"),
                    "remark", rm == null || rm.get(uid) == null ? "" : rm.get(uid), "capacity", s(u, "capacity"),
                    "scores_all", sum(st.best(uid, qids, addType, window)), "scores_all_01", sum(st.best(uid, qids, "0", window)),
                    "scores_all_02", sum(st.best(uid, qids, "1", window)), "scores_all_03", sum(st.best(uid, qids, "2", window)),
                    "qualified", st.set(st.qualified, uid).size(),
                    "today_time", String.valueOf(days == null || days.get(today()) == null ? 0 : days.get(today()) / 60)));
        }
        rows.sort((a, b) -> Double.compare(b.get("scores_all").getAsDouble(), a.get("scores_all").getAsDouble()));
        // num: the rank, from 1 (MyScoreSortAdapter shows it and gives the medals to 1 to 3)
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("num", i + 1);
        }
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    static String sum(Map<String, Double> best) {
        return num(best.values().stream().mapToDouble(Double::doubleValue).sum());
    }

    List<String> meAndFriends(String me) {
        List<String> uids = new ArrayList<>();
        uids.add(me);
        for (Map.Entry<String, String> e : st.links.getOrDefault(me, Collections.emptyMap()).entrySet()) {
            if ("1".equals(e.getValue())) {
                uids.add(e.getKey());
            }
        }
        return uids;
    }

    List<String> groupMembers(String gid) {
        group(gid);
        List<String> uids = new ArrayList<>();
        for (Map.Entry<String, String> e : st.members.get(gid).entrySet()) {
            if ("1".equals(e.getValue())) {
                uids.add(e.getKey());
            }
        }
        return uids;
    }

    /**
     * The period [from, to) a rank type names. SingleScoreActivity's stype: 4 today, 2 yesterday, 7 this week,
     * 1 last week, 8 this month, 3 last month, else all time; MyScoreActivity's type: 1 all, 2 week, 3 day.
     */
    static long[] window(String stype, boolean myScore) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long day = 86400000L;
        long today = c.getTimeInMillis();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        long week = c.getTimeInMillis() > today ? c.getTimeInMillis() - 7 * day : c.getTimeInMillis();
        c.setTimeInMillis(today);
        c.set(Calendar.DAY_OF_MONTH, 1);
        long month = c.getTimeInMillis();
        c.add(Calendar.MONTH, -1);
        long lastMonth = c.getTimeInMillis();
        if (myScore) {
            stype = "2".equals(stype) ? "7" : "3".equals(stype) ? "4" : "5";
        }
        switch (stype) {
            case "4":
                return new long[]{today, Long.MAX_VALUE};
            case "2":
                return new long[]{today - day, today};
            case "7":
                return new long[]{week, Long.MAX_VALUE};
            case "1":
                return new long[]{week - 7 * day, week};
            case "8":
                return new long[]{month, Long.MAX_VALUE};
            case "3":
                return new long[]{lastMonth, month};
            default:
                return new long[]{0, Long.MAX_VALUE};
        }
    }

    /** Start of a period of MyScoreUtil: 1 today, 2 this week, else all time. */
    static long since(String type) {
        return window("1".equals(type) ? "4" : "2".equals(type) ? "7" : "5", false)[0];
    }

    private void scores() {
        // data: "qid-score" entries joined by commas (GradeDialog, OkhttpUtil.submitOneQuestion).
        on("/api_question/addresult", req -> {
            String uid = req.uid();
            int n = 0;
            for (String item : req.p("data").split(",")) {
                int dash = item.lastIndexOf('-');
                if (dash > 0) {
                    try {
                        double score = Double.parseDouble(item.substring(dash + 1).trim());
                        addResult(uid, item.substring(0, dash).trim(), req.p("add_type").isEmpty() ? "0" : req.p("add_type"),
                                score, score > 0 ? 1 : 0);
                        n++;
                    } catch (NumberFormatException ignored) {
                        // a malformed entry is skipped
                    }
                }
            }
            need(n > 0, "没有可提交的成绩");
            return obj("num", n, "scores_all", num(st.scoreSince(uid, 0, null)));
        });
        on("/api_question/submitted", req -> {
            String uid = req.uid();
            JsonArray out = new JsonArray();
            for (JsonObject r : st.results) {
                if (uid.equals(s(r, "uid")) && s(r, "qid").startsWith(req.p("cid") + req.p("qid"))
                        && (req.p("add_type").isEmpty() || req.p("add_type").equals(s(r, "add_type")))) {
                    out.add(obj("qid", s(r, "qid"), "add_type", parseInt(s(r, "add_type")), "rights", r.get("rights"),
                            "score", r.get("score")));
                }
            }
            return list(out);
        });
        on("/api_question/score", req -> {
            Double best = st.bestScores(req.uid(), null).get(req.p("qid"));
            return obj("score", best == null ? 0 : best);
        });
        on("/api_question/qualified", req -> {
            need(st.lessons.containsKey(req.p("cid")), "课程不存在");
            st.set(st.qualified, req.uid()).add(req.p("cid"));
            return new JsonObject();
        });
        on("/api_question/read", req -> {
            Set<String> read = st.set(st.read, req.uid());
            for (String cid : req.p("cids").split(",")) {
                if (st.lessons.containsKey(cid.trim())) {
                    read.add(cid.trim());
                }
            }
            return obj("num", read.size());
        });
        // Study time: the app sends the day's running total of seconds (StudyTimeCountTool).
        on("/api_question/time", req -> {
            int sec = req.i("time", -1);
            need(sec >= 0, "时间格式不正确");
            Map<String, Integer> days = st.studyTime.computeIfAbsent(req.uid(), k -> new LinkedHashMap<>());
            days.merge(today(), sec, Math::max);
            return obj("time", days.get(today()));
        });
        // Ranks: all users (no gid), me and my friends (gid -1) or a group; cid, unitid or pid (a book)
        // narrow to the results of those lessons.
        on("/api_question/rank", req -> {
            String me = req.uid();
            String gid = req.p("gid");
            List<String> uids = gid.isEmpty() ? new ArrayList<>(st.users.keySet())
                    : "-1".equals(gid) ? meAndFriends(me) : groupMembers(gid);
            String under = !req.p("pid").isEmpty() ? req.p("pid") : !req.p("cid").isEmpty() ? req.p("cid") : req.p("unitid");
            List<String> lessons = lessonsUnder(under);
            // type (pid, qid and level of one question kind, e.g. "03031") narrows a lesson's ranking to that kind
            return obj("user", page(toList(rank(uids, me, q -> (lessons == null || lessons.contains(lessonOf(q)))
                    && q.startsWith(req.p("cid") + req.p("type")), req.p("add_type"), window(req.p("stype"), false))), req));
        });
        on("/api_friend/scores", req -> {
            String me = req.uid();
            return obj("user", page(toList(rank(meAndFriends(me), me, q -> true, "", window(req.p("type"), true))), req));
        });
        on("/api_group/scores", req -> {
            String me = req.uid();
            List<String> uids = groupMembers(req.p("gid"));
            return obj("user", page(toList(rank(uids, me, q -> true, "", window(req.p("type"), true))), req));
        });
        on("/api_user/myscore", req -> {
            String uid = req.uid();
            JsonObject out = new JsonObject();
            String[][] periods = {{"day", "1"}, {"week", "2"}, {"all", "0"}};
            for (String[] p : periods) {
                long since = since(p[1]);
                out.addProperty("scores_" + p[0], num(st.scoreSince(uid, since, null)));
                for (int t = 0; t < 3; t++) {
                    out.addProperty("scores_" + p[0] + "_0" + (t + 1), num(st.scoreSince(uid, since, String.valueOf(t))));
                }
            }
            return obj("user", out);
        });
        // A user's results, newest first (StudyRecordEntity).
        on("/api_user/question", req -> {
            String uid = req.p("uid").isEmpty() ? req.uid() : req.p("uid");
            req.uid();
            List<JsonObject> out = new ArrayList<>();
            for (int i = st.results.size() - 1; i >= 0; i--) {
                JsonObject r = st.results.get(i);
                if (uid.equals(s(r, "uid"))) {
                    out.add(Content.studyRecord(this, r));
                }
            }
            return list(page(out, req));
        });
        // The lessons a user passed or studied (NewStudyRecordEntity); type 2: studied last week, 1: last month,
        // each with its score in that period.
        on("/api_question/course", req -> {
            String uid = req.p("uid").isEmpty() ? req.uid() : req.p("uid");
            req.uid();
            List<JsonObject> out = new ArrayList<>();
            Set<String> passed = st.set(st.qualified, uid);
            long[] period = window("2".equals(req.p("type")) ? "1" : "1".equals(req.p("type")) ? "3" : "5", false);
            for (String cid : st.lessons.keySet()) {
                Map<String, Double> best = st.best(uid, q -> q.startsWith(cid), "", period);
                if ((passed.contains(cid) && period[0] == 0) || !best.isEmpty()) {
                    out.add(Content.lessonRecord(this, cid, uid));
                    out.get(out.size() - 1).addProperty("score", sum(best));
                }
            }
            return list(page(out, req));
        });
        // Home study chart: for the last seven days (type 1), weeks (2) or months (3), the minutes
        // studied and the score earned in each.
        on("/api_question/count", req -> {
            String uid = req.uid();
            int field = "3".equals(req.p("type")) ? Calendar.MONTH
                    : "2".equals(req.p("type")) ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_YEAR;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            if (field == Calendar.WEEK_OF_YEAR) {
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (field == Calendar.MONTH) {
                c.set(Calendar.DAY_OF_MONTH, 1);
            }
            c.add(field, -6);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, Integer> days = st.studyTime.getOrDefault(uid, Collections.emptyMap());
            JsonArray out = new JsonArray();
            for (int i = 0; i < 7; i++) {
                long from = c.getTimeInMillis();
                String start = day.format(c.getTime());
                c.add(field, 1);
                long to = c.getTimeInMillis();
                int seconds = 0;
                for (Map.Entry<String, Integer> d : days.entrySet()) {
                    try {
                        long t = day.parse(d.getKey()).getTime();
                        seconds += t >= from && t < to ? d.getValue() : 0;
                    } catch (java.text.ParseException ignored) {
                        // not a day
                    }
                }
                double score = st.scoreSince(uid, from, null) - st.scoreSince(uid, to, null);
                out.add(obj("start", start, "time", String.valueOf(seconds / 60),
                        "capacity", (int) st.user(uid).get("capacity").getAsDouble(),
                        "qualified", st.set(st.qualified, uid).size(), "score", score, "scores_valid", score));
            }
            return list(out);
        });
    }

    /** The lesson ids under a book, unit or lesson id; null for no id. */
    List<String> lessonsUnder(String id) {
        if (id.isEmpty()) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : st.unitOfLesson.entrySet()) {
            String unit = s(e.getValue(), "id");
            if (e.getKey().equals(id) || unit.equals(id) || s(st.bookOfUnit.get(unit), "id").equals(id)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    static List<JsonObject> toList(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    // ------------------------------------------------------------ VIP (always unpaid), uploads

    private void vipAndUploads() {
        on("/api_vip/index", req -> list(st.arr("vip")));
        // An order for a VIP plan (vipid) or a teacher's subscription (mobile, comma separated); it is never paid here.
        on("/api_vip/buy", req -> order(req, "vip", req.p("vipid")));
        on("/api_user/subscribe", req -> order(req, "subscribe", req.p("mobile")));
        on("/api_vip/pay", this::pay);
        on("/api_pay/getpay", this::pay);
        on("/api_upload/service", req -> {
            req.uid();
            LocalServer.Upload file = req.files.get("file");
            need(file != null && file.bytes.length > 0, "没有上传文件");
            String path = "/uploads/" + st.nextId() + "/" + file.name.replaceAll("[^A-Za-z0-9._-]", "_");
            st.uploads.put(path, file);
            return obj("mp3_url", server.url() + path, "url", server.url() + path);
        });
        // The Qiniu path: this server stands in for the storage too (domain is its /uploads/q/ folder).
        on("/api_upload/token", req -> {
            // Qiniu's shape (access key, sign, url-safe base64 of the policy with scope and deadline), which the SDK parses.
            String policy = LocalServer.GSON.toJson(obj("scope", "yctlw", "deadline", System.currentTimeMillis() / 1000 + 3600));
            // The middle part is a random UUID, not the url-safe base64 HMAC-SHA1 of the encoded
            // policy that real Qiniu tokens carry, so only this server accepts it, by looking the
            // whole token up in uploadTokens.
            String token = "local:" + UUID.randomUUID() + ":" + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            st.uploadTokens.put(token, req.uid());
            return obj("token", token, "domain", server.url() + "/uploads/q/");
        });
        // Qiniu's form upload (multipart token, key, file), for an upload host pointed at this server.
        on("/", req -> {
            LocalServer.Upload file = req.files.get("file");
            if (!st.uploadTokens.containsKey(req.p("token")) || file == null) {
                return json(obj("error", "bad token or no file"));
            }
            String key = req.p("key").isEmpty() ? md5(UUID.randomUUID().toString()) : req.p("key");
            st.uploads.put("/uploads/q/" + key, file);
            // Qiniu's upload answer gives the file's etag, its own SHA-1 based hash, as hash; this
            // one gives the MD5 of the bytes instead.
            return json(obj("key", key, "hash", md5(new String(file.bytes, StandardCharsets.ISO_8859_1))));
        });
    }

    // ------------------------------------------------------------ web pages the app opens or shares

    private static LocalServer.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
        return new LocalServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void pages() {
        on("/info/help", req -> {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, JsonElement> e : st.content.getAsJsonObject("help").entrySet()) {
                sb.append("<h4>").append(esc(e.getKey())).append("</h4>").append(e.getValue().getAsString());
            }
            return html("帮助中心", sb.toString());
        });
        on("/share/group", req -> {
            JsonObject g = group(req.p("gid"));
            JsonObject owner = st.users.get(s(g, "uid"));
            return html(s(g, "name"), "<p>群主：" + esc(s(owner, "nickname")) + "，成员 " + groupMembers(s(g, "gid")).size()
                    + " 人</p><p>群号：" + esc(s(g, "gid")) + "</p>");
        });
        on("/question", req -> {
            JsonObject l = st.lessons.get(req.p("cid"));
            need(l != null, "课程不存在");
            JsonObject u = st.users.get(req.p("uid"));
            double score = 0;
            if (u != null) {
                for (Map.Entry<String, Double> e : st.bestScores(req.p("uid"), null).entrySet()) {
                    score += e.getKey().startsWith(req.p("cid")) ? e.getValue() : 0;
                }
            }
            return html(s(l, "course_name"), u == null ? "<p>一起来练习吧！</p>"
                    : "<p>" + esc(s(u, "nickname")) + " 得了 " + num(score) + " 分</p>");
        });
        on("/question/rank", req -> {
            JsonObject l = st.lessons.get(req.p("cid"));
            need(l != null, "课程不存在");
            StringBuilder sb = new StringBuilder("<ol>");
            List<String> uids = new ArrayList<>(st.users.keySet());
            for (JsonElement e : rank(uids, "", q -> q.startsWith(req.p("cid")), "", window("5", false))) {
                JsonObject r = e.getAsJsonObject();
                if (st.results.stream().anyMatch(x -> s(x, "uid").equals(s(r, "uid")) && s(x, "qid").startsWith(req.p("cid")))) {
                    sb.append("<li>").append(esc(s(r, "nickname"))).append(" ").append(s(r, "scores_all")).append("</li>");
                }
            }
            return html(s(l, "course_name") + " 排行榜", sb.append("</ol>").toString());
        });
        on("/video/play", req -> {
            JsonObject l = st.lessons.get(req.p("cid"));
            need(l != null && l.has("video"), "视频不存在");
            String src = server.url() + "/files/video/" + esc(s(l, "id")) + ".mp4";
            return html(s(l, "course_name"), "<video controls src=\"" + src + "\"></video>");
        });
        on("/download", req -> {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : st.arr("apps")) {
                JsonObject a = e.getAsJsonObject();
                sb.append("<p><a href=\"").append(server.absolute(a.get("download")).getAsString()).append("\">")
                        .append(esc(s(a, "name"))).append(" ").append(esc(s(a, "versionName"))).append("</a></p>");
            }
            return html("下载", sb.toString());
        });
        // The web shop: lists the VIP plans; paying is not possible here.
        on("/main/buy", req -> {
            String uid = st.sessions.get(req.p("token-new"));
            StringBuilder sb = new StringBuilder(uid == null ? "<p>请先登录</p>"
                    : "<p>" + esc(s(st.users.get(uid), "nickname")) + "</p>");
            for (JsonElement e : st.arr("vip")) {
                JsonObject v = e.getAsJsonObject();
                sb.append("<p>").append(esc(s(v, "title"))).append(" ￥").append(esc(s(v, "price"))).append("</p>");
            }
            return html("开通会员", sb.append("<p>本地服务器不支持支付</p>").toString());
        });
    }

    // ------------------------------------------------------------ outside services the app's client also sends here

    private static LocalServer.Raw json(JsonObject o) {
        return new LocalServer.Raw("application/json; charset=utf-8", LocalServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private void services() {
        // Stand-in for the Baidu translate API: a line of a lesson gives its other language, else word by word.
        on("/api/trans/vip/translate", req -> {
            // Nothing of the query's appid, salt or sign is checked here, whereas Baidu's API
            // answers only signed queries and rejects a wrong sign with error 54001.
            if (req.p("q").trim().isEmpty()) {
                return json(obj("error_code", "54000", "error_msg", "PARAM_FROM_TO_OR_Q_EMPTY"));
            }
            // This flag alone also sets the source language reported for from=auto (en for a
            // Chinese target, else zh), where Baidu detects it from the text.
            boolean toZh = req.p("to").startsWith("zh");
            JsonArray out = new JsonArray();
            for (String line : req.p("q").split("\n")) {
                out.add(obj("src", line, "dst", translate(line.trim(), toZh)));
            }
            // As Baidu does, "auto" is answered with the language it found.
            String from = "auto".equals(req.p("from")) ? (toZh ? "en" : "zh") : req.p("from");
            return json(obj("from", from, "to", req.p("to"), "trans_result", out));
        });
        // Stand-in for the SingSound essay scorer: length against lowest_words, and the main points covered.
        on("/api/v3/essayEvalute", req -> {
            String essay = req.p("essay_content").trim();
            if (essay.isEmpty()) {
                return json(obj("errId", 41001, "message", "essay_content is empty"));
            }
            String[] words = essay.toLowerCase().split("[^a-z']+");
            int lowest = Math.max(1, req.i("lowest_words", 10));
            int length = Math.min(100, 100 * words.length / lowest);
            String[] points = req.p("main_point").toLowerCase().split("[^a-z']+");
            int covered = 0;
            int total = 0;
            for (String p : points) {
                if (!p.isEmpty()) {
                    total++;
                    covered += (" " + String.join(" ", words) + " ").contains(" " + p + " ") ? 1 : 0;
                }
            }
            int topic = total == 0 ? length : 100 * covered / total;
            int score = (length + topic) / 2;
            // the scorer answers in tenths (0..10); the app shows each score times ten
            JsonObject response = obj("origin_score", score / 10, "topic_score", topic / 10, "grammar_score", length / 10,
                    "lexicon_score", length / 10, "readability_score", length / 10, "total_score", score / 10, "details", new JsonArray());
            return json(obj("errId", 0, "message", "", "response", response));
        });
        // Stand-in for the handwriting recognition service (HandwrittenHelper's /temp), which can't be had here:
        // Debian's zinnia with a Tegaki model reads the character written (Japanese and Chinese), Debian's tesseract
        // the letter (en) and, after zinnia's candidates, the kana (ja: the model has but 12 katakana); for a language
        // without a model (ko), or without the tool, it answers in the service's own error form.
        on("/temp", req -> {
            List<String> cands = "en".equals(req.p("lang")) ? readLetter(req.p("sk"), "eng")
                    : recognise(req.p("sk"), req.p("lang").replace("jp", "ja").replace('-', '_'));
            return json(cands.isEmpty() ? obj("code", 1, "error", "手写识别不可用")
                    : obj("code", 0, "cands", LocalServer.GSON.toJsonTree(cands)));
        });
    }

    /**
     * zinnia's candidates, best first, for the strokes SignaturePad writes, as one character, then for ja tesseract's
     * reading when it is all kana; empty when lang has no Tegaki model or both fail.
     */
    private static List<String> recognise(String sk, String lang) {
        List<String> cands = new ArrayList<>();
        String model = "/usr/share/tegaki/models/zinnia/handwriting-" + lang + ".model";
        if (!new java.io.File(model).isFile()) {
            return cands;
        }
        StringBuilder sb = new StringBuilder("(character (width 1000)(height 1000)(strokes (");
        for (long[] point : fitted(sk)) {
            sb.append(point == null ? ")(" : "(" + point[0] + " " + point[1] + ")");
        }
        String sexp = sb.append(")))").toString().replace("()", "");
        try {
            Process p = new ProcessBuilder("zinnia", "-m", model, "-n", "10")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (java.io.OutputStream in = p.getOutputStream()) {
                in.write(sexp.getBytes(StandardCharsets.UTF_8));
            }
            // "Answer:", then one "character score" line per candidate
            for (String line : new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.matches("\\S+ -?[0-9.e-]+")) {
                    cands.add(line.substring(0, line.indexOf(' ')));
                }
            }
            if (p.waitFor() != 0) {
                cands.clear();
            }
        } catch (java.io.IOException | InterruptedException e) {
            cands.clear();
        }
        if ("ja".equals(lang)) {
            // each character of its reading on its own (it may read one kana as two: プア), when all are kana (it
            // reads some ウ as ア/)
            readLetter(sk, "jpn").stream().filter(r -> r.matches("[\\p{InHiragana}\\p{InKatakana}]+"))
                    .flatMap(r -> r.codePoints().mapToObj(c -> new String(Character.toChars(c))))
                    .filter(c -> !c.trim().isEmpty() && !cands.contains(c)).forEach(cands::add);
        }
        return cands;
    }

    /**
     * The strokes SignaturePad writes (x, y of each point, -1, 0 after each stroke), each point centred in a 1000
     * square, the writing's longer side 800 long, so its shape is kept whatever the pad's size; null ends a stroke.
     */
    private static List<long[]> fitted(String sk) {
        String[] n = sk.split(",");
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
        for (int i = 0; i + 1 < n.length; i += 2) {
            int x = parseInt(n[i]), y = parseInt(n[i + 1]);
            if (x >= 0) {
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        double scale = 800.0 / Math.max(1, Math.max(maxX - minX, maxY - minY));
        List<long[]> points = new ArrayList<>();
        for (int i = 0; i + 1 < n.length; i += 2) {
            int x = parseInt(n[i]), y = parseInt(n[i + 1]);
            points.add(x < 0 ? null : new long[]{Math.round(500 + (x - (minX + maxX) / 2.0) * scale),
                    Math.round(500 + (y - (minY + maxY) / 2.0) * scale)});
        }
        return points;
    }

    /**
     * tesseract's reading of the strokes as one letter of lang (tesseract's name), drawn as lines onto a white 64 px
     * square, then the letter's other case (one letter alone doesn't show its case), then each letter of a reading
     * of one letter in its two cases; empty when tesseract is missing or reads nothing.
     */
    private static List<String> readLetter(String sk, String lang) {
        List<String> cands = new ArrayList<>();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(java.awt.Color.BLACK);
        g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new java.awt.BasicStroke(6.4f, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND));
        long[] last = null;
        for (long[] point : fitted(sk)) {
            if (point != null) {
                long[] from = last == null ? point : last;
                g.draw(new java.awt.geom.Line2D.Double(from[0] * 0.064, from[1] * 0.064, point[0] * 0.064, point[1] * 0.064));
            }
            last = point;
        }
        g.dispose();
        try {
            java.io.File png = java.io.File.createTempFile("letter", ".png");
            try {
                javax.imageio.ImageIO.write(image, "png", png);
                ProcessBuilder tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout", "--psm", "10", "-l", lang)
                        .redirectError(ProcessBuilder.Redirect.DISCARD);
                // on one thread: on a busy machine its OpenMP threads, each waiting for a core, made one read take
                // over 20 s (the app's read timeout); alone it takes a second or two there
                tesseract.environment().put("OMP_THREAD_LIMIT", "1");
                Process p = tesseract.start();
                String read = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (p.waitFor() == 0 && !read.isEmpty()) {
                    cands.add(read);
                    String other = read.equals(read.toUpperCase()) ? read.toLowerCase() : read.toUpperCase();
                    if (!other.equals(read)) {
                        cands.add(other);
                    }
                    // a letter read in its two cases, each on its own (it reads some small c as Cc; not 'eC', an e)
                    if (read.matches("(?i)([a-z])\\1") && !read.matches("(.)\\1")) {
                        read.chars().mapToObj(c -> String.valueOf((char) c)).filter(c -> !cands.contains(c)).forEach(cands::add);
                    }
                }
            } finally {
                png.delete();
            }
        } catch (java.io.IOException | InterruptedException e) {
            cands.clear();
        }
        return cands;
    }

    private String translate(String text, boolean toZh) {
        for (JsonObject l : st.lessons.values()) {
            for (JsonElement e : State.arr(l, "lrc")) {
                JsonObject line = e.getAsJsonObject();
                if (text.equalsIgnoreCase(s(line, toZh ? "en" : "cn"))) {
                    return s(line, toZh ? "cn" : "en");
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean kept = false;
        for (String w : text.split("\\s+")) {
            String found = w;
            for (JsonElement e : st.arr("words")) {
                JsonObject word = e.getAsJsonObject();
                String meaning = s(word, "translate").replaceAll("^[a-z]+\\.\\s*", "");
                if (toZh && s(word, "word").equalsIgnoreCase(w.replaceAll("[^A-Za-z']", ""))) {
                    found = meaning;
                } else if (!toZh && meaning.equals(w) && found.equals(w) && Content.latin(s(word, "word"))) {
                    // the first English word of that meaning; a Japanese one (ありがとう for 谢谢) is never taken
                    found = s(word, "word");
                }
            }
            // Chinese runs on without spaces, but two words left untranslated keep theirs
            sb.append(sb.length() == 0 ? "" : toZh && !(kept && found.equals(w)) ? "" : " ").append(found);
            kept = found.equals(w);
        }
        return sb.toString();
    }

    private Object order(LocalServer.Req req, String kind, String item) {
        req.uid();
        need(!item.isEmpty(), "vip".equals(kind) ? "请选择会员套餐" : "请输入老师手机号");
        if ("vip".equals(kind)) {
            boolean found = false;
            for (JsonElement v : st.arr("vip")) {
                found |= item.equals(s(v.getAsJsonObject(), "vipid"));
            }
            need(found, "会员套餐不存在");
        } else {
            for (String mobile : item.split(",")) {
                need(st.byMobile(mobile.trim()) != null, "该手机号未注册");
            }
        }
        need("alipay".equals(req.p("payid")) || "weixinpay".equals(req.p("payid")), "不支持的支付方式");
        String sn = "LOCAL" + st.nextId();
        st.orders.put(sn, obj("order_sn", sn, "uid", req.uid(), "kind", kind, "item", item, "payid", req.p("payid"), "paid", "0"));
        return obj("order_sn", sn);
    }

    /**
     * The order's payment request for the payment service (Alipay's order string, WeChat's prepay data). No billing
     * service is reached: the app's Alipay stand-in answers not paid, and the order stays unpaid.
     */
    private Object pay(LocalServer.Req req) {
        JsonObject order = st.orders.get(req.p("order_sn"));
        need(order != null && s(order, "uid").equals(req.uid()), "订单不存在");
        String sn = s(order, "order_sn");
        // Unlike a real Alipay order string, which carries an amount and a sign, this one has only
        // out_trade_no and subject; the WeChat part likewise lacks the appid, partnerid, package
        // and sign a WeChat pay request needs.
        return obj("pay", "out_trade_no=\"" + sn + "\"&subject=\"" + s(order, "kind") + " " + s(order, "item") + "\"",
                "paydata", obj("prepayid", sn, "noncestr", md5(sn), "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
    }
}
