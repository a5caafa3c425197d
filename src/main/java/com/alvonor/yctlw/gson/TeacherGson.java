/*
 * Wraps a List of TeacherUtil items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.TeacherUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class TeacherGson
{

   public List<TeacherUtil> list;
}
