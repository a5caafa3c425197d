/*
 * Holds integer integrity, fluency and overall scores as public fields.
 */
package com.alvonor.yctlw.utils;

public class SSoundCantoResult {
    public int integrity;
    public int fluency;
    public int overall;
}
