/*
 * An empty class in the utils package, with no fields or methods.
 */
package com.alvonor.yctlw.utils;

public class IntentUtils {
}
