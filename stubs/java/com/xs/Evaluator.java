package com.xs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the SingSound stand-in (see SingEngine): computes the result JSON of one evaluation
 * from its request (coreType, refText, rank) and the recorded 16-bit mono PCM. No speech is
 * recognised: each unit of the reference text (a word, or a CJK character) gets a share of the
 * voiced span of the recording, and its score is how much of that share holds voice. Silence
 * scores 0, a missing tail lowers integrity, and long pauses lower fluency.
 */
class Evaluator {
    /** RMS level of a 20 ms frame above which it counts as voice. */
    private static final double VOICE_RMS = 300;
    /**
     * Shortest span (frames) a word (or a CJK character) may take, so a recording too short for
     * the text leaves its last units unread.
     */
    private static final int MIN_WORD_FRAMES = 12;
    private static final int MIN_CHAR_FRAMES = 8;
    /** A silent run this long (frames) inside the voiced span is a pause. */
    private static final int PAUSE_FRAMES = 15;

    private final boolean[] voiced;
    private final int first;
    private final int end;

    Evaluator(byte[] pcm, int len, int sampleRate) {
        int frameBytes = Math.max(1, sampleRate / 50) * 2;
        int n = len / frameBytes;
        voiced = new boolean[n];
        int f0 = -1;
        int f1 = -1;
        for (int f = 0; f < n; f++) {
            double sum = 0;
            for (int i = f * frameBytes; i + 1 < (f + 1) * frameBytes; i += 2) {
                short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) s * s;
            }
            voiced[f] = Math.sqrt(sum / (frameBytes / 2)) >= VOICE_RMS;
            if (voiced[f]) {
                if (f0 < 0) f0 = f;
                f1 = f + 1;
            }
        }
        first = Math.max(f0, 0);
        end = Math.max(f1, 0);
    }

    /** 0..100: twice the voiced share of frames [from, to), so half voiced is full marks. */
    private int score(int from, int to) {
        to = Math.min(to, end);
        if (to <= from) return 0;
        int c = 0;
        for (int i = from; i < to; i++) if (voiced[i]) c++;
        return Math.min(100, c * 200 / (to - from));
    }

    private int[][] spans(int units, boolean chars) {
        int unit = Math.max(chars ? MIN_CHAR_FRAMES : MIN_WORD_FRAMES, (end - first) / Math.max(units, 1));
        int[][] s = new int[units][2];
        for (int i = 0; i < units; i++) {
            s[i][0] = first + i * unit;
            s[i][1] = i == units - 1 ? Math.max(end, s[i][0] + unit) : s[i][0] + unit;
        }
        return s;
    }

    private boolean pauseAfter(int at) {
        int run = 0;
        for (int i = at; i < end && !voiced[i]; i++) run++;
        return run >= PAUSE_FRAMES;
    }

    private int pauses() {
        int count = 0;
        int run = 0;
        for (int i = first; i < end; i++) {
            if (voiced[i]) {
                if (run >= PAUSE_FRAMES) count++;
                run = 0;
            } else {
                run++;
            }
        }
        return count;
    }

    /** Words of English text, or the characters of text without spaces in a CJK script. */
    static List<String> units(String refText) {
        List<String> out = new ArrayList<>();
        String text = refText == null ? "" : refText.trim();
        for (String w : text.split("\\s+")) {
            String word = w.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
            if (word.isEmpty()) continue;
            if (word.codePointAt(0) >= 0x2E80) {
                for (int i = 0; i < word.length(); ) {
                    int cp = word.codePointAt(i);
                    if (Character.isLetterOrDigit(cp)) out.add(new String(Character.toChars(cp)));
                    i += Character.charCount(cp);
                }
            } else {
                out.add(word);
            }
        }
        return out;
    }

    JSONObject evaluate(JSONObject request, String recordId) throws JSONException {
        String coreType = request.optString("coreType");
        String refText = request.optString("refText");
        double rank = request.optInt("rank", 100) / 100.0;
        boolean word = "en.word.score".equals(coreType);
        List<String> units = word ? single(refText) : units(refText);
        boolean chars = !units.isEmpty() && units.get(0).codePointAt(0) >= 0x2E80;
        int[][] spans = spans(Math.max(units.size(), 1), chars);
        JSONArray details = new JSONArray();
        int sum = 0;
        int read = 0;
        for (int i = 0; i < units.size(); i++) {
            JSONObject d = new JSONObject();
            int s = word ? wordDetail(units.get(i), spans[i][0], spans[i][1], d, rank)
                    : score(spans[i][0], spans[i][1]);
            d.put("char", units.get(i));
            d.put("score", (int) Math.round(s * rank));
            if (!word) {
                d.put("dp_type", s > 0 ? 0 : 1);
                d.put("is_pause", pauseAfter(spans[i][1]) ? 1 : 0);
                d.put("tonescore", (int) Math.round(s * rank));
            }
            details.put(d);
            sum += s;
            if (s > 0) read++;
        }
        int n = Math.max(units.size(), 1);
        int overall = sum / n;
        int integrity = read * 100 / n;
        int fluency = Math.max(0, score(first, end) - 10 * pauses());
        JSONObject result = new JSONObject();
        result.put("overall", (int) Math.round(overall * rank));
        result.put("integrity", (int) Math.round(integrity * rank));
        result.put("accuracy", (int) Math.round((read == 0 ? 0 : sum / read) * rank));
        result.put("rank", request.optInt("rank", 100));
        if ("en.pred.score".equals(coreType)) {
            result.put("fluency", (int) Math.round(fluency * rank));
        } else if (!word) {
            JSONObject f = new JSONObject();
            f.put("overall", (int) Math.round(fluency * rank));
            int seconds = Math.max(1, (end - first) / 50);
            f.put("speed", end > first ? units.size() * 60 / seconds : 0);
            f.put("pause", pauses());
            result.put("fluency", f);
        }
        result.put("details", details);
        JSONObject json = new JSONObject();
        json.put("recordId", recordId);
        json.put("tokenId", recordId);
        json.put("refText", refText);
        json.put("eof", 1);
        json.put("params", new JSONObject().put("request", request));
        json.put("result", result);
        return json;
    }

    private static List<String> single(String refText) {
        List<String> out = new ArrayList<>();
        String w = refText == null ? "" : refText.trim();
        if (!w.isEmpty()) out.add(w);
        return out;
    }

    private static final String[][] DIGRAPHS = {{"sh", "sh"}, {"ch", "ch"}, {"th", "th"},
            {"ng", "ng"}, {"ph", "f"}, {"ck", "k"}, {"wh", "w"}, {"ee", "iy"}, {"ea", "iy"},
            {"oo", "uw"}, {"ou", "aw"}, {"ow", "ow"}, {"ai", "ey"}, {"ay", "ey"}, {"oi", "oy"},
            {"oy", "oy"}, {"er", "er"}, {"ar", "aa"}, {"or", "ao"}};
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String[] LETTER_PHONES = {"ae", "b", "k", "d", "eh", "f", "g", "hh", "ih",
            "jh", "k", "l", "m", "n", "oo", "p", "k", "r", "s", "t", "ah", "v", "w", "k s", "y", "z"};
    private static final String VOWELS = " ae eh ih oo ah iy uw aw ow ey oy er aa ao ";

    /**
     * Spells the word out into phones (a letter-to-sound guess, enough to colour the letters),
     * scores each phone on its share of the word's span, groups the phones into syllables at
     * each vowel and marks the first one stressed. Returns the word score.
     */
    private int wordDetail(String text, int from, int to, JSONObject d, double rank)
            throws JSONException {
        String w = text.toLowerCase();
        List<String> phones = new ArrayList<>();
        List<String> phids = new ArrayList<>();
        for (int i = 0; i < w.length(); ) {
            String matched = null;
            for (String[] g : DIGRAPHS) {
                if (w.startsWith(g[0], i)) {
                    phones.add(g[1]);
                    phids.add((i + 1) + "_" + (i + 2));
                    matched = g[0];
                    break;
                }
            }
            if (matched != null) {
                i += 2;
                continue;
            }
            int k = LETTERS.indexOf(w.charAt(i));
            boolean silentE = w.charAt(i) == 'e' && i == w.length() - 1 && i > 1;
            if (k >= 0 && !silentE) {
                String p = k == 24 && i > 0 ? "iy" : LETTER_PHONES[k];
                for (String one : p.split(" ")) {
                    phones.add(one);
                    phids.add(String.valueOf(i + 1));
                }
            }
            i++;
        }
        JSONArray phone = new JSONArray();
        int[] scores = new int[phones.size()];
        int sum = 0;
        int piece = Math.max(1, (to - from) / Math.max(phones.size(), 1));
        for (int i = 0; i < phones.size(); i++) {
            int a = from + i * piece;
            scores[i] = score(a, i == phones.size() - 1 ? Math.max(to, a + piece) : a + piece);
            sum += scores[i];
            phone.put(new JSONObject().put("char", phones.get(i)).put("phid", phids.get(i))
                    .put("score", (int) Math.round(scores[i] * rank)));
        }
        // Syllables: each vowel opens one, taking the consonant just before it when there is
        // one between the two vowels; the first starts at the first phone.
        List<Integer> starts = new ArrayList<>();
        int lastVowel = -1;
        for (int i = 0; i < phones.size(); i++) {
            if (!VOWELS.contains(" " + phones.get(i) + " ")) continue;
            if (lastVowel >= 0) starts.add(i - 1 > lastVowel ? i - 1 : i);
            lastVowel = i;
        }
        starts.add(0, 0);
        starts.add(phones.size());
        JSONArray stress = new JSONArray();
        for (int k = 0; k + 1 < starts.size() && !phones.isEmpty(); k++) {
            int a = starts.get(k);
            int b = starts.get(k + 1);
            int sylSum = 0;
            for (int i = a; i < b; i++) sylSum += scores[i];
            stress.put(new JSONObject().put("char", String.join("_", phones.subList(a, b)))
                    .put("ref", k == 0 ? 1 : 0)
                    .put("score", b > a && sylSum / (b - a) >= 60 ? 1 : 0));
        }
        d.put("phone", phone);
        d.put("stress", stress);
        return phones.isEmpty() ? score(from, to) : sum / phones.size();
    }
}
