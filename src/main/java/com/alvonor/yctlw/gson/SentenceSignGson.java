/*
 * Wraps a List of plain strings in the public field list.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SentenceSignGson {
    public List<String> list;
}
