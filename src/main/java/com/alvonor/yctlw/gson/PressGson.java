/*
 * Holds catname and cid strings alongside a child list of PressUtils.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.PressUtils;

import java.util.ArrayList;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class PressGson
{
    public ArrayList<PressUtils> child;
    public String catname;
    public String cid;
}
