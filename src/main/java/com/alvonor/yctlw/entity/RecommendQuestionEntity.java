/*
 * Mutable holder for one recommended-question state: a test flag, lists of SilentFill and
 * QuestionUtils objects, and two parallel groups, each made of a position and a pair of Integer
 * answer sets. Setters store the given references as they are and getters hand them back, so a
 * list or set shared with a caller changes for both. Nothing here checks a position against the
 * list sizes or keeps the two groups consistent.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SilentFill;

import java.util.List;
import java.util.Set;

public class RecommendQuestionEntity {

    /**
     * The field is named isTest while its accessors are isTest() and setTest(), so bean-style
     * tools see a property called test.
     */
    private boolean isTest;
    private List<SilentFill> silentFills;
    private List<QuestionUtils> questionUtils;
    private int position;
    /**
     * Sets collapse duplicate indexes, and both sets stay null until they are set; nothing stops
     * one index from sitting in both sets.
     */
    private Set<Integer> trueAnswer;
    private Set<Integer> errorAnswer;
    /**
     * Second group mirroring position, trueAnswer and errorAnswer; this class never reads one
     * group to fill the other.
     */
    private int position2;
    private Set<Integer> trueAnswer2;
    private Set<Integer> errorAnswer2;

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public List<SilentFill> getSilentFills() {
        return silentFills;
    }

    public void setSilentFills(List<SilentFill> silentFills) {
        this.silentFills = silentFills;
    }

    public List<QuestionUtils> getQuestionUtils() {
        return questionUtils;
    }

    public void setQuestionUtils(List<QuestionUtils> questionUtils) {
        this.questionUtils = questionUtils;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Set<Integer> getTrueAnswer() {
        return trueAnswer;
    }

    public void setTrueAnswer(Set<Integer> trueAnswer) {
        this.trueAnswer = trueAnswer;
    }

    public Set<Integer> getErrorAnswer() {
        return errorAnswer;
    }

    public void setErrorAnswer(Set<Integer> errorAnswer) {
        this.errorAnswer = errorAnswer;
    }

    public int getPosition2() {
        return position2;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

    public Set<Integer> getTrueAnswer2() {
        return trueAnswer2;
    }

    public void setTrueAnswer2(Set<Integer> trueAnswer2) {
        this.trueAnswer2 = trueAnswer2;
    }

    public Set<Integer> getErrorAnswer2() {
        return errorAnswer2;
    }

    public void setErrorAnswer2(Set<Integer> errorAnswer2) {
        this.errorAnswer2 = errorAnswer2;
    }
}
