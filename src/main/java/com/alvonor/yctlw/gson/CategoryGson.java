/*
 * Wraps a List of CategoryUtil items; list stays null until assigned.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.CategoryUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class CategoryGson {


    public List<CategoryUtil> list;
}
