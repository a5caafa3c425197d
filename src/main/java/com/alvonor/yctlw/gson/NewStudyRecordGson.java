/*
 * Wraps a List of NewStudyRecordEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.NewStudyRecordEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class NewStudyRecordGson {
    public List<NewStudyRecordEntity> list;
}
