/*
 * Wraps a List of UserEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.dao.UserEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class FriendGson {
    public List<UserEntity> list;
}
