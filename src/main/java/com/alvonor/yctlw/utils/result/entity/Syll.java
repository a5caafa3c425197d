package com.alvonor.yctlw.utils.result.entity;

/**
 * One syllable of a word in an evaluation result (Word.sylls); no field of it is read by the app.
 */
public class Syll {
}
