/*
 * Base for third-party login flows: subclasses implement login, logout, user-info lookup and
 * activity-result handling, and the static loginPlatform sends the platform identity to the app
 * server. Callers pick a type through loging, which records it in logintype before delegating to
 * login. loginPlatform reports back only through the supplied ResultCallback: loginSucc with a
 * filled UserEntity, or loginFault for any failure.
 */
package com.alvonor.yctlw.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAuthLogin {

    public String APPID;
    protected Activity mActivity;
    protected ResultCallback mCallback;

    /**
     * Type chosen by the last loging call; it stays 0 until loging runs.
     */
    protected int logintype =0;

    public AbstractAuthLogin(Activity mActivity, ResultCallback rcallback) {
        this.mActivity = mActivity;
        this.mCallback = rcallback;
    }

    public abstract void getUserInfo();
    public abstract void login();
    public abstract void outLogin();
    public abstract void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data);

    /**
     * Stores the type first so the subclass's login implementation can read logintype.
     */
    public void loging(int logType){
        this.logintype = logType;
        login();
    }

    public static  void loginPlatform(final String openid, final int type, final String face,final String nickname,final String unionid,final String channel, final ResultCallback resultCallback){
        YcGetBuild build = YcGetBuild.get();
        // type is sent as its decimal text, so 2 becomes "2"; openid, unionid and channel are
        // always added.
        build.url("https://api.app-host.example/api_user/third")
                .addParams("openid",openid)
                .addParams("type",type + "")
                .addParams("unionid", unionid)
                .addParams("channel", channel);
        // face is sent only when non-empty.
        if(!TextUtils.isEmpty(face)){
            build.addParams("face",face);
        }
        // nickname is skipped when empty or when it is the literal text "null", so that
        // placeholder never reaches the server.
        if(!(TextUtils.isEmpty(nickname)||"null".equals(nickname))){
            build.addParams("nickname",nickname);
        }
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject jsonObject =new JSONObject(response);
                        // Only ret equal to "0" counts as success; uid comes from the nested data
                        // object and the other fields are echoed from the arguments.
                        if("0".equals(jsonObject.optString("ret"))){
                            UserEntity entity = new UserEntity();
                            entity.setOpenid(openid);
                            entity.setFace(face);
                            entity.setNickname(nickname);
                            entity.setLogintype(type + "");
                            entity.setUid(jsonObject.optJSONObject("data").optString("uid"));
                            entity.setUnionid(unionid);
                            resultCallback.loginSucc(entity);
                        }else {
                            resultCallback.loginFault();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultCallback.loginFault();
                    }
                }else {
                    resultCallback.loginFault();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                resultCallback.loginFault();
            }
        }).Build();
    }

}
