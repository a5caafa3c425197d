/*
 * Holds two string lists, make and interfere; both start null.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class InterfereGson {

    public List<String> make;
    public List<String> interfere;
}
