/*
 * Holds error_code and error_msg, both as strings rather than numbers.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class TransResultErrorGson {


    public String error_code;
    public String error_msg;
}
