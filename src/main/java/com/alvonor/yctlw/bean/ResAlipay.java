/*
 * Getter-only holder of a ret string and a nested DataBean carrying one pay string.
 */
package com.alvonor.yctlw.bean;

public class ResAlipay {
    private String ret;
    private DataBean data;

    public String getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String pay;

        public String getPay() {
            return pay;
        }
    }
}
