/*
 * Holds a list of plain strings under the field name make.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class NewWordGson {

    public List<String> make;
}
