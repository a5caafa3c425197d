/*
 * Holds three read-only strings, id, content and times; times is kept as text, not a parsed date
 * or number.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class UserFedBackGson {
    private String id;
    private String content;
    private String times;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTimes() {
        return times;
    }
}
