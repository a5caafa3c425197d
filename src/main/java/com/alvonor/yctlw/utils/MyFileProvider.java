/*
 * Subclasses the support library's FileProvider without adding any behavior.
 */
package com.alvonor.yctlw.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
