/*
 * Holds two strings, i_id and i_name, both null until assigned.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SchoolGson {
    public String i_id;
    public String i_name;

}
