/*
 * IOException subtype that only passes a caller's message to its parent and adds no state of its
 * own.
 */
package com.alvonor.yctlw.ccp_rest_sdk_java_v27.utils.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException(String message) {
        super(message);
    }
}
