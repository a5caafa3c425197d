/*
 * Screen that lets the user pay for a membership or a teacher subscription with Alipay or WeChat
 * Pay, then reports the outcome to its caller. Tapping pay picks the channel from the checked box
 * and asks the server to create an order. It then fetches that order's payment data and hands it
 * to the chosen channel. Alipay results return through a callback into result(), while Pay_Success
 * and Pay_Error broadcasts reach MyReceiver, which is registered in onCreate and unregistered in
 * onDestroy. payModel, read from the launching intent, picks the endpoints at each step and
 * decides whether a success refreshes the stored member status before finishing.
 */
package com.alvonor.yctlw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.bean.ResAlipay;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.RequestStringCallback;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.alipay.Alipay;
import com.alvonor.yctlw.utils.alipay.bean.KeyEntity;
import com.alvonor.yctlw.utils.alipay.bean.PayCallBackVo;
import com.alvonor.yctlw.utils.alipay.bean.PayParams;
import com.alvonor.yctlw.utils.alipay.bean.PayType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity  {

    private View wechat_layout;
    private View alipay_layout;
    private CheckBox alipayChb;
    private CheckBox weChatChb;

    private MyReceiver receiver;
    private PayParams payParams = null;
    private String payTitle;
    private String payPrice;
    private TextView payTitleTx;
    private TextView price;
    //0  购买会员
    //1  订阅老师
    private int payModel;
    /**
     * Set by OnPay from the checked box and read again in sendPay once the order data arrives, so
     * it must be set before the order request starts.
     */
    private PayType payType;
    private String vipId;
    private String payDetails;
    private KeyEntity keyEntity;
    private String classId;
    /**
     * Order number returned by the order-creation request, held so the second request can fetch
     * the payment data for it.
     */
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Launch extras: title and price are only displayed, vipId is sent as the order parameter,
        // and payModel defaults to 0 (membership) when absent.
        payTitle = getIntent().getStringExtra("payTitle");
        payPrice = getIntent().getStringExtra("payPrice");
        vipId = getIntent().getStringExtra("vipId");
        payModel = getIntent().getIntExtra("payModel", 0);

        ///注册广播
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Pay_Success");
        filter.addAction("Pay_Error");
        // At priority 1000 this receiver gets ordered broadcasts with these actions before
        // lower-priority receivers, and onReceive aborts them there.
        filter.setPriority(1000);
        registerReceiver(receiver, filter);


        payTitleTx = (TextView) findViewById(R.id.info_name);
        price = (TextView) findViewById(R.id.source_price);
        price.setText(payPrice);
        payTitleTx.setText(payTitle);
        alipayChb = (CheckBox) findViewById(R.id.alipay_chb);
        weChatChb = (CheckBox) findViewById(R.id.wechat_chb);

        // Tapping either row selects that channel and clears the other; the checkbox listeners
        // below keep the pair exclusive for direct taps on the boxes too.
        findViewById(R.id.wechat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayChb.setChecked(false);
                weChatChb.setChecked(true);
            }
        });

        findViewById(R.id.alipay_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayChb.setChecked(true);
                weChatChb.setChecked(false);
            }
        });
        // Each box forces the other to the opposite state, so exactly one stays checked:
        // unchecking Alipay checks WeChat, whose listener then sets Alipay to false, which is
        // already false and fires no further change.
        alipayChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    weChatChb.setChecked(false);
                }else {
                    weChatChb.setChecked(true);
                }
            }
        });

        weChatChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    alipayChb.setChecked(false);
                }else {
                    alipayChb.setChecked(true);
                }
            }
        });

    }

    public void Onback(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    public void OnPay(View view){
        // Any state other than Alipay checked falls to WeChat Pay.
        payType = alipayChb.isChecked() ? PayType.alipay : PayType.weixinpay;
        getOrderNumAndPay(payType);
    }

    private void result(boolean isSuccess, String out_trade_no){
        // Only the success flag decides the path: success goes on to loginForUser, failure shows a
        // toast and leaves the screen open.
        if (isSuccess){
            loginForUser();
        }else {
            Toast.makeText(this,"订单支付失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void getOrderNumAndPay(final PayType payType){
        String url = "";
        String key = "";
        // payModel 0 creates a membership order keyed by vipid; payModel 1 creates a subscription
        // order, sending the same vipId value under the key mobile.
        if (payModel == 0) {
            url = "https://api.app-service.example/api_vip/buy";
            key = "vipid";
        } else if (payModel == 1) {
            url = "https://api.app-service.example/api_user/subscribe";
            key = "mobile";
        }
        YcGetBuild.get()
                .url(url)
                .addParams(key, vipId)
                .addParams("payid",payType.toString())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.e("sss","faile");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("sss",response);
                        if (response != null){
                            try {
                                JSONObject json = new JSONObject(response);
                                // Only ret "0" with a data object continues, and the order_sn it
                                // carries becomes orderNum and starts the payment-data request;
                                // otherwise the server's msg is shown. E.g.
                                // {"ret":"0","data":{"order_sn":"A1"}} leads to
                                // getOrderData("A1").
                                if ("0".equals(json.optString("ret")) && json.has("data")){
                                    orderNum = json.optJSONObject("data").optString("order_sn");
                                    getOrderData(orderNum);
                                }else {
                                    Toast.makeText(PayActivity.this, json.optString("msg"),Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).Build();
    }

    //获取订单数据
    private void getOrderData(String orderNum){
        // An empty or null order number stops here, so no payment is attempted.
        if (TextUtils.isEmpty(orderNum)) return;
        String url = "";
        // Membership orders read their payment data from the vip endpoint; every other payModel
        // uses the general payment endpoint.
        if (payModel == 0) {//如果是购买会员
            url = "https://api.app-service.example/api_vip/pay";
        } else {
            url = "https://api.app-service.example/api_pay/getpay";
        }
        YcGetBuild.get()
                .url(url)
                .addParams("order_sn", orderNum)
                .execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                // The raw body is passed on unparsed; sendPay decodes it according to payType.
                sendPay(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    /*************支付接口回调*******************/
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String msg = intent.getStringExtra("msg");
            String action = intent.getAction();
            L.e("MyReceiver：" + msg + " action:" + action);
            // Success puts the broadcast intent, with isPaySuccess added, as the activity result
            // under code 902 and closes. Any other action (Pay_Error under this filter) only shows
            // the broadcast's msg and leaves the screen open.
            if(action.equals("Pay_Success")){
                intent.putExtra("isPaySuccess",true);

                PayActivity.this.setResult(902, intent);

                finish();
            }else {
                Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
            }


            // Stops an ordered broadcast from reaching lower-priority receivers.
            abortBroadcast();
        }
    }



    /*****************第三方支付***************/
    private void sendPay(String response) {
        if (payType ==PayType.alipay){
            ResAlipay gson = new Gson().fromJson(response, ResAlipay.class);
            // A ret other than "0" ends here with a toast; on "0" the pay string under data goes
            // to Alipay, whose callback returns through result().
            if (!"0".equals(gson.getRet())){
                Toast.makeText(this,"返回数据异常",Toast.LENGTH_SHORT).show();
                return;
            }
            String alipayData = gson.getData().getPay();
            new Alipay().pay((boolean result, PayCallBackVo payCallBackVo) ->
                    PayActivity.this.result(result,payCallBackVo.getOutTradeNo()), this,alipayData);
        }else if (payType == PayType.weixinpay){
            try {
                // WeChat payment data sits under data.paydata; its prepayid, noncestr, timestamp
                // and sign are copied into the request beside fixed app and partner id strings and
                // the package value Sign=WXPay.
                JSONObject weixin = new JSONObject(response);
                JSONObject weChatData = weixin.optJSONObject("data").optJSONObject("paydata");
                PayReq req = new PayReq();
                req.appId = "YOUR_WECHAT_APP_ID";
                req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                req.prepayId = weChatData.optString("prepayid");
                req.packageValue = "Sign=WXPay";
                req.nonceStr = weChatData.optString("noncestr");
                req.timeStamp = weChatData.optString("timestamp");
                req.sign = weChatData.optString("sign");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    //修改会员状态
    private void loginForUser()
    {
        // Membership purchases re-read the user profile so the stored vip state matches the
        // server; subscriptions finish at once with RESULT_OK, isPaySuccess and payModel in the
        // result.
        if (payModel == 0){
            GetBuilder builder = OkHttpUtils.get().url("https://api.app-service.example/api_user/my");
            MusicOkHttpUtil.addCommonParams(builder);
            builder.build().execute(requestCallBack);
        }else {
            Intent intent = new Intent();
            intent.putExtra("isPaySuccess",true);
            intent.putExtra("payModel", payModel);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Handles the profile reply for membership purchases: on ret "0" it copies isvip and vipend
     * into the stored user entity, publishes it to the application, broadcasts the change and
     * finishes with RESULT_OK.
     */
    private RequestStringCallback requestCallBack = new RequestStringCallback()
    {

        @Override
        public void onError(Call call, Exception e, int id){
            Toast.makeText(PayActivity.this.getApplicationContext(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String s, int id) {
            Gson gson = new Gson();
            RequestResult<UserGson> result = gson.fromJson(s, new TypeToken<RequestResult<UserGson>>()
            {
            }.getType());
            if(!"0".equals(result.ret))
            {
                Toast.makeText(PayActivity.this.getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
            }
            else
            {
                UserEntity userEntity = result.data.user;
                UserEntity saveEntity = Utils.getApplicationUserEntity();
                // With no stored user or no application instance it returns early, so the screen
                // stays open and no result is set.
                if(null == saveEntity)
                {
                    return;
                }
                saveEntity.setIsvip(userEntity.getIsvip());
                saveEntity.setVipend(userEntity.getVipend());
                MusicApplication application = MusicApplication.the();
                if(application == null)
                {
                    return;
                }
                application.setUserInfo(saveEntity);
                SendBroadcastUtil.sendChangeClassBroadcast(PayActivity.this.getApplicationContext(),
                        8);

                Intent intent = new Intent();
                intent.putExtra("isPaySuccess",true);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    };
}
