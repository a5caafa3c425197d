/*
 * Maps a JSON response for a single word into an object tree. At the top sit the refText,
 * audioUrl, recordId and related fields. Below them, a ResultBean holds overall, pronunciation,
 * stress and tone numbers, warnings, and words broken down into span, scores with stress entries,
 * phonics, phonemes and word parts. Every nested class implements Serializable, so the whole tree,
 * which PinYinEntity can hold, can pass through Java serialization.
 */
package com.alvonor.yctlw.entity;

import java.io.Serializable;
import java.util.List;

public class STWordSoundEntity implements Serializable {

    public ResultBean result;
    public int eof;
    public String dtLastResponse;
    public String refText;
    public String audioUrl;
    public String tokenId;
    public String recordId;
    public String applicationId;
    public String errId;

    /**
     * Java serialization throws NotSerializableException on any reachable non-transient object
     * whose class is not Serializable, so each nested bean has to keep implementing it. The List
     * fields also need a serializable runtime list such as ArrayList.
     */
    public static class ResultBean implements Serializable {

        public int overall;
        public String duration;
        public int pronunciation;
        public int stress;
        public String resource_version;
        public int tone;
        public String kernel_version;
        public List<WordsBean> words;
        public List<WarningBean> warning;

        public static class WarningBean implements Serializable {

            public int code;
            public String message;
        }

        public static class WordsBean implements Serializable {

            public int charType;
            public String word;
            public SpanBean span;
            public ScoresBean scores;
            public List<PhonicsBean> phonics;
            public List<PhonemesBean> phonemes;
            public List<WordPartsBean> word_parts;

            public static class SpanBean implements Serializable {

                public int start;
                public int end;
            }

            public static class ScoresBean implements Serializable {

                public int overall;
                public int pronunciation;
                public List<StressBean> stress;

                public static class StressBean implements Serializable {
                    public String spell;
                    public String phonetic;
                    public int stress;
                    public int phoneme_offset;
                    public int ref_stress;
                    public int overall;
                }
            }

            public static class PhonicsBean implements Serializable {

                public String spell;
                public int overall;
                public List<String> phoneme;
            }

            public static class PhonemesBean implements Serializable {

                public int pronunciation;
                public SpanBean span;
                public String phoneme;

                /**
                 * A separate SpanBean type from WordsBean.SpanBean, so it implements Serializable
                 * on its own.
                 */
                public static class SpanBean implements Serializable {

                    public int start;
                    public int end;
                }
            }

            public static class WordPartsBean implements Serializable {

                public String part;
                public int charType;
            }
        }
    }
}
