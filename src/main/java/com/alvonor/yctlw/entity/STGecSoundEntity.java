/*
 * Maps a nested JSON result into classes. ResultBean holds numeric fields such as overall, fluency
 * and pronunciation, version strings, a duration and a list of sentences. Each sentence carries
 * its own overall value and start and end, a GrammarBean with corrected and source text plus edit
 * operations, and per-word details.
 */
package com.alvonor.yctlw.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class STGecSoundEntity {

    public ResultBean result;

    public static class ResultBean {

        /**
         * These numbers are boxed Integer, so a key absent from the JSON leaves null rather than
         * 0, and unboxing such a field throws.
         */
        public Integer coherence;
        public Integer speed;
        public Integer overall;
        public Integer integrity;
        public Integer fluency;
        public Integer pronunciation;
        public List<SentencesBean> sentences;
        public String kernel_version;
        public String resource_version;
        /**
         * The JSON key contains hyphens, which are not legal in a Java identifier, so
         * SerializedName binds it to this field.
         */
        @SerializedName("score-model-version")
        public String scoremodelversion;
        public String duration;

        public static class SentencesBean {
            public GrammarBean grammar;
            public Integer end;
            public String sentence;
            public Integer start;
            public Integer overall;
            public List<DetailsBean> details;

            public static class GrammarBean {
                public String corrected;
                public String source;
                public List<OperationsBean> operations;

                public static class OperationsBean {
                    public String type;
                    public Integer end2;
                    public Integer end1;
                    public Integer start1;
                    public Integer start2;
                }
            }

            public static class DetailsBean {
                public String word;
                public Integer end;
                public Integer start;
                public Integer charType;
                public Integer overall;
            }
        }
    }
}
