/*
 * Carries one SSoundCantoResult object under the field name result.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.SSoundCantoResult;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SSoundCantoResultGson {

    public SSoundCantoResult result;

}
