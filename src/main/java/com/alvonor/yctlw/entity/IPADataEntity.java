/*
 * Public string fields only, with no methods; every field is null until set.
 */
package com.alvonor.yctlw.entity;

public class IPADataEntity {

    public String big_category;
    public String small_category;
    public String word_meaning;
    public String eexample_word;
    public String sound;
    public String main_info;
    public String picture;
    public String play_url;

}
