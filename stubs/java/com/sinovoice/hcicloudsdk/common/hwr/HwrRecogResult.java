package com.sinovoice.hcicloudsdk.common.hwr;

import java.util.ArrayList;

/**
 * Stand-in for the SinoVoice HCI cloud SDK's recognition result (written from this app's calls):
 * the candidate list, empty unless a recognition succeeded.
 */
public class HwrRecogResult {
    private final ArrayList<HwrRecogResultItem> resultItemList = new ArrayList<>();

    public ArrayList<HwrRecogResultItem> getResultItemList() {
        return resultItemList;
    }
}
