/*
 * Builds review-mode lyric text and turns it into styled Android text. getReviewLrc replaces each
 * "(word)" from the word list with a "^*...*^" marker, holding the phonogram when user_code is 0
 * or the word itself otherwise. It also wraps the word before each marker in '#' and '##'
 * underline markers. getReviewLrcSpanned turns the markers into colored font tags with square or
 * round brackets and the '#' pairs into underline tags, then parses the result with a custom tag
 * handler.
 */
package com.alvonor.yctlw.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alvonor.yctlw.lrc.LrcParser;

/**
 * 把课后复习的LRC自动分段加入到新的LRC
 */

public class LrcUtils {
    public static final String[] symbol = new String[]{"<b>", "</b>", "<i>", "</i>", "<u>", "</u>"};
    /**
     * Placeholders that hide the b, i and u tags while words are matched and spaces are split.
     * Written as "<\\$>", the '$' is literal both as a replacement and, when restoring the tags,
     * as a regex.
     */
    public static final String[] symbolRe = new String[]{"<!>", "</!>", "<@>", "</@>", "<\\$>", "</\\$>"};

    /**
     * 获取复习模式中的lrc
     */
    public static String getReviewLrc(String oldLrc, String wordList, int user_code) {
        if (!TextUtils.isEmpty(oldLrc) && !TextUtils.isEmpty(wordList)) {
            L.d("原始LRC=" + oldLrc);
            oldLrc = oldLrc.replaceAll(symbol[0], symbolRe[0]).replaceAll(symbol[1], symbolRe[1]);
            oldLrc = oldLrc.replaceAll(symbol[2], symbolRe[2]).replaceAll(symbol[3], symbolRe[3]);
            oldLrc = oldLrc.replaceAll(symbol[4], symbolRe[4]).replaceAll(symbol[5], symbolRe[5]);
            String[] wds = wordList.split("\n");

            for (String wd : wds) {
                WordUtil wordUtil = LrcParser.getWordUtil(wd, "");
                if (wordUtil != null) {
                    String tralate = wordUtil.getWordTranslate();
                    int star;
                    // The part of speech before the first '.' is skipped unless there is no '.'
                    // (both indexes are -1) or that first dot opens a "..." run. Example: "n.
                    // apple" gives star 2 and "apple" after trim.
                    if (tralate.indexOf(".") == tralate.indexOf("...")) {
                        star = 0;
                    } else {
                        star = tralate.indexOf(".") + 1;
                    }
                    String worldEdit = tralate.substring(star).trim();
                    if (user_code == 0) {
                        // Pattern.quote lets words with regex characters match literally. Square
                        // brackets are removed from the phonogram because getReviewLrcSpanned adds
                        // its own brackets.
                        oldLrc = oldLrc.replaceAll("\\(" + Pattern.quote(worldEdit) + "\\)", "^*" + wordUtil.getWordPhonogram().trim().replaceAll("\\[", "").replaceAll("]", "") + "*^");
                    } else {
                        oldLrc = oldLrc.replaceAll("\\(" + Pattern.quote(worldEdit) + "\\)", "^*" + Matcher.quoteReplacement(worldEdit) + "*^");
                    }
                }

            }
            //加入新的符号
            boolean isAdd = false;
            // Scanning backwards, each token holding a marker sets isAdd, and the nearest
            // non-empty token before it is handled. It gets "#" before its first letter and "##"
            // at its end unless it already has '#'. Example: "eat" becomes "#eat##".
            String[] strings = oldLrc.split(" ");
            for (int i = strings.length - 1; i >= 0; i--) {
                if (strings[i].contains("^*")) {
                    isAdd = true;
                } else {
                    if (isAdd && !TextUtils.isEmpty(strings[i])) {
                        boolean isAdd2 = !strings[i].contains("#");
                        if (isAdd2) {//添加
                            char[] chars = strings[i].toCharArray();
                            String[] wordStrings = new String[chars.length + 1];
                            boolean isFist = false;
                            for (int j = 0; j < chars.length; j++) {
                                String c = String.valueOf(chars[j]);
                                if (!isFist && Utils.isLetter(c)) {
                                    isFist = true;
                                    c = "#" + c;
                                }
                                wordStrings[j] = c;
                            }
                            wordStrings[chars.length] = "##";
                            //取出放到里面去
                            StringBuilder sb = new StringBuilder();
                            for (String ss : wordStrings) {
                                sb.append(ss);
                            }
                            strings[i] = sb.toString();

                        }
                        isAdd = false;
                    }

                }
            }
            // Tokens are joined with one space after each non-empty token, so repeated spaces
            // collapse. The space before each marker is then removed: "#eat## ^*apple*^" becomes
            // "#eat##^*apple*^".
            StringBuilder sb = new StringBuilder();
            for (String s : strings) {
                sb.append(s);
                if (!TextUtils.isEmpty(s)) {
                    sb.append(" ");
                }
            }
            oldLrc = sb.toString().replaceAll(" \\^\\*", "^*");
            oldLrc = oldLrc.replaceAll(symbolRe[0], symbol[0]).replaceAll(symbolRe[1], symbol[1]);
            oldLrc = oldLrc.replaceAll(symbolRe[2], symbol[2]).replaceAll(symbolRe[3], symbol[3]);
            oldLrc = oldLrc.replaceAll(symbolRe[4], symbol[4]).replaceAll(symbolRe[5], symbol[5]);
            L.d("新的lrc=" + oldLrc);
            return oldLrc;
        }
        return oldLrc;
    }

    /**
     * 获取复习模式的日语
     *
     * @param user_code 0 用方括号标注，1 用圆括号标注
     */
    public static Spanned getReviewLrcSpanned(String reviewLrc, int user_code, int size) {
        if (TextUtils.isEmpty(reviewLrc)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml("", Html.FROM_HTML_MODE_COMPACT);
            }
            return Html.fromHtml("");
        }
        //解析数据
        if (user_code == 0) {
            // The color is written with '^' instead of '#' so the underline pass below cannot turn
            // it into a tag; the last replacement restores it to '#0AB3F0'. size goes straight
            // into the font size attribute.
            reviewLrc = reviewLrc.replaceAll("\\^\\*", "<font color='^0AB3F0' size='" + size + "'>" + "[").replaceAll("\\*\\^", "]</font>");
        } else if (user_code == 1) {
            reviewLrc = reviewLrc.replaceAll("\\^\\*", "<font color='^0AB3F0' size='" + size + "'>" + "(").replaceAll("\\*\\^", ")</font>");
        }
        if (reviewLrc.contains("#") && reviewLrc.contains("##")) {
            // "##" must be replaced before "#", because each "##" holds two '#' characters. The
            // conversion only runs when at least one "##" exists.
            reviewLrc = reviewLrc.replaceAll("##", "</u>").replaceAll("#", "<u>");
        }
        // CRLF is handled before lone LF so each Windows line break gives one <br/>, not two.
        if (reviewLrc.contains("\r\n")) {
            reviewLrc = reviewLrc.replaceAll("\r\n", "<br/>");
        }
        if (reviewLrc.contains("\n")) {
            reviewLrc = reviewLrc.replaceAll("\n", "<br/>");
        }
        if (reviewLrc.contains("[]")) {
            // Removes empty bracket pairs, such as a marker with nothing between "^*" and "*^"
            // under user_code 0.
            reviewLrc = reviewLrc.replaceAll("\\[]", "");
        }
        reviewLrc = reviewLrc.replaceAll("'\\^", "'#");
        L.d("新的=" + reviewLrc);
        return HtmlParser.buildSpannedText(reviewLrc, new CustomerTagHandler());
    }

}
