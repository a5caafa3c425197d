package com.constraint;

/**
 * Stand-in for the SingSound evaluation SDK's audio type (written from this app's calls; the SDK
 * is proprietary and not served). Only the recording format the app asks for.
 */
public enum AudioTypeEnum {
    WAV
}
