package com.sinovoice.hcicloudsdk.api.hwr;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResult;

/**
 * Stand-in for the SinoVoice HCI cloud SDK's handwriting recognition API (proprietary, not
 * served), written from this app's calls. Recognition needs a valid authorisation, which the
 * stand-in never has (see HciCloudSys), so every call reports no authorisation and no result is
 * made up.
 */
public class HciCloudHwr {
    public static int hciHwrInit(String config) {
        return HciCloudSys.NO_AUTH;
    }

    public static int hciHwrSessionStart(String config, Session session) {
        return HciCloudSys.NO_AUTH;
    }

    public static int hciHwrRecog(Session session, short[] strokes, String config, HwrRecogResult result) {
        return HciCloudSys.NO_AUTH;
    }

    public static int hciHwrSessionStop(Session session) {
        return HciCloudSys.NO_AUTH;
    }

    public static int hciHwrRelease() {
        return HciCloudSys.NO_AUTH;
    }
}
