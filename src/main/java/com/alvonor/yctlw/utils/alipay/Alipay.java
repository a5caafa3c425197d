package com.alvonor.yctlw.utils.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alvonor.yctlw.utils.alipay.bean.PayCallBackVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：支付宝支付
 * Stand-in for the Alipay payment service, which this build cannot reach: the signed order from
 * the server is taken and the payment is reported as not made (status "6001", cancelled), so
 * nothing passes the VIP check.
 */
public class Alipay {
    /**
     * Alipay's status for a payment the user did not complete.
     */
    public static final String STATUS_NOT_PAID = "6001";
    private static final Pattern OUT_TRADE_NO = Pattern.compile("\"?out_trade_no\"?\\s*[:=]\\s*\"?([^\"&,}]*)");

    public interface PayCallBack {
        void onResult(boolean result, PayCallBackVo payCallBackVo);
    }

    /**
     * Pays orderInfo; callBack gets the outcome on the activity's main thread.
     */
    public void pay(final PayCallBack callBack, final Activity activity, final String orderInfo) {
        final PayCallBackVo vo = new PayCallBackVo(STATUS_NOT_PAID, "支付未完成", outTradeNo(orderInfo));
        activity.runOnUiThread(() -> callBack.onResult(false, vo));
    }

    static String outTradeNo(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "";
        }
        String text = orderInfo;
        try {
            text = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
        Matcher matcher = OUT_TRADE_NO.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }
}
