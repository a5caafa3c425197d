/*
 * Checked exception that carries only a message string.
 */
package com.alvonor.yctlw.soundfile;

public class WavFileException extends Exception {

    public WavFileException(String message) {
        super(message);
    }
}
