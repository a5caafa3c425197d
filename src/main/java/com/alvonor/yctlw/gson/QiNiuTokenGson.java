/*
 * Holds two strings, token and domain, both null until assigned.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class QiNiuTokenGson {


    public String token;
    public String domain;
}
