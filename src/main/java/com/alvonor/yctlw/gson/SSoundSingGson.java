/*
 * Holds two strings, warrant_id and expire_at, kept as raw text.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SSoundSingGson {
    public String warrant_id;
    public String expire_at;
}
