/*
 * Wraps a List of SentenceWordQuestionEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SentenceWordQuestionGson
{

	public List<SentenceWordQuestionEntity> list;
}
