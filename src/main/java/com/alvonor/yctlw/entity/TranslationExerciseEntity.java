/*
 * Wraps a list of ListBean items. Each item is Serializable on its own, but the outer class is
 * not, so Java serialization works only on single items.
 */
package com.alvonor.yctlw.entity;

import java.io.Serializable;
import java.util.List;

public class TranslationExerciseEntity {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Only qid and the completion flag can be changed here; cn and word are read-only.
     */
    public static class ListBean implements Serializable {
        private String qid;
        private String cn;
        private List<String> word;
        private boolean isComplete;

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public String getCn() {
            return cn;
        }

        public List<String> getWord() {
            return word;
        }

        public boolean isComplete() {
            return isComplete;
        }

        public void setComplete(boolean isComplete) {
            this.isComplete = isComplete;
        }
    }
}
