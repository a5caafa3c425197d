/*
 * Serializable holder for one SSoundWordResultUtil under result, with a Lombok no-arg constructor.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.SSoundWordResultUtil;

import java.io.Serializable;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SSoundWordResultGson  implements Serializable {

    public SSoundWordResultUtil result;


}
