/*
 * Wraps a List of GroupMessageUtil items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.GroupMessageUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class GroupMessageUtilGson {
    public List<GroupMessageUtil> list;
}
