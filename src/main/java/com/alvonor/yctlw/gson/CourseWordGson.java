/*
 * Holds CourseWordUtil items under the field name make, not list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.CourseWordUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class CourseWordGson {

    public List<CourseWordUtil> make;
}
