/*
 * Wraps a List of StudyRecordEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.StudyRecordEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class StudyRecordGson {
    public List<StudyRecordEntity> list;
}
