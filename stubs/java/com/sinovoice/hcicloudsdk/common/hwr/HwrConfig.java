package com.sinovoice.hcicloudsdk.common.hwr;

import com.sinovoice.hcicloudsdk.common.InitParam;

/**
 * Stand-in for the SinoVoice HCI cloud SDK's recognition config (written from this app's calls);
 * the same key/value list as InitParam.
 */
public class HwrConfig extends InitParam {
}
