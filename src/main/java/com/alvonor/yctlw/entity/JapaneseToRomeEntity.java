/*
 * Public fields: type and word strings plus a list of JapaneseToRomeChildEntity transcriptions.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class JapaneseToRomeEntity {

    public String type;
    public String word;
    public List<JapaneseToRomeChildEntity> transcriptions;
}
