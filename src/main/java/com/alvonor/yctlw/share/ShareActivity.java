/*
 * Presents a share sheet for a ShareVo passed as the serializable "bean" extra. The intent's
 * "shareType" extra picks the explanatory text and which platform buttons stay visible. Each
 * platform click calls share() with the ShareVo's own share type, which decides whether a web
 * link, a local image file or the app icon is sent. Outcomes arrive in shareListener: success
 * resets per-user question-submission records and finishes with RESULT_OK, while error and cancel
 * only show a toast. The face-to-face button fetches an upload token and then uploads a file
 * through the UploadManager built in onCreate.
 */
package com.alvonor.yctlw.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.QiNiuTokenGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.QuestionConfig;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * share_wenxin is the WEIXIN button; the WEIXIN_CIRCLE button is a local in initView, is never
     * hidden, and neither is the face-to-face button.
     */
    private LinearLayout share_wenxin, share_qzone, share_qq;
    private TextView shareTitle;
    /**
     * Taken from the intent and distinct from ShareVo.getShareType(); it drives the layout here
     * and, in share(), the title and thumbnail of web links.
     */
    private int shareType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any face-to-face click, because the token callback uploads through it.
        uploadManager = new UploadManager(MusicApplication.qiniuConfig());

        setContentView(R.layout.activity_share_portrait);
        shareType = getIntent().getIntExtra("shareType", 0);
        initData();
        initView();

        // Types 2 and 7 hide all three toggled buttons; type 3 keeps only WEIXIN of them; types 4,
        // 6 and 8 hide QQ and QZONE and leave WEIXIN at its layout default. Types 6 and 7 prepend
        // an extra line to the text.
        if (shareType == 2) {
            shareTitle.setText("1.推荐一名好友下载APP可以获得5天VIP体验权限\n2.推荐好友下载APP,学够20分后,您可以获得1元的现金奖励\n3.推荐还有购买云帆产品(月卡,季卡,年卡,学习机)您可以获得15--800元的奖励\n4.查看奖金:设置--积分奖励\n5.查看推荐用户: 通讯录--群组--拉新群\n6.添加辅导老师13000000000微信可以了解更多。");
            shareTitle.setVisibility(View.VISIBLE);
            share_qq.setVisibility(View.GONE);
            share_qzone.setVisibility(View.GONE);
            share_wenxin.setVisibility(View.GONE);
        } else if (shareType == 3) {
            shareTitle.setText("1.推荐一名好友下载APP可以获得5天VIP体验权限\n2.推荐好友下载APP,学够20分后,您可以获得1元的现金奖励\n3.推荐还有购买云帆产品(月卡,季卡,年卡,学习机)您可以获得15--800元的奖励\n4.查看奖金:设置--积分奖励\n5.查看推荐用户: 通讯录--群组--拉新群\n6.添加辅导老师13000000000微信可以了解更多。");
            shareTitle.setVisibility(View.VISIBLE);
            share_qq.setVisibility(View.GONE);
            share_qzone.setVisibility(View.GONE);
            share_wenxin.setVisibility(View.VISIBLE);
        } else if (shareType == 4) {
            shareTitle.setText("1.推荐一名好友下载APP可以获得5天VIP体验权限\n2.推荐好友下载APP,学够20分后,您可以获得1元的现金奖励\n3.推荐还有购买云帆产品(月卡,季卡,年卡,学习机)您可以获得15--800元的奖励\n4.查看奖金:设置--积分奖励\n5.查看推荐用户: 通讯录--群组--拉新群\n6.添加辅导老师13000000000微信可以了解更多。");
            shareTitle.setVisibility(View.VISIBLE);
            share_qq.setVisibility(View.GONE);
            share_qzone.setVisibility(View.GONE);
        } else if (shareType == 6) {
            shareTitle.setText("1.每天分享视频一次,免费观看一整天\n2.推荐一名好友下载APP可以获得5天VIP体验权限\n3.推荐好友下载APP,学够20分后,您可以获得1元的现金奖励\n4.推荐还有购买云帆产品(月卡,季卡,年卡,学习机)您可以获得15--800元的奖励\n5.查看奖金:设置--积分奖励\n6.查看推荐用户: 通讯录--群组--拉新群\n7.添加辅导老师13000000000微信可以了解更多。");
            shareTitle.setVisibility(View.VISIBLE);
            share_qq.setVisibility(View.GONE);
            share_qzone.setVisibility(View.GONE);
        } else if (shareType == 7) {
            shareTitle.setText("1.每天分享视频一次,免费观看一整天\n2.推荐一名好友下载APP可以获得5天VIP体验权限\n3.推荐好友下载APP,学够20分后,您可以获得1元的现金奖励\n4.推荐还有购买云帆产品(月卡,季卡,年卡,学习机)您可以获得15--800元的奖励\n5.查看奖金:设置--积分奖励\n6.查看推荐用户: 通讯录--群组--拉新群\n7.添加辅导老师13000000000微信可以了解更多。");
            shareTitle.setVisibility(View.VISIBLE);
            share_qq.setVisibility(View.GONE);
            share_qzone.setVisibility(View.GONE);
            share_wenxin.setVisibility(View.GONE);
        } else if(shareType == 8){
            shareTitle.setText("赶紧分享你的配音给你的好友吧");
            shareTitle.setVisibility(View.VISIBLE);
            //隐藏 qq 和 qq空间 分享方式
            share_qq.setVisibility(View.GONE);
            share_qzone.setVisibility(View.GONE);
        } else {
            shareTitle.setVisibility(View.GONE);
            share_qq.setVisibility(View.VISIBLE);
            share_qzone.setVisibility(View.VISIBLE);
            share_wenxin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the share SDK deliver the platform app's result to shareListener after
        // control returns here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private ShareVo shareVo;

    private void initData() {
        shareVo = (ShareVo) getIntent().getSerializableExtra("bean");
    }

    private void initView() {
        LinearLayout share_weixinf = (LinearLayout) findViewById(R.id.share_weixinf);
        share_wenxin = (LinearLayout) findViewById(R.id.share_weixin);
        share_qzone = (LinearLayout) findViewById(R.id.share_qzone);

        share_qq = (LinearLayout) findViewById(R.id.share_qq);
        LinearLayout share_face_to_face = (LinearLayout) findViewById(R.id.share_face_to_face);
        Button cancel = (Button) findViewById(R.id.cancel);
        shareTitle = (TextView) findViewById(R.id.share_title);

        share_weixinf.setOnClickListener(this);
        share_wenxin.setOnClickListener(this);
        share_qzone.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        cancel.setOnClickListener(this);
        share_face_to_face.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every platform branch passes the ShareVo's share type, not the activity's shareType
        // field.
        switch (v.getId()) {
            case R.id.share_weixinf:
                share(SHARE_MEDIA.WEIXIN_CIRCLE, shareVo.getShareType());
                break;
            case R.id.share_weixin:
                share(SHARE_MEDIA.WEIXIN, shareVo.getShareType());
                break;
            case R.id.share_qzone:
                share(SHARE_MEDIA.QZONE, shareVo.getShareType());
                break;
            case R.id.share_qq:
                share(SHARE_MEDIA.QQ, shareVo.getShareType());
                break;
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.share_face_to_face:
                getQiNiuToken();
                break;
        }
    }

    /**
     * Posts for an upload token. When ret equals "0", the file at a fixed path under
     * MusicUtil.getUserDir() is uploaded with key "test.mp3". Any other ret does nothing, and a
     * network failure shows intent_error.
     */
    private void getQiNiuToken() {
        // Request failures show a short toast to the user.
        OkHttpUtils.post().url("https://api.app.example/api_upload/token")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                // The TypeToken keeps the generic argument so that data is parsed as
                // QiNiuTokenGson rather than a plain map.
                RequestResult<QiNiuTokenGson> result = gson.fromJson(response, new TypeToken<RequestResult<QiNiuTokenGson>>() {
                }.getType());
                if ("0".equals(result.ret)) {
                    uploadManager.put(MusicUtil.getUserDir() + "/down/AAAAA/507/The future.mp3", "test.mp3",
                            result.data.token, (key, info, res) -> {
                            Toast.makeText(getApplicationContext(),"上传完成"+info,Toast.LENGTH_SHORT).show();
                        // The logged address is the returned domain with the upload key appended
                        // directly.
                        Log.i("iii",result.data.domain+key);
                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                    }, null);
                }
            }
        });
    }


    // 是否显示系统栏
    public void showSystemUi(boolean visible) {
        // Hiding uses IMMERSIVE_STICKY, so a swipe shows the bars briefly and they hide again;
        // showing clears both the window flag and the decor flags.
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * The shareType parameter is ShareVo's value: 1 sends a web link, 0 sends text with a local
     * image file, and 2 sends text with the app icon. Any other value adds no media but share()
     * still runs. Platform and callback are set before the media.
     */
    private void share(SHARE_MEDIA share_media, int shareType) {
        ShareAction shareAction = new ShareAction(ShareActivity.this);
        shareAction.setPlatform(share_media);
        shareAction.setCallback(shareListener);
        //注意顺序按分享方式 ---》类型--》图片----》分享内容
        switch (shareType) {
            case 1:
                UMWeb umWeb = new UMWeb(shareVo.getShareUrl());
                UMImage image;
                // 标题与缩略图取决于打开页面时传入的分享类型
                if (this.shareType == 2) {
                    umWeb.setTitle(getResources().getString(MusicApplication.isJapan ? R.string.japan_login_slogan : R.string.login_slogan));
                    image = new UMImage(getApplicationContext(), MusicApplication.isJapan ? R.drawable.japan_icon : R.drawable.share_icon);
                } else  if(this.shareType == 4 || this.shareType == 6 || this.shareType == 7 || this.shareType == 8){
                    umWeb.setTitle(shareVo.getShareTitle());
                    if(TextUtils.isEmpty(shareVo.getShareImgUrl())){
                        image = new UMImage(getApplicationContext(), MusicApplication.isJapan ? R.drawable.japan_icon : R.drawable.share_icon);
                    }else {
                        image = new UMImage(getApplicationContext(), shareVo.getShareImgUrl());
                    }
                }else{
                    umWeb.setTitle(shareVo.getShareTitle());
                    image = new UMImage(getApplicationContext(), MusicApplication.isJapan ? R.drawable.japan_icon : R.drawable.share_icon);
                }
                umWeb.setThumb(image);
                umWeb.setDescription(shareVo.getShareText());
                shareAction.withMedia(umWeb);
                break;
            case 0:
                // Here getShareImgUrl is read as a local file path, and the same file doubles as
                // its own thumbnail.
                File imgFile = new File(shareVo.getShareImgUrl());
                UMImage imgPage = new UMImage(getApplicationContext(), imgFile);
                imgPage.setThumb(new UMImage(getApplicationContext(), imgFile));
                shareAction.withText(shareVo.getShareText());
                shareAction.withMedia(imgPage);
                break;
            case 2:
                UMImage imagee = new UMImage(ShareActivity.this, MusicApplication.isJapan ? R.drawable.japan_icon : R.drawable.share_icon);
                imagee.setThumb(new UMImage(ShareActivity.this, MusicApplication.isJapan ? R.drawable.japan_icon : R.drawable.share_icon));
                shareAction.withText(shareVo.getShareText()).withMedia(imagee);
                break;
        }
        shareAction.share();
    }


    private UploadManager uploadManager;

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only with a logged-in user are the submission count set to 0 and the date set to
            // Utils.getSystemTime(1), both keyed by uid.
            UserEntity applicationUserEntity = Utils.getApplicationUserEntity();
            if (applicationUserEntity != null) {
                QuestionConfig.setQuesSubmitNum(getApplicationContext(), 0, applicationUserEntity.getUid());
                QuestionConfig.setQuesSubmitData(getApplicationContext(), Utils.getSystemTime(1), applicationUserEntity.getUid());
            }
            L.t(getApplicationContext(), "成功了", Gravity.CENTER);
            // Only success closes the sheet; error and cancel leave it open for another attempt.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            String message = t.getMessage();
            // Keeps only the text after the last full-width colon, so "a：b： c" becomes "c". A null
            // message, an empty one or one without that colon is shown as is.
            if (!TextUtils.isEmpty(message) && message.contains("：")) {
                int lastIndexOf = message.lastIndexOf("：") + 1;
                message = message.substring(lastIndexOf).trim();
            }
            L.t(getApplicationContext(), message, Gravity.CENTER);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            L.t(getApplicationContext(), "已取消", Gravity.CENTER);
        }
    };
    /**
     * Starts from the landscape constant 1; reading the static final declared below is legal in an
     * instance initializer.
     */
    private int screenOrient = SCREEN_ORIENTATION_LANDSCAPE;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 2;
}
