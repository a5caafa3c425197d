/*
 * Wraps a List of GroupTestEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.GroupTestEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class GroupTestGson {
    public List<GroupTestEntity> list;
}
