/*
 * Carries one MyScoreUtil object under the field name user.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.MyScoreUtil;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class MyScoreUtilGson {


    public MyScoreUtil user;
}
