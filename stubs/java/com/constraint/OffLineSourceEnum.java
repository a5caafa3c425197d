package com.constraint;

/**
 * Stand-in for the SingSound evaluation SDK's offline resource choice (written from this app's
 * calls).
 */
public enum OffLineSourceEnum {
    SOURCE_BOTN
}
