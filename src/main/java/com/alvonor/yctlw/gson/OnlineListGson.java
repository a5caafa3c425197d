/*
 * Holds OnlineUtils items in list and a separate MusicCount object in count; both start null.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.MusicCount;
import com.alvonor.yctlw.utils.OnlineUtils;

import java.util.ArrayList;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class OnlineListGson {
    public ArrayList<OnlineUtils> list;
    public MusicCount count;
}
