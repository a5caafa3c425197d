/*
 * IOException subtype with no message, fields or constructors of its own; callers can tell it
 * apart only by its type.
 */
package com.alvonor.yctlw.ccp_rest_sdk_java_v27.utils.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
