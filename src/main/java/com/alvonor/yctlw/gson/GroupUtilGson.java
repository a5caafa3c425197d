/*
 * Wraps a List of GroupUtil items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.GroupUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class GroupUtilGson {


    public List<GroupUtil> list;
}
