/*
 * Runs one handwriting recognition call through the HCI cloud SDK. It copies the boxed stroke
 * values into a primitive array and returns the SDK's result items.
 */
package com.alvonor.yctlw.utils.tts;

import android.content.Context;

import com.sinovoice.hcicloudsdk.api.hwr.HciCloudHwr;
import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResult;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResultItem;

import java.util.List;

public class HciCloudFuncHelper extends HciCloudHelper {

	private static final String TAG = HciCloudFuncHelper.class.getSimpleName();


    public static List<HwrRecogResultItem> ttsJa(Context context, String value, List<Short> shortValue, HwrConfig hwrConfig, Session session) {
        setContext(context);
        // Unboxes each value in order, so a null element in the list would throw while unboxing.
        short[] imageData = new short[shortValue.size()];
        for (int i = 0; i < shortValue.size(); i++) {
            imageData[i] = shortValue.get(i);
        }
        HwrRecogResult result = new HwrRecogResult();
        //HWR(手写识别)识别,并返回结果
        int ret = HciCloudHwr.hciHwrRecog(session, imageData, hwrConfig.getStringConfig(), result);
        // Any nonzero SDK return code yields null rather than an empty list, so callers must check
        // for null.
        if (ret == 0) {
            return result.getResultItemList();
        }
        return null;
    }
}
