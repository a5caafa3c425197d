/*
 * Data holder whose public list contains entries that each hold a single public picture string.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ChinaWordGifGson {
    public List<ListBean> list;

    public static class ListBean {
        public String picture;
    }
}
