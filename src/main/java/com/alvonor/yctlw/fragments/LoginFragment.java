/*
 * Shows the login screen and decides where the user goes next. When the launching intent has no
 * "flag" extra, onViewCreated tries automatic login. It reads the saved user id, loads the cached
 * UserEntity, makes it the app's current user and sends a request with its openid. It then opens
 * MainActivity whether that request succeeds or fails. The guest button clears the current user
 * and calls loginFinish, which either returns result 200 to a flagged caller or opens
 * MainActivity, finishing this activity in both cases. The qq and wx buttons start UMShareAPI
 * platform requests whose listener only shows toasts, and isRuning blocks taps while automatic
 * login runs.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.auth.ResultCallback;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.dao.UserEntityDao;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.UserUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 登录界面
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private ImageView qq_bt,wx_bt,yk_bt;//分别是qq微信和游客登录按钮
    private ProgressBar qq_pb,wx_pb;//显示登录进度
    private ImageView login_bg;//登录背景图
    /**
     * Set true in autoLogin's onBefore and cleared by the request and login callbacks; while it is
     * true, onClick ignores every button.
     */
    private boolean isRuning=false;//是否正在登录

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.login_fragment_layout,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化控件
        qq_bt= (ImageView) view.findViewById(R.id.qq_bt);
        qq_pb= (ProgressBar) view.findViewById(R.id.qq_pb);
        wx_bt=(ImageView) view.findViewById(R.id.wx_bt);
        wx_pb=(ProgressBar) view.findViewById(R.id.wx_pb);
        login_bg=(ImageView) view.findViewById(R.id.login_bg);
        yk_bt=(ImageView) view.findViewById(R.id.yk_bt);
        qq_bt.setOnClickListener(this);
        wx_bt.setOnClickListener(this);
        yk_bt.setOnClickListener(this);
        // The flag extra marks a launch that expects a result back; only launches without it try
        // automatic login from the cached user.
        if(!getActivity().getIntent().hasExtra("flag")){
            autoLogin();//用户自动登录
        }
    }

    @Override
    public void onClick(View v) {
        if(isRuning){
            return;
        }
        if(v==qq_bt){//qq登录
            // Both third-party buttons hand off to authListener, whose callbacks only show a
            // toast; no user is stored on this path.
            UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ,authListener);
        }else if(v==wx_bt){//微信登录
            UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN,authListener);
        }else if(v==yk_bt){//游客登录
            MusicApplication.the().userInfo=null;//保证登录信息为空
            // With userInfo cleared, loginFinish either returns result 200 to the caller or opens
            // MainActivity as a guest.
            loginFinish();//登录完成
        }
    }
    /**
     * 第三方授权监听
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) { }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getContext(),"成功了",Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getContext(),"失败："+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getContext(),"取消了",Toast.LENGTH_LONG).show();
        }

    };

    /**
     * 授权登录回调函数
     */
    private ResultCallback logingCallback=new ResultCallback() {
        @Override
        public void loginSucc(UserEntity userInfo) {
            // A null user is ignored entirely, so isRuning and the screen stay as they were.
            if(userInfo!=null){
                //保存当前用户id，缓存用户信息
                UserUtil.saveCurrentUser(getActivity(),userInfo.getUid());
                // The uid is saved first so that autoLogin on the next start finds it, then the
                // entity is cached in the local DAO; insertOrReplace overwrites a row with the
                // same key instead of failing.
                MusicApplication.the().getDaoSession().getUserEntityDao().insertOrReplace(userInfo);
                //保存成功，设置当前用户信息为该用户
                MusicApplication.the().userInfo= userInfo;
                //结束登录状态
                isRuning=false;
                //都完成跳转
                loginFinish();
            }
        }

        @Override
        public void loginFault() {
            try {
                //请求失败，提示用户
                Toast.makeText(getActivity(),"登录失败",Toast.LENGTH_SHORT).show();
                //结束登录状态
                isRuning=false;
                // A failed login still calls loginFinish, so the user moves on without a current
                // user being set here.
                loginFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void auth() {

        }
    };

    /**
     * 完成授权，执行相关操作
     */
    private void loginFinish(){
        try {
            // With the flag, the caller gets result code 200 and this activity closes; without it,
            // MainActivity starts before finishing. Any exception, such as getActivity() returning
            // null after the fragment detaches, is printed and ignored.
            if(getActivity().getIntent().hasExtra("flag")){//存在flag，返回结果并关闭
                //返回结果码
                getActivity().setResult(200);
                getActivity().finish();
            }else{
                //启动首页
                startActivity(new Intent(getActivity(),MainActivity.class));
                //关闭该页面
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动登录
     */
    private void autoLogin(){
        //用户id
        String id= UserUtil.getCurrentUserId(getActivity());
        // An empty or null saved id means there was no earlier login, so the buttons stay the only
        // way in.
        if(TextUtils.isEmpty(id)){//id为空，未登录
            return;
        }
        //用户信息
        List<UserEntity> list= MusicApplication.the().getDaoSession().getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.Uid.eq(id)).build().list();
        // Only the first row with the saved uid is used; if the cache has none, nothing happens
        // even though an id was saved.
        if(list!=null&&list.size()>0){
            //有该用户的缓存，自动登录请求
            final UserEntity user=list.get(0);
            //设置当前用户为该用户
            MusicApplication.the().userInfo= user;
            // userInfo is already set before the request, so the app keeps the cached user whether
            // the server call succeeds or fails.
            GetBuilder builder= OkHttpUtils.get();
            //添加常用参数
            MusicOkHttpUtil.addCommonParams(builder);
            // The request carries the cached openid plus the shared parameters added above; the
            // response body is not read.
            builder.url("https://api.vocab-service.example/api_user/third").addParams("openid",user.getOpenid()).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    //显示进度条
                    isRuning=true;
                    // logintype "1" shows qq_pb and "2" shows wx_pb; any other value shows no
                    // spinner.
                    if(String.valueOf(1).equals(user.getLogintype())){
                        qq_pb.setVisibility(View.VISIBLE);
                    }else if(String.valueOf(2).equals(user.getLogintype())){
                        wx_pb.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    isRuning=false;
                    //直接进入主界面
                    Intent intent=new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Errors are handled like success: spinners are hidden, MainActivity opens and
                    // this activity finishes, so a network failure never blocks entry.
                    isRuning=false;
                    //隐藏进度条
                    qq_pb.setVisibility(View.GONE);
                    wx_pb.setVisibility(View.GONE);
                    //直接进入首页
                    Intent intent=new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
    }
}
