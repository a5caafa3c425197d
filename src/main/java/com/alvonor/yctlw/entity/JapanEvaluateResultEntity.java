/*
 * Holds a pronunciation scoring result as nested read-only types: a Result with a list of words,
 * each with a Scores object holding an int overall score.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class JapanEvaluateResultEntity {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<Word> words;

        public List<Word> getWords() {
            return words;
        }

        public static class Word {
            private String word;
            private Scores scores;

            public String getWord() {
                return word;
            }

            public Scores getScores() {
                return scores;
            }

            public static class Scores {
                /**
                 * An int, so it is 0 when absent; a missing score cannot be told apart from a real
                 * zero.
                 */
                private int overall;

                public int getOverall() {
                    return overall;
                }
            }
        }
    }
}
