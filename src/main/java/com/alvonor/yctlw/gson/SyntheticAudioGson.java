/*
 * Holds two strings, mp3_url and url, both null until assigned.
 */
package com.alvonor.yctlw.gson;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SyntheticAudioGson {
    public String mp3_url;
    public String url;
}
