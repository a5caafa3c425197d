/*
 * Holds FriendScoreSortUtil items in a list field named user, not list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.FriendScoreSortUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class FriendScoreSortGson {



    public List<FriendScoreSortUtil> user;
}
