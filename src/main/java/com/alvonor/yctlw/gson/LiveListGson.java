/*
 * Wraps a List of LiveUtil items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.LiveUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class LiveListGson {
    public List<LiveUtil> list;
}
