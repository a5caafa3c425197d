/*
 * Wraps an ArrayList of NavUtils items in the field nav.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.NavUtils;

import java.util.ArrayList;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class NavGson {
    public ArrayList<NavUtils> nav;
}
