/*
 * Bundles the results of several exercise kinds into one object: a dictation holder, a read
 * holder, a fill holder, English and Chinese sort holders, word and translate word holders, and a
 * position int. It does no work itself. Each accessor pair reads or replaces one reference, and
 * all references are null until set.
 */
package com.alvonor.yctlw.utils;

public class SentenceOverallUtil {
    private DictateUtil dictateUtil;
    private SentenceOverallReadUtil sentenceOverallReadUtil;
    private SentenceOverallFillUtil sentenceOverallFillUtil;
    /**
     * This position is separate from the position counters inside the nested holders; setting one
     * does not change the others.
     */
    private int position;
    /**
     * The same SentenceOverallSortUtil type serves both the English and the Chinese sort results,
     * so the two can only be told apart by which field holds them.
     */
    private SentenceOverallSortUtil enSentenceOverallSortUtil;
    private SentenceOverallSortUtil cnSentenceOverallSortUtil;
    /**
     * Likewise, two SentenceOverallWordUtil fields hold the word results and the translate results
     * separately.
     */
    private SentenceOverallWordUtil wordSentenceOverallWordUtil;
    private SentenceOverallWordUtil translateSentenceOverallWordUtil;

    public SentenceOverallWordUtil getWordSentenceOverallWordUtil() {
        return wordSentenceOverallWordUtil;
    }

    public void setWordSentenceOverallWordUtil(SentenceOverallWordUtil wordSentenceOverallWordUtil) {
        this.wordSentenceOverallWordUtil = wordSentenceOverallWordUtil;
    }

    public SentenceOverallWordUtil getTranslateSentenceOverallWordUtil() {
        return translateSentenceOverallWordUtil;
    }

    public void setTranslateSentenceOverallWordUtil(SentenceOverallWordUtil translateSentenceOverallWordUtil) {
        this.translateSentenceOverallWordUtil = translateSentenceOverallWordUtil;
    }

    public SentenceOverallSortUtil getEnSentenceOverallSortUtil() {
        return enSentenceOverallSortUtil;
    }

    public void setEnSentenceOverallSortUtil(SentenceOverallSortUtil enSentenceOverallSortUtil) {
        this.enSentenceOverallSortUtil = enSentenceOverallSortUtil;
    }

    public SentenceOverallSortUtil getCnSentenceOverallSortUtil() {
        return cnSentenceOverallSortUtil;
    }

    public void setCnSentenceOverallSortUtil(SentenceOverallSortUtil cnSentenceOverallSortUtil) {
        this.cnSentenceOverallSortUtil = cnSentenceOverallSortUtil;
    }

    /**
     * These accessor names say Dictation while the field is dictateUtil; both of them read or
     * write that field.
     */
    public DictateUtil getDictationUtil() {
        return dictateUtil;
    }

    public void setDictationUtil(DictateUtil dictateUtil) {
        this.dictateUtil = dictateUtil;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SentenceOverallFillUtil getSentenceOverallFillUtil() {
        return sentenceOverallFillUtil;
    }

    public void setSentenceOverallFillUtil(SentenceOverallFillUtil sentenceOverallFillUtil) {
        this.sentenceOverallFillUtil = sentenceOverallFillUtil;
    }

    public SentenceOverallReadUtil getSentenceOverallReadUtil() {
        return sentenceOverallReadUtil;
    }

    public void setSentenceOverallReadUtil(SentenceOverallReadUtil sentenceOverallReadUtil) {
        this.sentenceOverallReadUtil = sentenceOverallReadUtil;
    }
}
