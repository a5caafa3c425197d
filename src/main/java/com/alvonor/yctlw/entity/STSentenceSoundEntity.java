/*
 * Maps a JSON response whose ResultBean carries sentence-level numbers such as overall,
 * pronunciation, fluency and rhythm, a list of warnings and a list of words. Each word has its
 * span, scores, pause type, phonemes, phonics and word parts. Fields such as recordId, refText and
 * audioUrl sit at the top level.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class STSentenceSoundEntity {

    public int eof;
    public ResultBean result;
    public String recordId;
    public String refText;
    public String applicationId;
    public String audioUrl;
    public String dtLastResponse;
    public String tokenId;

    public static class ResultBean {

        /**
         * Plain int fields stay 0 when a key is absent, so a missing value cannot be told apart
         * from a real zero.
         */
        public int rhythm;
        public String duration;
        public int fluency;
        public int speed;
        public String resource_version;
        public String kernel_version;
        public int integrity;
        public int overall;
        public int pronunciation;
        public String rear_tone;
        /**
         * The snake_case names word_parts, resource_version, kernel_version and rear_tone carry no
         * SerializedName, so under name-based mapping they expect JSON keys spelled exactly like
         * this.
         */
        public List<WordsBean> words;
        public List<WarningBean> warning;

        public static class WarningBean {

            public int code;
            public String message;
        }

        public static class WordsBean {

            public int charType;
            public String word;
            public SpanBean span;
            public int readType;
            public ScoresBean scores;
            public PauseBean pause;
            public List<PhonemesBean> phonemes;
            public List<PhonicsBean> phonics;
            public List<WordPartsBean> word_parts;

            public static class SpanBean {

                public int start;
                public int end;
            }

            public static class ScoresBean {

                public int pronunciation;
                public int overall;
                public int prominence;
            }

            public static class PauseBean {

                public int type;
            }

            public static class PhonemesBean {

                public int pronunciation;
                public SpanBean span;
                public String phoneme;

                /**
                 * This SpanBean is a nested type separate from WordsBean.SpanBean despite having
                 * the same fields, so values of one cannot be assigned to the other.
                 */
                public static class SpanBean {

                    public int start;
                    public int end;
                }
            }

            public static class PhonicsBean {

                public String spell;
                public int overall;
                public List<String> phoneme;
            }

            public static class WordPartsBean {

                public String part;
                public int charType;
            }
        }
    }
}
