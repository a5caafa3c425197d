/*
 * Serves the lesson content of a local server built from content.json and the per-user records in
 * State. register() binds each endpoint path to a handler through api.on. The handlers read the
 * books, units and lessons, and they add to or remove from State's sets and lists for favourites,
 * lyric edits, reports, dubs, comments, ratings and recordings. Lessons and books are returned as
 * deep copies, with the heavy fields removed and any empty URL or date filled with a default.
 * fileFor answers the generated file paths: lyric text built from a lesson's lines unless savesong
 * stored an edit, silent MP3 frames as long as the lesson, a single-colour PNG chosen from the
 * path, and tiny.mp4.
 */
package com.alvonor.yctlw.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.alvonor.yctlw.localserver.Api.list;
import static com.alvonor.yctlw.localserver.Api.need;
import static com.alvonor.yctlw.localserver.Api.obj;
import static com.alvonor.yctlw.localserver.Api.page;
import static com.alvonor.yctlw.localserver.State.arr;
import static com.alvonor.yctlw.localserver.State.s;

/**
 * The content endpoints of the local stand-in for the app's server (see LocalServer): catalogue,
 * lessons and their lyric and audio files, questions and exercises built from a lesson's lines and
 * words, speech practice, video and dubbing, kids' courses and games. Everything is read from
 * content.json and joined with what the requesting user did (favourites, results, history).
 */
class Content {
    /** Heavy lesson fields that the lesson lists do not carry. */
    private static final String[] PRIVATE = {"lrc", "questions", "words", "oral", "explain", "has"};

    private final Api api;
    private final State st;

    Content(Api api) {
        this.api = api;
        this.st = api.st;
    }

    // ------------------------------------------------------------ views

    JsonObject lesson(String id) {
        JsonObject l = st.lessons.get(id);
        need(l != null, "课程不存在");
        return l;
    }

    /** A lesson as MusicBean, with its file URLs and what this user did with it. */
    static JsonObject lessonView(Api api, JsonObject l, String uid) {
        State st = api.st;
        String id = s(l, "id");
        JsonObject v = l.deepCopy();
        for (String key : PRIVATE) {
            v.remove(key);
        }
        JsonObject unit = st.unitOfLesson.get(id);
        def(v, "parent_id", unit == null ? "" : s(unit, "id"));
        if (!l.has("audio_url")) {
            // a lesson without text audio (a course lesson) says "audio_url": ""
            def(v, "audio_url", "@/files/audio/" + id + ".mp3");
        }
        def(v, "url", s(v, "audio_url"));
        for (String kind : new String[]{"en", "cn", "make", "comment", "temp"}) {
            def(v, kind + "_url", "@/files/lrc/" + id + "/" + kind + ".lrc");
        }
        if (l.has("video")) {
            v.remove("video");
            def(v, "video_url", "@/files/video/" + id + ".mp4");
            def(v, "video_url2", s(v, "video_url"));
            def(v, "video_thumb", "@/files/img/" + id + ".png");
            def(v, "video_time", "00:" + String.format("%02d", duration(l)));
        }
        def(v, "lrc_update", String.valueOf(editCount(st, id)));
        def(v, "updatetime", "2024-01-01 00:00:00");
        v.addProperty("isfav", st.fav(uid, "lesson").contains(id) || st.fav(uid, "video").contains(id) ? "1" : "0");
        v.addProperty("qualified", st.set(st.qualified, uid).contains(id) ? 1 : 0);
        v.addProperty("plays", st.set(st.plays, id).size());
        JsonArray types = questionTypes(l);
        StringBuilder qt = new StringBuilder();
        for (JsonElement t : types) {
            qt.append(qt.length() == 0 ? "" : ",").append(t.getAsString());
        }
        v.addProperty("question_type", qt.length() == 0 ? "-1" : qt.toString());
        double best = 0;
        for (Map.Entry<String, Double> e : st.bestScores(uid, null).entrySet()) {
            best += e.getKey().startsWith(id) ? e.getValue() : 0;
        }
        v.addProperty("score", Api.num(best));
        v.add("scores", new JsonObject());
        return v;
    }

    /**
     * A lesson view's audio for the screens that play the lesson outside its course list (a group test, the read and
     * listen practice): its own, else, where the lesson has lines, the file generated for it, timed to them; a lesson
     * without lines (a quiz) has none, so the practice's 下一题 passes it. Its "audio_url" stays "" in the lesson
     * lists, where it tells the app the lesson's kind (the screens without text).
     */
    static String audio(JsonObject l, JsonObject v) {
        return s(v, "audio_url").isEmpty() && arr(l, "lrc").size() > 0 ? "@/files/audio/" + s(v, "id") + ".mp3" : s(v, "audio_url");
    }

    private static void def(JsonObject o, String key, String value) {
        if (!o.has(key) || s(o, key).isEmpty()) {
            o.addProperty(key, value);
        }
    }

    private static int editCount(State st, String id) {
        int n = 0;
        for (String key : st.lyricEdits.keySet()) {
            n += key.startsWith(id + "/") ? 1 : 0;
        }
        return n;
    }

    /** Seconds of a lesson's lines: its last lyric line plus three seconds, where its lyric's end item stands. */
    static int duration(JsonObject l) {
        JsonArray lrc = arr(l, "lrc");
        return lrc.size() == 0 ? 3 : (int) seconds(s(lrc.get(lrc.size() - 1).getAsJsonObject(), "t")) + 3;
    }

    /**
     * Seconds of a lesson's audio as served: a second of silence after its lyric's end item, as a recording runs on
     * past its last line (the player's follow-read plays the end item's part up to 200 ms before the audio's end).
     */
    static int audioSeconds(JsonObject l) {
        return duration(l) + 1;
    }

    static double seconds(String mmss) {
        String[] p = mmss.split(":");
        return p.length == 2 ? Integer.parseInt(p[0]) * 60 + Double.parseDouble(p[1]) : 0;
    }

    static JsonArray questionTypes(JsonObject l) {
        if (l.has("has")) {
            return l.getAsJsonArray("has");
        }
        JsonArray out = new JsonArray();
        if (l.has("questions")) {
            for (String key : l.getAsJsonObject("questions").keySet()) {
                out.add(key);
            }
        }
        return out;
    }

    /** A textbook as GradeGson, with counts and this user's favourite flag. */
    static JsonObject bookView(Api api, JsonObject b, String uid) {
        JsonObject v = b.deepCopy();
        v.remove("units");
        v.remove("rec");
        int lessons = 0;
        Set<String> words = new LinkedHashSet<>();
        for (JsonElement u : arr(b, "units")) {
            for (JsonElement l : arr(u.getAsJsonObject(), "lessons")) {
                lessons++;
                for (JsonElement w : arr(l.getAsJsonObject(), "words")) {
                    words.add(w.getAsString());
                }
            }
        }
        def(v, "cover", "@/files/img/book" + s(b, "id") + ".png");
        def(v, "price", "0.00");
        v.addProperty("course", String.valueOf(lessons));
        v.addProperty("word", String.valueOf(words.size()));
        v.addProperty("all", String.valueOf(lessons));
        v.addProperty("new_num", String.valueOf(lessons));
        v.addProperty("group_num", String.valueOf(arr(b, "units").size()));
        v.addProperty("isbuy", "0.00".equals(s(v, "price")) ? "1" : "0");
        v.addProperty("isfav", api.st.fav(uid, "book").contains(s(b, "id")) ? 1 : 0);
        def(v, "add_time", "2024-01-01");
        def(v, "diff", "1");
        return v;
    }

    static JsonArray bookList(Api api, String uid, java.util.function.Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonObject b : api.st.books.values()) {
            if (filter == null || filter.test(b)) {
                out.add(bookView(api, b, uid));
            }
        }
        return out;
    }

    /** A book's units with their lessons, and the book's counts (OnlineListGson). */
    JsonObject course(JsonObject book, List<JsonObject> units, String uid) {
        JsonArray list = new JsonArray();
        int passed = 0;
        for (JsonObject u : units) {
            JsonArray course = new JsonArray();
            for (JsonElement l : arr(u, "lessons")) {
                JsonObject lv = lessonView(api, l.getAsJsonObject(), uid);
                passed += lv.get("qualified").getAsInt();
                course.add(lv);
            }
            list.add(obj("id", s(u, "id"), "unit_name", s(u, "unit_name"), "isCheck", false, "course", course));
        }
        JsonObject count;
        if (book == null) {
            count = obj("product_id", "0", "product_name", "", "course", "0", "word", "0", "all", "0", "fin_num", 0);
        } else {
            JsonObject bv = bookView(api, book, uid);
            count = obj("course", s(bv, "course"), "word", s(bv, "word"), "all", s(bv, "all"), "new_num", s(bv, "new_num"),
                    "group_num", s(bv, "group_num"), "diff", s(bv, "diff"), "product_id", s(book, "id"),
                    "product_name", s(book, "name"), "nid", s(book, "nid"), "cid", s(book, "cid"), "fin_num", passed,
                    "is_imp", 0, "press", s(book, "press"), "cover", s(bv, "cover"));
        }
        return obj("list", list, "count", count);
    }

    List<JsonObject> unitsOf(JsonObject book) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement u : arr(book, "units")) {
            out.add(u.getAsJsonObject());
        }
        return out;
    }

    /** The book, unit or lesson an id names, as a course answer. */
    JsonObject courseOf(String id, String uid) {
        if (st.books.containsKey(id)) {
            return course(st.books.get(id), unitsOf(st.books.get(id)), uid);
        }
        if (st.units.containsKey(id)) {
            return course(st.bookOfUnit.get(id), Collections.singletonList(st.units.get(id)), uid);
        }
        if (st.unitOfLesson.containsKey(id)) {
            JsonObject unit = st.unitOfLesson.get(id);
            return course(st.bookOfUnit.get(s(unit, "id")), Collections.singletonList(unit), uid);
        }
        throw new LocalServer.Fail("1", "教材不存在");
    }

    /** A group exam as GroupTestEntity: the lesson (cid) and its files, and the time window. */
    static JsonObject groupTest(Api api, JsonObject exam) {
        String cid = s(exam, "cid");
        JsonObject v = lessonView(api, api.st.lessons.get(cid), "");
        JsonObject book = api.st.bookOfUnit.get(s(api.st.unitOfLesson.get(cid), "id"));
        return obj("cid", cid, "nid", s(book, "nid"), "start", s(exam, "start"), "end", s(exam, "end"),
                "audio_url", audio(api.st.lessons.get(cid), v), "en_url", s(v, "en_url"), "cn_url", s(v, "cn_url"),
                "make_url", s(v, "make_url"), "comment_url", s(v, "comment_url"), "temp_url", s(v, "temp_url"));
    }

    static JsonObject studyRecord(Api api, JsonObject r) {
        String cid = s(r, "cid");
        JsonObject l = api.st.lessons.get(cid);
        JsonObject unit = api.st.unitOfLesson.get(cid);
        String qid = s(r, "qid");
        return obj("qid", qid, "cid", cid, "course_name", s(l, "course_name"), "unit_id", s(unit, "id"),
                "unit_name", s(unit, "unit_name"), "no", qid.length() > cid.length() ? qid.substring(cid.length()) : "",
                "name", questionName(qid.length() >= cid.length() + 4 ? qid.substring(cid.length(), cid.length() + 4) : ""),
                "score", r.get("score"));
    }

    private static String questionName(String pq) {
        return pq.isEmpty() ? "练习" : "练习" + pq;
    }

    static JsonObject lessonRecord(Api api, String cid, String uid) {
        JsonObject l = api.st.lessons.get(cid);
        JsonObject unit = api.st.unitOfLesson.get(cid);
        JsonObject book = api.st.bookOfUnit.get(s(unit, "id"));
        JsonObject v = lessonView(api, l, uid);
        return obj("cid", cid, "unit_name", s(unit, "unit_name"), "product_name", s(book, "name"),
                "level", Api.parseInt(s(l, "level")), "is_imp", 0, "qualified", v.get("qualified").getAsInt(),
                "qualified_time", "", "score", s(v, "score"));
    }

    /** The words of the dictionary in content.json, by word. */
    JsonObject word(String w) {
        for (JsonElement e : st.arr("words")) {
            if (s(e.getAsJsonObject(), "word").equalsIgnoreCase(w.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    List<JsonObject> lessonWords(JsonObject l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement w : arr(l, "words")) {
            JsonObject word = word(w.getAsString());
            out.add(word != null ? word : obj("word", w.getAsString(), "translate", "", "en_phonogram", "", "am_phonogram", ""));
        }
        return out;
    }

    static String card(JsonObject w) {
        return s(w, "word") + " " + phonetic(w) + " " + s(w, "translate");
    }

    /** A word's phonetic as the app reads it: "[sai]". */
    static String phonetic(JsonObject w) {
        return "[" + s(w, "en_phonogram").replace("/", "") + "]";
    }

    static String wordAudio(String word) {
        return "@/files/audio/w-" + word.replaceAll("[^A-Za-z0-9]", "_") + ".mp3";
    }

    /** Whether a word is written in Latin letters (English), so a word's options stay in its language. */
    static boolean latin(String w) {
        return w.matches(".*[A-Za-z].*");
    }

    /**
     * Words of other lessons in the lesson's language, as wrong options; for a lesson without words, Japanese words
     * where its lines hold kana, else English ones.
     */
    List<String> otherWords(JsonObject l) {
        List<String> out = new ArrayList<>();
        Set<String> own = new LinkedHashSet<>();
        for (JsonElement w : arr(l, "words")) {
            own.add(w.getAsString());
        }
        boolean kana = false;
        for (JsonElement e : arr(l, "lrc")) {
            JsonObject line = e.getAsJsonObject();
            kana |= (s(line, "en") + s(line, "cn")).matches("(?s).*[\\p{InHiragana}\\p{InKatakana}].*");
        }
        for (JsonElement e : st.arr("words")) {
            String w = s(e.getAsJsonObject(), "word");
            if (!own.contains(w) && (own.isEmpty() ? latin(w) != kana : own.stream().allMatch(o -> latin(o) == latin(w)))) {
                out.add(w);
            }
        }
        return out;
    }

    /** A lesson's lyric line i as LrcEntity. */
    static JsonObject lrcEntity(JsonObject line) {
        return obj("en", s(line, "en"), "cn", s(line, "cn"), "make", s(line, "make"), "comment", s(line, "comment"));
    }

    static String lrcText(JsonObject l, String kind) {
        StringBuilder sb = new StringBuilder();
        // the lesson's title at 00:00 before the lines and an empty item at the lesson's end after them, as
        // the app's drills (LrcParser) take the items between a lyric's first and last
        sb.append("[00:00.00]").append(s(l, "course_name")).append('\n');
        for (JsonElement e : arr(l, "lrc")) {
            JsonObject line = e.getAsJsonObject();
            double t = seconds(s(line, "t"));
            // the "temp" lyric (the follow-read lines) is built from the line unless a line has its own
            String text = "temp".equals(kind) && !line.has("temp") ? tempLine(line) : s(line, kind);
            // a make line without a word card says so (as SpotReadAdapter shows it): an empty line is one the player's follow-read skips
            text = "make".equals(kind) && text.isEmpty() ? "无生词" : text;
            sb.append(String.format("[%02d:%05.2f]", (int) t / 60, t % 60)).append(text).append('\n');
        }
        return sb.append(String.format("[%02d:%02d.00]", duration(l) / 60, duration(l) % 60)).append('\n').toString();
    }

    /** A follow-read line as the app reads it: "English with {word card}|Chinese", the card (make) after its word. */
    static String tempLine(JsonObject line) {
        String en = s(line, "en");
        String card = s(line, "make");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\b"
                + java.util.regex.Pattern.quote(card.split(" ")[0]) + "\\b").matcher(en);
        if (!card.isEmpty() && m.find()) {
            en = en.substring(0, m.end()) + " {" + card + "}" + en.substring(m.end());
        }
        return en + "|" + s(line, "cn");
    }

    // ------------------------------------------------------------ files

    /** A file this server serves: generated audio, lyrics and images, the tiny video, uploads. */
    static Object fileFor(LocalServer server, String path) throws IOException {
        State st = server.state;
        if (path.startsWith("/uploads/")) {
            // stored under the Qiniu key as given (e.g. with spaces), asked for percent-encoded
            LocalServer.Upload up = st.uploads.get(java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
            return up == null ? null : new LocalServer.Raw(mime(up.name), up.bytes);
        }
        if (path.startsWith("/files/lrc/")) {
            String[] p = path.substring("/files/lrc/".length()).split("/");
            JsonObject l = p.length == 2 ? st.lessons.get(p[0]) : null;
            if (l == null) {
                return null;
            }
            String kind = p[1].replace(".lrc", "");
            String edited = st.lyricEdits.get(p[0] + "/" + kind);
            return new LocalServer.Raw("text/plain; charset=utf-8",
                    (edited != null ? edited : lrcText(l, kind)).getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/files/audio/") && path.endsWith(".mp3")) {
            String id = path.substring("/files/audio/".length(), path.length() - 4);
            JsonObject l = st.lessons.get(id);
            return new LocalServer.Raw("audio/mpeg", silentMp3(l == null ? 2 : audioSeconds(l)));
        }
        if (path.startsWith("/files/img/") && path.endsWith(".png")) {
            return new LocalServer.Raw("image/png", png(path));
        }
        if (path.startsWith("/files/video/") && path.endsWith(".mp4")) {
            return new LocalServer.Raw("video/mp4", tinyVideo());
        }
        if (path.equals("/apk/download.apk")) {
            return new LocalServer.Raw("application/vnd.android.package-archive", new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        return null;
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg")
                ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
    }

    /** MPEG-1 layer III frames of silence (32 kbit/s, 32 kHz, mono, 144 bytes each): 27.8 frames a second. */
    static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 32000 / 1152.0);
        byte[] out = new byte[frames * 144];
        for (int f = 0; f < frames; f++) {
            out[f * 144] = (byte) 0xFF;
            out[f * 144 + 1] = (byte) 0xFB;
            out[f * 144 + 2] = (byte) 0x18;
            out[f * 144 + 3] = (byte) 0xC4;
        }
        return out;
    }

    /** A 64x64 solid placeholder whose colour is picked by its name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(name.hashCode());
        Color c = Color.getHSBColor(r.nextFloat(), 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The one-second 64x64 video shipped beside this file. */
    static byte[] tinyVideo() throws IOException {
        java.io.File file = Paths.get("stubs/server/com/alvonor/yctlw/localserver/tiny.mp4").toFile();
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        try (InputStream in = Content.class.getResourceAsStream("tiny.mp4")) {
            if (in == null) {
                throw new IOException("tiny.mp4 not found");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ------------------------------------------------------------ endpoints

    void register() {
        catalogue();
        lessons();
        questions();
        speech();
        video();
        kidsAndGames();
        customBooks();
    }

    private void catalogue() {
        api.on("/api_product/category", req -> obj("nav", st.arr("nav")));
        // Books of a nav tab (nid) and category or press (cid, also matching the press's parent), or by name.
        api.on("/api_product/list", req -> {
            String uid = req.uid();
            String name = req.p("name");
            List<JsonObject> out = Api.toList(bookList(api, uid, b -> (name.isEmpty()
                    ? (req.p("nid").isEmpty() || req.p("nid").equals(s(b, "nid")))
                    && (req.p("cid").isEmpty() || req.p("cid").equals(s(b, "cid")) || req.p("cid").equals(s(b, "pcid")))
                    : matches(s(b, "name"), name))));
            return list(page(out, req));
        });
        api.on("/api_product/rec", req -> list(bookList(api, req.uid(), b -> "1".equals(s(b, "rec")))));
        api.on("/api_product/favlist", req -> {
            Set<String> fav = st.fav(req.uid(), "book");
            return list(page(Api.toList(bookList(api, req.uid(), b -> fav.contains(s(b, "id")))), req));
        });
        // type 1 adds the book to the favourites, 2 removes it.
        api.on("/api_product/fav", req -> favourite(req.uid(), "book", req.p("id"), req.p("type"), st.books.containsKey(req.p("id"))));
        api.on("/api_product/favCourse", req -> {
            String kind = lesson(req.p("id")).has("video") ? "video" : "lesson";
            return favourite(req.uid(), kind, req.p("id"), req.p("type"), true);
        });
        // type 1: id is a book (or unit/lesson); type 2: id is a search text over book and lesson names.
        api.on("/api_product/course", req -> {
            String uid = req.uid();
            if ("2".equals(req.p("type"))) {
                need(!req.p("id").trim().isEmpty(), "请输入搜索内容");
                for (JsonObject b : st.books.values()) {
                    if (matches(s(b, "name"), req.p("id"))) {
                        return course(b, unitsOf(b), uid);
                    }
                }
                for (JsonObject l : st.lessons.values()) {
                    if (matches(l, req.p("id"))) {
                        return courseOf(s(l, "id"), uid);
                    }
                }
                return course(null, Collections.emptyList(), uid);
            }
            return courseOf(req.p("id"), uid);
        });
        api.on("/api_info/list", req -> {
            JsonObject c = courseOf(req.p("cid"), req.uid());
            c.add("list", page(Api.toList(c.getAsJsonArray("list")), req));
            return c;
        });
        api.on("/api_main/banner", req -> list(st.arr("banners")));
        api.on("/api_question/has", req -> list(questionTypes(lesson(req.p("cid")))));
        // type: prefixes (lesson id + model ids) joined by commas; per prefix the sum of best scores.
        api.on("/api_question/typecount", req -> {
            Map<String, Double> best = st.bestScores(req.uid(), null);
            JsonArray out = new JsonArray();
            for (String prefix : req.p("type").split(",")) {
                double sum = 0;
                for (Map.Entry<String, Double> e : best.entrySet()) {
                    sum += !prefix.isEmpty() && e.getKey().startsWith(prefix) ? e.getValue() : 0;
                }
                out.add(obj("num", sum));
            }
            return out;
        });
        // Mixed and extended practice: the book content.json names for the type.
        api.on("/api_product/synthesize", req -> practice(req, "synthesize"));
        api.on("/api_product/expPractice", req -> practice(req, "expPractice"));
    }

    private Object practice(LocalServer.Req req, String kind) {
        JsonObject map = st.content.getAsJsonObject("practice").getAsJsonObject(kind);
        String id = map.has(req.p("type")) ? s(map, req.p("type")) : s(map, "default");
        return courseOf(id, req.uid());
    }

    private Object favourite(String uid, String kind, String id, String type, boolean exists) {
        need(exists, "内容不存在");
        Set<String> fav = st.fav(uid, kind);
        if ("2".equals(type) || "0".equals(type)) {
            need(fav.remove(id), "未收藏");
        } else {
            need(fav.add(id), "已收藏");
        }
        return obj("isfav", fav.contains(id) ? "1" : "0");
    }

    private void lessons() {
        // Saves an edited lyric of a lesson (type: the lyric's field, e.g. en_url); the file then serves it.
        api.on("/api_product/savesong", req -> {
            req.uid();
            lesson(req.p("id"));
            need(!req.p("content").trim().isEmpty(), "内容不能为空");
            st.lyricEdits.put(req.p("id") + "/" + lrcKind(req.p("type")), req.p("content"));
            return obj("lrc_update", String.valueOf(editCount(st, req.p("id"))));
        });
        // The waveform of a lesson's audio (as the served mp3: 32 kHz): one gain per 1152-sample
        // frame, loud while a line is read.
        api.on("/api_product/waveinfo", req -> {
            JsonObject l = lesson(req.p("id"));
            int frames = (int) Math.ceil(audioSeconds(l) * 32000 / 1152.0);
            JsonArray gains = new JsonArray();
            for (int f = 0; f < frames; f++) {
                double t = f * 1152 / 32000.0;
                boolean speaking = false;
                for (JsonElement e : arr(l, "lrc")) {
                    double start = seconds(s(e.getAsJsonObject(), "t"));
                    speaking |= t >= start && t < start + 2;
                }
                gains.add(speaking ? 40 + (f * 7) % 30 : 2);
            }
            return obj("wave_pic", obj("mSampleRate", 32000, "mSamplesPerFrame", 1152, "mFrameNumbers", frames, "mframeGain", gains));
        });
        // Error reports on a lesson (feedback, lyric errors, screenshots).
        api.on("/api_product/error", req -> {
            String uid = req.uid();
            need(!req.p("content").trim().isEmpty() || !req.p("fileurl").isEmpty(), "反馈内容不能为空");
            st.errorReports.add(obj("id", st.nextId(), "uid", uid, "courseid", req.p("courseid"), "type", req.p("type"),
                    "content", req.p("content"), "fileurl", req.p("fileurl"), "picture", req.p("picture"), "times", req.p("times").isEmpty() ? Api.now() : req.p("times")));
            return reports(uid, req.p("courseid"));
        });
        api.on("/api_product/errorlist", req -> reports(req.uid(), req.p("id")));
        api.on("/api_product/delerror", req -> {
            String uid = req.uid();
            need(st.errorReports.removeIf(r -> s(r, "id").equals(req.p("id")) && s(r, "uid").equals(uid)), "反馈不存在");
            return new JsonObject();
        });
        api.on("/api_product/make", req -> {
            JsonArray make = new JsonArray();
            Set<String> named = new LinkedHashSet<>();
            // the lesson's word lines ("word [phonetic] meaning", as in its make.lrc, in its order), read by LrcParser.getWordUtil
            for (JsonElement e : arr(lesson(req.p("id")), "lrc")) {
                if (!s(e.getAsJsonObject(), "make").isEmpty()) {
                    make.add(s(e.getAsJsonObject(), "make"));
                    named.add(s(e.getAsJsonObject(), "make").split(" ")[0]);
                }
            }
            // then the other words of its book, as word lines: the pool the drills draw wrong options from
            // (LrcParser.getSentenceQuestionUtils tops each word question up to 6 options)
            JsonObject book = st.bookOfUnit.get(s(st.unitOfLesson.get(req.p("id")), "id"));
            for (JsonElement u : arr(book, "units")) {
                for (JsonElement o : arr(u.getAsJsonObject(), "lessons")) {
                    for (JsonObject w : lessonWords(o.getAsJsonObject())) {
                        if (named.add(s(w, "word"))) {
                            make.add(card(w));
                        }
                    }
                }
            }
            // then the other served words of its language, so that each question can be topped up
            for (String w : otherWords(lesson(req.p("id")))) {
                if (named.add(w)) {
                    make.add(card(word(w)));
                }
            }
            return obj("make", make);
        });
        api.on("/api_product/word", req -> {
            JsonArray out = new JsonArray();
            int no = 0;
            for (JsonObject w : lessonWords(lesson(req.p("courseid")))) {
                no++;
                // the app parses a course word as "keyword [phonetic] meaning" (LrcParser.getWordUtil)
                out.add(obj("word", s(w, "word") + " [" + s(w, "en_phonogram").replace("/", "") + "] " + s(w, "translate"), "no", String.format("%03d", no), "num", no, "diff", Api.parseInt(s(w, "diff")),
                        "ismp3", 1, "en_comment", s(w, "en_comment"), "root_sound", s(w, "root_sound"),
                        "root_meaning", s(w, "root_meaning")));
            }
            return obj("make", out);
        });
        api.on("/api_word/get", req -> {
            JsonObject w = word(req.p("word"));
            need(w != null, "未找到该单词");
            return obj("word", obj("en_phonogram", s(w, "en_phonogram"), "am_phonogram", s(w, "am_phonogram"),
                    "translate", s(w, "translate")));
        });
        // The audio of one lyric line (sid: lesson id + line number): its cut mp3, else the lesson's audio.
        api.on("/api_product/synthesis", req -> {
            String sid = req.p("sid").isEmpty() ? req.p("id") : req.p("sid");
            String cid = api.lessonOf(sid);
            need(!cid.isEmpty(), "句子不存在");
            String url = st.sentenceAudio.getOrDefault(sid, api.server.url() + "/files/audio/" + cid + ".mp3");
            return obj("mp3_url", url, "url", url);
        });
        // Own audio: a user's uploaded mp3 becomes a lesson of the unit.
        api.on("/api_product/add", req -> {
            String uid = req.uid();
            JsonObject unit = st.units.get(req.p("unitid"));
            need(unit != null, "单元不存在");
            need(!req.p("audio_url").isEmpty(), "音频地址不能为空");
            String id = s(unit, "id") + st.nextId();
            JsonObject l = obj("id", id, "course_name", req.p("name").isEmpty() ? "我的音频" : req.p("name"),
                    "audio_url", req.p("audio_url"), "temp_url", req.p("temp_url"), "owner", uid);
            unit.getAsJsonArray("lessons").add(l);
            st.lessons.put(id, l);
            st.unitOfLesson.put(id, unit);
            return obj("id", id);
        });
        // The audio of a lesson cut into one mp3 per line: data is [{sid, time, url (URL-encoded)}].
        api.on("/api_product/addmp3", req -> {
            req.uid();
            JsonObject l = lesson(req.p("cid"));
            JsonArray parts;
            try {
                parts = new com.google.gson.JsonParser().parse(req.p("data")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new LocalServer.Fail("1", "数据格式不正确");
            }
            need(parts.size() > 0, "数据不能为空");
            for (JsonElement e : parts) {
                JsonObject part = e.getAsJsonObject();
                try {
                    st.sentenceAudio.put(s(part, "sid"), java.net.URLDecoder.decode(s(part, "url"), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException x) {
                    throw new IllegalStateException(x);
                }
            }
            st.cutLessons.add(s(l, "id"));
            return obj("num", parts.size());
        });
        // Lessons whose audio is still to be cut (cur_mp3 1) or already cut (0).
        api.on("/api_product/vlist", req -> {
            req.uid();
            JsonArray out = new JsonArray();
            for (JsonObject l : st.lessons.values()) {
                int cur = st.cutLessons.contains(s(l, "id")) ? 0 : 1;
                if (!l.has("video") && arr(l, "lrc").size() > 0 && String.valueOf(cur).equals(req.p("cur_mp3"))) {
                    JsonObject v = lessonView(api, l, "");
                    out.add(obj("id", s(l, "id"), "course_name", s(l, "course_name"), "cur_mp3", cur,
                            "temp_url", s(v, "temp_url"), "video_url", s(v, "audio_url")));
                }
            }
            return list(out);
        });
    }

    /** The lyric a savesong type names: en_url, cn_url, make_url, comment_url or temp_url. */
    private static String lrcKind(String type) {
        return type.replace("_url", "");
    }

    private JsonObject reports(String uid, String courseid) {
        JsonArray out = new JsonArray();
        for (JsonObject r : st.errorReports) {
            if (s(r, "uid").equals(uid) && (courseid.isEmpty() || s(r, "courseid").equals(courseid))) {
                out.add(obj("id", s(r, "id"), "content", s(r, "content"), "times", s(r, "times")));
            }
        }
        return list(out);
    }

    private void questions() {
        // The questions of a lesson (id, or id followed by a line number) of one type, from content.json.
        api.on("/api_product/question", req -> {
            req.uid();
            String cid = st.lessons.containsKey(req.p("id")) ? req.p("id") : api.lessonOf(req.p("id"));
            JsonObject q = lesson(cid).getAsJsonObject("questions");
            JsonArray items = q != null && q.has(req.p("type")) ? q.getAsJsonArray(req.p("type")) : new JsonArray();
            return list(items);
        });
        // The option groups of the cloze: word cards "word [phonetic] meaning" of the lesson's words
        // (make) and of other words (interfere), as LrcParser.getSpotReadQuestions reads them.
        api.on("/api_product/interfere", req -> {
            JsonObject l = lesson(req.p("courseid"));
            JsonArray make = new JsonArray();
            lessonWords(l).forEach(w -> make.add(card(w)));
            JsonArray interfere = new JsonArray();
            otherWords(l).forEach(w -> interfere.add(card(word(w))));
            return obj("make", make, "interfere", interfere);
        });
        api.on("/api_product/explain", req -> explain(req.p("sid")));
        api.on("/api_user/help", req -> {
            JsonObject help = st.content.getAsJsonObject("help");
            need(help.has(req.p("title")), "没有该说明");
            return obj("explain", obj("text", s(help, req.p("title"))));
        });
        api.on("/api_user/vhelp", req -> {
            JsonObject help = st.content.getAsJsonObject("help_video");
            need(help.has(req.p("title")), "没有该视频");
            return obj("row", obj("fileurl", s(help, req.p("title"))));
        });
        // Word drill: each lesson word with its meaning and three wrong meanings.
        api.on("/api_question/word", req -> {
            JsonObject l = lesson(req.p("cid"));
            JsonArray items = new JsonArray();
            List<JsonObject> words = lessonWords(l);
            List<JsonObject> all = Api.toList(st.arr("words"));
            int n = 0;
            for (JsonObject w : words) {
                n++;
                JsonArray opt = new JsonArray();
                List<JsonObject> options = new ArrayList<>();
                options.add(w);
                for (JsonObject o : all) {
                    if (options.size() < 4 && !s(o, "word").equals(s(w, "word")) && latin(s(o, "word")) == latin(s(w, "word"))) {
                        options.add(o);
                    }
                }
                Collections.shuffle(options, new Random(s(w, "word").hashCode()));
                for (JsonObject o : options) {
                    JsonArray pair = new JsonArray();
                    pair.add(s(o, "word"));
                    pair.add(phonetic(o));
                    pair.add(s(o, "translate"));
                    opt.add(pair);
                }
                items.add(obj("qid", s(l, "id") + String.format("%03d", n), "word", s(w, "word"),
                        "phonogram", phonetic(w), "translate", s(w, "translate"),
                        "audio_url", wordAudio(s(w, "word")), "opt", opt));
            }
            return list(wrap(obj("name", s(l, "course_name"), "num", words.size(), "diff", 1, "list", items)));
        });
        // Listening: per lyric line one word blanked, with the word and three others as options A-D.
        api.on("/api_question/hear", req -> {
            JsonObject l = lesson(req.p("cid"));
            List<String> others = otherWords(l);
            JsonArray out = new JsonArray();
            int n = 0;
            for (JsonElement e : arr(l, "lrc")) {
                JsonObject line = e.getAsJsonObject();
                n++;
                String[] words = s(line, "en").replaceAll("[^A-Za-z' ]", " ").trim().split("\\s+");
                String answer = words[0];
                for (String w : words) {
                    answer = w.length() > answer.length() ? w : answer;
                }
                // the answer is the longest of the lesson's words that the line holds (a Japanese line's words
                // run on without spaces); a line without one keeps its longest Latin word
                String own = "";
                for (JsonElement w : arr(l, "words")) {
                    boolean held = java.util.regex.Pattern.compile("(?i)(?<![A-Za-z'])" + java.util.regex.Pattern.quote(w.getAsString())
                            + "(?![A-Za-z'])").matcher(s(line, "en")).find();
                    own = held && w.getAsString().length() > own.length() ? w.getAsString() : own;
                }
                answer = own.isEmpty() ? answer : own;
                List<String> opts = new ArrayList<>();
                opts.add(answer);
                for (String o : others) {
                    if (opts.size() < 4 && !o.equalsIgnoreCase(answer) && latin(o) == latin(answer)) {
                        opts.add(o);
                    }
                }
                Collections.shuffle(opts, new Random(n));
                JsonArray opt = new JsonArray();
                String rpos = "";
                for (int i = 0; i < opts.size(); i++) {
                    String val = String.valueOf((char) ('A' + i));
                    JsonObject w = word(opts.get(i));
                    // the app shows val and reads its letter before the first "."; 辨音 (type 0201...) shows it
                    // as a word line "A. word [phonetic] meaning" and reads the word and phonetic from it
                    String shown = !req.p("type").startsWith("0201") ? opts.get(i) : w != null ? card(w) : opts.get(i) + " [] ";
                    opt.add(obj("val", val + ". " + shown, "word", opts.get(i)));
                    rpos = opts.get(i).equals(answer) ? val : rpos;
                }
                JsonArray right = new JsonArray();
                right.add(answer);
                out.add(obj("qid", s(l, "id") + String.format("%03d", n), "sid", s(l, "id") + n, "diff", 1,
                        "rate", rate(s(l, "id") + String.format("%03d", n)), "start", seconds(s(line, "t")),
                        "end", lineEnd(l, n - 1), "rpos", rpos, "lrc", lrcEntity(line), "opt", opt, "right", right));
            }
            return list(out);
        });
        // Sentence ordering: the words of each lyric line.
        api.on("/api_question/sort", req -> {
            JsonObject l = lesson(req.p("cid"));
            JsonArray out = new JsonArray();
            int n = 0;
            for (JsonElement e : arr(l, "lrc")) {
                JsonObject line = e.getAsJsonObject();
                n++;
                JsonArray words = new JsonArray();
                for (String w : s(line, "en").trim().split("\\s+")) {
                    words.add(w);
                }
                String qid = s(l, "id") + String.format("%03d", n);
                out.add(obj("qid", qid, "sid", s(l, "id") + n, "diff", 1, "rate", rate(qid),
                        "start", seconds(s(line, "t")), "end", lineEnd(l, n - 1), "lrc", lrcEntity(line), "word", words));
            }
            return list(out);
        });
        // Per question of a lesson and type (pid, qid, level: "02051"), the share of all users' results
        // that scored; qid is the question's number within the type (the app's three-digit tId).
        api.on("/api_question/rate", req -> {
            Map<String, int[]> counts = new java.util.LinkedHashMap<>();
            String prefix = req.p("cid") + req.p("type");
            for (JsonObject r : st.results) {
                if (s(r, "qid").startsWith(prefix)) {
                    int[] c = counts.computeIfAbsent(s(r, "qid").substring(prefix.length()), k -> new int[2]);
                    c[0]++;
                    c[1] += r.get("rights").getAsInt() > 0 ? 1 : 0;
                }
            }
            JsonArray out = new JsonArray();
            counts.forEach((qid, c) -> out.add(obj("qid", qid, "rate", 100 * c[1] / c[0])));
            return list(out);
        });
        // Exams open to the user: the group exams of the groups the user is in (proid: a book to narrow to).
        api.on("/api_question/exam", req -> {
            String uid = req.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject exam : st.groupExams) {
                String cid = s(exam, "cid");
                JsonObject unit = st.unitOfLesson.get(cid);
                JsonObject book = unit == null ? null : st.bookOfUnit.get(s(unit, "id"));
                if ("1".equals(api.memberState(s(exam, "gid"), uid))
                        && (req.p("proid").isEmpty() || (book != null && req.p("proid").equals(s(book, "id"))))) {
                    out.add(obj("proid", book == null ? "" : s(book, "id"), "qid", s(exam, "qid"),
                            "title", s(st.lessons.get(cid), "course_name"), "starttime", s(exam, "start"), "endtime", s(exam, "end")));
                }
            }
            return list(page(out, req));
        });
        api.on("/api_word/phonogram", req -> list(st.arr("ipa")));
        // English words to record: en_mp3 / am_mp3 are the user's recordings so far, empty where none is uploaded yet.
        api.on("/api_word/testword", req -> {
            String uid = req.uid();
            List<JsonObject> out = new ArrayList<>();
            int no = 0;
            for (JsonElement e : st.arr("words")) {
                JsonObject w = e.getAsJsonObject();
                if (!latin(s(w, "word"))) {
                    continue;
                }
                no++;
                // start/end: the words numbered (word_no) from start to end, both included
                if (no < req.i("start", 0) || no > req.i("end", Integer.MAX_VALUE)) {
                    continue;
                }
                JsonObject mp3 = obj("en", "", "am", "");
                for (JsonObject r : st.recordings) {
                    if ("en".equals(s(r, "kind")) && s(r, "uid").equals(uid) && s(r, "word").equals(s(w, "word")) && mp3.has(s(r, "type"))) {
                        mp3.addProperty(s(r, "type"), s(r, "mp3_url"));
                    }
                }
                out.add(obj("word", s(w, "word"), "word_no", String.valueOf(no), "translate", s(w, "translate"),
                        "en_phonogram", s(w, "en_phonogram"), "am_phonogram", s(w, "am_phonogram"),
                        "phonogram", s(w, "en_phonogram"), "en_mp3", s(mp3, "en"), "am_mp3", s(mp3, "am")));
            }
            return obj("count", out.size(), "list", page(out, req));
        });
        // Recitation: the lesson's English text with each word the user recited marked "#word##".
        api.on("/api_product/recite", req -> {
            req.uid();
            JsonObject l = lesson(req.p("id"));
            Set<String> said = new LinkedHashSet<>();
            for (String w : req.p("content").toLowerCase().split("[^a-z']+")) {
                said.add(w);
            }
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : arr(l, "lrc")) {
                for (String w : s(e.getAsJsonObject(), "en").split(" ")) {
                    String bare = w.toLowerCase().replaceAll("[^a-z']", "");
                    sb.append(said.contains(bare) && !bare.isEmpty() ? "#" + w + "##" : w).append(' ');
                }
                sb.append("<br/>");
            }
            return obj("content", sb.toString().trim());
        });
        api.on("/api_word/add", req -> {
            st.recordings.add(obj("uid", req.uid(), "kind", "spelt", "id", req.p("id"), "word", req.p("word")));
            return new JsonObject();
        });
        api.on("/api_question/optiondel", req -> {
            st.errorReports.add(obj("id", st.nextId(), "uid", req.uid(), "courseid", req.p("id"), "type", "option",
                    "content", req.p("option"), "fileurl", "", "times", Api.now()));
            return new JsonObject();
        });
        // Wrong answers (ErrorEntity) kept per user; ERROR_UPDATE marks one as done again.
        api.on("/api_question/errorlist", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : st.wrongAnswers.getOrDefault(req.uid(), Collections.emptyList())) {
                if (req.p("qtype").isEmpty() || req.p("qtype").equals(s(e, "error_type"))) {
                    out.add(e);
                }
            }
            return list(out);
        });
        api.on("/api_question/errorupdate", req -> {
            need(st.wrongAnswers.getOrDefault(req.uid(), new ArrayList<>()).removeIf(e -> s(e, "qid").equals(req.p("qid"))),
                    "错题不存在");
            return new JsonObject();
        });
        api.on("/api_word/gif", req -> {
            JsonArray out = new JsonArray();
            for (char c : req.p("word").toCharArray()) {
                out.add(obj("picture", "@/files/img/char-" + (int) c + ".png"));
            }
            need(out.size() > 0, "汉字不能为空");
            return list(out);
        });
    }

    /** Wrong answers are the questions a user scored 0 on, with the question as the lesson has it. */
    void noteWrong(String uid, String qid, double score) {
        List<JsonObject> mine = st.wrongAnswers.computeIfAbsent(uid, k -> new ArrayList<>());
        mine.removeIf(e -> s(e, "qid").equals(qid));
        if (score > 0) {
            return;
        }
        String cid = api.lessonOf(qid);
        JsonObject q = cid.isEmpty() ? null : st.lessons.get(cid).getAsJsonObject("questions");
        if (q == null) {
            return;
        }
        for (String type : q.keySet()) {
            for (JsonElement e : q.getAsJsonArray(type)) {
                JsonObject item = e.getAsJsonObject();
                if (qid.endsWith(s(item, "qid")) && !s(item, "qid").isEmpty()) {
                    mine.add(obj("qid", qid, "title", s(item, "title"), "parse", s(item, "parse"), "is_right", 0,
                            "answer", item.has("answer") ? item.get("answer") : new JsonArray(),
                            "option", item.has("option") ? item.get("option") : new JsonArray(), "error_type", type));
                    return;
                }
            }
        }
    }

    private Object explain(String sid) {
        String cid = st.lessons.containsKey(sid) ? sid : api.lessonOf(sid);
        JsonObject l = lesson(cid);
        JsonObject e = l.has("explain") ? l.getAsJsonObject("explain").deepCopy() : obj("text", "");
        JsonArray videos = arr(e, "video_list");
        JsonArray ppt = arr(e, "ppt");
        JsonObject q = l.getAsJsonObject("questions");
        int choose = q != null && q.has("0") ? q.getAsJsonArray("0").size() : 0;
        int fill = q != null && q.has("1") ? q.getAsJsonArray("1").size() : 0;
        e.add("video_list", videos);
        e.add("ppt", ppt);
        e.add("count", obj("text", s(e, "text").isEmpty() ? 0 : 1, "video", videos.size(), "ppt", ppt.size(),
                "choose", choose, "fill", fill));
        return obj("explain", e);
    }

    private static JsonArray wrap(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static double lineEnd(JsonObject l, int index) {
        JsonArray lrc = arr(l, "lrc");
        return index + 1 < lrc.size() ? seconds(s(lrc.get(index + 1).getAsJsonObject(), "t")) : duration(l);
    }

    private int rate(String qid) {
        int all = 0;
        int right = 0;
        for (JsonObject r : st.results) {
            if (s(r, "qid").equals(qid)) {
                all++;
                right += r.get("rights").getAsInt() > 0 ? 1 : 0;
            }
        }
        return all == 0 ? 0 : 100 * right / all;
    }

    private void speech() {
        // Read-aloud (newpractice), listening (listen) and song (song) lists: lessons of the books
        // content.json names for each list and type.
        api.on("/api_product/newpractice", req -> readList(req, "newpractice"));
        api.on("/api_product/listen", req -> readList(req, "listen"));
        api.on("/api_product/song", req -> readList(req, "song"));
        api.on("/api_product/unitDetail", req -> readEntity(lesson(req.p("id")), req.uid()));
        api.on("/api_product/oral", req -> list(arr(lesson(req.p("cid")), "oral")));
        // The SingSound warrant for this user, valid for a day.
        api.on("/api_question/singsound", req -> obj("warrant_id", Api.md5("warrant:" + req.uid() + ":" + Api.today()),
                "expire_at", String.valueOf(System.currentTimeMillis() / 1000 + 86400)));
    }

    private Object readList(LocalServer.Req req, String kind) {
        String uid = req.uid();
        JsonObject map = st.content.getAsJsonObject("practice").getAsJsonObject(kind);
        String id = map.has(req.p("type")) ? s(map, req.p("type")) : s(map, "default");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement u : arr(courseOf(id, uid), "list")) {
            for (JsonElement l : arr(u.getAsJsonObject(), "course")) {
                out.add(readEntity(st.lessons.get(s(l.getAsJsonObject(), "id")), uid));
            }
        }
        return list(page(out, req));
    }

    /** A lesson as ReadEntity: its files, unit, neighbours and lessons of the same unit. */
    JsonObject readEntity(JsonObject l, String uid) {
        JsonObject v = lessonView(api, l, uid);
        JsonObject unit = st.unitOfLesson.get(s(l, "id"));
        JsonArray lessons = arr(unit, "lessons");
        int at = 0;
        for (int i = 0; i < lessons.size(); i++) {
            at = s(lessons.get(i).getAsJsonObject(), "id").equals(s(l, "id")) ? i : at;
        }
        JsonArray unitNames = new JsonArray();
        unitNames.add(s(unit, "unit_name"));
        JsonArray recommend = new JsonArray();
        JsonArray same = new JsonArray();
        for (JsonElement e : lessons) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "id").equals(s(l, "id"))) {
                recommend.add(obj("cid", s(o, "id"), "course_name", s(o, "course_name")));
                same.add(s(o, "id"));
            }
        }
        JsonObject r = obj("cid", s(l, "id"), "course_name", s(l, "course_name"), "audio_url", audio(l, v),
                "make_url", s(v, "make_url"), "en_url", s(v, "en_url"), "comment_url", s(v, "comment_url"),
                "cn_url", s(v, "cn_url"), "temp_url", s(v, "temp_url"), "isK", false, "unit", unitNames,
                "recommend", recommend, "same", same, "diff", Api.parseInt(s(l, "diff")), "isfav", "1".equals(s(v, "isfav")) ? 1 : 0);
        if (at > 0) {
            JsonObject p = lessons.get(at - 1).getAsJsonObject();
            r.add("prev_unit", obj("cid", s(p, "id"), "course_name", s(p, "course_name")));
        }
        if (at + 1 < lessons.size()) {
            JsonObject n = lessons.get(at + 1).getAsJsonObject();
            r.add("next_unit", obj("cid", s(n, "id"), "course_name", s(n, "course_name")));
        }
        return r;
    }

    // ------------------------------------------------------------ video, dubbing, comments

    private List<JsonObject> videoLessons(java.util.function.BiPredicate<JsonObject, JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : st.lessons.values()) {
            JsonObject unit = st.unitOfLesson.get(s(l, "id"));
            JsonObject book = st.bookOfUnit.get(s(unit, "id"));
            if (l.has("video") && filter.test(l, book)) {
                out.add(l);
            }
        }
        return out;
    }

    /** Video lessons as VideoCoverEntity (which also serves VerticalVideoEntity). */
    private JsonObject covers(List<JsonObject> lessons, LocalServer.Req req, String uid, JsonArray units) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lessons) {
            JsonObject v = lessonView(api, l, uid);
            JsonObject c = obj("cid", s(l, "id"), "parentId", s(v, "parent_id"), "unitid", s(v, "parent_id"),
                    "course_name", s(l, "course_name"), "video_thumb", s(v, "video_thumb"), "video_url", s(v, "video_url"),
                    "video_m3u8", s(v, "video_url"), "plays", v.get("plays").getAsInt(), "video_time", s(v, "video_time"),
                    "score", s(v, "score"), "level_num", s(l, "level_num"), "level", s(l, "level"), "isfav", s(v, "isfav"),
                    "is_dubbing", Api.parseInt(s(l, "is_dubbing")), "updatetime", s(v, "updatetime"), "validity", 1,
                    "all_num", s(l, "all_num"), "diff", s(l, "diff"), "sortid", s(l, "id"));
            out.add(c);
        }
        return obj("unit", units == null ? new JsonArray() : units, "list", page(out, req));
    }

    private static boolean matches(JsonObject l, String keyword) {
        return matches(s(l, "course_name"), keyword);
    }

    /** A name holds the search word, whatever the case of either (the video, song, lesson and book searches). */
    private static boolean matches(String name, String keyword) {
        return keyword.isEmpty() || name.toLowerCase().contains(keyword.toLowerCase());
    }

    private void video() {
        // Videos of a category (cid: the book's cid or nid), with keyword, unit and song filters.
        api.on("/api_video/list", req -> {
            String uid = req.uid();
            String cid = req.p("cid");
            List<JsonObject> found = videoLessons((l, b) -> (cid.isEmpty() || cid.equals(s(b, "cid")) || cid.equals(s(b, "nid"))
                    || cid.equals(s(b, "id"))) && matches(l, req.p("keyword"))
                    && (req.p("unitid").isEmpty() || req.p("unitid").equals(s(st.unitOfLesson.get(s(l, "id")), "id")))
                    && (req.p("song").isEmpty() || req.p("song").equals(s(l, "song").isEmpty() ? "0" : s(l, "song"))));
            JsonArray units = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject l : found) {
                JsonObject u = st.unitOfLesson.get(s(l, "id"));
                if (seen.add(s(u, "id"))) {
                    units.add(obj("id", s(u, "id"), "unit_name", s(u, "unit_name")));
                }
            }
            return covers(found, req, uid, units);
        });
        api.on("/api_product/video", req -> {
            String pid = req.p("pid");
            return covers(videoLessons((l, b) -> (pid.isEmpty() || pid.equals(s(b, "cid")) || pid.equals(s(b, "id")))
                    && matches(l, req.p("keyword"))
                    && (req.p("unitid").isEmpty() || req.p("unitid").equals(s(st.unitOfLesson.get(s(l, "id")), "id")))), req, req.uid(), null);
        });
        // typeid 1: dubbing videos, 2: other videos.
        api.on("/api_video/userRec", req -> covers(videoLessons((l, b) -> "1".equals(s(l, "rec"))
                && matches(l, req.p("keyword"))), req, req.uid(), null));
        api.on("/api_product/update", req -> {
            List<JsonObject> found = videoLessons((l, b) -> typeid(l, req.p("typeid")) && matches(l, req.p("keyword")));
            found.sort((a, b) -> s(b, "updatetime").compareTo(s(a, "updatetime")));
            return covers(found, req, req.uid(), null);
        });
        api.on("/api_product/his", req -> {
            String uid = req.uid();
            List<JsonObject> found = new ArrayList<>();
            List<String> history = new ArrayList<>(st.set(st.history, uid));
            Collections.reverse(history);
            for (String id : history) {
                JsonObject l = st.lessons.get(id);
                if (typeid(l, req.p("typeid")) && matches(l, req.p("keyword"))) {
                    found.add(l);
                }
            }
            return covers(found, req, uid, null);
        });
        api.on("/api_product/vfavlist", req -> {
            Set<String> fav = st.fav(req.uid(), "video");
            return covers(videoLessons((l, b) -> fav.contains(s(l, "id")) && typeid(l, req.p("typeid"))
                    && matches(l, req.p("keyword"))), req, req.uid(), null);
        });
        // Playing a video: its lines (DubLrcEntity); counts the play and keeps the history.
        api.on("/api_product/forplay", req -> {
            String uid = req.uid();
            JsonObject l = lesson(req.p("id"));
            JsonObject v = lessonView(api, l, uid);
            st.set(st.plays, s(l, "id")).add(uid);
            Set<String> history = st.set(st.history, uid);
            history.remove(s(l, "id"));
            history.add(s(l, "id"));
            JsonArray time = new JsonArray();
            JsonArray lrc = arr(l, "lrc");
            for (int i = 0; i < lrc.size(); i++) {
                JsonObject line = lrc.get(i).getAsJsonObject();
                JsonObject t = lrcEntity(line);
                if (line.has("role")) {
                    // the line's speaker (DubActivity's roles); comment keeps the annotation
                    t.addProperty("role", s(line, "role"));
                }
                // in seconds, as the players parse them (Double.parseDouble(start) * 1000)
                t.addProperty("start", String.format(Locale.ROOT, "%.2f", seconds(s(line, "t"))));
                t.addProperty("end", String.format(Locale.ROOT, "%.2f", lineEnd(l, i)));
                time.add(t);
            }
            JsonObject info = obj("question_type", s(v, "question_type"), "unit_name", s(st.unitOfLesson.get(s(l, "id")), "unit_name"),
                    "video_thumb", s(v, "video_thumb"), "video_url", s(v, "video_url"), "video_url2", s(v, "video_url2"),
                    "parent_id", s(v, "parent_id"));
            return obj("info", info, "time", time);
        });
        // Dubs shared by users for a video; the newest first.
        api.on("/api_product/sharelist", req -> {
            req.uid();
            JsonArray out = new JsonArray();
            for (int i = st.dubs.size() - 1; i >= 0; i--) {
                JsonObject d = st.dubs.get(i);
                if (s(d, "cid").equals(req.p("cid")) && "1".equals(s(d, "is_open"))) {
                    JsonObject u = st.user(s(d, "uid"));
                    out.add(obj("uid", s(d, "uid"), "nickname", s(u, "nickname"), "face", s(u, "face"), "addtime", s(d, "addtime"),
                            "url", s(d, "file"), "userlist", d.get("userlist")));
                }
            }
            return list(out);
        });
        // A finished dub: file is the uploaded (or Qiniu-path) video URL; shareid joins an invited dub.
        api.on("/api_product/shareVideo", req -> {
            String uid = req.uid();
            lesson(req.p("cid"));
            need(!req.p("file").isEmpty(), "没有配音文件");
            JsonObject d = null;
            for (JsonObject x : st.dubs) {
                d = s(x, "shareid").equals(req.p("shareid")) && !req.p("shareid").isEmpty() ? x : d;
            }
            if (d == null) {
                d = obj("shareid", st.nextId(), "uid", uid, "cid", req.p("cid"), "userlist", new JsonArray());
                st.dubs.add(d);
            }
            for (String key : new String[]{"file", "all_num", "average", "is_open", "is_invite", "language"}) {
                d.addProperty(key, req.p(key));
            }
            d.addProperty("addtime", Api.now());
            JsonObject me = st.user(uid);
            d.getAsJsonArray("userlist").add(obj("uid", uid, "nickname", s(me, "nickname"), "face", s(me, "face"),
                    "role", req.p("role")));
            return obj("mp3_url", req.p("file"), "url", req.p("file"), "shareid", s(d, "shareid"));
        });
        // The asker's works; type "all" (配音作品): the published works of every user.
        api.on("/api_video/myshare", req -> {
            String uid = req.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : st.dubs) {
                boolean mine = false;
                for (JsonElement u : d.getAsJsonArray("userlist")) {
                    mine |= s(u.getAsJsonObject(), "uid").equals(uid);
                }
                if ("all".equals(req.p("type")) ? "1".equals(s(d, "is_open")) : mine) {
                    JsonObject l = st.lessons.get(s(d, "cid"));
                    JsonObject v = lessonView(api, l, uid);
                    out.add(obj("shareid", s(d, "shareid"), "cid", s(d, "cid"), "course_name", s(l, "course_name"),
                            "language", s(d, "language"), "file", s(d, "file"), "video_m3u8", s(d, "file"),
                            "video_thumb", s(v, "video_thumb"), "video_time", s(v, "video_time"), "all_num", s(d, "all_num"),
                            "average", s(d, "average"), "plays", "0", "addtime", s(d, "addtime"), "norole", new JsonArray(),
                            "userlist", d.get("userlist")));
                }
            }
            return list(page(out, req));
        });
        api.on("/api_video/delshare", req -> {
            String uid = req.uid();
            need(st.dubs.removeIf(d -> s(d, "shareid").equals(req.p("shareid")) && s(d, "uid").equals(uid)), "作品不存在");
            return new JsonObject();
        });
        api.on("/api_comment/list", req -> {
            req.uid();
            List<JsonObject> out = new ArrayList<>(st.comments.getOrDefault(req.p("cid"), Collections.emptyList()));
            Collections.reverse(out);
            return list(page(out, req));
        });
        api.on("/api_comment/add", req -> {
            JsonObject u = req.user();
            lesson(req.p("cid"));
            need(!req.p("content").trim().isEmpty(), "评论不能为空");
            st.comments.computeIfAbsent(req.p("cid"), k -> new ArrayList<>()).add(obj("id", st.nextId(), "uid", s(u, "uid"),
                    "nickname", s(u, "nickname"), "face", s(u, "face"), "content", req.p("content").trim(), "addtime", Api.now()));
            return new JsonObject();
        });
        api.on("/api_comment/level", req -> {
            JsonObject l = lesson(req.p("cid"));
            int level = req.i("level", -1);
            need(level >= 1 && level <= 5, "评分应为1到5");
            Map<String, Integer> levels = st.ratings.computeIfAbsent(s(l, "id"), k -> new java.util.LinkedHashMap<>());
            levels.put(req.uid(), level);
            double sum = 0;
            for (int v : levels.values()) {
                sum += v;
            }
            return obj("level", Api.num(sum / levels.size()));
        });
    }

    private static boolean typeid(JsonObject l, String typeid) {
        return l != null && (typeid.isEmpty() || ("1".equals(typeid) == (Api.parseInt(s(l, "is_dubbing")) == 1)));
    }

    // ------------------------------------------------------------ kids, Japanese, games, recordings

    private void kidsAndGames() {
        api.on("/api_child/get", req -> withLetterAudio(keyed("kids", req.p("cid"))));
        api.on("/api_question/fifty", req -> withLetterAudio(keyed("fifty", req.p("cid"))));
        api.on("/api_question/line", req -> {
            String uid = req.uid();
            // a type without boards is an empty list, as the game expects before it moves on
            JsonArray levels = st.content.getAsJsonObject("lines").has(req.p("type")) ? keyedArray("lines", req.p("type")) : new JsonArray();
            JsonArray out = new JsonArray();
            for (int i = 0; i < levels.size(); i++) {
                String qid = "line" + req.p("type") + "-" + i;
                out.add(obj("pointList", levels.get(i), "isComplete", done(uid, qid)));
            }
            return list(out);
        });
        api.on("/api_question/explist", req -> {
            String uid = req.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : keyedArray("rhythm", req.p("type"))) {
                String cid = s(e.getAsJsonObject(), "cid");
                out.add(obj("cid", cid, "course_name", s(st.lessons.get(cid), "course_name"), "isComplete", done(uid, cid)));
            }
            return list(page(out, req));
        });
        // Rhythm game: the words of each lyric line with their start ("mm:ss.SSS") and length in seconds.
        api.on("/api_question/expDetail", req -> {
            JsonObject l = lesson(req.p("cid"));
            JsonArray out = new JsonArray();
            JsonArray lrc = arr(l, "lrc");
            for (int i = 0; i < lrc.size(); i++) {
                JsonObject line = lrc.get(i).getAsJsonObject();
                JsonArray words = new JsonArray();
                for (String w : s(line, "en").trim().split("\\s+")) {
                    words.add(w);
                }
                double start = seconds(s(line, "t"));
                out.add(obj("start", String.format(Locale.ROOT, "%02d:%06.3f", (int) start / 60, start % 60),
                        "time", Api.num(lineEnd(l, i) - start), "word", words));
            }
            return obj("audio_url", lessonView(api, l, "").get("audio_url").getAsString(), "list", out,
                    "times", duration(l));
        });
        // Translation game: each lyric line's Chinese, with its English words to put in order.
        api.on("/api_question/tran", req -> {
            String uid = req.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : keyedArray("translation", req.p("type"))) {
                JsonObject l = lesson(e.getAsString());
                JsonArray lrc = arr(l, "lrc");
                for (int i = 0; i < lrc.size(); i++) {
                    JsonObject line = lrc.get(i).getAsJsonObject();
                    JsonArray words = new JsonArray();
                    for (String w : s(line, "en").trim().split("\\s+")) {
                        words.add(w);
                    }
                    String qid = s(l, "id") + String.format("%03d", i + 1);
                    out.add(obj("qid", qid, "cn", s(line, "cn"), "word", words, "isComplete", done(uid, qid)));
                }
            }
            return list(page(out, req));
        });
        // Recorded pronunciations the users contribute (state: 0 new, 1 accepted, 2 refused).
        api.on("/api_word/update", req -> record(req, "en"));
        api.on("/api_japan/update", req -> record(req, "ja"));
        api.on("/api_japan/list", req -> {
            String uid = req.uid();
            List<JsonObject> out = new ArrayList<>();
            JsonArray words = st.arr("japanese_words");
            // start/end: the word numbers (word_no) of the first and last word, both included
            int start = req.i("start", 1) - 1;
            int end = req.i("end", words.size());
            for (int i = Math.max(0, start); i < Math.min(end, words.size()); i++) {
                JsonObject w = words.get(i).getAsJsonObject().deepCopy();
                JsonObject rec = null;
                for (JsonObject r : st.recordings) {
                    rec = "ja".equals(s(r, "kind")) && s(r, "uid").equals(uid) && s(r, "word").equals(s(w, "pro")) ? r : rec;
                }
                String state = rec == null ? "0" : s(rec, "state");
                if (req.p("state").isEmpty() || req.p("state").equals(state)) {
                    w.addProperty("mp3_url", rec == null ? "" : s(rec, "mp3_url"));
                    w.addProperty("word_no", String.valueOf(i + 1));
                    out.add(w);
                }
            }
            JsonObject data = list(page(out, req));
            data.addProperty("count", words.size());
            return data;
        });
    }

    /** Adds the map letter -> audio URL that the spelling pages read, for every letter of the words. */
    private static JsonObject withLetterAudio(JsonObject course) {
        JsonObject c = course.deepCopy();
        JsonObject mp3 = c.has("mp3") ? c.getAsJsonObject("mp3") : new JsonObject();
        for (JsonElement e : arr(c, "list")) {
            StringBuilder text = new StringBuilder(s(e.getAsJsonObject(), "word") + s(e.getAsJsonObject(), "word_lower"));
            for (JsonElement x : arr(e.getAsJsonObject(), "exp")) {
                text.append(s(x.getAsJsonObject(), "word"));
            }
            for (int i = 0; i < text.length(); i++) {
                String letter = String.valueOf(text.charAt(i));
                if (!mp3.has(letter) && !letter.trim().isEmpty()) {
                    mp3.addProperty(letter, "@/files/audio/letter-" + (int) text.charAt(i) + ".mp3");
                }
            }
        }
        c.add("mp3", mp3);
        return c;
    }

    private Object record(LocalServer.Req req, String kind) {
        String uid = req.uid();
        need(!req.p("word").isEmpty(), "缺少单词");
        // A review (true, false, skip) sends no mp3_url: the word's recording so far stays.
        String mp3 = req.p("mp3_url");
        for (JsonObject r : st.recordings) {
            if (mp3.isEmpty() && kind.equals(s(r, "kind")) && s(r, "uid").equals(uid) && s(r, "word").equals(req.p("word")) && s(r, "type").equals(req.p("type"))) {
                mp3 = s(r, "mp3_url");
            }
        }
        st.recordings.removeIf(r -> kind.equals(s(r, "kind")) && s(r, "uid").equals(uid) && s(r, "word").equals(req.p("word")) && s(r, "type").equals(req.p("type")));
        st.recordings.add(obj("uid", uid, "kind", kind, "word", req.p("word"), "mp3_url", mp3,
                "state", req.p("state").isEmpty() ? "0" : req.p("state"), "type", req.p("type"), "translate", req.p("translate")));
        return new JsonObject();
    }

    private boolean done(String uid, String prefix) {
        for (String qid : st.bestScores(uid, null).keySet()) {
            if (qid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject keyed(String key, String id) {
        JsonObject all = st.content.getAsJsonObject(key);
        need(all != null && all.has(id), "课程不存在");
        return all.getAsJsonObject(id);
    }

    private JsonArray keyedArray(String key, String id) {
        JsonObject all = st.content.getAsJsonObject(key);
        need(all != null && (all.has(id) || all.has("default")), "没有该类型");
        return all.getAsJsonArray(all.has(id) ? id : "default");
    }

    // ------------------------------------------------------------ custom and recommended books (ApiUrls)

    private void customBooks() {
        // The user's own books (ismy 1) or all books they may add lessons from.
        api.on("/api_product/mybook", req -> {
            String uid = req.uid();
            boolean mine = "1".equals(req.p("ismy"));
            return list(bookList(api, uid, b -> !mine || uid.equals(s(b, "owner"))));
        });
        // A new custom book made of lessons (cids) of other books, or lessons added to one (product_id).
        api.on("/api_product/custom", req -> {
            String uid = req.uid();
            JsonObject book = customBook(uid, req.p("product_id"));
            JsonObject unit = unitsOf(book).get(0);
            for (String cid : req.p("cids").split(",")) {
                if (st.lessons.containsKey(cid.trim())) {
                    unit.getAsJsonArray("lessons").add(st.lessons.get(cid.trim()));
                }
            }
            return obj("product_id", s(book, "id"));
        });
        api.on("/api_product/description", req -> {
            JsonObject book = customBook(req.uid(), req.p("product_id"));
            book.addProperty("description", req.p("description"));
            return obj("product_id", s(book, "id"));
        });
        api.on("/api_product/finish", req -> {
            String uid = req.uid();
            JsonObject book = st.books.get(req.p("id"));
            need(book != null, "教材不存在");
            for (JsonObject u : unitsOf(book)) {
                for (JsonElement l : arr(u, "lessons")) {
                    st.set(st.qualified, uid).add(s(l.getAsJsonObject(), "id"));
                }
            }
            return new JsonObject();
        });
        // Recommending a book to a friend (uid) or a group (gid, with cids as the books).
        api.on("/api_product/recbook", req -> share(req, "friend:" + req.p("uid"), req.p("product_id")));
        api.on("/api_group/addbook", req -> share(req, "group:" + req.p("gid"), req.p("cids")));
        api.on("/api_group/books", req -> shared(req, "group:" + req.p("gid")));
        api.on("/api_friend/books", req -> shared(req, "friend:" + req.p("uid")));
        api.on("/api_group/delbook", req -> unshare(req, "group:" + req.p("gid")));
        api.on("/api_friend/delbook", req -> unshare(req, "friend:" + req.p("uid")));
        api.on("/api_friend/setimportant", req -> important(req, true));
        api.on("/api_friend/cancelimportant", req -> important(req, false));
    }

    private JsonObject customBook(String uid, String productId) {
        JsonObject book = st.books.get(productId);
        if (book != null) {
            need(uid.equals(s(book, "owner")), "只能修改自己的教材");
            return book;
        }
        String id = st.nextId();
        JsonObject unit = obj("id", id + "1", "unit_name", "我的课程", "lessons", new JsonArray());
        JsonArray units = new JsonArray();
        units.add(unit);
        book = obj("id", id, "name", "我的教材" + id, "nid", "custom", "cid", "custom", "owner", uid, "price", "0.00",
                "press", "", "description", "", "units", units);
        st.books.put(id, book);
        st.units.put(id + "1", unit);
        st.bookOfUnit.put(id + "1", book);
        return book;
    }

    private Object share(LocalServer.Req req, String to, String ids) {
        req.uid();
        if (to.startsWith("group:")) {
            api.group(to.substring(6));
        } else {
            st.user(to.substring(7));
        }
        Set<String> books = st.set(st.bookShares, to);
        int n = 0;
        for (String id : ids.split(",")) {
            if (st.books.containsKey(id.trim()) && books.add(id.trim())) {
                n++;
            }
        }
        need(n > 0, "没有可推荐的教材");
        return obj("product_id", ids);
    }

    private Object shared(LocalServer.Req req, String to) {
        String uid = req.uid();
        Set<String> books = st.set(st.bookShares, to);
        Set<String> imp = st.set(st.importantBooks, to);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement b : bookList(api, uid, b -> books.contains(s(b, "id")))) {
            JsonObject o = b.getAsJsonObject();
            o.addProperty("is_imp", imp.contains(s(o, "id")) ? 1 : 0);
            out.add(o);
        }
        return list(page(out, req));
    }

    private Object unshare(LocalServer.Req req, String to) {
        req.uid();
        need(st.set(st.bookShares, to).remove(req.p("product_id")), "没有推荐该教材");
        return new JsonObject();
    }

    private Object important(LocalServer.Req req, boolean set) {
        req.uid();
        Set<String> imp = st.set(st.importantBooks, "friend:" + req.p("uid"));
        need(set ? imp.add(req.p("product_id")) : imp.remove(req.p("product_id")), set ? "已设为重点" : "不是重点");
        return obj("product_id", req.p("product_id"));
    }
}
