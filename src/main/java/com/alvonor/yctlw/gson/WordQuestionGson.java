/*
 * Wraps a List of WordQuestionEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.WordQuestionEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class WordQuestionGson
{

    public List<WordQuestionEntity> list;
}
