/*
 * Holds JapanRecordEntity items plus a separate int count, which defaults to 0.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.JapanRecordEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class JapanRecordGson {

    public int count;
    public List<JapanRecordEntity> list;

}
