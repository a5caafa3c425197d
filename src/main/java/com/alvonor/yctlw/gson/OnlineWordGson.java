/*
 * Carries one OnlineWordUtil object under the field name word.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.OnlineWordUtil;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class OnlineWordGson {
    public OnlineWordUtil word;
}
