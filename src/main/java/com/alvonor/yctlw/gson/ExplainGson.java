/*
 * Carries a single ExplainEntity in explain; null until it is set.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.ExplainEntity;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ExplainGson {

    public ExplainEntity explain;

}
