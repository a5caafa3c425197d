/*
 * Wraps a List of GradeEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.GradeEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class UserGradeGson {

    public List<GradeEntity> list;
}
