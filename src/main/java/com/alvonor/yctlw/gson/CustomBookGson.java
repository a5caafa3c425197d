/*
 * Data holder with one public string field, product_id, written directly.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class CustomBookGson {
    public String product_id;
}
