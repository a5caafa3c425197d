package com.alvonor.yctlw.utils;

/**
 * One cloze question (element of gson.ClozeTestGson.list). It has the same fields as
 * MultipleChoiceUtil, which holds them.
 */
public class ClozeTestUtil extends MultipleChoiceUtil {
}
