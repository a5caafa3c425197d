/*
 * Wraps an ArrayList of MusicBean items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.dao.MusicBean;

import java.util.ArrayList;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class MusicListGson {
   public ArrayList<MusicBean> list;
}
