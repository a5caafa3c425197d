/*
 * Wraps a List of Rate items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.Rate;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RateGson {
    public List<Rate> list;

}
