/*
 * Public string fields only, most named as URLs, alongside cid, nid, start and end; there is no
 * behavior.
 */
package com.alvonor.yctlw.entity;

public class GroupTestEntity {
    public String en_url;
    public String audio_url;
    public String cid;
    public String comment_url;
    public String make_url;
    public String nid;
    public String temp_url;
    public String start;
    public String end;
    public String cn_url;
}
