package com.alvonor.yctlw.utils;

/**
 * 类描述：拼音声调(标调、识别声调、去掉声调)
 * Tone marks go on a or e first, on o in "ou", else on the last vowel; "v" stands for ü.
 */
public class PinYinTone {
    private static final String VOWELS = "aeiouü";
    private static final String[] MARKS = {"āáǎà", "ēéěè", "īíǐì", "ōóǒò", "ūúǔù", "ǖǘǚǜ"};

    /**
     * The syllable with the mark of tone 1-4; other tones leave it unmarked.
     */
    public static String mark(String syllable, int tone) {
        String s = syllable.toLowerCase().replace("v", "ü");
        if (tone < 1 || tone > 4) {
            return s;
        }
        int index = s.indexOf('a');
        if (index < 0) {
            index = s.indexOf('e');
        }
        if (index < 0) {
            index = s.indexOf("ou");
        }
        if (index < 0) {
            for (int i = s.length() - 1; i >= 0; i--) {
                if (VOWELS.indexOf(s.charAt(i)) >= 0) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            return s;
        }
        char marked = MARKS[VOWELS.indexOf(s.charAt(index))].charAt(tone - 1);
        return s.substring(0, index) + marked + s.substring(index + 1);
    }

    /**
     * The tone (1-4) of the first marked vowel, 0 when there is none (neutral tone).
     */
    public static int toneOf(String pinYin) {
        for (int i = 0; i < pinYin.length(); i++) {
            for (String marks : MARKS) {
                int tone = marks.indexOf(pinYin.charAt(i));
                if (tone >= 0) {
                    return tone + 1;
                }
            }
        }
        return 0;
    }

    /**
     * The pinyin with its tone marks taken off.
     */
    public static String strip(String pinYin) {
        StringBuilder sb = new StringBuilder(pinYin.length());
        for (int i = 0; i < pinYin.length(); i++) {
            char c = pinYin.charAt(i);
            for (int v = 0; v < MARKS.length; v++) {
                if (MARKS[v].indexOf(c) >= 0) {
                    c = VOWELS.charAt(v);
                    break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
