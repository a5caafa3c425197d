/*
 * Wraps a List of SentenceSortQuestionEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.SentenceSortQuestionEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SentenceSortQuestionGson {
    public List<SentenceSortQuestionEntity> list;
}
