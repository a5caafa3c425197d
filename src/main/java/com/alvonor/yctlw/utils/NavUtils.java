/*
 * Holds a textbook navigation entry: an id, a display name and its PressGson categories.
 */
package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.gson.PressGson;

import java.util.ArrayList;

/**
 * 课本导航
 */

public class NavUtils {
    public String id;
    public String nav_name;
    public ArrayList<PressGson> category;
}
