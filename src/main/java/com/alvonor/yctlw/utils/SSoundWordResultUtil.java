/*
 * Forms the top level of a word scoring result: an overall score and one SSoundWordDetailUtil per
 * word.
 */
package com.alvonor.yctlw.utils;

import java.io.Serializable;
import java.util.List;

public class SSoundWordResultUtil implements Serializable {

    public int overall;

    public List<SSoundWordDetailUtil> details;
}
