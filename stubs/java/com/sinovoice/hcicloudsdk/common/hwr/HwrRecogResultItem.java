package com.sinovoice.hcicloudsdk.common.hwr;

/**
 * Stand-in for the SinoVoice HCI cloud SDK's recognition candidate (written from this app's
 * calls); the app only names the type.
 */
public class HwrRecogResultItem {
}
