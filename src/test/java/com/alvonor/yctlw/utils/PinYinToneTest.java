package com.alvonor.yctlw.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Pinyin drill: where the tone mark goes, and reading the tone back. */
public class PinYinToneTest {

    @Test
    public void markGoesOnAOrEThenOnOOfOuThenOnTheLastVowel() {
        assertEquals("hǎo", PinYinTone.mark("hao", 3));
        assertEquals("xuě", PinYinTone.mark("xue", 3));
        assertEquals("dōu", PinYinTone.mark("dou", 1));
        assertEquals("guì", PinYinTone.mark("gui", 4));
        assertEquals("liú", PinYinTone.mark("liu", 2));
        assertEquals("lǜ", PinYinTone.mark("lv", 4));
        assertEquals("ma", PinYinTone.mark("ma", 0));
    }

    @Test
    public void toneAndBareSyllableAreReadFromTheMark() {
        assertEquals(3, PinYinTone.toneOf("nǚ"));
        assertEquals("nü", PinYinTone.strip("nǚ"));
        assertEquals(0, PinYinTone.toneOf("de"));
    }
}
