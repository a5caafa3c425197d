/*
 * Declares an empty class with no fields or methods.
 */
package com.alvonor.yctlw.utils;

public class ShowDialogUtils {
}
