/*
 * Data holder with one public string field, min, written directly.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ConvertGeLeiGson {
    public String min;
}
