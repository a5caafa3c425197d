/*
 * Holds ClozeTestUtil items in list, with a Lombok no-arg constructor.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.ClozeTestUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ClozeTestGson {

    public List<ClozeTestUtil> list;
}
