package com.constraint;

/**
 * Stand-in for the SingSound evaluation SDK's engine provider choice (written from this app's
 * calls). The app only asks for the cloud engine.
 */
public enum CoreProvideTypeEnum {
    CLOUD
}
