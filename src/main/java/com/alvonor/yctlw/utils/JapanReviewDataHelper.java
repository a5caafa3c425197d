/*
 * Turns timed lyric lines into character-level review data and classifies characters by script.
 * For each line of the main lyric, getJapanLrcChildEntityList builds five views: the original
 * without spaces, the annotated line, the original paired with new-word text, the original paired
 * with translation, and the annotated line with parenthesized parts removed. Each character of
 * each view is flagged as sign or text, using parentheses and the script checks. Script checks
 * read Unicode blocks and settle ideograph-only text by the device's default language. The
 * remaining public helpers use the same checks to filter answer strings.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvonor.yctlw.entity.JapanLrcChildDetailsEntity;
import com.alvonor.yctlw.entity.JapanLrcChildEntity;
import com.alvonor.yctlw.entity.JapanLrcEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcTimeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance fields, so every method depends only on its arguments and, for ideographs, the
 * current default locale.
 */
public class JapanReviewDataHelper {
    /**
     * Created lazily by initIPADataDBHelper and reused for the rest of the process.
     */
    private static JapanReviewDataHelper japanReviewDataHelper;
    /**
     * Lowercase language codes ("ja", "ko", "zh") compared against Locale.getDefault() in
     * getAdjustedFullNameStyle.
     */
    private static final String JAPANESE_LANGUAGE = Locale.JAPANESE.getLanguage().toLowerCase();
    private static final String KOREAN_LANGUAGE = Locale.KOREAN.getLanguage().toLowerCase();
    private static final String CHINESE_LANGUAGE = Locale.CHINESE.getLanguage().toLowerCase();

    public static JapanReviewDataHelper initIPADataDBHelper(Context context) {
        // The context is used only as the lock object; the helper keeps no reference to it.
        synchronized (context) {
            if (japanReviewDataHelper == null) {
                japanReviewDataHelper = new JapanReviewDataHelper();
            }
            return japanReviewDataHelper;
        }
    }

    /**
     * The other three beans are indexed by the main bean's position j, so each must have at least
     * as many items as japanLrcBean or an IndexOutOfBoundsException is thrown.
     */
    public List<JapanLrcEntity> getJapanLrcChildEntityList(LrcBean japanLrcBean, LrcBean notesLrcBean, LrcBean newWordLrcBean, LrcBean transLrcBean) {
        List<JapanLrcEntity> japanLrcChildEntityList = new ArrayList<>();
        List<LrcTimeItem> items = japanLrcBean.items;
        // A single counter across all lines and all five views. With five non-empty views per
        // line, the first line gets tIds from 0 to 4 and the second starts at 5.
        int index = 0;
        for (int j = 0; j < items.size(); j++) {
            LrcTimeItem rowLrc = items.get(j);
            JapanLrcEntity japanLrcEntity = new JapanLrcEntity();
            // 0: 原文, 1: 注音, 2: 生词, 3: 翻译, 4: 去掉注音的原文
            for (int k = 0; k <5; k++) {
                // lrcData is the text split into characters; a non-empty ivData replaces only the
                // displayed name (views 2 and 3), while the characters still come from the main
                // line.
                String lrcData = "";
                String ivData = "";
                JapanLrcChildEntity japanLrcChildEntity = new JapanLrcChildEntity();
                List<JapanLrcChildDetailsEntity> japanLrcChildDetailsEntityList = new ArrayList<>();
                if (k == 0) {
                    lrcData = japanLrcBean.items.get(j).content;
                    // Removes every space, not just leading or trailing ones.
                    if(lrcData.contains(" ")) {
                        lrcData = lrcData.replace(" ","");
                    }
                } else if (k == 1) {
                    lrcData = notesLrcBean.items.get(j).content;
                    // Annotated lines without any "(" lose their spaces; lines that contain
                    // readings keep them.
                    if(!lrcData.contains("(")) {
                        lrcData = lrcData.replace(" ","");
                    }
                } else if (k == 2) {
                    lrcData = japanLrcBean.items.get(j).content;
                    ivData = newWordLrcBean.items.get(j).content;
                }else if (k == 3) {
                    lrcData = japanLrcBean.items.get(j).content;
                    ivData = transLrcBean.items.get(j).content;
                } else if (k == 4) {
                    // The fifth view is the annotated line with "(" ")" and everything between
                    // them dropped by deleteSign.
                    lrcData = deleteSign(notesLrcBean.items.get(j).content);
                }

                // 是否处于括号内
                boolean lastIsJapan = false;
                // Iterates UTF-16 chars, so a supplementary character becomes two surrogate
                // entries, each classified on its own.
                char[] chartArray = lrcData.toCharArray();
                for (char charData : chartArray) {
                    JapanLrcChildDetailsEntity japanLrcChildDetailsEntity = new JapanLrcChildDetailsEntity();
                    japanLrcChildDetailsEntity.setLrcPartName(String.valueOf(charData));

                    // The flag is set before classification, so "(" itself and every character up
                    // to the next ")" count as signs. ")" clears the flag first, so ")" itself
                    // goes through the script test.
                    if(String.valueOf(charData).contains("(")) {
                        lastIsJapan = true;
                    }
                    if(String.valueOf(charData).contains(")")) {
                        lastIsJapan = false;
                    }

                    // && binds tighter than ||: a character is a sign if it is inside parentheses,
                    // or if it is neither Japanese, Chinese nor accepted by Utils.isLetter. In
                    // "(かな)" the kana are signs because the flag is set.
                    if(lastIsJapan || !isJapanese(String.valueOf(charData)) && !isChinese(String.valueOf(charData)) && !Utils.isLetter(String.valueOf(charData))) {
                        japanLrcChildDetailsEntity.setEvaluate(false);
                        japanLrcChildDetailsEntity.setShow(true);
                        japanLrcChildDetailsEntity.setSign(true);
                    }else {
                        japanLrcChildDetailsEntity.setEvaluate(false);
                        // In the stripped fifth view, text characters are hidden while signs stay
                        // visible; the other views show everything.
                        japanLrcChildDetailsEntity.setShow(k != 4);
                        japanLrcChildDetailsEntity.setSign(false);
                    }
                    japanLrcChildDetailsEntityList.add(japanLrcChildDetailsEntity);
                }

                // Views 2 and 3 show the paired new-word or translation text when it exists;
                // otherwise the view's own text.
                if (TextUtils.isEmpty(ivData))
                    japanLrcChildEntity.setLrcName(lrcData);
                else
                    japanLrcChildEntity.setLrcName(ivData);
                // Only views with a non-empty name get a tId and advance the counter, so empty
                // views leave no gap in the numbering.
                if (!TextUtils.isEmpty(japanLrcChildEntity.getLrcName())) {
                    japanLrcChildEntity.settId(Utils.getThreeDigits(index));
                    index++;
                }
                japanLrcChildEntity.setJapanLrcChildDetailsEntityList(japanLrcChildDetailsEntityList);

                // k selects which slot of the line entity receives the view; the order of the five
                // views is fixed by the loop.
                if (k == 0) {
                    japanLrcEntity.setJapanLrcEntity(japanLrcChildEntity);
                } else if (k == 1) {
                    japanLrcEntity.setNotesLrcEntity(japanLrcChildEntity);
                } else if (k == 2) {
                    japanLrcEntity.setNewWordLrcEntity(japanLrcChildEntity);
                } else if (k == 3) {
                    japanLrcEntity.setTransLrcEntity(japanLrcChildEntity);
                }else if (k == 4) {
                    japanLrcEntity.setNoLrcEntity(japanLrcChildEntity);
                }
            }

            japanLrcChildEntityList.add(japanLrcEntity);
        }
        return japanLrcChildEntityList;
    }
    
    /**
     * Parentheses are not counted as nested: the first ")" ends skipping. "日本(にほん) 語(ご)" becomes
     * "日本 語".
     */
    private String deleteSign(String content) {
        String newContent="";

        boolean lastIsJapan = false;
        char[] chartArray = content.toCharArray();
        for (char charData : chartArray) {
            if(String.valueOf(charData).contains("(")) {
                lastIsJapan = true;
                continue;
            }
            if(String.valueOf(charData).contains(")")) {
                lastIsJapan = false;
                continue;
            }
            if(!lastIsJapan) {
                newContent = newContent+String.valueOf(charData);
            }
        }
        // A single replace pass: two spaces become one, and three spaces become two.
        newContent = newContent.replace("  "," ");
        return newContent;
    }
    /**
     * Ideograph-only text is reported as CJK and resolved by locale, so "語" is Chinese unless the
     * default language is "ja" or "ko".
     */
    public boolean isChinese(String text) {
        int i = guessFullNameStyle(text);
        if (i == FullNameStyle.CJK)
            i = getAdjustedFullNameStyle(i);
        if (i == FullNameStyle.CHINESE)
            return true;
        return false;
    }

    /**
     * True for kana, for letters in the half- and full-width forms block (so a full-width "Ａ"
     * counts), or for ideograph-only text when the default language is "ja".
     */
    public boolean isJapanese(String text) {
        int i = guessFullNameStyle(text);
        if (i == FullNameStyle.CJK)
            i = getAdjustedFullNameStyle(i);
        if (i == FullNameStyle.JAPANESE)
            return true;
        return false;
    }

    /**
     * Same scheme as the other checks: true for Hangul, or for ideograph-only text when the
     * default language is "ko".
     */
    private boolean isKorean(String text) {
        int i = guessFullNameStyle(text);
        if (i == FullNameStyle.CJK)
            i = getAdjustedFullNameStyle(i);
        if (i == FullNameStyle.KOREAN)
            return true;
        return false;
    }

    /**
     * Returns UNDEFINED for null, empty or letterless text. The first letter from a CJK, kana or
     * Hangul block decides the result; other letters only set WESTERN, and the scan continues.
     */
    private int guessFullNameStyle(String text) {
        if (text == null)
            return FullNameStyle.UNDEFINED;
        int i = 0;
        int k = text.length();
        int j = FullNameStyle.UNDEFINED;
        // Advances by Character.charCount, so a surrogate pair is read as one code point.
        for (int m = 0; i < k; i += Character.charCount(m)) {
            m = Character.codePointAt(text, i);
            if (Character.isLetter(m)) {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(m);
                if (!isLatinUnicodeBlock(block)) {
                    // Finding an ideograph hands the rest of the text to guessCJKNameStyle, so
                    // later kana or Hangul win: "漢字かな" gives JAPANESE.
                    if (isCJKUnicodeBlock(block))
                        return guessCJKNameStyle(text, i + Character.charCount(m));
                    if (isJapanesePhoneticUnicodeBlock(block))
                        return FullNameStyle.JAPANESE;
                    if (isKoreanUnicodeBlock(block))
                        return FullNameStyle.KOREAN;
                }
                // Reached for Latin letters and for letters in any block not listed above, such as
                // Cyrillic.
                j = FullNameStyle.WESTERN;
            }
        }
        return j;
    }

    /**
     * Resolves the generic CJK result to a language by the default locale, falling back to
     * CHINESE. UNDEFINED falls back to WESTERN, and any other style passes through unchanged.
     */
    private int getAdjustedFullNameStyle(int style) {
        // Read on every call, so changing the system language changes later results.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        if (style == FullNameStyle.UNDEFINED) {
            if (JAPANESE_LANGUAGE.equals(language)) {
                return FullNameStyle.JAPANESE;
            }
            if (KOREAN_LANGUAGE.equals(language)) {
                return FullNameStyle.KOREAN;
            }
            if (CHINESE_LANGUAGE.equals(language)) {
                return FullNameStyle.CHINESE;
            }
            return FullNameStyle.WESTERN;
        }
        if (style == FullNameStyle.CJK) {
            if (JAPANESE_LANGUAGE.equals(language)) {
                return FullNameStyle.JAPANESE;
            }
            if (KOREAN_LANGUAGE.equals(language)) {
                return FullNameStyle.KOREAN;
            }
            return FullNameStyle.CHINESE;
        }
        return style;
    }

    private boolean isLatinUnicodeBlock(Character.UnicodeBlock block) {
        return ((block == Character.UnicodeBlock.BASIC_LATIN) || (block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT) || (block == Character.UnicodeBlock.LATIN_EXTENDED_A) || (block == Character.UnicodeBlock.LATIN_EXTENDED_B) || (block == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL));
    }

    private boolean isCJKUnicodeBlock(Character.UnicodeBlock block) {
        return ((block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) || (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) || (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) || (block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (block == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT) || (block == Character.UnicodeBlock.CJK_COMPATIBILITY) || (block == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS) || (block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) || (block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT));
    }

    private boolean isKoreanUnicodeBlock(Character.UnicodeBlock block) {
        return ((block == Character.UnicodeBlock.HANGUL_SYLLABLES) || (block == Character.UnicodeBlock.HANGUL_JAMO) || (block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO));
    }

    private boolean isJapanesePhoneticUnicodeBlock(Character.UnicodeBlock block) {
        // Includes the half- and full-width forms block, so full-width Latin letters and
        // half-width katakana both count as Japanese.
        return ((block == Character.UnicodeBlock.KATAKANA) || (block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS) || (block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) || (block == Character.UnicodeBlock.HIRAGANA));
    }

    /**
     * Scans from start (the index after the first ideograph) for a kana or Hangul letter; if none
     * is found the text stays CJK.
     */
    private int guessCJKNameStyle(String text, int start) {
        int j = text.length();
        int i = start;
        while (i < j) {
            int m = Character.codePointAt(text, i);
            if (Character.isLetter(m)) {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(m);
                if (isJapanesePhoneticUnicodeBlock(block))
                    return FullNameStyle.JAPANESE;
                if (isKoreanUnicodeBlock(block))
                    return FullNameStyle.KOREAN;
            }
            i += Character.charCount(m);
        }
        return FullNameStyle.CJK;
    }

    /**
     * The codes returned by guessFullNameStyle and getAdjustedFullNameStyle.
     */
    public interface FullNameStyle {
        int CHINESE = 3;

        int CJK = 2;

        int JAPANESE = 4;

        int KOREAN = 5;

        /**
         * Returned for null or letterless input before any locale adjustment.
         */
        int UNDEFINED = 0;

        int WESTERN = 1;
    }

    public boolean checkJa(String str) {
        // A fixed list of one-character strings; the check is an exact match, so any longer str
        // returns false.
        List<String> list = Arrays.asList("\u30a2","\u30ab","\u30b5","\u30bf","\u30ca","\u30cf","\u30de","\u30e4","\u30e9","\u30ef","\u30f3","\u30a4","\u30ad","\u30b7","\u30c1","\u30cb","\u30d2","\u30df","\u30ea","\u30a6","\u30af","\u30b9","\u30c4","\u30cc","\u30d5","\u30e0","\u30e6","\u30eb","\u30a8","\u30b1","\u30bb","\u30c6","\u30cd","\u30d8","\u30e1","\u30ec","\u30aa","\u30b3","\u30bd","\u30c8","\u30ce","\u30db","\u30e2","\u30e8","\u30ed","\u30f2");
        if(list.contains(str)) {
            return true;
        }else{
            return false;
        }
    }

    public boolean checkHaveCnOrJa(String str) {
        // Whole-string test first (decided by the first script found), then each char is matched
        // against checkJa's list.
        if(isChinese(str)) {
            return true;
        }

        char[] chartArray = str.toCharArray();
        for (char charData : chartArray) {
            boolean isJa = checkJa(String.valueOf(charData));
            if(isJa) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the start of the correct answer not yet covered by userWord, up to its first Chinese
     * or Japanese character. The split is by length only; the characters are not compared.
     */
    public String getNoJapanAnswer(String userWord,String quickRightWord ){
        String refPinyinWord = "";
        if(TextUtils.isEmpty(userWord)) {
            refPinyinWord = quickRightWord;
        }else{
            // A user entry as long as the answer or longer leaves nothing to suggest. Example:
            // right "abcかd", user "a" gives suffix "bcかd" and the result "bc".
            if(userWord.length()>= quickRightWord.length()) {
                return "";
            }else {
                refPinyinWord = quickRightWord.substring(userWord.length());
            }
        }

        char[] charArray = refPinyinWord.toCharArray();
        String noJapanAnswerSelfData = "";
        for (char charData : charArray) {
            if(isJapanese(String.valueOf(charData)) || isChinese(String.valueOf(charData))) {
                break;
            }else{
                noJapanAnswerSelfData = noJapanAnswerSelfData+String.valueOf(charData);
            }
        }
        return noJapanAnswerSelfData;
    }


    /**
     * Keeps only characters classified as Chinese or Japanese, so "a日b本" gives "日本" whatever the
     * locale, since an ideograph counts as one or the other.
     */
    public String getJapanWord(String willSplitWord ) {
        char[] charArray = willSplitWord.toCharArray();
        String splitData = "";
        for (char charData : charArray) {
            if(TextUtils.isEmpty(String.valueOf(charData)))
                continue;
            if(isChinese(String.valueOf(charData)) || isJapanese(String.valueOf(charData))) {
                splitData = splitData+String.valueOf(charData);
            }
        }
        return splitData;
    }
}
