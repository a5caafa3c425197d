/*
 * Holds a public List of JapaneseToRomeEntity items in the snake_case field
 * phonetic_transcription.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.JapaneseToRomeEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class JapaneseToRomeGson {
    public List<JapaneseToRomeEntity> phonetic_transcription;
}
