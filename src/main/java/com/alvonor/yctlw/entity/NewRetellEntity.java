/*
 * Bundles a title, a RetellResultGson.ResultBean and an answer list; the constructor stores all
 * three references as given.
 */
package com.alvonor.yctlw.entity;

import com.alvonor.yctlw.gson.RetellResultGson;

import java.util.List;

public class NewRetellEntity {
    public String title;
    public RetellResultGson.ResultBean result;
    public List<String> answers;//答案列表

    public NewRetellEntity(String title, RetellResultGson.ResultBean result, List<String> answers) {
        this.title = title;
        this.result = result;
        this.answers = answers;
    }
}
