package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.dao.MusicBean;

import java.util.ArrayList;

/**
 * One unit of a textbook (element of gson.OnlineListGson.list and gson.GradeGson.onlineUtils):
 * its id, its name and its lessons.
 */
public class OnlineUtils {
    public String id;
    public String unit_name;
    public boolean isCheck;
    public ArrayList<MusicBean> course;
}
