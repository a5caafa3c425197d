/*
 * Builds IPA phonetic-symbol practice questions from course words, and stores chosen questions in
 * SharedPreferences as JSON. Fixed lists of vowels, diphthongs, consonants and consonant clusters
 * are combined by choiceConditions according to a grade. Both question builders rewrite each
 * word's phonogram so every matched sound becomes a numbered token such as " [3] ", split it on
 * spaces, and turn the tokens back into sounds through the reverse map. getIPAGroupEntity makes
 * fill-in-the-blank items with six options and getIPASortGroupEntity makes ordering items. The two
 * addOrRemove methods read a stored group, add or drop one entry matched by phonogram, and write
 * the group back.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvonor.yctlw.entity.IPAEntity;
import com.alvonor.yctlw.entity.IPAGroupEntity;
import com.alvonor.yctlw.entity.IPAQuestionEntity;
import com.alvonor.yctlw.entity.IPASortEntity;
import com.alvonor.yctlw.entity.IPASortGroupEntity;
import com.alvonor.yctlw.lrc.LrcParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * IPA练习数据生成与存取
 */
public class IPADataDBHelper {

    /**
     * Shared instance, created lazily by initIPADataDBHelper; the class holds no other fields.
     */
    private static IPADataDBHelper ipaDataDBHelper;

    /**
     * Returns the shared helper and creates it on the first call; the check-and-create runs under
     * a lock on the passed context object, and the context is not stored or otherwise used.
     */
    public static IPADataDBHelper initIPADataDBHelper(Context context) {
        synchronized (context) {
            if (ipaDataDBHelper == null) {
                ipaDataDBHelper = new IPADataDBHelper();
            }
            return ipaDataDBHelper;
        }
    }

    /**
     * 元音
     */
    private List<String> getOneVowels() {
        // Each call returns a new list, so callers may add to it or remove from it. Long vowels
        // are two chars (symbol plus ː), which is why the pair scan in the builders can match them
        // as one sound.
        List<String> data = new ArrayList<>();
        data.add("uː");
        data.add("ɔː");
        data.add("ɜː");
        data.add("iː");
        data.add("ɑː");
        data.add("ʌ");
        data.add("ɪ");
        data.add("ʊ");
        data.add("e");
        data.add("æ");
        data.add("ə");
        data.add("ɒ");

        return data;
    }

    /**
     * 组合元音
     */
    private List<String> getTwoVowels() {
        // Each diphthong is two characters long. In the full grade-6 list they sit after the six
        // clusters at token indexes 6 to 13, so "eɪ" becomes " [12] ".
        List<String> data = new ArrayList<>();

        data.add("ʊə");
        data.add("eə");
        data.add("ɪə");
        data.add("aʊ");
        data.add("əʊ");
        data.add("ɔɪ");
        data.add("eɪ");
        data.add("aɪ");

        return data;
    }

    /**
     * 辅音
     */
    private List<String> getThreeVowels() {
        // Every entry here, the escaped one included, is a single char, so these sounds are caught
        // by the single-character pass rather than the pair scan. In the full list they take
        // indexes 14 to 35, so "n" maps to " [17] ".
        List<String> data = new ArrayList<>();
        data.add("j");
        data.add("w");
        data.add("ŋ");
        data.add("n");
        data.add("m");
        data.add("l");
        data.add("h");
        data.add("r");
        data.add("ʒ");
        data.add("ʃ");
        data.add("z");
        data.add("s");
        data.add("ð");
        data.add("θ");
        data.add("v");
        data.add("f");
        data.add("\u0261");
        data.add("k");
        data.add("d");
        data.add("t");
        data.add("b");
        data.add("p");

        return data;
    }

    /**
     * 部分爆破音//辅音
     */
    private List<String> getFourVowels() {
        // Two-character clusters that head the full grade-6 list for most units, so "dr" is token
        // [0] and "tʃ" is [3].
        List<String> data = new ArrayList<>();

        data.add("dr");
        data.add("tr");
        data.add("dʒ");
        data.add("tʃ");
        data.add("dz");
        data.add("ts");

        return data;
    }

    /**
     * 三个爆破音音//辅音
     */
    private List<String> getFiveVowels() {
        // Used instead of the cluster block above when currentUnit contains either marker string
        // tested in choiceConditions; it then takes indexes 0 to 5.
        List<String> data = new ArrayList<>();

        data.add("st");
        data.add("sk");
        data.add("sp");
        data.add("kr");
        data.add("gr");
        data.add("ts");

        return data;
    }

    /**
     * 转化对应的符号
     */
    private Map<String, String> getPhoneticToSymbolic(String condition) {
        // Maps each sound in the full grade-6 list to its index wrapped as " [i] ". The
        // surrounding spaces let the builders split the rewritten phonogram on spaces so each
        // token stands alone. The map is rebuilt on every call, but for a given unit the indexes
        // stay the same because the list order is fixed.
        Map<String, String> data = new HashMap<>();

        List<String> phoneticS=choiceConditions(6,condition);
        for(int i=0;i<phoneticS.size();i++){
            data.put(phoneticS.get(i)," ["+i+"] ");
        }

        return data;
    }

    private Map<String, String> getSymbolicToPhonetic(String condition) {
        // Inverse of getPhoneticToSymbolic, keyed without spaces because lookups use tokens that
        // were already split on spaces; a token that is not a key yields null.
        Map<String, String> data = new HashMap<>();
        List<String> phoneticS=choiceConditions(6,condition);
        for(int i=0;i<phoneticS.size();i++){
            data.put("["+i+"]",phoneticS.get(i));
        }

        return data;
    }

    /**
     * 根据级别选出需要的条件
     */
    private List<String> choiceConditions(int grade, String currentUnit) {
        // Joins fresh copies of the sound lists for a grade: 0 vowels, 1 diphthongs, 2 diphthongs
        // then vowels, 3 consonants, 4 clusters, 5 clusters then consonants, and any other grade
        // every list. Order matters: a sound's list position is its token index. The builders'
        // second replace pass also walks this order, so two-character sounds listed first are
        // consumed before their single characters can be replaced alone.
        List<String> conditions = new ArrayList<>();

        switch (grade) {
            case 0:
                conditions.addAll(getOneVowels());
                break;
            case 1:
                conditions.addAll(getTwoVowels());
                break;
            case 2:
                conditions.addAll(getTwoVowels());
                conditions.addAll(getOneVowels());
                break;
            case 3:
                conditions.addAll(getThreeVowels());
                break;
            case 4:
                // Picks the cluster block by searching currentUnit for either marker. A unit
                // containing "[kr]-[kw]、[gr]-[gw]" gets st/sk/sp/kr/gr/ts, and any other unit gets
                // dr/tr/dʒ/tʃ/dz/ts; currentUnit must be non-null here.
                if (!currentUnit.contains("[st]-[sd]、[sk]-[sg]、[sp]-[sb]") && !currentUnit.contains("[kr]-[kw]、[gr]-[gw]")) {
                    conditions.addAll(getFourVowels());
                } else {
                    conditions.addAll(getFiveVowels());
                }

                break;
            case 5:
                conditions.addAll(getFourVowels());
                conditions.addAll(getThreeVowels());

                break;
            default:
                // Uses the same unit test as grade 4, giving a 48-entry order (6 clusters, 8
                // diphthongs, 22 consonants, 12 vowels) that fixes every token index used by the
                // symbol maps.
                if (!currentUnit.contains("[st]-[sd]、[sk]-[sg]、[sp]-[sb]") && !currentUnit.contains("[kr]-[kw]、[gr]-[gw]")) {
                    conditions.addAll(getFourVowels());
                } else {
                    conditions.addAll(getFiveVowels());
                }

                conditions.addAll(getTwoVowels());
                conditions.addAll(getThreeVowels());
                conditions.addAll(getOneVowels());
                break;
        }

        return conditions;
    }

    /**
     * Returns the whole list that contains answer, checking diphthongs, then clusters, consonants
     * and vowels, or null if none does; for example "ts" returns the cluster list. The five-item
     * block is not searched.
     */
    private List<String> getAnswerInCode(String answer) {
        if (getTwoVowels().contains(answer)) {
            return getTwoVowels();
        }

        if (getFourVowels().contains(answer)) {
            return getFourVowels();
        }

        if (getThreeVowels().contains(answer)) {
            return getThreeVowels();
        }

        if (getOneVowels().contains(answer)) {
            return getOneVowels();
        }

        return null;
    }

    /**
     * 生成练习对象
     */
    public IPAGroupEntity getIPAGroupEntity(int grade, List<CourseWordUtil> data, String currentUnit) {
        // Builds one fill-in question per usable word: the phonogram is tokenised, each matched
        // sound becomes a blank, and options are drawn from the same grade's sounds. Words that
        // are empty, lack a square bracket, fail to parse or yield no blank are skipped. num
        // counts only kept words, so ids run 0, 1, 2 and so on before the final shuffle.
        List<String> conditions = choiceConditions(grade, currentUnit);

        IPAGroupEntity ipaGroupEntity = new IPAGroupEntity();
        List<IPAEntity> ipaEntities = new ArrayList<>();
        int num = 0;

        for (CourseWordUtil courseWordUtil : data) {
            IPAEntity ipaEntity = new IPAEntity();
            String word = courseWordUtil.getWord();

            if (TextUtils.isEmpty(word)) {
                continue;
            }

            if (!word.contains("]") || !word.contains("[")) {
                continue;
            }

            WordUtil wordUtil = LrcParser.getWordUtil(word, "");
            if (wordUtil == null) {
                continue;
            }

            //处理挖空条件
            String original = wordUtil.getWordPhonogram().replace("[", "").replace("]", "");//去除方括号
            // Splitting on the empty string gives one char per element. Each adjacent pair is then
            // tested against the conditions so two-character sounds are found as units: "tʃeɪn"
            // gives the pairs tʃ, ʃe, eɪ and ɪn, and in grade 6 only tʃ and eɪ match.
            String[] originalItems = original.split("");
            List<String> originalTwoItems = new ArrayList<>();
            List<String> conditionItems;

            for (int i = 0; i < originalItems.length; i++) {
                // The last char has no partner, so stopping here keeps originalItems[i + 1] in
                // range.
                if (i == originalItems.length - 1) {
                    break;
                }

                if (!TextUtils.isEmpty(originalItems[i])) {
                    String temp = originalItems[i] + originalItems[i + 1];
                    if (conditions.contains(temp)) {
                        originalTwoItems.add(temp);
                    }
                }
            }

            String filed = original;
            // Replaces every occurrence of each matched pair with its spaced token, so with the
            // default unit "tʃeɪn" becomes " [3]  [12] n". The lookup always uses the full grade-6
            // map, so a sound gets the same index whatever the grade.
            for (String str : originalTwoItems) {
                //原始音标替换为更为明显的格式  【原始条件】->【替换条件】
                filed = filed.replace(str, getPhoneticToSymbolic(currentUnit).get(str));
            }

            //按照条件顺序再处理一次
            for (String temp : conditions) {
                // Catches the remaining single-character sounds in list order. Tokens already
                // inserted hold only digits, brackets and spaces, which no condition contains, so
                // they are not rewritten again; in the example, "n" becomes " [17] ".
                if (filed.contains(temp)) {
                    filed = filed.replace(temp, getPhoneticToSymbolic(currentUnit).get(temp));//音标 -> [序号]
                }
            }


            // Splitting " [3]  [12]  [17] " on single spaces gives "", "[3]", "", "[12]", "",
            // "[17]", since Java drops trailing empties, and the empty pieces are skipped below.
            // Arrays.asList gives a fixed-size list that still allows the set calls in the grade-6
            // step.
            conditionItems = Arrays.asList(filed.split(" "));

            //需要有几个进行挖空 默认为2个
            int emptySum = 2;

            //构建短数组
            List<String> titles = new ArrayList<>();//每一个题目字段

            //构建答案选项
            List<String> answers = new ArrayList<>();//真实的答案
            //构建用户答案选项
            List<String> uAnswers = new ArrayList<>();

            //更简便的音标挖空方式
            if (grade == 6) {
                //如果大于可两个以上挖空 则进行判断  否则跳过此步骤
                if (moreTowFill(conditionItems.toArray(new String[0]))) {
                    //进行二次处理 最多挖空两个 其余还原为音标
                    List<Integer> fillIndex = getFillIndex(conditionItems.toArray(new String[0]));//得到挖空位置


                    // Grade 6 keeps at most emptySum blanks: a random blank is turned back into
                    // its sound and its position dropped until only two remain. For example,
                    // fillIndex [1, 3, 5] with re = 0 restores "tʃ" at index 1 and leaves blanks
                    // at 3 and 5. remove(re) takes an int, so it removes by position.
                    while (fillIndex.size() > emptySum) {
                        int re = Utils.getRandomInt(fillIndex.size());//得到哪个位置
                        conditionItems.set(fillIndex.get(re), getSymbolicToPhonetic(currentUnit).get(conditionItems.get(fillIndex.get(re))));

                        fillIndex.remove(re);
                    }
                }
            }

            // Bracketed tokens show "_", add their sound to answers and add a " " user slot, so
            // answers and uAnswers stay equal in length and in blank order; other text is shown as
            // it is.
            for (String s : conditionItems) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }

                if (s.contains("[")) {
                    titles.add("_");

                    answers.add(getSymbolicToPhonetic(currentUnit).get(s));
                    uAnswers.add(" ");//用空格占位 不要为空
                } else {
                    titles.add(s);
                }
            }

            //构建选项
            List<String> ipaOptions = new ArrayList<>();
            // A fresh copy of the grade's sounds. Each answer is taken out of it so the random
            // fillers never repeat an answer or each other.
            List<String> optionSource = choiceConditions(grade, currentUnit);//选项来源，用完后要去除

            // Each distinct answer goes in once, even if a sound is blanked twice, so the options
            // always hold every correct sound.
            for (String answer : answers) {
                //ipaOptions 去重
                if (!ipaOptions.contains(answer)) {
                    ipaOptions.add(answer);
                    optionSource.remove(answer);
                }
            }

            // Tops the options up to six with random unused sounds, then shuffles them so answer
            // positions vary; two distinct answers get four fillers.
            while (ipaOptions.size() < 6) {
                String option = optionSource.get(Utils.getRandomInt(optionSource.size()));
                ipaOptions.add(option);

                optionSource.remove(option);//去除
            }
            Collections.shuffle(ipaOptions);

            //构建用户答案
            List<String> userAnswers = uAnswers;

            // A word with no blank is dropped only here, after its options were built, and num is
            // not advanced for it.
            if (answers.size() == 0 || ipaOptions.size() == 0) {
                continue;
            }

            IPAQuestionEntity ipaQuestionEntity = new IPAQuestionEntity();
            ipaQuestionEntity.setUserAnswers(userAnswers);

            ipaEntity.setAnswers(answers);
            ipaEntity.setIpaQuestionEntity(ipaQuestionEntity);

            ipaEntity.setIpaOptions(ipaOptions);
            ipaEntity.setTitles(titles);
            ipaEntity.setWordUtil(wordUtil);
            // The id comes from num through Utils.getThreeDigits.
            ipaEntity.settId(Utils.getThreeDigits(num));

            ipaEntities.add(ipaEntity);
            ++num;
        }

        // Ids were assigned in input order, and this shuffle changes only the order in which
        // questions are shown.
        Collections.shuffle(ipaEntities);
        ipaGroupEntity.setIpaEntities(ipaEntities);

        return ipaGroupEntity;
    }

    /**
     * True only when more than two tokens contain "[", the same limit the grade-6 trim loop uses.
     */
    private boolean moreTowFill(String[] original) {
        boolean result;
        int sum = 0;
        for (String a : original) {
            if (a.contains("[")) {
                ++sum;
            }
        }

        result = sum > 2;

        return result;
    }

    /**
     * Indexes of the bracketed tokens in ascending order; empty split pieces never qualify.
     */
    private List<Integer> getFillIndex(String[] original) {
        List<Integer> fillIndex = new ArrayList<>();
        for (int i = 0; i < original.length; i++) {
            if (original[i].contains("[")) {
                fillIndex.add(i);
            }
        }

        return fillIndex;
    }

    /**
     * 获取排序题目
     */
    public IPASortGroupEntity getIPASortGroupEntity(List<CourseWordUtil> data, String currentUnit) {
        // Builds one ordering question per parsed word, always with the full grade-6 sound list.
        // Unlike the fill builder, it does not pre-check for empty or bracket-less words and does
        // not shuffle the result, so questions keep input order.
        IPASortGroupEntity entity = new IPASortGroupEntity();

        List<String> conditions = choiceConditions(6, currentUnit);
        List<IPASortEntity> ipaSortEntities = new ArrayList<>();
        int num = 0;

        for (CourseWordUtil courseWordUtil : data) {
            L.d(courseWordUtil.getWord());
            IPASortEntity ipaEntity = new IPASortEntity();
            WordUtil wordUtil = LrcParser.getWordUtil(courseWordUtil.getWord(), "");
            if (wordUtil == null) {
                continue;
            }

            //处理排列条件
            String original = wordUtil.getWordPhonogram().replace("[", "").replace("]", "");//去除方括号
            String[] originalItems = original.split("");
            List<String> originalTwoItems = new ArrayList<>();
            List<String> conditionItems;

            for (int i = 0; i < originalItems.length; i++) {
                if (i == originalItems.length - 1) {
                    break;
                }

                if (!TextUtils.isEmpty(originalItems[i])) {
                    String temp = originalItems[i] + originalItems[i + 1];
                    if (conditions.contains(temp)) {
                        originalTwoItems.add(temp);
                    }
                }
            }

            String filed = original;
            // Uses the same two-pass rewrite as the fill builder: pairs first, then every listed
            // sound in order, each turned into its " [i] " token.
            for (String str : originalTwoItems) {
                //原始音标替换为更为明显的格式  【原始条件】->【替换条件】
                filed = filed.replace(str, getPhoneticToSymbolic(currentUnit).get(str));
            }

            //按照条件顺序再处理一次
            for (String temp : conditions) {
                if (filed.contains(temp)) {
                    filed = filed.replace(temp, getPhoneticToSymbolic(currentUnit).get(temp));//音标 -> [序号]
                }
            }
            conditionItems = Arrays.asList(filed.split(" "));

            //构建选项
            List<String> options = new ArrayList<>();

            //构建答案选项
            List<String> answers = new ArrayList<>();//真实的答案
            //构建用户答案选项
            List<String> uAnswers = new ArrayList<>();

            // Each bracketed token becomes one tile, and any unmatched text is split into
            // single-char tiles. answers keeps phonogram order while options is shuffled, so
            // "tʃeɪn" gives answers tʃ, eɪ, n and the same three tiles in random order.
            for (String s : conditionItems) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }

                if (s.contains("[")) {
                    options.add(getSymbolicToPhonetic(currentUnit).get(s));
                    answers.add(getSymbolicToPhonetic(currentUnit).get(s));
                } else {
                    for (String s1 : s.split("")) {
                        if (TextUtils.isEmpty(s1)) {
                            continue;
                        }

                        options.add(s1);
                        answers.add(s1);
                    }
                }
            }

            Collections.shuffle(options);

            ipaEntity.setOptions(options);
            ipaEntity.setAnswers(answers);
            // User answers and option indexes start empty for each question.
            ipaEntity.settId(Utils.getThreeDigits(num));

            IPAQuestionEntity questionEntity = new IPAQuestionEntity();
            questionEntity.setUserAnswers(uAnswers);
            questionEntity.setOptionIndexs(new ArrayList<>());
            ipaEntity.setIpaQuestionEntity(questionEntity);

            ipaEntity.setWordUtil(wordUtil);

            ipaSortEntities.add(ipaEntity);
            ++num;
        }

        entity.setIpaSortEntities(ipaSortEntities);
        return entity;
    }

    /**
     * Copies a sort question's word, options, answers and id onto a new entity whose question
     * state is reset to score 0 with empty user answers and option indexes.
     */
    private IPASortEntity getIPASortEntity(IPASortEntity data) {
        IPASortEntity entity = new IPASortEntity();

        entity.setWordUtil(data.getWordUtil());

        IPAQuestionEntity questionEntity = new IPAQuestionEntity();
        questionEntity.setScore(0.0);
        questionEntity.setOptionIndexs(new ArrayList<>());
        questionEntity.setUserAnswers(new ArrayList<>());

        entity.setIpaQuestionEntity(questionEntity);

        entity.setOptions(data.getOptions());
        entity.setAnswers(data.getAnswers());
        entity.settId(data.gettId());

        return entity;
    }

    /**
     * Loads the stored sort group for the key built from lesson, level, type, questionType, a
     * fixed 1, grade and chapter, then adds or removes the entry whose word phonogram matches.
     * Adding puts a reset copy at the front and does nothing if a match already exists; removing
     * drops only the first match. The group is written back in every case, and a null context
     * throws at requireNonNull before any read.
     */
    public void addOrRemoveIPASortEntity(Context context, String lesson, String level, String type, String questionType,
                                         int grade, int chapter, boolean isAdd, IPASortEntity ipaSortEntity) {

        String data = SharedPreferencesUtil.getQuestionGroups(Objects.requireNonNull(context),
                lesson, level, type, questionType, 1, grade, chapter);
        IPASortGroupEntity ipaGroupEntity = GsonUtils.stringToBean(data, IPASortGroupEntity.class);

        boolean isFind = false;
        // When stringToBean returns null, an empty group stands in so that an add can still be
        // saved.
        if (ipaGroupEntity == null) {
            ipaGroupEntity = new IPASortGroupEntity();
            ipaGroupEntity.setIpaSortEntities(new ArrayList<>());
        }

        List<IPASortEntity> ipaSortEntities = ipaGroupEntity.getIpaSortEntities();

        for (IPASortEntity entity : ipaSortEntities) {
            if (entity.getWordUtil().getWordPhonogram().equals(ipaSortEntity.getWordUtil().getWordPhonogram())) {
                isFind = true;

                // The loop breaks right after remove, because iterating on in a for-each after
                // removing from the list can throw ConcurrentModificationException.
                if (!isAdd) {
                    ipaSortEntities.remove(entity);
                }

                break;
            }
        }

        if (isAdd && !isFind) {
            ipaSortEntities.add(0, getIPASortEntity(ipaSortEntity));
        }

        SharedPreferencesUtil.setQuestionGroups(context, lesson, level, type, questionType,
                1, grade, GsonUtils.objectToString(ipaGroupEntity), chapter);
    }

    /**
     * Copies a fill question with fresh user answers, one empty string per stored answer, so the
     * blank count is kept: two blanks give ["", ""], where the generator used " " instead.
     */
    private IPAEntity getIPAEntity(IPAEntity ipaEntity) {
        IPAEntity entity = new IPAEntity();

        entity.settId(ipaEntity.gettId());
        entity.setWordUtil(ipaEntity.getWordUtil());
        entity.setTitles(ipaEntity.getTitles());
        entity.setAnswers(ipaEntity.getAnswers());

        entity.setIpaOptions(ipaEntity.getIpaOptions());
        IPAQuestionEntity questionEntity = new IPAQuestionEntity();

        List<String> uAnswers = new ArrayList<>();

        for (int i = 0; i < ipaEntity.getIpaQuestionEntity().getUserAnswers().size(); i++) {
            uAnswers.add("");
        }

        questionEntity.setUserAnswers(uAnswers);

        entity.setIpaQuestionEntity(questionEntity);

        return entity;
    }

    /**
     * Runs the same load, match, add-or-remove and save cycle as the sort version, for fill
     * questions, storing a copy made by getIPAEntity.
     */
    public void addOrRemoveIPAEntity(Context context, String lesson, String level, String type, String questionType,
                                     int grade, int chapter, boolean isAdd, IPAEntity ipaEntity) {

        String data = SharedPreferencesUtil.getQuestionGroups(Objects.requireNonNull(context),
                lesson, level, type, questionType, 1, grade, chapter);
        IPAGroupEntity ipaGroupEntity = GsonUtils.stringToBean(data, IPAGroupEntity.class);

        boolean isFind = false;
        if (ipaGroupEntity == null) {
            ipaGroupEntity = new IPAGroupEntity();
            ipaGroupEntity.setIpaEntities(new ArrayList<>());
        }

        List<IPAEntity> ipaEntities = ipaGroupEntity.getIpaEntities();

        for (IPAEntity entity : ipaEntities) {
            if (entity.getWordUtil().getWordPhonogram().equals(ipaEntity.getWordUtil().getWordPhonogram())) {
                isFind = true;

                if (!isAdd) {
                    ipaEntities.remove(entity);
                }

                break;
            }
        }

        if (isAdd && !isFind) {
            ipaEntities.add(0, getIPAEntity(ipaEntity));
        }

        SharedPreferencesUtil.setQuestionGroups(context, lesson, level, type, questionType,
                1, grade, GsonUtils.objectToString(ipaGroupEntity), chapter);
    }
}
