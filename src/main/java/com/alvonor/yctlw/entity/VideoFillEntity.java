/*
 * Declares an empty entity class with no fields or methods.
 */
package com.alvonor.yctlw.entity;

public class VideoFillEntity {
}
