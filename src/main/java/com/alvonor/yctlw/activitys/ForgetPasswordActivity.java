/*
 * Resets a forgotten password in two steps. Tapping the code button records the phone number,
 * starts a 60-second countdown on that button, and requests an SMS code signed with an MD5 of
 * phone, OS, time, version and key. Tapping the update button checks that the phone still matches
 * the one the code was sent to, that a code was entered and that the password has at least six
 * characters. It then shows a blocking loading dialog and sends the phone, the code and the
 * AES-encrypted password. A ret of "0" closes the screen; any other ret shows the server's msg.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.AESUtil;
import com.alvonor.yctlw.utils.CountDownTimerUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;

import okhttp3.Call;

public class ForgetPasswordActivity extends Activity {

    TextView baseTitle;
    TextView phoneCodeTv;
    EditText phoneCodeEd;
    EditText passwordEd;
    EditText phoneEd;
    /**
     * Created anew by initBaseLoadingDialog before each submit; both submit callbacks dismiss it.
     */
    public LoadingDialog dialog;//菊花加载框
    /**
     * 原手机号
     */
    private String oldPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);
        baseTitle.setText(R.string.forget_password);
    }

    public void OnBack(View view) {
        finish();
    }


    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.phone_code_tv:
                //获取验证码
                String phone = phoneEd.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getApplicationContext(), "手机号不能够为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored before the request is sent, so submit can refuse a phone number that was
                // edited after the code was requested. It stays null until a code is requested, so
                // submitting before that always fails the match check.
                oldPhone = phone;
                //倒计时60s
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(getApplicationContext(), phoneCodeTv, 60000, 1000);
                countDownTimerUtils.start();
                //请求获取验证码
                getCode(phone);
                break;
            case R.id.update_password_bt:
                //提交新密码
                String changePhone = phoneEd.getText().toString();
                if (TextUtils.isEmpty(changePhone)) {
                    Toast.makeText(getApplicationContext(), "手机号不能够为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断手机号是否一致
                if (!changePhone.equals(oldPhone)) {
                    L.t(getApplicationContext(), "手机号与验证码不匹配");
                    return;
                }

                String phoneCode = phoneCodeEd.getText().toString();
                if (TextUtils.isEmpty(phoneCode)) {
                    L.t(getApplicationContext(), "验证码不能为空");
                    return;
                }
                String password = passwordEd.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    L.t(getApplicationContext(), "密码不能为空");
                    return;
                }
                // Length is counted in chars: "12345" is rejected and "123456" passes.
                if (password.length() < 6) {
                    L.t(getApplicationContext(), "密码最少为6位数");
                    return;
                }


                initBaseLoadingDialog();
                dialog.show();

                // Only the password is encrypted; the phone and code are sent as typed.
                submitPassword(changePhone, phoneCode, AESUtil.encrypt(password));
                break;
        }
    }

    /**
     * 提交修改密码
     */
    private void submitPassword(String changePhone, String phoneCode, String s) {
        YcGetBuild.get().url("https://api.app-server.example/api_user/forget")
                .addParams("mobile", changePhone)
                .addParams("code", phoneCode)
                .addParams("password", s)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Dismissed before parsing, so the dialog closes whatever the reply
                        // contains.
                        dialog.dismiss();
                        Gson gson = new Gson();
                        RequestResult requestResult = gson.fromJson(response, RequestResult.class);
                        if ("0".equals(requestResult.ret)) {
                            L.t(getApplicationContext(), getString(R.string.update_success));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .Build();

    }


    /**
     * 请求获取验证码
     */
    private void getCode(String phone) {
        // Integer division turns milliseconds into Unix seconds, e.g. 1234567890123 becomes
        // "1234567890".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        //sign值
        String signValue = Utils.getMD5String("mobile=" + phone + "&os=android&time=" + time + "&version=" + Config.version + "&key=YOUR_SIGN_KEY");

        // The time param must be the same string that went into the signature; os and version are
        // part of the signed string but are not added as params here.
        YcGetBuild.get()
                .url("https://api.app-server.example/api_user/code")
                .addParams("mobile", phone)
                .addParams("sign", signValue)
                .addParams("time", time)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult requestResult = gson.fromJson(response, RequestResult.class);
                        // Success is silent here; only a ret other than "0" shows the server
                        // message, and the countdown keeps running either way.
                        if (!"0".equals(requestResult.ret)) {
                            Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .Build();
    }
    /**
     * 初始化基本dialog
     */
    public void initBaseLoadingDialog() {
        // Not cancelable and not dismissed by outside touches, so the user waits until a submit
        // callback dismisses it.
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }
}
