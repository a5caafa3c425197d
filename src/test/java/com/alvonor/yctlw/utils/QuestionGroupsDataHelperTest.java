/*
 * Checks three QuestionGroupsDataHelper builders: the review count a lesson gets from its
 * qualified fields, the four-tone drill list made from each pinyin syllable of a title, and the
 * phonics spelling question made from a course word whose bold letters become blanks.
 */
package com.alvonor.yctlw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.PhonicsSpell;
import com.alvonor.yctlw.entity.PinYinEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pad study plan: reviews after passes, pinyin drills, phonics spelling blanks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuestionGroupsDataHelperTest {

    @Test
    public void aPassedLessonHasTwoReviews() {
        MusicBean lesson = new MusicBean();
        // An unpassed lesson gets no review; once qualified, qualified_num 1 and 2 give that
        // number and 3 gives 0 again.
        assertEquals(0, QuestionGroupsDataHelper.getReviewNum(lesson));
        lesson.qualified = 1;
        lesson.qualified_num = 1;
        assertEquals(1, QuestionGroupsDataHelper.getReviewNum(lesson));
        lesson.qualified_num = 2;
        assertEquals(2, QuestionGroupsDataHelper.getReviewNum(lesson));
        lesson.qualified_num = 3;
        assertEquals(0, QuestionGroupsDataHelper.getReviewNum(lesson));
    }

    @Test
    public void titleSyllablesAreDrilledInFourTones() {
        List<PinYinEntity> list = QuestionGroupsDataHelper.getPinYinEntity("a lv");

        // Two syllables times four tones gives 8 entries, syllable by syllable and tone by tone:
        // index 2 is the third tone of a, index 7 the fourth tone of lv, whose v is written as ü
        // in both forms.
        assertEquals(8, list.size());
        assertEquals("ǎ", list.get(2).pinYin);
        assertEquals(3, list.get(2).tone);
        assertEquals("lǜ", list.get(7).pinYin);
        assertEquals("lü", list.get(7).originPinYin);
    }

    @Test
    public void markedLettersBecomeTheBlanksOfTheSpelling() {
        CourseWordUtil word = new Gson().fromJson("{\"word\":\"c<b>a</b>t [kæt] n. cat\",\"tId\":\"001\"}", CourseWordUtil.class);

        List<PhonicsSpell> spells = QuestionGroupsDataHelper.getPhonicsSpell(new ArrayList<>(Collections.singletonList(word)), "9");

        PhonicsSpell spell = spells.get(0);
        // One answer per letter of cat; the bold a at index 1 is type 1 with an empty user answer
        // and is the first blank, while c is type 0.
        assertEquals(3, spell.getAnswers().size());
        assertEquals("a", spell.getAnswers().get(1).getAnswer());
        assertEquals(1, spell.getAnswers().get(1).getType());
        assertEquals(0, spell.getAnswers().get(0).getType());
        assertEquals("", spell.getUserAnswers().get(1).getAnswer());
        assertEquals(1, spell.getUserAnswerPosition());
        assertTrue(spell.getOptions().contains("a"));
        assertEquals(2, spell.getOptions().size());
    }
}
