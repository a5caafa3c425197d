/*
 * Wraps a List of ExamEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.ExamEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ExamEntityGson {
    public List<ExamEntity> list;
}
