/*
 * Pairs an OralResponseEntity with an int errId and a message string.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.OralResponseEntity;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class OralResponseGson {
    public OralResponseEntity response;
    public int errId;
    public String message;

}
