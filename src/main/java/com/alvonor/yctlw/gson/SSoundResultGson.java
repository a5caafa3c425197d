/*
 * Serializable holder for one SSoundResultUtil under result; Lombok adds the no-arg constructor.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.SSoundResultUtil;

import java.io.Serializable;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SSoundResultGson implements Serializable {

    public SSoundResultUtil result;
}
