/*
 * Single no-argument callback, addFileResult, for reporting a result.
 */
package com.alvonor.yctlw.interances;

public interface AddFileListener {

    void addFileResult();
}
