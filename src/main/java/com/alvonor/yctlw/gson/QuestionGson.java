/*
 * Wraps a List of QuestionUtils items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.QuestionUtils;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class QuestionGson {

    public List<QuestionUtils> list;
}
