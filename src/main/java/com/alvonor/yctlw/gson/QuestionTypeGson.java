/*
 * Holds a read-only list of strings, null until assigned.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class QuestionTypeGson {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}
