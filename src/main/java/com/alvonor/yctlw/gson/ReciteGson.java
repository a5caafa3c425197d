/*
 * Holds a single content string, null until it is assigned.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ReciteGson
{

    public String content;
}
