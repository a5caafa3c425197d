/*
 * Carries one LiveDetailsUtil object under the field name live.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.LiveDetailsUtil;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class LiveDetailsGson {



    public LiveDetailsUtil live;
}
