/*
 * Parses LRC-style lyric files, first decrypting them into a ".tmp" sibling when asked, into
 * LrcBean lists of timed items. It then turns those items, or raw lyric lines, into quiz data:
 * new-word lists, word-choice, sorting, fill-in, read-aloud and spot-read cloze questions. Inside
 * a line, "{...}" holds a word note, "|" separates the English text from the Chinese text, "#"
 * marks blanks and "[...]" holds phonetics or a leading tag. parserLrcFromFile is the shared entry
 * point and relies on getHeaderContent, convertTime and getBodyContent. Other helpers rebase
 * timestamps after audio edits, encrypt files, and check which suffixed lyric variants exist on
 * disk.
 */
package com.alvonor.yctlw.lrc;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.Log;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.crypt.CryptAES;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.entity.SentenceWordOptionEntity;
import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;
import com.alvonor.yctlw.gson.InterfereGson;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.CutUtil;
import com.alvonor.yctlw.utils.DeleteAudioUtil;
import com.alvonor.yctlw.utils.FileUtils;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.MyException;
import com.alvonor.yctlw.utils.OptionUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SentenceOverallFill;
import com.alvonor.yctlw.utils.SentenceOverallRead;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.SortComparator;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stateless holder of static methods; nothing is cached between calls, so every method works only
 * from its arguments, the file system and the application singleton.
 */
public class LrcParser {
    //[02:04.424]Learn English well. So full of life.
    //获取歌词对象
    public static LrcBean parserLrcFromFile(String lrcFile, boolean isEncode, String from) {
        // Always returns a bean, never null: a missing file gives an empty bean with no items, and
        // read errors keep whatever items were parsed before the error. Items end up ordered by
        // SortComparator, not by file order.
        Log.d("LrcParser", "lrcFile=" + lrcFile);
        LrcBean lrcBean = new LrcBean();
        boolean isTemp = false;
        // Lines from a "_temp" file carry extra note groups that getTureTempLrc moves to the end
        // of each item. Callers passing from = "temp" opt out, and from is only dereferenced when
        // the path contains "_temp".
        if (lrcFile.contains("_temp") && (!from.equals("temp"))) {
            isTemp = true;
        }

        File LrcFile_add = new File(lrcFile);
        if (!LrcFile_add.exists()) {
            return lrcBean;
        }
        File LrcFile_rdy;
        // Encrypted input is decrypted into "<path>.tmp" and that copy is what gets read; this
        // method never deletes the copy, so it stays next to the original.
        if (isEncode) {
            LrcFile_rdy = new File(lrcFile + ".tmp");
        } else {
            LrcFile_rdy = LrcFile_add;
        }

        if (isEncode) {
            CryptAES.decodeFile(LrcFile_add, LrcFile_rdy, from);
        }

        // The detected charset name goes straight to InputStreamReader; an unsupported name raises
        // UnsupportedEncodingException, which is an IOException and is caught below, leaving the
        // bean empty.
        String encodeType = FileUtils.getFileIncode(LrcFile_rdy);

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(LrcFile_rdy);

            BufferedInputStream bis = new BufferedInputStream(fileInputStream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(bis, encodeType));
            String line = "";

            // Each physical line yields at most one item; lines whose header is empty (no leading
            // "[...]") never contain ":" and are skipped.
            while ((line = reader.readLine()) != null) {
                String headerLine = Utils.formatBomToString(line);

                // For "[02:04.424]Learn English well." the header is "02:04.424" and temp[0] below
                // is "02".
                String header = getHeaderContent(headerLine);

                if (header.contains(":")) {
                    String[] temp = header.split(":");

                    //时间item
                    if (TextUtils.isDigitsOnly(temp[0])) {
                        // A header whose part before the first colon is all digits is taken as a
                        // timestamp; any other tag is checked against ti and ar only.
                        LrcTimeItem item = new LrcTimeItem();
                        item.time = LrcParser.convertTime(header);
                        String body = getBodyContent(headerLine);
                        if (isTemp) {
                            // Applied to the body only, after the time has been parsed from the
                            // header.
                            body = getTureTempLrc(body);
                        }
                        // "<>" inside a body becomes CRLF, so one item can hold several logical
                        // lines; getWordUtils and getSentenceQuestionUtils split content on "\r\n"
                        // for this reason.
                        if (body.contains("<>")) {
                            body = body.replace("<>", "\r\n");
                        }
                        item.content = body;
                        lrcBean.items.add(item);
                    }
                    //title
                    else if ("ti".equals(temp[0]) && temp.length > 1) {
                        // split(":") keeps only the text between the first and second colon, so
                        // "ti:A:B" stores "A".
                        lrcBean.ti = temp[1];
                    }
                    //artist
                    else if ("ar".equals(temp[0]) && temp.length > 1) {
                        lrcBean.ar = temp[1];
                    }
                }
            }

            // The reader is closed only when reading finishes; the finally block closes the
            // underlying file stream on every path.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        SortComparator comp = new SortComparator();
        // Sorting after the whole file is read lets later code treat items.get(i + 1).time as the
        // end of item i.
        Collections.sort(lrcBean.items, comp);

        return lrcBean;
    }

    public static String getTureTempLrc(String tempString) {
        String[] tempStringArray = tempString.split("\\|");
        String temp1 = "";
        String temp2 = "";

        for (String temp: tempStringArray) {
            Log.d("tempLrc",temp);
            // Each "{" must have a later "}" in the same segment; otherwise b is -1 and substring
            // throws StringIndexOutOfBoundsException.
            while (temp.contains("{")) {
                int a = temp.indexOf("{");
                int b = temp.indexOf("}");
                // c points at the space before "{" when there is one, so the group and its leading
                // space are removed together and no double space is left.
                int c = a > 0 && temp.substring(a-1, a).equals(" ") ? a - 1 : a;
                String temp_add = temp.substring(a, b + 1);
                if (temp.substring(c, c + 1).equals(" ")) {
                    // String.replace removes every occurrence of that exact group text, so a
                    // repeated identical group is removed in one pass but is recorded in temp2
                    // only once.
                    temp = temp.replace(" " + temp_add, "");
                } else {
                    temp = temp.replace(temp_add, "");
                }
                // Groups from all segments are collected in order of appearance and emitted after
                // all the cleaned segments.
                temp2 += temp_add + "\r\n";
            }

            temp1 += temp + "\r\n";
        }

        temp1 += temp2;
        // Each segment and each group was followed by CRLF; only the final one is dropped. An
        // empty input yields "".
        int last = temp1.lastIndexOf("\r\n");
        if (last != -1) {
            temp1 = temp1.substring(0, last);
        }
        return temp1;
    }

    //获取用户的录音歌词
    public static LrcBean playMyLrc(String songId, String mId) {
        // Returns null, rather than an empty bean, when the application instance is missing or the
        // user's recording lyric file does not exist; otherwise it parses that file without
        // decryption.
        MusicApplication app = MusicApplication.the();
        if(app == null){
            return null;
        }

        // The file name is songId and mId concatenated with no separator, inside a per-user folder
        // under the user directory.
        String uid = app.getUserInfo().getUid();
        String lrcPath = MusicUtil.getUserDir() + "lrc/" + uid + "/lrc/" + songId + mId + ".lrc";

        File file_lrc = new File(lrcPath);

        //看看文件是否存在
        if (!file_lrc.exists()) {
            return null;
        }

        //开始生成歌词
        LrcBean lrcBean = LrcParser.parserLrcFromFile(lrcPath, false, "playMyLrc");

        return lrcBean;
    }

    /**
     * Collects the "keyword [phonetic] meaning" lines found in a lyric file that the WordUtil
     * table does not already hold. The result keeps the order of first appearance once
     * removeDuplicateWithOrder has run.
     */
    public static List<WordUtil> getWordUtils(String lrcPathAdd, String mId) {
        List<WordUtil> wordUtils = new ArrayList<>();

        MusicApplication app = MusicApplication.the();
        if(app == null){
            return wordUtils;
        }

        WordUtilDao wordDao = app.getDaoSession().getWordUtilDao();

        // The presence of "<path>.tmp" is taken to mean the file is encrypted; encodeLrc leaves
        // such a file behind. parserLrcFromFile then overwrites that same .tmp with the decrypted
        // text.
        String lrcPathRdy = lrcPathAdd + ".tmp";

        //判断是否已加密， lrc.tmp
        boolean isEncode = false;
        File file_rdy = new File(lrcPathRdy);

        if (file_rdy.exists()) {
            isEncode = true;
        }

        LrcBean lrcBean = LrcParser.parserLrcFromFile(lrcPathAdd, isEncode, "getWordUtils");

        if(null != lrcBean){
            List<LrcTimeItem> items = lrcBean.items;
            for (LrcTimeItem item: items) {
                String content = item.content;

                // Only items containing both "[" and "]" are scanned; each CRLF-separated part is
                // tried on its own, so one item can contribute several words.
                if (!TextUtils.isEmpty(content) && content.contains("[") && content.contains("]")) {
                    String[] contentArray = content.split("\r\n");

                    for (String str: contentArray) {
                        WordUtil wordUtil = getWordUtil(str, mId);
                        if (wordUtil != null) {
                            String name = wordUtil.getWordName();
                            // Words are looked up by name only; any stored entry with the same
                            // name suppresses the new one, whatever its mId.
                            WordUtil wordUtil_dao = wordDao.load(name);

                            if (wordUtil_dao == null) {
                                wordUtils.add(wordUtil);
                            }
                        }
                    }
                }
            }
        }

        //去重
        wordUtils = Utils.removeDuplicateWithOrder(wordUtils);
        return wordUtils;
    }

    /**
     * Builds word entries from course words instead of a lyric file. A null word list gives an
     * empty list, and entries that getWordUtil cannot parse are skipped.
     */
    public static List<WordUtil> getWordUtils(String mId, List<CourseWordUtil> words, int type) {
        List<WordUtil> wordUtils = new ArrayList<>();

        MusicApplication app = MusicApplication.the();
        if(app == null){
            return wordUtils;
        }

        WordUtilDao wordDao = app.getDaoSession().getWordUtilDao();
        if (words != null) {
            for (CourseWordUtil course :words) {
                //根据mId和课程单词生成单词实体
                WordUtil wordUtil = getWordUtil(course.getWord(), mId);
                if (wordUtil == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(course.getEn_comment())) {
                    // The course comment is appended after a "|", for example "n. fruit" becomes
                    // "n. fruit|comment".
                    wordUtil.setWordTranslate(wordUtil.getWordTranslate() + "|" + course.getEn_comment());
                }

                wordUtil.setIsmp3(course.getIsmp3());

                String name = wordUtil.getWordName();
                WordUtil wordUtil_dao = wordDao.load(name);
                // Only words not yet stored are kept. For type 0 they must also have ismp3 equal
                // to 1; any other type keeps them all.
                if (wordUtil_dao == null) {
                    //是否是mp3课程
                    if (type == 0) {
                        if (wordUtil.getIsmp3() == 1) {
                            wordUtils.add(wordUtil);
                        }
                    } else {
                        wordUtils.add(wordUtil);
                    }
                }
            }
        }

        //去重
        wordUtils = Utils.removeDuplicateWithOrder(wordUtils);
        return wordUtils;
    }

    //get新单词实体类
    public static WordUtil getWordUtil(String str, String mId) {
        // Splits at the first "[" and the last "]". "apple [x] n. fruit" gives keyword "apple",
        // phonetic "[x]" and meaning "n. fruit". A string with several bracket pairs keeps
        // everything between the first "[" and the last "]" as the phonetic.
        if (str.contains("[") && str.contains("]")) {
            //keyword，word，meaning实体类
            String keyword = str.substring(0, str.indexOf("[")).trim();
            String word = str.substring(str.indexOf("["), str.lastIndexOf("]") + 1).trim();
            String meaning = str.substring(str.lastIndexOf("]") + 1, str.length()).trim();
            // Returns null unless all three trimmed parts are non-empty, so a bare "[x]" or a word
            // with no meaning is rejected.
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(word) && !TextUtils.isEmpty(meaning)) {
                WordUtil wordUtil = new WordUtil();

                wordUtil.setWordName(keyword);
                wordUtil.setWordPhonogram(word);
                wordUtil.setWordTranslate(meaning);
                wordUtil.setMId(mId);
                return wordUtil;
            }
        }
        return null;
    }

    //获取课间题实体类， 循环出各个课间题
    public static List<SentenceQuestionUtil> getSentenceQuestionUtils(LrcBean lrcBean_en, LrcBean lrcBean_cn, List<SentenceWordQuestionEntity> impromptuMutils) {
        // Builds one question per supplied entity, in input order. The lyric beans only provide
        // the sentence text, and option order follows the entity's option list.
        List<SentenceQuestionUtil> sentenceQuestionUtils = new ArrayList<>();
        for (SentenceWordQuestionEntity mutil : impromptuMutils) {
            SentenceQuestionUtil util = new SentenceQuestionUtil();
            //待设置的课间题的内容
            util.setStartTime((int) (mutil.start * 1000)); //毫秒
            // Seconds become whole milliseconds by truncation, the same as the start time: 2.3456
            // gives 2345.
            util.setEndTime((int) (mutil.end * 1000));
            util.setUserAnswers(new ArrayList<>());
            util.setUserAnswers2(new ArrayList<>());

            List<Integer> answers = new ArrayList<>();
            List<WordUtil> options = new ArrayList<>();

            //选项
            for (SentenceWordOptionEntity option : mutil.opt) {
                // Options carry only the displayed value as their translation; name and phonetic
                // are set to empty strings because the answer matching below uses the option's
                // word, not these fields.
                WordUtil wordUtil = new WordUtil();

                wordUtil.setWordName("");
                wordUtil.setWordPhonogram("");
                wordUtil.setWordTranslate(option.val);
                options.add(wordUtil);
            }

            util.setOptions(options);
            //该题的id
            util.setSentenceId(mutil.qid);

            //根据开始时间从两个lrc中获取英文content和中文content
            util.setEnContent(Utils.getLrcString(lrcBean_en, util.getStartTime()));
            util.setCnContent(Utils.getLrcString(lrcBean_cn, util.getStartTime()));
            // The last three characters of qid become the tId; qid must be at least three
            // characters long, or substring throws.
            util.settId(mutil.qid.substring(mutil.qid.length() - 3, mutil.qid.length()));

            //对比，正确答案
            for (String answ : mutil.right) {
                // Each right word maps to the index of the first option whose word equals it
                // exactly. A right word with no matching option adds nothing, so answers can be
                // shorter than right.
                int j = 0;
                for (SentenceWordOptionEntity w : mutil.opt) {
                    if (answ.equals(w.word)) {
                        int a = j;
                        answers.add(a);
                        break;
                    }
                    j++;
                }
            }
            util.setAnswers(answers);
            sentenceQuestionUtils.add(util);
        }
        return sentenceQuestionUtils;
    }

    //获取课间题实体类
    public static List<SentenceQuestionUtil> getSentenceQuestionUtils(LrcBean lrcBean, LrcBean lrcBean_en, LrcBean lrcBean_cn, String mId, List<WordUtil> wordUtilList) {
        // Builds word-choice questions from three index-aligned beans: lrcBean holds the new-word
        // notes, lrcBean_en the English and lrcBean_cn the Chinese. The first and last items are
        // skipped. Each question gets up to six options: its own new words plus random distractors
        // from a pool, with answer indices recomputed after shuffling.
        List<WordUtil> wUtils = new ArrayList<>();
        List<SentenceQuestionUtil> questionUtils = new ArrayList<>();

        if (lrcBean != null) {
            for (int i = 1; i < lrcBean.items.size() - 1; i++) {
                // lrcBean_en is indexed here before any check, so it must be non-null and have an
                // item at every index visited in lrcBean.
                String english = lrcBean_en.items.get(i).content;
                if (TextUtils.isEmpty(english)) {
                    continue;
                }
                LrcTimeItem item = lrcBean.items.get(i);
                SentenceQuestionUtil util = new SentenceQuestionUtil();
                // The id uses i + 1, so the second item (i = 1) gets mId followed by
                // getFourDigits(2).
                util.setSentenceId(mId + Utils.getFourDigits(i + 1));
                String content = item.content;
                util.setStartTime(item.time);
                if(null != lrcBean_en && lrcBean_en.items.size() != 0 && lrcBean_en.items.size() > i){
                    util.setEnContent(lrcBean_en.items.get(i).content);
                }else{
                    // The fixed text "123" is stored when the English bean has no item at this
                    // index; the Chinese side below does the same.
                    util.setEnContent("123");
                }

                if (null != lrcBean_cn && lrcBean_cn.items.size() != 0 && lrcBean_cn.items.size() > i) {
                    util.setCnContent(lrcBean_cn.items.get(i).content);
                }else{
                    util.setCnContent("123");
                }

                //歌词结束时间
                if (i + 1 == lrcBean.items.size()) {
                    util.setEndTime(-1);
                } else {
                    // The question ends where the next item starts; since i stops before the last
                    // index, a next item always exists.
                    util.setEndTime(lrcBean.items.get(i + 1).time);
                }

                List<WordUtil> optionList = new ArrayList<>();

                //如果有新单词（中括号[ ] )
                if (!TextUtils.isEmpty(content) && content.contains("[") && content.contains("]")) {
                    // Every parsed word goes into the shared pool wUtils, even if it is not
                    // offered as an option for this sentence.
                    String[] contentArray = content.split("\r\n");
                    for (String str: contentArray) {
                        WordUtil wordUtil = getWordUtil(str, mId);
                        if (wordUtil != null) {
                            wUtils.add(wordUtil);

                            //判断这个word的单词， 是否在这句话的 enContent
                            int wldNum = Utils.countStr(lrcBean_en.items.get(i).content, wordUtil.getWordName(), 0);
                            //如果出现次数小于两次
                            if (wldNum == 0 || wldNum == 1) {
                                // A word that occurs two or more times in the English sentence is
                                // kept in the pool but not offered as an option here.
                                optionList.add(wordUtil);
                            }
                        }
                    }
                }

                //最多保留6个选项
                while (optionList.size() > 6) {
                    // Random indices are removed until six remain. A fresh empty set is passed
                    // each time, so any index may be chosen.
                    optionList.remove(Utils.getRandomInt(new ArraySet<Integer>(), optionList.size()));
                }

                util.setOptions(optionList);
                questionUtils.add(util);
            }

            //如果传入的单词更多， 使用传入的单词
            if (wordUtilList != null && wordUtilList.size() > wUtils.size()) {
                // A caller-supplied list replaces the collected pool only when it is strictly
                // larger.
                wUtils = wordUtilList;
            }

            Utils.removeDuplicateWithOrder(wUtils);

            //循环每道课间题
            for (int i = 0; i < questionUtils.size(); i++) {
                //单个课间填词的答案
                List<WordUtil> answerList = new ArrayList<>();

                SentenceQuestionUtil util = questionUtils.get(i);

                // tId counts only the questions actually produced, starting at 0, so it differs
                // from the sentence index whenever sentences were skipped.
                util.settId(Utils.getThreeDigits(i));

                List<WordUtil> optionList = util.getOptions();

                // answerList is a snapshot of this sentence's own words taken before distractors
                // are added; those words are the correct answers.
                answerList.addAll(optionList);
                Set<Integer> numbers = new ArraySet<>();

                // numbers starts with the pool indices of the correct words, so getRandomInt never
                // draws them as distractors.
                for (int j = 0; j < wUtils.size(); j++) {
                    for (WordUtil answer : answerList) {
                        if (answer.getWordName().equals(wUtils.get(j).getWordName()) ) {
                            numbers.add(j);
                        }
                    }
                }

                //补足到6个选项， 重复的或出现在句子中的跳过， 将 k --
                int size = optionList.size();
                // Tops up to six options; a rejected draw decrements k so that it is retried,
                // until every word of the pool has been drawn (getRandomInt adds each to numbers).
                for (int k = 0;k < 6 - size && numbers.size() < wUtils.size();k++) {
                    // Each draw returns an index not already in numbers and records it there, so
                    // no pool word is tried twice for one question.
                    int index = Utils.getRandomInt(numbers, wUtils.size());
                    WordUtil getUtil = wUtils.get(index);
                    String enContent = util.getEnContent();
                    String cnContent = util.getCnContent();

                    String temp_translate = getUtil.getWordTranslate();
                    // Only the text after the first "." is compared with the Chinese line: "n.
                    // fruit" becomes " fruit" with its leading space. A translation without "." is
                    // compared whole.
                    temp_translate = temp_translate.substring(temp_translate.indexOf(".") +1, temp_translate.length());

                    boolean flag = checkWordUtilIsExist(optionList, getUtil);
                    // A distractor is rejected if its translation equals that of an option already
                    // present, if its word appears anywhere in the English sentence (ignoring
                    // case), or if its meaning appears in the Chinese line.
                    if (flag || enContent.toLowerCase().contains(getUtil.getWordName().toLowerCase()) || cnContent.contains(temp_translate)) {
                        k --;
                    } else {
                        optionList.add(getUtil);
                    }
                }

                // The answer indices must be computed after this shuffle, so they are rebuilt
                // below from the shuffled order.
                Collections.shuffle(optionList);

                util.setOptions(optionList);
                numbers.clear();

                List<Integer> answ = new ArrayList<>();
                util.setUserAnswers(new ArrayList<>());
                util.setUserAnswers2(new ArrayList<>());
                for (WordUtil answer : answerList) {
                    //find the answer index
                    for (int j = 0; j < optionList.size(); j++) {
                        // Matched by word name, taking the first option with that name.
                        if(answer.getWordName().equals(optionList.get(j).getWordName())){
                            numbers.add(j);
                            answ.add(j);
                            break;
                        }
                    }
                }

                util.setAnswers(answ);
            }
        }

        return questionUtils;
    }

    /**
     * Compares full translation strings exactly; names are ignored, so two different words with
     * the same translation count as duplicates.
     */
    private static boolean checkWordUtilIsExist(List<WordUtil> optionList, WordUtil getUtil) {
        for (WordUtil u : optionList) {
            if (u.getWordTranslate().equals(getUtil.getWordTranslate())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a word-order question from each non-empty item except the first and last. Answers are
     * the words in their original order, and options are the same words shuffled.
     */
    public static List<SentenceSortUtil> getSentenceSoreUtils(LrcBean lrcBean, int type, String mId) {
        List<SentenceSortUtil> sortUtils = new ArrayList<>();

        if (lrcBean != null) {
            for (int i = 1; i < lrcBean.items.size() - 1; i++) {
                LrcTimeItem item = lrcBean.items.get(i);
                String engString = item.content;
                if (TextUtils.isEmpty(engString)) {
                    continue;
                }

                SentenceSortUtil util = new SentenceSortUtil();
                util.setSentenceId(mId + Utils.getFourDigits(i + 1));

                engString = engString.trim();
                // The sentence is split, regrouped by getTrueContent and split again, so
                // punctuation tokens stick to the word before them.
                String[] eng = engString.split(" ");
                // For "Hello , world !" getTrueContent returns " Hello, world!", which after trim
                // splits into "Hello," and "world!".
                String engString2 = getTrueContent(eng);
                engString2 = engString2.trim();
                eng = engString2.split(" ");

                //option选项集合
                List<String> answers = new ArrayList<>();
                List<String> options = new ArrayList<>();
                for (String word: eng) {
                    Utils.formatBomToString(word);
                    // "#" blank markers are removed; a token that consisted only of "#" becomes
                    // empty and is dropped from both lists.
                    word = word.replace("#", "");
                    if(!TextUtils.isEmpty(word)){
                        answers.add(word);
                        options.add(word);
                    }
                }

                // Only options are shuffled; answers keep the sentence order used for checking.
                Collections.shuffle(options);

                if(type == 2){
                    // The total is a fraction of the word count: 10 words give 3.0 for type 2 and
                    // 2.0 for type 3. Any other type leaves total unset.
                    util.setTotal(answers.size() * 0.3);
                }else if(type == 3){
                    util.setTotal(answers.size() * 0.2);
                }

                util.setAnswers(answers);
                // All four rounds of submit flags, user answers and selections start cleared, so
                // each round begins empty.
                util.setIsSubmit(false);
                util.setSubmit2(false);
                util.setSubmit3(false);
                util.setSubmit4(false);
                util.setOptions(options);
                util.setUserAnswers(new ArrayList<>());
                util.setUserAnswers2(new ArrayList<>());
                util.setUserAnswers3(new ArrayList<>());
                util.setUserAnswers4(new ArrayList<>());
                util.setSelectOption(new ArrayList<>());
                util.setSelectOption2(new ArrayList<>());
                util.setSelectOption3(new ArrayList<>());
                util.setSelectOption4(new ArrayList<>());

                util.setStartTime(item.time);
                if ((i + 1) == lrcBean.items.size()) {
                    //文件结尾
                    util.setEndTime(-1);
                } else {
                    // The end time is the start of the next item, which always exists because the
                    // last item is excluded.
                    util.setEndTime(lrcBean.items.get(i + 1).time);
                }
                sortUtils.add(util);
            }
        }
        return sortUtils;
    }

    /**
     * Rejoins tokens so that any token containing a letter or a digit (as Utils.isLetter and
     * Utils.isNum judge it) starts with a space, while other tokens are appended directly. The
     * result starts with a space whenever the first token is a word, so callers trim or skip empty
     * tokens.
     */
    public static String getTrueContent(String[] eng) {
        String engString2 = "";
        for (String engWord: eng) {
            char[] engWords = engWord.trim().toCharArray();
            boolean hasW = false;
            for (char sigleWord: engWords) {
                if (Utils.isLetter(String.valueOf(sigleWord)) || Utils.isNum(String.valueOf(sigleWord))) {
                    hasW = true;
                    break;
                }
            }

            if (hasW) {
                engString2 += " " + engWord;
            } else {
                engString2 += engWord;
            }
        }
        return engString2;
    }

    /**
     * Builds fill-in sentences from items except the first and last. Each blank adds an answer, a
     * "___" title and an empty user answer, so the three lists stay aligned.
     */
    public static List<SentenceOverallFill> getSentenceOverallFill(LrcBean lrcBean, String mId) {
        List<SentenceOverallFill> overallReads =new ArrayList<>();

        if (lrcBean != null) {
            for (int i = 1; i < lrcBean.items.size() - 1; i++) {
                LrcTimeItem item = lrcBean.items.get(i);
                String engString = item.content;
                String[] eng = engString.split("#");
                // An item qualifies only if it contains "{", "}", "[", "]" and "|", and splitting
                // on "#" gives at most four pieces; lines with more markers are skipped.
                if (TextUtils.isEmpty(engString) || !engString.contains("{") || !engString.contains("}") || !engString.contains("[") || !engString.contains("]") || !engString.contains("|") || !(eng.length - 1 < 4)) {
                    continue;
                }
                //titles,answers,useranswers
                SentenceOverallFill read = new SentenceOverallFill();
                List<String> titles = new ArrayList<>();
                List<String> answers = new ArrayList<>();
                List<String> useranswers = new ArrayList<>();

                // Titles start with a single-space entry, so titles has one more leading element
                // than the words of the sentence.
                titles.add(" ");
                read.setSentenceId(mId+Utils.getFourDigits(i+1));

                // Only the English part before the first "|" is used; splitting on "}" gives
                // chunks shaped like "text {note", plus any trailing text.
                String[] strings = engString.split("\\|");
                String[] sentences = strings[0].split("\\}");
                for (String sencentce:sentences) {
                    if(sencentce.contains("{")){
                        // Only the text before "{" is used; the note itself does not appear in
                        // titles or answers.
                        String s_one = sencentce.split("\\{")[0];
                        if(s_one.contains("#")){
                            s_one = s_one.replace("##","***");
                            String[] words = s_one.split("#");
                            for (String temp:words) {
                                if(temp.contains("***")){
                                    temp = temp.replace("***","").trim();
                                    String[] temp11 = temp.split(" ");
                                    if(temp11.length > 1){
                                        for (String word222:temp11) {
                                            answers.add(word222);
                                            titles.add("___");
                                            useranswers.add("");
                                        }
                                    }else{
                                        answers.add(temp);
                                        titles.add("___");
                                        useranswers.add("");
                                    }
                                }else{
                                    String[] temp1111 = temp.split(" ");
                                    for (String word222:temp1111) {
                                        if(!TextUtils.isEmpty(word222)){
                                            titles.add(word222);
                                        }
                                    }
                                }
                            }
                        }else{
                            s_one = s_one.trim();
                            String[] words = s_one.split(" ");
                            for (int f =0;f<words.length;f++) {
                                if(f == words.length -1){
                                    answers.add(words[f]);
                                    titles.add("___");
                                    useranswers.add("");
                                }else if(!TextUtils.isEmpty(words[f])){
                                    titles.add(words[f]);
                                }
                            }
                        }
                    }else{
                        // Text after the last note is shown as plain title words.
                        String[] words = sencentce.split(" ");
                        for (String word:words) {
                            if(!TextUtils.isEmpty(word)) {
                                titles.add(word);
                            }
                        }
                    }
                }

                read.setStartTime(item.time);

                //歌词结束时间
                if (i + 1 == lrcBean.items.size()) {
                    read.setEndTime(-1);
                } else {
                    read.setEndTime(lrcBean.items.get(i + 1).time);
                }

                read.setAnswers(answers);
                read.setTitles(titles);
                read.setUserAnswers(useranswers);
                overallReads.add(read);
            }
        }

        return overallReads;
    }

    /**
     * Builds read-aloud sentences from items except the first and last. lrcBean must be non-null,
     * and lrcBean_cn must have an item at every index visited.
     */
    public static List<SentenceOverallRead> getSentenceOverallReadUtils(LrcBean lrcBean, LrcBean lrcBean_cn, String mId) {
        List<SentenceOverallRead> sReads = new ArrayList<>();

        for (int i = 1; i < lrcBean.items.size() - 1; i++) {
            LrcTimeItem item = lrcBean.items.get(i);
            String engString = item.content;

            // Blank markers are removed before the emptiness check, so an item made only of "#" is
            // skipped.
            engString = engString.replace("#","");
            if (TextUtils.isEmpty(engString)) {
                continue;
            }

            SentenceOverallRead read = new SentenceOverallRead();
            read.setSentenceId(mId + Utils.getFourDigits(i + 1));
            read.setStartTime(item.time);
            //歌词结束时间
            if (i + 1 == lrcBean.items.size()) {
                read.setEndTime(-1);
            } else {
                read.setEndTime(lrcBean.items.get(i + 1).time);
            }
            engString = engString.trim();
            String[] eng = engString.split(" ");
            String engString2 = "";
            char[] engWords;
            for (String engWord: eng) {
                engWords = engWord.trim().toCharArray();
                if (engWords.length > 0) {
                    // Only the first character of each token is tested, so "Hi , you" becomes "Hi,
                    // you"; empty tokens from double spaces are dropped.
                    if (!Utils.isLetter(String.valueOf(engWords[0]))&& !Utils.isNum(String.valueOf(engWords[0]))) {
                        engString2 += engWord;
                    } else {
                        engString2 += " " + engWord;
                    }
                }
            }
            engString = engString2.trim();
            read.setEnContent(engString);
            // The Chinese text is taken from the same index, which relies on both beans listing
            // their sentences in the same order.
            read.setCnContent(lrcBean_cn.items.get(i).content);

            List<String> leackWords = new ArrayList<>();
            List<String> wrongWords = new ArrayList<>();
            // Missed-word and repeated-word lists start empty.
            read.setLeakWords(leackWords);
            read.setRepeatWords(wrongWords);

            List<Integer> leackWord = new ArrayList<>();
            List<Integer> repeat = new ArrayList<>();
            eng = engString.split(" ");
            //每个单词的遗漏和重复标记初始化为0
            for (int k = 0; k < eng.length; k++) {
                leackWord.add(0);
                repeat.add(0);
            }

            sReads.add(read);
        }

        return sReads;
    }

    /**
     * 获取头文件内容
     */
    public static String getHeaderContent(String data) {
        // Returns the text between a leading "[" and the first "]": "[ti:Song]x" gives "ti:Song".
        // Lines that do not start with "[", lack "]" or contain U+FFFD give "". U+FFFD is what the
        // decoder substitutes for bytes it could not decode.
        data = Utils.formatBomToString(data);
        if (data != null) {
            // The U+FFFD check makes lines decoded with the wrong charset yield no header, so
            // parserLrcFromFile skips them.
            if (data.contains("]") && !data.contains("\uFFFD") && data.indexOf("[") == 0) {
                return data.substring(data.indexOf("[") + 1, data.indexOf("]"));
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获取正文内容
     */
    public static String getBodyContent(String line) {
        // Returns the text after the first "]", trimmed; "[02:04.424] Learn" gives "Learn". A line
        // with no "]" gives "".
        if (line != null) {
            if (line.contains("]")) {
                String content = line.substring(line.indexOf("]") + 1);
                if (!TextUtils.isEmpty(content)) {
                    content = content.trim();
                }
                // Non-breaking spaces become normal spaces after trimming, so ones at either end
                // remain as spaces.
                content = content.replace("\u00A0", " ");
                return content;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 分析时间
     */
    public static int convertTime(String data) {
        // Converts "mm:ss.xx" or "mm:ss.xxx" to milliseconds and returns -1 for empty or
        // unrecognised input.
        data = Utils.formatBomToString(data);
        if (TextUtils.isEmpty(data)) {
            return -1;
        }

        String s1 = "000";
        int time = -1;

        // Only 8- or 9-character strings are accepted. "02:04.42" (8) pads the fraction to "420";
        // "02:04.424" (9) uses "424" directly; both give 124 s, so 124420 and 124424 ms.
        if (data.contains(".") && data.contains(":") && (data.length() == 8 || data.length() == 9)) {
            if (data.length() == 8) {
                s1 = data.substring(data.lastIndexOf(".") + 1) + "0";
            } else if (data.length() == 9) {
                s1 = data.substring(data.lastIndexOf(".") + 1);
            }
            data = data.substring(0, data.lastIndexOf("."));
            String[] temp = data.split(":");

            int temp_length = temp.length;
            int second = 0;
            int totalSeconds = 0;
            // Walks the colon fields from left to right while i counts down, so with two fields
            // "02" is weighted by 60 and "04" by 1; three fields add a weight of 3600 to the
            // first.
            for (int i = temp_length - 1; i >= 0; i--) {
                if (i == 0) {
                    second = 1;
                } else if (i == 1) {
                    second = 60;
                } else if (i == 2) {
                    second = 3600;
                }
                // Every field must be numeric; Integer.valueOf throws NumberFormatException, which
                // is not caught here.
                int s2 = Integer.valueOf(temp[(temp_length - i) - 1]);
                totalSeconds = totalSeconds + s2 * second;
            }

            time = totalSeconds * 1000 + Integer.parseInt(s1.replace(" ", ""));
        } else {
            try {
                // The exception is thrown only to be caught and printed at once, so the caller
                // just sees -1.
                throw new MyException("Lrc数据异常" + data);
            } catch (MyException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * 读取用户编辑的歌词， 去掉末尾的音频段和单词卡后重新拼接
     *
     * @param fileName 歌词文件路径
     * @param isEncryption 是否已加密
     * @return 歌词行集合
     */
    public static ArrayList<String> getUserEditLrc(String fileName, boolean isEncryption) {
        // Returns null when the file is missing. Otherwise returns the lines before the first
        // marked block, followed by the audio block regrouped into six-line messages and the
        // word-card block joined into one string, each block wrapped in its own label lines.
        File dlrcFile_add = new File(fileName);
        if (!dlrcFile_add.exists()) {
            return null;
        }
        List<String> listSrc = new ArrayList<>();
        File dlrcFile_rdy;
        if (isEncryption) {
            dlrcFile_rdy = new File(fileName + ".tmp");
        } else {
            dlrcFile_rdy = dlrcFile_add;
        }
        if (isEncryption) {
            CryptAES.decodeFile(dlrcFile_add, dlrcFile_rdy, "getUserEditLrc");
        }
        String encodeType = FileUtils.getFileIncode(dlrcFile_rdy);
        try {
            FileInputStream fileInputStream = new FileInputStream(dlrcFile_rdy);
            BufferedInputStream bis = new BufferedInputStream(fileInputStream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(bis, encodeType));
            String line = "";
            // Empty lines are dropped before the markers are located, so block indices refer to
            // non-empty lines only.
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    listSrc.add(line);
                }
            }
            reader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        int index1 = -1;//前段音频
        int index2 = -1;
        int index3 = -1;//单词卡
        int index4 = -1;

        // The first "-------" line opens the audio block and the second closes it; "=====" lines
        // do the same for word cards. Further marker lines are ignored, and a line holding
        // "-------" is never tested for "=====".
        for (int i = 0; i < listSrc.size(); i++) {
            String item = listSrc.get(i);
            if (item.contains("-------")) {
                if (index1 == -1) {
                    index1 = i + 1;
                } else {
                    if (index2 == -1) {
                        index2 = i;
                    }
                }
            } else if (item.contains("=====")) {
                if (index3 == -1) {
                    index3 = i + 1;
                } else {
                    if (index4 == -1) {
                        index4 = i;
                    }
                }
            }
        }

        List<String> aAudio = null;
        if (index1 != -1 && index2 != -1 && index2 > index1) {
            // Copied because a subList view of listSrc would become unusable once listSrc is cut
            // and appended to below.
            aAudio = new ArrayList<>(listSrc.subList(index1, index2));
        }

        List<String> newKeyword = null;
        if (index3 != -1 && index4 != -1 && index4 > index3) {
            newKeyword = new ArrayList<>(listSrc.subList(index3, index4));
        }

        //剪掉小尾巴
        if (index1 > index3 && index3 != -1) {
            listSrc = listSrc.subList(0, index3 - 1);
        } else if (index1 != -1) {
            listSrc = listSrc.subList(0, index1 - 1);
        } else if (index3 != -1) {
            listSrc = listSrc.subList(0, index3 - 1);
        }

        //将data划分成为一条消息的内容
        String one_message;

        //add前端音频
        if (aAudio != null) {
            List<String> divAudio = new ArrayList<>();
            // Lines are grouped six to a message and a remainder is dropped: 14 audio lines give
            // two messages and the last two lines are lost.
            for (int i = 0; i < aAudio.size() / 6; i++) {
                one_message = "";
                for (int j = 0; j < 6; j++) {
                    one_message += aAudio.get(i * 6+j) + "\r\n";
                }
                divAudio.add(one_message);
            }

            //该行的分割标识
            String label = "-----------";
            // One label line is placed before the messages and one after them.
            divAudio.add(0,label);
            divAudio.add(label);
            listSrc.addAll(divAudio);
        }

        //add单词卡
        if (newKeyword != null) {
            // All word-card lines become a single element, each line ending in CRLF, between two
            // "==========" lines.
            String newKe = "";
            for (int i = 0; i < newKeyword.size(); i++) {
                newKe += newKeyword.get(i) + "\r\n";
            }
            //前后加分割标识
            listSrc.add("==========");
            listSrc.add(newKe);
            listSrc.add("==========");
        }
        return new ArrayList<>(listSrc);
    }

    //通过filePath获取歌词文件
    public static String getEditTempLrc(String filePath, boolean isEncryp) {
        // Returns the whole file as one string with every line ending in CRLF, whatever
        // terminators the file used. A missing file gives "", and a read error returns what was
        // read so far.
        File editTemp = new File(filePath);
        if(!editTemp.exists()){
            return "";
        }

        File editTempRdy;
        if(isEncryp) {
            editTempRdy = new File(filePath + ".tmp");
        } else {
            editTempRdy = editTemp;
        }

        if(isEncryp){
            CryptAES.decodeFile(editTemp, editTempRdy, "getEditTempLrc");
        }

        String encodeType = FileUtils.getFileIncode(editTempRdy);
        String fileString = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(editTempRdy);

            BufferedInputStream bis = new BufferedInputStream(fileInputStream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(bis, encodeType));

            String line = "";
            // Empty lines are kept here, unlike getUserEditLrc.
            while ((line = reader.readLine()) != null) {
                fileString += line + "\r\n";
            }
            reader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileString;
    }

    /**
     * Picks the URL field that matches a type code from 0 to 5. A null or empty field gives null,
     * and so do type 4 and any code not listed.
     */
    public static String getLrcUrl(MusicBean response,int type){
        String url = null;

        switch (type){
            case 0:
                if(!TextUtils.isEmpty(response.getSongurl())) {
                    url = response.getSongurl();
                }
                break;
            case 1:
                if(!TextUtils.isEmpty(response.getMake_songurl())) {
                    url = response.getMake_songurl();
                }
                break;
            case 2:
                if(!TextUtils.isEmpty(response.getEnsongurl())) {
                    url = response.getEnsongurl();
                }
                break;
            case 3:
                if(!TextUtils.isEmpty(response.getTran_songurl())) {
                    url = response.getTran_songurl();
                }
                break;
            // Type 4 has no URL field here, so it always yields null.
            case 4:
                break;
            case 5:
                if(!TextUtils.isEmpty(response.getTemp_url())){
                    url = response.getTemp_url();
                }
                break;
        }
        return url;
    }

    /**
     * Scans from the end and returns the content of the last item starting no more than 300 ms
     * after time. Items at 1000 and 5000 with time 4750 give the 5000 item, because 4750 + 300 >=
     * 5000. This assumes items are in ascending time order.
     */
    public static String initLrcBeanItem(LrcBean mLrcBean, int time) {
        //从后面查询, 300误差
        if (mLrcBean != null) {
            for (int i = mLrcBean.items.size() - 1; i >= 0; i--) {
                if (mLrcBean.items.get(i).time <= time + 300) {
                    return mLrcBean.items.get(i).content;
                }
            }
        }
        // A null bean, or a time earlier than the first item minus 300 ms, gives this fixed
        // message instead of lyric text.
        return "此歌词类型未下载";
    }

    //加密歌词
    public static void encodeLrc(String filePaht) {
        //encode
        String lrcFile_rdy = filePaht + ".tmp";
        // The file is encrypted into "<path>.tmp1" and that file is then renamed over the
        // original, so the path ends up holding the encrypted data.
        String lrcFile_encode = filePaht + ".tmp1"; //encode

        File encode_lrc = new File(lrcFile_encode);
        File lrc_File = new File(filePaht);
        File rdy_lrc = new File(lrcFile_rdy);

        //删除文件
        if(encode_lrc.exists()) encode_lrc.delete();
        if (rdy_lrc.exists()) rdy_lrc.delete();

        try {
            // The empty ".tmp" created here stays behind as a marker; getWordUtils takes it to
            // mean the file is encrypted, and checkLrcDown requires it.
            rdy_lrc.createNewFile();
            encode_lrc.createNewFile();

            CryptAES.encodeFile(lrc_File, encode_lrc);
            // The encrypted copy replaces the plain file in place, so callers keep using the same
            // path.
            encode_lrc.renameTo(lrc_File);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps items whose time lies within startTime and endTime, both inclusive, and shifts them so
     * startTime becomes zero: with start 10000, an item at 12500 is written at 2500.
     */
    public static String editLrcBeanToString(LrcBean mLrcBeanEdit, int startTime, int endTime) {
        String temp = "";
        for(LrcTimeItem item : mLrcBeanEdit.items ){
            if(item.time >= startTime && item.time <= endTime) {
                // CRLFs inside the content are removed so each item stays on one output line.
                temp += "[" + Utils.caculateTimeFormat(item.time - startTime) + "] " + item.content.replace("\r\n","") + "\r\n";
            }
        }
        return temp;
    }

    /**
     * Rewrites timestamps after audio ranges are removed. An item inside any range [start, end) is
     * dropped, and every range wholly before an item moves it earlier by that range's length.
     */
    public static String deleteLrcBeanToString(LrcBean mLrcBeanDeleteAudio, List<DeleteAudioUtil> auditList) {
        String temp = "";
        for(LrcTimeItem item : mLrcBeanDeleteAudio.items ){
            int time1 = item.time;
            for(DeleteAudioUtil audio : auditList){
                if(item.time >= audio.getStartTime() && item.time < audio.getEndTime()){
                    time1 = -1;
                    break;
                } else if(item.time >= audio.getEndTime()) {
                    // Example: ranges [2000, 5000) and [8000, 9000) move an item at 10000 to 6000
                    // and drop an item at 3000. Comparisons use the original time, so the order of
                    // the ranges does not matter.
                    time1 = time1 - audio.getEndTime() + audio.getStartTime();
                }
            }

            if(time1 != -1) {
                temp += "[" + Utils.caculateTimeFormat(time1) + "] " + item.content.replace("\r\n","") + "\r\n";
            }
        }
        return temp;
    }

    /**
     * Rewrites timestamps after audio is inserted: every insertion point at or before an item
     * pushes it later.
     */
    public static String chaLrcBeanToString(LrcBean mLrcBeanChaAudio, List<CutUtil> chaList) {
        String temp = "";
        for(LrcTimeItem item : mLrcBeanChaAudio.items ){
            int time2 = item.time;
            for(CutUtil audio : chaList){
                if(item.time >= audio.getChaTime()){
                    // Each insertion adds (getTime() + 1) * 993 ms, so a getTime() of 2 shifts by
                    // 2979; several insertions before an item add up.
                    time2 += (audio.getTime() + 1)*993;
                }
            }
            temp += "[" + Utils.caculateTimeFormat(time2) + "] " + item.content.replace("\r\n","") + "\r\n";
        }
        return temp;
    }



    /**
     * Builds spot-read word questions from raw lyric lines up to the first block marker, skipping
     * the first and last lines. Option groups come from the make list, and interfere entries pad
     * each question. For a course with isMp3Course 0 and a course word list, only sentences whose
     * new words match a course word are kept.
     */
    public static List<SpotReadSentenceWordUtil> getSpotReadQuestions(List<String> Strings, InterfereGson interfereGson, String mId, int type, List<CourseWordUtil> words, int isMp3Course, String courseCode) {

        //数据
        List<String> divData;
        int length = -1;
        // "------" and "=====" lines start the audio and word-card blocks that getUserEditLrc
        // appends, so everything from the first such line on is ignored.
        for (int i = 0; i< Strings.size(); i++) {
            String item = Strings.get(i);
            if (item.contains("------")||item.contains("=====")) {
                length = i;
                break;
            }
        }

        if(length!=-1){
            divData = Strings.subList(0, length);
        }else{
            divData = Strings;
        }

        //返回值数组
        List<SpotReadSentenceWordUtil> spotReadSentenceUtilList = new ArrayList<>();

        List<OptionUtil> all_choose = new ArrayList<>();
        List<OptionUtil> interfereOtionUtils = new ArrayList<>();

        //所有的制造乱项
        List<String> make_list = interfereGson.make;
        List<String> interfere_list = interfereGson.interfere;

        // Each make entry becomes one group whose option text is its first field and whose options
        // are that field's headword plus the other fields. "apple [x] n. fruit,apples,pear" gives
        // options "apple", "apples" and "pear".
        for (String item: make_list) {
            OptionUtil cc = new OptionUtil();
            List<String> cc_child = new ArrayList<>();
            String[] string = item.split(",");
            for (int a = 0;a<string.length;a++) {

                // When the first field contains "]", its headword is the text before "[", trimmed.
                if(string[0].contains("]")) {
                    if(a == 0){
                        String[] char_child = string[a].split("\\[");
                        cc.setOptin(string[a]);
                        for (String asd:char_child) {
                            if(!TextUtils.isEmpty(asd)){
                                cc_child.add(asd.trim());
                                break;
                            }
                        }
                    }else{
                        cc_child.add(string[a]);
                    }
                }else{
                    // When the first field lacks "]", the meaning itself contained a comma, so the
                    // first two fields are rejoined before taking the headword; "run, jog [x] v.
                    // move,runs" gives headword "run, jog" and option "runs".
                    if(a == 1){
                        String temp = string[0]+","+string[1];
                        String[] char_child = temp.split("\\[");
                        cc.setOptin(temp);
                        for (String asd:char_child) {
                            if(!TextUtils.isEmpty(asd)){
                                cc_child.add(asd.trim());
                                break;
                            }
                        }
                    }else if(a!=0){
                        cc_child.add(string[a]);
                    }
                }
             }

            // An entry with a single field and no "]" never gets option text and is dropped.
            if(!TextUtils.isEmpty(cc.getOptin())) {
                cc.setOptions(cc_child);
                all_choose.add(cc);
            }
        }

        // Interfere entries are parsed like make entries, except that when the first field lacks
        // "]" the first two fields are joined without a comma.
        for (String item: interfere_list
        ) {
            OptionUtil cc = new OptionUtil();
            List<String> cc_child = new ArrayList<>();
            String[] string = item.split(",");
            for (int a = 0;a<string.length;a++) {

                if(string[0].contains("]")) {
                    if(a == 0){
                        String[] char_child = string[a].split("\\[");
                        cc.setOptin(string[a]);
                        for (String asd:char_child) {
                            if(!TextUtils.isEmpty(asd)){
                                cc_child.add(asd.trim());
                                break;
                            }
                        }
                    }else{
                        cc_child.add(string[a]);
                    }
                }else{
                    if(a == 1){
                        String temp = string[0]+string[1];
                        String[] char_child = temp.split("\\[");
                        cc.setOptin(temp);
                        for (String asd:char_child) {
                            if(!TextUtils.isEmpty(asd)){
                                cc_child.add(asd.trim());
                                break;
                            }
                        }
                    }else if(a!=0){
                        cc_child.add(string[a]);
                    }
                }
            }

            if(!TextUtils.isEmpty(cc.getOptin())) {
                cc.setOptions(cc_child);
                interfereOtionUtils.add(cc);
            }

        }

        //索引， generate 单词卡
        int dex = 0;
        // dex counts only the questions produced, so tId stays consecutive when lines are skipped.
        for (int i = 1;i < divData.size()-1; i++) {
            // Only the u, i and b tags are removed before parsing; see getRemoveHtml.
            String add = getRemoveHtml(divData.get(i));
            SpotReadSentenceWordUtil sentenceWordUtil = new SpotReadSentenceWordUtil();

            List<String> titles = new ArrayList<>();
            List<String> answers = new ArrayList<>();
            List<OptionUtil> options = new ArrayList<>();
            List<String> useranswers = new ArrayList<>();

            String sentenceId = mId+Utils.getFourDigits(i+1);
            // With four or more "#" pieces, the notes that directly follow "##" are dropped along
            // with their braces, other notes keep theirs, and then every "#" is removed. The lines
            // below therefore see only the remaining notes as blanks.
            if(add.split("#").length -1>= 4){
                String[] divArray1 = add.split("\\}");
                String add1 = "";
                for (String ads : divArray1) {
                    if(ads.replace(" ","").contains("##{")){
                        add1 += ads.trim().substring(0,ads.trim().indexOf("{"));
                    }else if(ads.contains("{")) {
                        add1 += ads.trim() + "}";
                    }else{
                        add1 += ads;
                    }
                }
                add = add1.replace("#","");
            }

            //如果包含 { and }， 分割
            if(add.contains("{") && add.contains("}") && add.contains("|")){
                // Only the first two "|" pieces are used: English before, Chinese after.
                String[] divArray1 = add.split("\\|");
                String[] sentenceEn = divArray1[0].split("\\}");
                String cnLrc = divArray1[1];
                String notesLrc = "";
                String enLrc = "";
                String newWordLrc = "";
                for (String childString1:sentenceEn
                     ) {
                    OptionUtil optionUtil = new OptionUtil();
                    String[] childString2 = childString1.split("\\{");
                    String add3 = childString2[0];
                    if (add3.contains("[") && add3.contains("]")) {
                        // A leading "[...]" tag is cut away, up to its first "]", before the text
                        // is used.
                        add3 = add3.substring(add3.indexOf("]") + 1);
                    }
                    enLrc += add3;
                    if (childString2.length > 1) {
                        newWordLrc +=childString2[1]+"\r\n";
                        if (childString2[1].contains(".")) {
                            add3 += "(" + childString2[1].substring(childString2[1].lastIndexOf(".") + 1).trim() + ")";
                        } else {
                            add3 += "(" + childString2[1].trim() + ")";
                        }
                        notesLrc += add3;
                    } else {
                        notesLrc += add3;
                    }

                    //如果是挖空
                    if(childString1.contains("{")&&options.size()<6) {
                        Log.d("temp3",childString1);
                        //如果有双空隔
                        String temps = childString1.replace(" ","");
                        String aaaStr;
                        // The "##" form applies when the last "#" sits directly before "{" once
                        // spaces are ignored; the answer can then span several words.
                        if (childString1.contains("##") && temps.lastIndexOf("{") - temps.lastIndexOf("#") == 1) {
                            // The note must contain "[", or substring throws. A headword
                            // containing an ellipsis makes the whole chunk plain title text with
                            // no blank.
                            if (childString2[1].substring(0, childString2[1].indexOf("[")).contains("...") || childString2[1].substring(0, childString2[1].indexOf("[")).contains("…")) {
                                String add00 = childString2[0].replace("#", "");
                                String[] strings = add00.split(" ");
                                for (String childStrings3 : strings
                                        ) {
                                    if (!TextUtils.isEmpty(childStrings3)) {
                                        if (childStrings3.contains("[") && childStrings3.contains("]")) {
                                            childStrings3 = childStrings3.substring(childStrings3.indexOf("]") + 1, childStrings3.length());
                                        }

                                        titles.add(childStrings3);
                                    }
                                }
                                continue;
                            }
                            // "I #eat apples##{eat [x] v. consume" shows "I" as a title, makes
                            // "eat apples" the answer and uses the note as option text.
                            String childString3 = childString1.substring(0, childString1.indexOf("#"));
                            String childString4 = childString1.replace("##", "***");
                            aaaStr = childString4.substring(childString4.lastIndexOf("#") + 1, childString4.lastIndexOf("***")).replace("#", "");
                            String[] strings = childString3.split(" ");

                            add3 = childString2[1];
                            //双空格合法性验证
                            for (String childStrings3 : strings) {
                                if (!TextUtils.isEmpty(childStrings3)) {
                                    if (childStrings3.contains("[") && childStrings3.contains("]")) {
                                        childStrings3 = childStrings3.substring(childStrings3.indexOf("]") + 1);
                                    }
                                    titles.add(childStrings3.replace("#", ""));
                                }
                            }
                        } else {
                            //针对add里面的答案要做如下防范
                            String[] strings = childString2[0].split(" ");
                            //用来记录答案的位置
                            int answ = 0;
                            aaaStr = "";
                            for (int i1 = strings.length - 1; i1 >= 0; i1--) {
                                if (TextUtils.isEmpty(strings[i1])) {
                                    answ--;
                                    continue;
                                }
                                aaaStr = strings[i1];

                                if (aaaStr.contains("[") && aaaStr.contains("]")) {
                                    aaaStr = aaaStr.substring(aaaStr.indexOf("]") + 1);
                                }

                                answ = i1;
                                break;
                            }

                            // Only words before the answer's position become titles; empty tokens
                            // are skipped.
                            for (int j = 0; j < answ; j++) {
                                if (!TextUtils.isEmpty(strings[j])) {
                                    String cc = strings[j];
                                    if (cc.contains("[") && cc.contains("]")) {
                                        cc = cc.substring(cc.indexOf("]") + 1);
                                    }
                                    titles.add(cc.replace("#", ""));
                                }
                            }
                            add3 = childString2[1];

                            // Outside Japan mode, a leading non-letter such as "(" in "(apples" is
                            // moved into the titles, leaving "apples" as the answer.
                            if (!MusicApplication.isJapan && !TextUtils.isEmpty(aaaStr) && !Utils.isLetter(aaaStr.substring(0, 1))) {
                                titles.add(aaaStr.substring(0, 1));
                                aaaStr = aaaStr.substring(1);
                            }
                        }
                        String answer = aaaStr;

                        useranswers.add("");
                        optionUtil.setOptin(add3);
                        //选项中是否缺少答案
                        boolean isContains = true;
                        //制造乱项选项
                        for (OptionUtil item : all_choose) {

                            // Finds the make group whose option text equals this note, ignoring
                            // spaces; only the first such group is used.
                            if (item.getOptin().replace(" ", "").equals(childString2[1].replace(" ", ""))) {

                                for (String item1 : item.getOptions()
                                        ) {
                                    // An option like "go\went" lists alternatives; if one of them
                                    // matches the answer, the answer becomes the whole option
                                    // string so it matches that option exactly.
                                    if (item1.contains("\\")) {
                                        String[] string = item1.split("\\\\");
                                        for (String is_contain_answer : string) {
                                            if (is_contain_answer.replace(" ", "").equals(answer.replace(" ", ""))) {
                                                answer = item1;
                                                break;
                                            }
                                        }
                                    }
                                    if (item1.replace(" ", "").equals(answer.replace(" ", ""))) {
                                        isContains = false;
                                        break;
                                    }
                                }

                                // When no option matches the answer exactly, the first
                                // case-matching option is removed and the answer is added, so the
                                // group ends up with the answer's exact spelling.
                                if (isContains) {
                                    for (int j = 0; j < item.getOptions().size(); j++) {
                                        // For course code "0208" the removal compares
                                        // case-sensitively, and for every other course it ignores
                                        // case.
                                        if(courseCode.equals("0208")) {
                                            if (item.getOptions().get(j).equals(answer)) {
                                                item.getOptions().remove(j);
                                                break;
                                            }
                                        } else {
                                            if (item.getOptions().get(j).equalsIgnoreCase(answer)) {
                                                item.getOptions().remove(j);
                                                break;
                                            }
                                        }
                                    }
                                    item.getOptions().add(answer);
                                }
                                // The shared make group is modified and shuffled in place, so
                                // later sentences using the same group see its updated list; the
                                // question gets its own copy.
                                Collections.shuffle(item.getOptions());

                                optionUtil.setOptions(new ArrayList<>(item.getOptions()));

                                break;

                            }
                        }
                        answers.add(answer);
                        titles.add("____");
                        // With no matching make group, the only option is the answer itself.
                        if(optionUtil.getOptions() == null){
                            List<String> cc_child = new ArrayList<>();
                            cc_child.add(answer);
                            optionUtil.setOptions(cc_child);
                        }
                        options.add(optionUtil);
                    }else{
                        // A chunk without a note contributes its words as titles, with "#" removed
                        // and any leading "[...]" tag cut away.
                        String add2 = childString2[0].replace("#", "");
                        if (add2.contains("[") && add2.contains("]")) {
                            add2 = add2.substring(add2.indexOf("]") + 1, add2.length());
                        }


                        //单词作为题干
                        String[] strings = add2.split(" ");
                        for (String string:strings) {
                            if(!TextUtils.isEmpty(string)) {
                                titles.add(string);
                            }
                        }
                    }
                }

                HashSet<Integer> dex2 = new HashSet<>();
                // Interfere groups pad the options to min(6, number of interfere groups). dex2
                // stops the same interfere group from being drawn twice for one sentence, and
                // nothing is added when the blanks already reach that size.
                int i1 = interfereOtionUtils.size() > 6 ? 6 : interfereOtionUtils.size();
                while(options.size() < i1){
                    options.add(interfereOtionUtils.get(Utils.getRandomInt(dex2, interfereOtionUtils.size())));
                }

                // The option groups are shuffled, so their order is independent of the order of
                // answers and titles.
                Collections.shuffle(options);

                sentenceWordUtil.setSentenceId(sentenceId);
                sentenceWordUtil.setCnLrc(cnLrc);
                sentenceWordUtil.setEnLrc(enLrc);
                sentenceWordUtil.setNewWordLrc(newWordLrc);
                sentenceWordUtil.setNotesLrc(notesLrc);
                sentenceWordUtil.setAnswers(answers);
                sentenceWordUtil.setMyAnswers(useranswers);
                sentenceWordUtil.setOptionUtils(options);
                sentenceWordUtil.setTitles(titles);
                sentenceWordUtil.settId(Utils.getThreeDigits(dex));

                dex++;
                spotReadSentenceUtilList.add(sentenceWordUtil);

            } else if(type == 1 && !TextUtils.isEmpty(add)){
                // Lines without a full note-and-"|" layout produce a question only for type 1, and
                // only when "|" is present and is not the last character; such a question has
                // titles but no answers or options.
                if (add.contains("|") && add.length() != add.lastIndexOf("|") + 1) {
                    Log.d("ddd",add);
                    add = add.replace("#","");
                    if (add.contains("{") && add.contains("}")) {
                        // Notes are removed and only the text before each "{" is kept.
                        String[] string = add.split("\\}");
                        String add1 = "";
                        for (String item: string
                        ) {
                            if(item.contains("{")) {
                                add1 += item.substring(0, item.indexOf("{"));
                            }else{
                                add1+=item;
                            }
                        }
                        add = add1;
                    }
                    String enString = add.split("\\|")[0];

                    String cnString = add.split("\\|")[1];

                    if (enString.contains("[") && enString.contains("]")) {
                        enString = enString.substring(enString.indexOf("]") + 1);
                    }
                    // Tokens are not filtered here, so double spaces leave empty title entries.
                    titles.addAll(Arrays.asList(enString.split(" ")));
                    sentenceWordUtil.setSentenceId(sentenceId);
                    sentenceWordUtil.setCnLrc(cnString);
                    sentenceWordUtil.setEnLrc(enString);
                    sentenceWordUtil.setNewWordLrc("");
                    sentenceWordUtil.setNotesLrc("");
                    sentenceWordUtil.setAnswers(answers);
                    sentenceWordUtil.setMyAnswers(useranswers);
                    sentenceWordUtil.setOptionUtils(options);
                    sentenceWordUtil.setTitles(titles);
                    sentenceWordUtil.settId(Utils.getThreeDigits(dex));

                    dex++;

                    spotReadSentenceUtilList.add(sentenceWordUtil);
                }else{
                    try {
                        // Lines that qualify for no question are only logged.
                        throw new MyException(add);
                    } catch (MyException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A sentence is kept when any of its new words matches a course word's headword, ignoring
        // case and surrounding spaces; each sentence is added at most once, and sentences without
        // new words are dropped.
        if(isMp3Course == 0 && words != null) {
            List<SpotReadSentenceWordUtil> spotReadSentenceUtilList1 = new ArrayList<>();

            for (SpotReadSentenceWordUtil sentenceWordUtil : spotReadSentenceUtilList) {

                List<WordUtil> temp = QuestionGroupsDataHelper.getWordUtils(sentenceWordUtil.getNewWordLrc());
                for (WordUtil item: temp) {
                    boolean isIn = false;
                    for (CourseWordUtil word: words) {
                        WordUtil cc= getWordUtil(word.getWord(),"");
                        if(cc != null) {
                          if(item.getWordName().trim().equalsIgnoreCase(cc.getWordName().trim())){
                              spotReadSentenceUtilList1.add(sentenceWordUtil);
                              isIn = true;
                              break;
                          }
                        }
                    }

                    if(isIn){
                        break;
                    }
                }
            }
            spotReadSentenceUtilList = spotReadSentenceUtilList1;
        }
        return spotReadSentenceUtilList;
    }

    //课间闯关沉浸式句子排序题
    public static List<SpotReadSentenceSortUtil> getSpotReadSentenceSortUtilList(List<String> Strings, String mId)
    {
        //数据
        List<String> divData;
        // Builds word-order questions from raw lines before the first block marker, skipping the
        // first and last lines; only lines with non-empty Chinese text produce a question.
        int length = -1;
        for (int i = 0; i< Strings.size(); i++) {
            String item = Strings.get(i);
            if (item.contains("------")||item.contains("=====")) {
                length = i;
                break;
            }
        }

        if(length!=-1){
            divData = Strings.subList(0, length);
        }else{
            divData = Strings;
        }

        List<SpotReadSentenceSortUtil> spotReadSentenceSortUtilList = new ArrayList<>();

        int dex = 0;
        for (int i = 1;i < divData.size() -1; i++) {
            String add = divData.get(i);
            SpotReadSentenceSortUtil sortUtil = new SpotReadSentenceSortUtil();
            String newWordLrc;
            String notesLrc;
            String enLrc;
            String cnLrc;
            //如果包含 { and }， 分割
            if(add.contains("{") && add.contains("}")){
                // A line with notes must also contain "|", or divArray1[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] divArray1 = add.split("\\|");
                String[] sentenceEn = divArray1[0].split("\\}");
                cnLrc = divArray1[1];
                enLrc = "";
                newWordLrc = "";
                notesLrc = "";
                for (String childString1:sentenceEn
                ) {
                    String[] childString2 = childString1.split("\\{");
                    String add3 = childString2[0];
                    if (add3.contains("[") && add3.contains("]")) {
                        add3 = add3.substring(add3.indexOf("]") + 1, add3.length());
                    }
                    enLrc += add3;

                    if (childString2.length > 1) {
                        newWordLrc +=childString2[1]+"\r\n";
                        if (childString2[1].contains(".")) {
                            add3 += "(" + childString2[1].substring(childString2[1].lastIndexOf(".") + 1, childString2[1].length()).trim() + ")";
                        } else {
                            add3 += "(" + childString2[1].trim() + ")";
                        }
                        notesLrc += add3;
                    } else {
                        notesLrc += add3;
                    }
                }
            }else{
                // A line without notes and without "|" keeps its English but has empty Chinese
                // text, so it is skipped below.
                if (add.split("\\|").length < 2) {
                    if (add.contains("[") && add.contains("]")) {
                        add = add.substring(add.indexOf("]") + 1, add.length());
                    }
                    enLrc = add;
                    cnLrc = "";
                    newWordLrc = "";
                    notesLrc = "";
                } else {
                    String enString = add.split("\\|")[0];
                    // indexOf("]") + 1 is 0 when there is no "]", so an untagged line is kept
                    // whole.
                    enString = enString.substring(enString.indexOf("]") + 1, enString.length());
                    enLrc = enString;
                    cnLrc = add.split("\\|")[1];
                    newWordLrc = "";
                    notesLrc = "";
                }
            }

            if(!TextUtils.isEmpty(cnLrc)) {
                String[] eng = enLrc.replace("#", "").split(" ");
                String engString2 = getTrueContent(eng);
                // The leading space from getTrueContent yields an empty first token, which the
                // isEmpty check below drops.
                eng = engString2.split(" ");

                //option选项集合
                List<String> answers = new ArrayList<>();
                List<String> options = new ArrayList<>();
                for (String word : eng) {
                    if (!TextUtils.isEmpty(word)) {
                        answers.add(word);
                        options.add(word);
                    }
                }

                List<Integer> selectOption = new ArrayList<>();
                Collections.shuffle(options);

                List<String> myAnswers = new ArrayList<>();
                sortUtil.setSentenceId(mId + Utils.getFourDigits(i + 1));
                sortUtil.setAnswers(answers);
                sortUtil.setCnLrc(cnLrc);
                sortUtil.setEnLrc(enLrc);
                sortUtil.setMyAnswers(myAnswers);
                sortUtil.setNewWordLrc(newWordLrc);
                sortUtil.setNotesLrc(notesLrc);
                sortUtil.setOptions(options);
                sortUtil.setSelectOption(selectOption);
                sortUtil.settId(Utils.getThreeDigits(dex));

                dex++;
                spotReadSentenceSortUtilList.add(sortUtil);
            }
        }

        return spotReadSentenceSortUtilList;
    }

    //课间闯关沉浸式知识运用题
    public static List<SpotReadSentenceClozeUtil> getSpotReadSentenceClozeUtil(List<SpotReadSentenceWordUtil> allSentenceList, List<SpotReadSentenceWordUtil> allSentenceList2)
    {
        // For each sentence and each answer, builds three option sets: options1 holds up to four
        // strings, while options2 and options3 each hold up to four option groups with distinct
        // headwords. Each set is built independently. Sources are the first group in the sentence
        // that contains the answer and random other sentences from allSentenceList2.
        List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtilList = new ArrayList<>();
        for (SpotReadSentenceWordUtil wordUtil: allSentenceList) {
            SpotReadSentenceClozeUtil clozeUtil = new SpotReadSentenceClozeUtil();
            clozeUtil.setCnLrc(wordUtil.getCnLrc());
            // Lists are copied so that editing the cloze entry does not change the source
            // sentence.
            clozeUtil.setAnswers(new ArrayList<>(wordUtil.getAnswers()));
            clozeUtil.setEnLrc(wordUtil.getEnLrc());
            clozeUtil.setMyAnswers(new ArrayList<>(wordUtil.getMyAnswers()));
            clozeUtil.setMyAnswers2(new ArrayList<>(wordUtil.getMyAnswers()));
            clozeUtil.setMyAnswers3(new ArrayList<>(wordUtil.getMyAnswers()));
            clozeUtil.setNewWordLrc(wordUtil.getNewWordLrc());
            clozeUtil.setNotesLrc(wordUtil.getNotesLrc());
            clozeUtil.setRight(false);
            clozeUtil.setSelectOption(0);
            clozeUtil.setRight2(false);
            clozeUtil.setSelectOption2(0);
            clozeUtil.setRight3(false);
            clozeUtil.setSelectOption3(0);
            clozeUtil.setSentenceId(wordUtil.getSentenceId());
            clozeUtil.setTitles(new ArrayList<>(wordUtil.getTitles()));
            clozeUtil.setSubmit(false);
            clozeUtil.setSubmit2(false);
            clozeUtil.setSubmit3(false);

            List<List<String>> options1 = new ArrayList<>();
            List<List<OptionUtil>> options2 = new ArrayList<>();
            List<List<OptionUtil>> options3 = new ArrayList<>();

            for (String answer: wordUtil.getAnswers()) {
                List<String> temp1 = new ArrayList<>();
                List<OptionUtil> temp2 = new ArrayList<>();
                List<OptionUtil> temp3 = new ArrayList<>();
                int length = 4;
                int length2 = 4;
                int length3 = 4;
                // Groups are scanned in order; the first group containing the answer supplies the
                // seed entries, and the break at its end means later groups are never used.
                for (OptionUtil option : wordUtil.getOptionUtils()) {

                    List<String> temp11 = option.getOptions();
                    Log.d("Option",option.getOptin());
                    boolean isAdd = false;
                    String ss = "";
                    for (String temp12 : temp11) {

                        // Matching ignores spaces and case, so "Ice cream" matches "icecream".
                        if (temp12.trim().replace(" ", "").toLowerCase().equals(answer.trim().replace(" ", "").toLowerCase())) {
                            isAdd = true;
                            ss = temp12.trim();
                            temp1.add(ss);
                            temp2.add(option);
                            temp3.add(option);
                            length--;
                            length2--;
                            length3--;
                            break;
                        }
                    }
                    if (!isAdd) {
                        continue;
                    }

                    // Fills options1 with the group's other strings, skipping the matched one,
                    // until four strings are present.
                    for (String recom:temp11) {
                        if(recom.trim().equalsIgnoreCase(ss)){
                            continue;
                        }
                        if(length2 == 0){
                            break;
                        }

                        temp1.add(recom.trim());
                        length2--;
                    }

                    // Tops up from a single randomly chosen other sentence, skipping words already
                    // present. If that sentence has too few new words, options1 ends with fewer
                    // than four; with no other sentence that has options it is not topped up.
                    Set<SpotReadSentenceWordUtil> others = getOtherOptionSentences(allSentenceList2, wordUtil.getSentenceId());
                    if(length2!=0 && !others.isEmpty()) {
                        SpotReadSentenceWordUtil coreSentenceWordUtil = allSentenceList2.get(Utils.getRandomInt(allSentenceList2.size()));
                        // Redraws until the sentence differs from this one and has options.
                        while(wordUtil.getSentenceId().equals(coreSentenceWordUtil.getSentenceId()) || coreSentenceWordUtil.getOptionUtils().size() == 0){
                            coreSentenceWordUtil  = allSentenceList2.get(Utils.getRandomInt(allSentenceList2.size()));
                        }

                        for (OptionUtil optionUtil:coreSentenceWordUtil.getOptionUtils()) {
                            if(length2 == 0){
                                break;
                            }

                            List<String> strings = optionUtil.getOptions();

                            for (String string:strings) {
                                boolean isAddInList = false;
                                for (String temp13 : temp1) {
                                    if (temp13.equalsIgnoreCase(string.trim())) {
                                        isAddInList = true;
                                        break;
                                    }
                                }

                                if (!isAddInList) {
                                    if (length2 == 0) {
                                        break;
                                    }
                                    temp1.add(string.trim());
                                    length2--;
                                }
                            }
                        }
                    }

                    //从其他句子补足选项
                    if(length != 0) {
                        // Adds groups from other sentences to options2 until there are four or
                        // every eligible sentence has been drawn.
                        Set<SpotReadSentenceWordUtil> tried2 = new HashSet<>();
                        // tried2 only ever holds members of others, so the loop ends once all
                        // eligible sentences have been drawn, and the inner redraw can finish
                        // because others is non-empty whenever the loop runs.
                        while (length > 0 && tried2.size() < others.size()) {
                            SpotReadSentenceWordUtil size2 = allSentenceList2.get(Utils.getRandomInt(allSentenceList2.size()));
                            while(wordUtil.getSentenceId().equals(size2.getSentenceId()) || size2.getOptionUtils().size() == 0){
                                size2 = allSentenceList2.get(Utils.getRandomInt(allSentenceList2.size()));
                            }
                            tried2.add(size2);
                            for (OptionUtil item: size2.getOptionUtils()) {
                                if (length == 0) {
                                    break;
                                }
                                boolean isAddInList = false;
                                for (OptionUtil temp22 : temp2) {
                                    // Groups are told apart by the text before "[" in their option
                                    // text, which must contain "[" or substring throws.
                                    String s1 = temp22.getOptin().substring(0, temp22.getOptin().indexOf("["));
                                    String s2 = item.getOptin().substring(0, item.getOptin().indexOf("["));
                                    if (s1.trim().equals(s2.trim())) {
                                        isAddInList = true;
                                        break;
                                    }
                                }

                                if (!isAddInList) {
                                    temp2.add(item);
                                    length--;
                                }
                            }
                        }
                    }

                    //从其他句子补足选项
                    Set<SpotReadSentenceWordUtil> tried3 = new HashSet<>();
                    // Same top-up as options2, built independently, so options3 usually holds
                    // different distractors.
                    while(length3 > 0 && tried3.size() < others.size()) {
                        if (length3 == 0) {
                            break;
                        }
                        SpotReadSentenceWordUtil size3 = allSentenceList2.get(Utils.getRandomInt(allSentenceList2.size()));
                        while(wordUtil.getSentenceId().equals(size3.getSentenceId()) || size3.getOptionUtils().size() == 0){
                            size3 = allSentenceList2.get(Utils.getRandomInt(allSentenceList2.size()));
                        }
                        tried3.add(size3);

                        for (OptionUtil item: size3.getOptionUtils()) {
                            if (length3 == 0) {
                                break;
                            }
                            boolean isAddInList = false;
                            for (OptionUtil temp22 : temp3) {
                                String s1 = temp22.getOptin().substring(0, temp22.getOptin().indexOf("["));
                                String s2 = item.getOptin().substring(0, item.getOptin().indexOf("["));
                                if (s1.trim().equals(s2.trim())) {
                                    isAddInList = true;
                                    break;
                                }
                            }

                            if (!isAddInList) {
                                temp3.add(item);
                                length3--;
                            }
                        }
                    }

                    // Only the first group containing the answer is processed; if no group
                    // contains it, all three lists stay empty for this answer.
                    break;
                }
                // Casing follows the answer: a capitalised answer capitalises the first letter of
                // every option, while any other answer lowercases them and keeps the answer's own
                // spelling.
                if(answer.length() >0) {
                    if (Utils.isCapital(answer.substring(0, 1))) {
                        for (int i = 0; i < temp1.size(); i++) {
                            String ss = temp1.get(i).trim();
                            temp1.set(i, ss.substring(0, 1).toUpperCase() + ss.substring(1));
                        }

                        for (int i = 0; i < temp2.size(); i++) {
                            // New OptionUtil objects are built because temp2 and temp3 hold groups
                            // taken from other sentences, and editing them in place would change
                            // those sentences. Strings that become equal after casing are kept
                            // once.
                            OptionUtil optionUtil_new = new OptionUtil();
                            OptionUtil optionUtil = temp2.get(i);
                            optionUtil_new.setOptin(optionUtil.getOptin());
                            List<String> list_add = new ArrayList<>();
                            for (int x = 0; x < optionUtil.getOptions().size(); x++) {
                                String cc = optionUtil.getOptions().get(x);
                                cc = cc.substring(0, 1).toUpperCase() + cc.substring(1);
                                if (!list_add.contains(cc)) {
                                    list_add.add(cc);
                                }
                            }
                            optionUtil_new.setOptions(list_add);
                            temp2.set(i, optionUtil_new);
                        }

                        for (int i = 0; i < temp3.size(); i++) {
                            OptionUtil optionUtil_new = new OptionUtil();
                            OptionUtil optionUtil = temp3.get(i);
                            optionUtil_new.setOptin(optionUtil.getOptin());
                            List<String> list_add = new ArrayList<>();
                            for (int x = 0; x < optionUtil.getOptions().size(); x++) {
                                String cc = optionUtil.getOptions().get(x);
                                cc = cc.substring(0, 1).toUpperCase() + cc.substring(1);
                                if (!list_add.contains(cc)) {
                                    list_add.add(cc);
                                }
                            }
                            optionUtil_new.setOptions(list_add);
                            temp3.set(i, optionUtil_new);
                        }
                    } else {
                        // "Eat" and "ate" with answer "eat" become "eat" and "ate"; a
                        // case-insensitive match is restored to the exact answer.
                        for (int i = 0; i < temp1.size(); i++) {
                            String ss = temp1.get(i).trim().toLowerCase();
                            if(answer.equalsIgnoreCase(ss)){
                                ss = answer;
                            }
                            temp1.set(i, ss);
                        }

                        for (int i = 0; i < temp2.size(); i++) {
                            OptionUtil optionUtil_new = new OptionUtil();
                            OptionUtil optionUtil = temp2.get(i);
                            String optin = optionUtil.getOptin();
                            // Option text stays unchanged when it contains the answer verbatim;
                            // otherwise it is lowercased.
                            if(!optin.contains(answer)) {
                                optin = optin.toLowerCase();
                            }
                            optionUtil_new.setOptin(optin);
                            List<String> list_add = new ArrayList<>();
                            for (int x = 0; x < optionUtil.getOptions().size(); x++) {
                                String cc = optionUtil.getOptions().get(x);
                                cc = cc.toLowerCase();
                                if (!list_add.contains(cc)) {
                                    if(answer.equalsIgnoreCase(cc)){
                                        cc = answer;
                                    }
                                    list_add.add(cc);
                                }
                            }
                            optionUtil_new.setOptions(list_add);
                            temp2.set(i, optionUtil_new);
                        }

                        for (int i = 0; i < temp3.size(); i++) {
                            OptionUtil optionUtil_new = new OptionUtil();
                            OptionUtil optionUtil = temp3.get(i);
                            String optin = optionUtil.getOptin();
                            if(!optin.contains(answer)) {
                                optin = optin.toLowerCase();
                            }
                            optionUtil_new.setOptin(optin);
                            List<String> list_add = new ArrayList<>();
                            for (int x = 0; x < optionUtil.getOptions().size(); x++) {
                                String cc = optionUtil.getOptions().get(x);
                                cc = cc.toLowerCase();
                                if (!list_add.contains(cc)) {
                                    if(answer.equalsIgnoreCase(cc)){
                                        cc = answer;
                                    }
                                    list_add.add(cc);
                                }
                            }
                            optionUtil_new.setOptions(list_add);
                            temp3.set(i, optionUtil_new);
                        }
                    }
                }
                // Each answer's lists are shuffled on their own; the k-th entry of options1,
                // options2 and options3 belongs to the k-th answer.
                Collections.shuffle(temp1);
                options1.add(temp1);
                clozeUtil.setOptions(options1);

                Collections.shuffle(temp2);
                options2.add(temp2);
                clozeUtil.setOptions2(options2);

                Collections.shuffle(temp3);
                options3.add(temp3);
                clozeUtil.setOptions3(options3);
            }

            spotReadSentenceClozeUtilList.add(clozeUtil);
        }
        return spotReadSentenceClozeUtilList;
    }

    // Sentences with a different id that have at least one option group.
    private static Set<SpotReadSentenceWordUtil> getOtherOptionSentences(List<SpotReadSentenceWordUtil> list, String sentenceId) {
        Set<SpotReadSentenceWordUtil> result = new HashSet<>();
        for (SpotReadSentenceWordUtil s : list) {
            if (!sentenceId.equals(s.getSentenceId()) && s.getOptionUtils().size() != 0) {
                result.add(s);
            }
        }
        return result;
    }

    //获取lrc文件目录
    public static String getLrcDir() {
        // All lyric files sit in one "lrc/" folder under the user directory.
        return MusicUtil.getUserDir() + "lrc/";
    }

    //通过mId, suffix获取lrc文件名称
    public static String getLrcName(String mid, String suffix, int i) {
        // Joins mid, the type suffix from getLrcTypeName and the suffix: mid "m1", type 2 and
        // suffix "_a" give "m1_en_a.lrc".
        return mid + getLrcTypeName(i) + suffix + ".lrc";
    }

    //check， 可以下载的id,（byMid）
    public static int checkLrcDown(String mid, String suffix) {
        // Checks the variants in the fixed order 0, 2, 3, 1, 5 and returns the first type whose
        // file is missing or has no ".tmp" marker; returns -1 when all five are complete. Type 4
        // is never checked.
        String path0 = getLrcDir() + getLrcName(mid, suffix, 0);
        File file0 = new File(path0);
        File file0_encode = new File(path0 + ".tmp");
        if (!file0.exists()) {
            return 0;
        } else if (!file0_encode.exists()) {
            // A file without its ".tmp" marker is deleted so that it reads as missing, and the
            // same type is returned.
            file0.delete();
            return 0;
        }

        String path2 = getLrcDir() + getLrcName(mid, suffix, 2);
        File file2 = new File(path2);
        File file2_encode = new File(path2 + ".tmp");
        if (!file2.exists()) {
            return 2;
        } else if (!file2_encode.exists()) {
            file2.delete();
            return 2;
        }

        String path3 = getLrcDir() + getLrcName(mid, suffix, 3);
        File file3 = new File(path3);
        File file3_encode = new File(path3 + ".tmp");
        if (!file3.exists()) {
            return 3;
        } else if (!file3_encode.exists()) {
            file3.delete();
            return 3;
        }

        String path1 = getLrcDir() + getLrcName(mid, suffix, 1);
        File file1 = new File(path1);
        File file1_encode = new File(path1 + ".tmp");
        if (!file1.exists()) {
            return 1;
        } else if (!file1_encode.exists()) {
            file1.delete();
            return 1;
        }

        String path5 = getLrcDir() + getLrcName(mid, suffix, 5);
        File file5 = new File(path5);
        File file5_encode = new File(path5 + ".tmp");
        if (!file5.exists()) {
            return 5;
        } else if (!file5_encode.exists()) {
            file5.delete();
            return 5;
        } else {
            return -1;
        }
    }

    //检查歌词下载, 通过mid, suffix, type
    public static int checkLrcDown(String mid, String suffix, int type) {
        // Returns 0 when the file for type is missing, not the type itself, and -1 when it exists;
        // the ".tmp" marker is not checked here.
        String path5 = getLrcDir() + getLrcName(mid, suffix, type);
        File file5 = new File(path5);
        if(!file5.exists()){
            return 0;
        }
        return -1;
    }

    //处理歌词中含有的'<u>','</u>','<i>','</i>','<b>','</b>'
    public static String getRemoveHtml(String add){
        // Removes only these six exact lowercase tags and then trims; any other markup or
        // uppercase tag stays in the text.
        add= add.replace("<u>","");
        add= add.replace("</u>","");
        add= add.replace("<i>","");
        add= add.replace("</i>","");
        add= add.replace("<b>","");
        add= add.replace("</b>","");
        add = add.trim();
        return add;
    }

    //将每行数据转换为TempUtil
    public static List<TempUtil> getTempUtils(List<String> temps) {
        // One TempUtil per line in input order; no line is skipped.
        List<TempUtil> result = new ArrayList<>();
        for (String item: temps) {
            TempUtil cc = getTempUtil(item);
            result.add(cc);
        }
        return result;
    }

    //解析单行数据， 返回TempUtil
    public static TempUtil getTempUtil(String item) {
        String enLrc;
        String cnLrc;
        String newWordLrc;
        String notesLrc;
        //如果包含 { and }， 分割
        if (item.contains("{") && item.contains("}")) {
            String[] divArray1 = item.split("\\|");
            String[] sentenceEn = divArray1[0].split("\\}");
            // A line with notes must contain "|", or this index throws
            // ArrayIndexOutOfBoundsException.
            cnLrc = divArray1[1];
            enLrc = "";
            newWordLrc = "";
            notesLrc = "";
            for (String childString1 : sentenceEn
            ) {
                String[] childString2 = childString1.split("\\{");
                String add3 = childString2[0];
                if (add3.contains("[") && add3.contains("]")) {
                    add3 = add3.substring(add3.indexOf("]") + 1);
                }
                enLrc += add3;
                if (childString2.length > 1) {
                    newWordLrc += childString2[1] + "\r\n";
                    if (childString2[1].contains(".")) {
                        add3 += "(" + childString2[1].substring(childString2[1].lastIndexOf(".") + 1).trim() + ")";
                    } else {
                        add3 += "(" + childString2[1].trim() + ")";
                    }
                    notesLrc += add3;
                } else {
                    notesLrc += add3;
                }
            }
        } else {
            // A line with neither notes nor "|" is treated as English only, and its leading
            // "[...]" tag is removed.
            if (item.split("\\|").length < 2) {
                if (item.contains("[") && item.contains("]")) {
                    item = item.substring(item.indexOf("]") + 1);
                }
                enLrc = item;
                cnLrc = "";
                newWordLrc = "";
                notesLrc = "";
            } else {
                String enString = item.split("\\|")[0];
                // Without "]", indexOf returns -1 and the whole English part is kept.
                enString = enString.substring(enString.indexOf("]") + 1);
                enLrc = enString;
                cnLrc = item.split("\\|")[1];
                newWordLrc = "";
                notesLrc = "";
            }
        }
        return new TempUtil(cnLrc, enLrc, newWordLrc, notesLrc);
    }

    /**
     * Maps type codes to key names; type 4 and unknown codes give "".
     */
    public static String getLrcType(int type) {
        String response = "";
        switch (type) {
            case 0:
                response = "make_url";
                break;
            case  1:
                response = "comment_url";
                break;
            case  2:
                response = "en_url";
                break;
            case  3:
                response = "cn_url";
                break;
            case  4:
                break;
            case  5:
                response = "temp_url";
                break;
            default:
                break;
        }

        return response;
    }

    /**
     * Supplies the file-name suffix used by getLrcName; type 0 adds nothing, so its file is simply
     * mid plus suffix, and unknown codes also add nothing.
     */
    public static String getLrcTypeName(int type) {
        String response = "";
        switch (type) {
            case 0:
                response = "";
                break;
            case  1:
                response = "_tip";
                break;
            case  2:
                response = "_en";
                break;
            case  3:
                response = "_ch";
                break;
            case  4:
                response = "_zi";
                break;
            case  5:
                response = "_temp";
                break;
            default:
                break;
        }

        return response;
    }

}
