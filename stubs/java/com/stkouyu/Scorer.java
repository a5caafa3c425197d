/*
 * The constructor cuts the PCM into 20 ms frames (sampleRate / 50 samples, 640 bytes at 16 kHz),
 * marks a frame voiced when its RMS reaches VOICE_RMS, and keeps the first voiced frame and one
 * past the last. evaluate gives each unit an equal slice of that span, never shorter than the
 * minimum frames. It scores a slice as twice its voiced share, capped at 100, so a slice half
 * voiced already scores 100. Each word's slice is split again among its guessed phones, which are
 * grouped into syllables. Fluency is the whole span's score less 10 for each silence of 15 frames
 * or more.
 */
package com.stkouyu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the SkEgn stand-in (see SkEgnManager): computes the result JSON of one evaluation from
 * its RecordSetting (core type, reference text) and the recorded 16-bit mono PCM. Nothing is
 * recognised: each word (or CJK character) of the reference text takes its share of the voiced
 * span of the recording and scores by how much of that share holds voice, so silence scores 0 and
 * a missing tail lowers integrity. Times are in milliseconds.
 */
class Scorer {
    private static final double VOICE_RMS = 300;
    /** Shortest span (frames) of a word or a CJK character: a too short recording misses units. */
    private static final int MIN_WORD_FRAMES = 12;
    private static final int MIN_CHAR_FRAMES = 8;
    private static final int PAUSE_FRAMES = 15;
    private static final String VOWELS = " ae eh ih oo ah iy uw aw ow ey oy er aa ao ";

    private final boolean[] voiced;
    private int first;
    private int end;

    Scorer(byte[] pcm, int sampleRate) {
        int frameBytes = Math.max(1, sampleRate / 50) * 2;
        voiced = new boolean[pcm.length / frameBytes];
        first = -1;
        for (int f = 0; f < voiced.length; f++) {
            double sum = 0;
            for (int i = f * frameBytes; i + 1 < (f + 1) * frameBytes; i += 2) {
                short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) s * s;
            }
            voiced[f] = Math.sqrt(sum / (frameBytes / 2)) >= VOICE_RMS;
            if (voiced[f]) {
                if (first < 0) first = f;
                end = f + 1;
            }
        }
        first = Math.max(first, 0);
    }

    private int score(int from, int to) {
        to = Math.min(to, end);
        if (to <= from) return 0;
        int c = 0;
        for (int i = from; i < to; i++) if (voiced[i]) c++;
        return Math.min(100, c * 200 / (to - from));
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

    private static List<String> units(String refText) {
        List<String> out = new ArrayList<>();
        for (String w : (refText == null ? "" : refText.trim()).split("\\s+")) {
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

    /** Letter-to-sound guess: phones of a word (codes the app's IPA table knows). */
    private static List<String> phones(String word) {
        String[][] digraphs = {{"sh", "sh"}, {"ch", "ch"}, {"th", "th"}, {"ng", "ng"},
                {"ph", "f"}, {"ck", "k"}, {"wh", "w"}, {"ee", "iy"}, {"ea", "iy"}, {"oo", "uw"},
                {"ou", "aw"}, {"ow", "ow"}, {"ai", "ey"}, {"ay", "ey"}, {"oi", "oy"}, {"oy", "oy"},
                {"er", "er"}, {"ar", "aa"}, {"or", "ao"}};
        String[] letters = {"ae", "b", "k", "d", "eh", "f", "g", "hh", "ih", "jh", "k", "l", "m",
                "n", "oo", "p", "k", "r", "s", "t", "ah", "v", "w", "k s", "y", "z"};
        String w = word.toLowerCase();
        List<String> out = new ArrayList<>();
        outer:
        for (int i = 0; i < w.length(); ) {
            for (String[] g : digraphs) {
                if (w.startsWith(g[0], i)) {
                    out.add(g[1]);
                    i += 2;
                    continue outer;
                }
            }
            char c = w.charAt(i);
            boolean silentE = c == 'e' && i == w.length() - 1 && i > 1;
            if (c >= 'a' && c <= 'z' && !silentE) {
                for (String p : (c == 'y' && i > 0 ? "iy" : letters[c - 'a']).split(" ")) out.add(p);
            }
            i++;
        }
        return out;
    }

    JSONObject evaluate(String coreType, String refText, String recordId) throws JSONException {
        List<String> units = units(refText);
        int n = Math.max(units.size(), 1);
        boolean chars = !units.isEmpty() && units.get(0).codePointAt(0) >= 0x2E80;
        int unit = Math.max(chars ? MIN_CHAR_FRAMES : MIN_WORD_FRAMES, (end - first) / n);
        JSONArray words = new JSONArray();
        int sum = 0;
        int read = 0;
        for (int i = 0; i < n; i++) {
            int from = first + i * unit;
            int to = i == n - 1 ? Math.max(end, from + unit) : from + unit;
            int s = score(from, to);
            sum += s;
            if (s > 0) read++;
            if (i >= units.size()) break;
            JSONObject word = new JSONObject();
            word.put("word", units.get(i));
            word.put("charType", 0);
            word.put("span", span(from, to));
            JSONObject scores = new JSONObject().put("overall", s).put("pronunciation", s)
                    .put("prominence", s >= 60 ? 1 : 0);
            JSONArray phonemes = new JSONArray();
            JSONArray stress = new JSONArray();
            List<String> ph = phones(units.get(i));
            int piece = Math.max(1, (to - from) / Math.max(ph.size(), 1));
            StringBuilder syl = new StringBuilder();
            int sylSum = 0;
            int sylCount = 0;
            for (int k = 0; k < ph.size(); k++) {
                int a = from + k * piece;
                int ps = score(a, k == ph.size() - 1 ? Math.max(to, a + piece) : a + piece);
                phonemes.put(new JSONObject().put("phoneme", ph.get(k)).put("pronunciation", ps)
                        .put("span", span(a, a + piece)));
                syl.append(ph.get(k));
                sylSum += ps;
                sylCount++;
                // A syllable closes after its vowel, unless only consonants follow in the word.
                boolean moreVowels = false;
                for (int j = k + 2; j < ph.size(); j++) moreVowels |= VOWELS.contains(" " + ph.get(j) + " ");
                if (k == ph.size() - 1 || (VOWELS.contains(" " + ph.get(k) + " ") && moreVowels)) {
                    int ref = stress.length() == 0 ? 1 : 0;
                    int avg = sylSum / sylCount;
                    stress.put(new JSONObject().put("spell", syl.toString()).put("phonetic", syl.toString())
                            .put("phoneme_offset", k + 1 - sylCount).put("ref_stress", ref)
                            .put("stress", avg >= 60 ? ref : 0).put("overall", avg));
                    syl.setLength(0);
                    sylSum = 0;
                    sylCount = 0;
                }
            }
            if (coreType != null && coreType.startsWith("word.eval")) scores.put("stress", stress);
            word.put("scores", scores);
            word.put("phonemes", phonemes);
            words.put(word);
        }
        int overall = sum / n;
        int integrity = read * 100 / n;
        int fluency = Math.max(0, score(first, end) - 10 * pauses());
        int seconds = Math.max(1, (end - first) / 50);
        JSONObject result = new JSONObject();
        result.put("overall", overall);
        result.put("pronunciation", read == 0 ? 0 : sum / read);
        result.put("integrity", integrity);
        result.put("fluency", fluency);
        result.put("rhythm", fluency);
        result.put("speed", end > first ? units.size() * 60 / seconds : 0);
        result.put("duration", String.valueOf((end - first) / 50.0));
        result.put("words", words);
        result.put("warning", new JSONArray());
        JSONObject json = new JSONObject();
        json.put("eof", 1);
        json.put("recordId", recordId);
        json.put("tokenId", recordId);
        json.put("refText", refText == null ? "" : refText);
        json.put("result", result);
        return json;
    }

    private static JSONObject span(int fromFrame, int toFrame) throws JSONException {
        return new JSONObject().put("start", fromFrame * 20).put("end", toFrame * 20);
    }
}
