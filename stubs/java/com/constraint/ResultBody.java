package com.constraint;

/**
 * Stand-in for the SingSound evaluation SDK's end-of-evaluation body, handed to
 * com.xs.impl.OnEndCallback (written from this app's calls). The app reads nothing from it.
 */
public class ResultBody {
}
