/*
 * Wraps a List of SilentFill items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.SilentFill;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SilentFillGson {

    public List<SilentFill> list;
}
