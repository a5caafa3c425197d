package com.sinovoice.hcicloudsdk.common;

/**
 * Stand-in for the SinoVoice HCI cloud SDK's session handle (written from this app's calls);
 * opaque to the app.
 */
public class Session {
}
