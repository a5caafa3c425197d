/*
 * Data holder for a list of entries with seven string fields, of which only title has a setter.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class VipGson {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String vipid;
        private String title;
        private String thumb;
        /**
         * price and org_price are strings, so any sum or comparison needs parsing first, and text
         * such as 9.90 keeps its trailing zero for display.
         */
        private String price;
        private String org_price;
        private String content;
        private String vip_desc;

        public String getVipid() {
            return vipid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumb() {
            return thumb;
        }

        public String getPrice() {
            return price;
        }

        public String getOrg_price() {
            return org_price;
        }

        public String getContent() {
            return content;
        }

        public String getVip_desc() {
            return vip_desc;
        }
    }
}
