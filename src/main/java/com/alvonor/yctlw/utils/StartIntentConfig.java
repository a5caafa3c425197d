/*
 * Central navigation helper: every static method builds an explicit Intent for one screen, copies
 * its arguments (or fields of a MusicBean, or a ShareVo payload) under string keys that the target
 * screen reads, and starts it. The class has no fields; any shared state it touches lives in
 * MusicApplication, Utils and QuestionConfig. Every plain startActivity call here is paired with
 * FLAG_ACTIVITY_NEW_TASK, so those methods work from a non-Activity Context. The
 * startActivityForResult calls add no such flag and route results back to the calling Activity
 * under request code 17, 21 or an ActivityResultCodeUtil constant. The share builders wrap title,
 * text, image and link into a ShareVo under the key "bean" for ShareActivity.
 * checkToMainShareIntent adds a submission counter kept per user and time string, and it opens a
 * share when that counter reaches 50.
 */
package com.alvonor.yctlw.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.AddTestToGroupActivity;
import com.alvonor.yctlw.activitys.ClozeTestActivity;
import com.alvonor.yctlw.activitys.CustomClozeActivity;
import com.alvonor.yctlw.activitys.ExplainActivity;
import com.alvonor.yctlw.activitys.H5Activity;
import com.alvonor.yctlw.activitys.IPAActivity;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.activitys.JapanReviewActivity;
import com.alvonor.yctlw.activitys.LoginActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.NewStudyRecordActivity;
import com.alvonor.yctlw.activitys.OriginalTextActivity;
import com.alvonor.yctlw.activitys.QuestionActivity;
import com.alvonor.yctlw.activitys.QuestionGroupsActivity;
import com.alvonor.yctlw.activitys.ReviewActivity;
import com.alvonor.yctlw.activitys.SilentFillActivity;
import com.alvonor.yctlw.activitys.SilentQuestionActivity;
import com.alvonor.yctlw.activitys.SingleScoreActivity;
import com.alvonor.yctlw.activitys.SpotReadSentenceActivity;
import com.alvonor.yctlw.activitys.VideoExplainActivity;
import com.alvonor.yctlw.activitys.WordChoiceActivity;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.ErrorEntity;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.onlinemall.NewGradeActivity;
import com.alvonor.yctlw.onlinemall.SearchGradeActivity;
import com.alvonor.yctlw.setting.SettingActivity;
import com.alvonor.yctlw.share.ShareActivity;

/**
 * activity中startActivity跳转统一设置
 */
public class StartIntentConfig {
    /**
     * 到成绩分享界面
     */
    public static void startToShareActivity(Context context, String vipCourseName, String UnitName, String level, String levelType, String cId, String type, String uid) {
        // Builds the score-share payload. The title joins course, unit and level with hyphens, so
        // "C", "U" and "L1" give "C-U-L1". The text embeds level and levelType. The link appends
        // cId, type and uid as raw query values, so callers must pass text that is already safe
        // inside a query string.
        Intent mainShareIntent = new Intent(context, ShareActivity.class);
        ShareVo shareVo = new ShareVo();
        shareVo.setShareTitle(vipCourseName + "-" + UnitName + "-" + level);
        shareVo.setShareText("我在" + level + "中得了" + levelType + ",不服来战");
        shareVo.setShareImgUrl("http://www.share-app.example/st/img/share.jpg");
        String shareUrl = "https://api.share-app.example/question?cid=" + cId + "&type=" + type + "&uid=" + uid;
        shareVo.setShareUrl(shareUrl);
        // Every ShareVo built in this class gets share type 1. ShareActivity receives the whole
        // object through the "bean" extra, so ShareVo must stay a type putExtra accepts
        // (Serializable or Parcelable).
        shareVo.setShareType(1);
        mainShareIntent.putExtra("bean", shareVo);
        // Here screenType is fixed at 1, while the rank overloads below forward the caller's
        // value.
        mainShareIntent.putExtra("screenType", 1);
        // This flag is needed when the Context is not an Activity, such as the application
        // context. Without it Android refuses the start.
        mainShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainShareIntent);
    }

    /**
     * 到成绩排行榜分享界面
     */
    public static void startToMainShareIntent(Context context, String vipCourseName, String unitName, String cId, String type, int screenType, int shareType, int position) {
        Intent mainShareIntent = new Intent(context, ShareActivity.class);
        ShareVo shareVo = new ShareVo();
        // The slogan resource is chosen from the global MusicApplication.isJapan flag as it stands
        // at call time. Both rank overloads and checkToMainShareIntent make the same choice.
        shareVo.setShareText(context.getResources().getString(MusicApplication.isJapan ? R.string.japan_login_slogan : R.string.login_slogan));
        shareVo.setShareImgUrl("http://www.share-app.example/st/img/share.jpg");
        shareVo.setShareTitle(vipCourseName + "-" + unitName + "成绩排行榜");
        // The rank link carries only cId as a query value. The title is "course-unit" followed by
        // the fixed ranking suffix.
        shareVo.setShareUrl("https://api.share-app.example/question/rank?cid=" + cId);
        shareVo.setShareType(1);
        mainShareIntent.putExtra("bean", shareVo);
        // Unlike the score share, both screenType and shareType come from the caller and travel as
        // separate int extras.
        mainShareIntent.putExtra("screenType", screenType);
        mainShareIntent.putExtra("shareType", shareType);
        mainShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainShareIntent);
    }

    /**
     * 到成绩排行榜分享界面
     */
    public static void startToMainShareIntent(Context context, String vipCourseName, String unitName, String cId, int screenType, int shareType, String shareUrl) {
        // Same payload as the overload above, except that the caller supplies the finished share
        // link instead of a cId.
        Intent mainShareIntent = new Intent(context, ShareActivity.class);
        ShareVo shareVo = new ShareVo();
        shareVo.setShareText(context.getResources().getString(MusicApplication.isJapan ? R.string.japan_login_slogan : R.string.login_slogan));
        shareVo.setShareImgUrl("http://www.share-app.example/st/img/share.jpg");
        shareVo.setShareTitle(vipCourseName + "-" + unitName + "成绩排行榜");
        shareVo.setShareUrl(shareUrl);
        shareVo.setShareType(1);
        mainShareIntent.putExtra("bean", shareVo);
        mainShareIntent.putExtra("screenType", screenType);
        mainShareIntent.putExtra("shareType", shareType);
        mainShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainShareIntent);
    }

    /**
     * 判断是否需要分享
     */
    public static void checkToMainShareIntent(Context context, String questionName, String cId, String type) {
        // With no logged-in user, and on a pad (checked next), the method ends before the counter
        // is read or written, so those submissions are never counted.
        UserEntity userEntity = Utils.getApplicationUserEntity();
        if (userEntity == null) {
            return;
        }
        if (MusicApplication.isPad){
            return;
        }
        // The uid both keys the counter and goes into the share link below.
        String uid = userEntity.getUid();
        // The counter key is uid + "_" + Utils.getSystemTime(1). Each distinct time string
        // therefore starts a separate count for the same user.
        String timeString = Utils.getSystemTime(1);
        // QuestionConfig.getQuesSubmitNum supplies the count for this key. Whatever it returns
        // when nothing is stored becomes the starting point of the count.
        int quesSn = QuestionConfig.getQuesSubmitNum(context, uid + "_" + timeString);
        if (quesSn == 50) {
            //提交数达到50时跳转分享
            MusicApplication app = MusicApplication.the();
            // Returning here also skips the increment at the end. The stored count stays at 50, so
            // the next submission tries to open the share again.
            if (app == null){
                return;
            }
            // getUserInfo() is dereferenced without a check, so it must be non-null whenever the
            // application instance exists.
            String vipName = app.getUserInfo().getVipcoursename();
            String unitName = app.getUnitName();
            // type must be non-null because equals is called on it. Example: vipName "V", unitName
            // "U" and questionName "Q" give "V-U-Q-挑战" followed by a label. Type "01011" gets the
            // fixed label; any other type gets Utils.getQuestionName(type, "0").
            String titleStr = vipName + "-" + unitName + "-" + questionName + "-挑战" + (type.equals("01011") ? "极速听写" : Utils.getQuestionName(type, "0"));
            String infoStr = context.getResources().getString(MusicApplication.isJapan ? R.string.japan_login_slogan : R.string.login_slogan);
            String shareUrl = "https://api.share-app.example/question?cid=" + cId + "&type=" + type + "&uid=" + uid;
            // This goes through the four-argument startToShareActivity, which supplies the default
            // image and screenType 1.
            startToShareActivity(context, titleStr, infoStr, shareUrl);
        }
        // Runs on every counted call, including the one that just opened the share, so the counter
        // moves past 50 straight away.
        QuestionConfig.setQuesSubmitNum(context, quesSn + 1, uid + "_" + timeString);
    }

    /**
     * 分享文字到分享页面
     */
    public static void startToShareActivity(Context context, String shareTitle, String shareText, String shareUrl) {
        // Generic share entry. The caller supplies title, text and link, while the image, share
        // type and screenType 1 are fixed.
        Intent mainShareIntent = new Intent(context, ShareActivity.class);
        ShareVo shareVo = new ShareVo();
        shareVo.setShareTitle(shareTitle);
        shareVo.setShareText(shareText);
        shareVo.setShareImgUrl("http://www.share-app.example/st/img/share.jpg");
        shareVo.setShareUrl(shareUrl);
        shareVo.setShareType(1);
        mainShareIntent.putExtra("bean", shareVo);
        mainShareIntent.putExtra("screenType", 1);
        mainShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainShareIntent);
    }


    /**
     * Like the four-argument form, but the caller may give an image. The int argument is sent
     * under the key "shareType", and no "screenType" extra is set, so ShareActivity sees its own
     * default for that key.
     */
    public static void startToShareActivity(Context context, String shareTitle, String shareText, String shareUrl, String shareImgUrl, int screenType) {
        Intent mainShareIntent = new Intent(context, ShareActivity.class);
        ShareVo shareVo = new ShareVo();
        shareVo.setShareTitle(shareTitle);
        shareVo.setShareText(shareText);
        // TextUtils.isEmpty is true for both null and "", so either falls back to the default
        // share image.
        if (TextUtils.isEmpty(shareImgUrl)) {
            shareVo.setShareImgUrl("http://www.share-app.example/st/img/share.jpg");
        } else {
            shareVo.setShareImgUrl(shareImgUrl);
        }
        shareVo.setShareUrl(shareUrl);
        shareVo.setShareType(1);
        mainShareIntent.putExtra("bean", shareVo);
        mainShareIntent.putExtra("shareType", screenType);
        mainShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainShareIntent);
    }


    /**
     * 到单元成绩
     */
    @Deprecated
    public static void startToSingleScoreActivity(Activity context, String cId, String type
            , int jumpType, String nId) {
        // Starting for a result needs the launch to stay in the caller's task, so no NEW_TASK flag
        // is added. The result arrives in the caller's onActivityResult with request code 17,
        // shared by the other Activity overloads.
        Intent singleScoreIntent = new Intent(context, SingleScoreActivity.class);
        singleScoreIntent.putExtra("cId", cId);
        singleScoreIntent.putExtra("type", type);
        singleScoreIntent.putExtra("jumpType", jumpType);
        singleScoreIntent.putExtra("nId", nId);
        context.startActivityForResult(singleScoreIntent, 17);
    }


    /**
     * 到单元成绩
     */
    public static void startToSingleScoreActivity(Activity context, String cId, String type
            , int jumpType, int addType) {
        // Same launch as the deprecated overload, but it sends an int addType instead of the
        // String nId. Receivers must read each key with the getter matching the type stored.
        Intent singleScoreIntent = new Intent(context, SingleScoreActivity.class);
        singleScoreIntent.putExtra("cId", cId);
        singleScoreIntent.putExtra("type", type);
        singleScoreIntent.putExtra("jumpType", jumpType);
        singleScoreIntent.putExtra("addType", addType);
        context.startActivityForResult(singleScoreIntent, 17);
    }

    /**
     * Context entry with no result. type is fixed to "-2", jumpType to 0 and addType to 99. The
     * record is identified only by pId, so no cId extra is sent.
     */
    public static void startToSingleScoreActivity(Context context, String pId) {
        Intent singleScoreIntent = new Intent(context, SingleScoreActivity.class);
        singleScoreIntent.putExtra("type", "-2");
        singleScoreIntent.putExtra("jumpType", 0);
        singleScoreIntent.putExtra("addType", 99);
        singleScoreIntent.putExtra("pId", pId);
        singleScoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(singleScoreIntent);
    }

    /**
     * 到单元成绩(默认参数)
     */
    public static void startToSingleScoreActivity(Activity context, int selectPosition) {
        // Only selectPosition travels. The screen's typed getters return their defaults for cId,
        // type and jumpType, so it must handle launches that lack them.
        Intent singleScoreIntent = new Intent(context, SingleScoreActivity.class);
        singleScoreIntent.putExtra("selectPosition", selectPosition);
        context.startActivityForResult(singleScoreIntent, 17);
    }

    /**
     * 到成绩纠错界面
     */
    public static void startToErrorImageActivity(Context context, String mId, String l, String shareTitle, int type, Uri snapUri) {
        // Keys differ from parameter names: l is stored as "lrcType", shareTitle as "time" and
        // type as "screenType". snapUri is set as the Intent's data, not as an extra, and is read
        // back with getData().
        final Intent intent = new Intent(context, ImageEditorActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("lrcType", l);
        intent.putExtra("time", shareTitle);
        intent.putExtra("screenType", type);
        intent.setData(snapUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 到设置界面
     */
    public static void startToSettingActivity(Context context) {
        // No extras are set, so the settings screen opens in its default state.
        Intent settingIntent = new Intent(context, SettingActivity.class);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingIntent);
    }

    /**
     * 到课程界面
     */
    public static void startToNewGradeActivity(Context context, int gridType) {
        // Returns without navigating when the application instance is null. Otherwise the VIP and
        // free course ids are read from the current user info at call time, so getUserInfo() must
        // be non-null here.
        MusicApplication app = MusicApplication.the();
        if (app == null) {
            return;
        }
        Intent gradeIntent = new Intent(context, NewGradeActivity.class);
        gradeIntent.putExtra("vipId", app.getUserInfo().getVipcourseid());
        gradeIntent.putExtra("freeId", app.getUserInfo().getFreecourseid());
        gradeIntent.putExtra("gridType", gridType);
        gradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(gradeIntent);
    }

    /**
     * 到首页
     */
    public static void startToHomeActivity(Context context) {
        // The plain home launch sends no "startType", so NewHomeActivity gets its getter default
        // for that key.
        Intent homeIntent = new Intent(context, NewHomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }

    /**
     * Same as the plain home launch, but it sends startType for the home screen to branch on.
     */
    public static void startToHomeActivity(Context context, int startType) {
        Intent homeIntent = new Intent(context, NewHomeActivity.class);
        homeIntent.putExtra("startType", startType);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }

    /**
     * 到回顾界面
     */
    public static void startToSpotReadActivity(Context context, String mId, String title
            , String musicPath, String newWordUrl, String engUrl, String tranUrl
            , String makeSongUrl, String tempUrl, String questionType) {
        // Keys are renamed on the way in: title becomes "musicTitle", engUrl "enUrl", tranUrl
        // "cnUrl" and makeSongUrl "notesUrl". The bean-based review builders below use the same
        // names, so a rename must change all of them together.
        Intent spotReadIntent = new Intent(context, ReviewActivity.class);
        spotReadIntent.putExtra("mId", mId);
        spotReadIntent.putExtra("musicTitle", title);
        spotReadIntent.putExtra("musicPath", musicPath);
        spotReadIntent.putExtra("newWordUrl", newWordUrl);
        spotReadIntent.putExtra("enUrl", engUrl);
        spotReadIntent.putExtra("cnUrl", tranUrl);
        spotReadIntent.putExtra("notesUrl", makeSongUrl);
        spotReadIntent.putExtra("tempUrl", tempUrl);
        spotReadIntent.putExtra("questionType", questionType);
        spotReadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(spotReadIntent);
    }


    /**
     * Needs an Activity because it starts for a result with ActivityResultCodeUtil.EXPLAIN. That
     * code must match the caller's onActivityResult branch.
     */
    public static void startToExplainActivity(Activity context, String uId, String pId, String qId) {
        Intent explainIntent = new Intent(context, ExplainActivity.class);
        explainIntent.putExtra("uId", uId);
        explainIntent.putExtra("pId", pId);
        explainIntent.putExtra("qId", qId);
        context.startActivityForResult(explainIntent, ActivityResultCodeUtil.EXPLAIN);
    }

    /**
     * explain is forwarded unchanged as a single String extra.
     */
    public static void startToVideoExplainActivity(Context context, String explain) {
        Intent videoIntent = new Intent(context, VideoExplainActivity.class);
        videoIntent.putExtra("explain", explain);
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(videoIntent);
    }

    /**
     * uId is the only extra; the study-record screen loads its data from that id.
     */
    public static void startToStudyRecordActivity(Context context, String uId) {
        Intent studyRecordIntent = new Intent(context, NewStudyRecordActivity.class);
        studyRecordIntent.putExtra("uId", uId);
        studyRecordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(studyRecordIntent);
    }


    /**
     * 到推荐试题界面
     */
    public static void startRecommendActivity(Context context, MusicBean bean, String vipCId,
                                              String freeCId, String tempUrl, String questionType, int addType) {
        // bean must be non-null, since its fields are read directly and dereferencing null throws
        // NullPointerException.
        Intent recommendIntent = new Intent(context, QuestionGroupsActivity.class);
        recommendIntent.putExtra("mId", bean.getId());
        recommendIntent.putExtra("musicTitle", bean.getTitle());
        // When the bean carries a downloadEntity, its file url is sent as musicPath instead of the
        // bean's own. Every bean-based builder below repeats this choice.
        if (bean.downloadEntity != null) {
            recommendIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            recommendIntent.putExtra("musicPath", bean.getFileurl());
        }
        recommendIntent.putExtra("newWordUrl", bean.getSongurl());
        recommendIntent.putExtra("enUrl", bean.getEnsongurl());
        recommendIntent.putExtra("cnUrl", bean.getTran_songurl());
        recommendIntent.putExtra("notesUrl", bean.getMake_songurl());
        recommendIntent.putExtra("tempUrl", bean.getTemp_url());
        // These keys are positional and do not follow parameter names: vipCId goes as "titles",
        // freeCId as "pIds", tempUrl as "qIds" and questionType as "nId". The bean's own question
        // type fills "questionType". A change on either side must keep QuestionGroupsActivity's
        // reads in step.
        recommendIntent.putExtra("titles", vipCId);
        recommendIntent.putExtra("pIds", freeCId);
        recommendIntent.putExtra("qIds", tempUrl);
        recommendIntent.putExtra("questionType", bean.getQuestion_type());
        recommendIntent.putExtra("nId", questionType);
        recommendIntent.putExtra("addType", addType);
        // is_imp is read from the bean field directly, not through a getter.
        recommendIntent.putExtra("is_imp", bean.is_imp);
        recommendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(recommendIntent);
    }

    /**
     * 到国际音标界面
     */
    public static void startIPAActivity(Context context, MusicBean bean, int addType) {
        String pids = "";
        String qids = "";
        // The first matching keyword wins, so order matters when a title contains several: a title
        // with both "单元音" and "综合练习" takes this branch. Worked case: a title containing "单元音"
        // gives pids "04,04,01" and qids "02,01,06". bean.getTitle() must be non-null.
        if (bean.getTitle().contains("单元音")) {
            //课程名称中包含单元音
            pids = "04,04,01";
            qids = "02,01,06";
        } else if (bean.getTitle().contains("双元音")) {
            //课程名称中包含双元音
            pids = "04,04,01";
            qids = "05,04,06";
        } else if (bean.getTitle().contains("元音混合")) {
            //课程名称中包含元音混合
            pids = "04,04,01";
            qids = "08,07,06";
        } else if (bean.getTitle().contains("单辅音")) {
            //课程名称中包含单辅音
            pids = "04,04,01";
            qids = "11,10,06";
        } else if (bean.getTitle().contains("双辅音") || bean.getTitle().contains("[st]-[sd]、[sk]-[sg]、[sp]-[sb]")
                || bean.getTitle().contains("[kr]-[kw]、[gr]-[gw]")) {
            //课程名称中包含双辅音[st]-[sd]、[sk]-[sg]、[sp]-[sb]
            pids = "04,04,01";
            qids = "14,13,06";
        } else if (bean.getTitle().contains("辅音混合")) {
            //课程名称中包含辅音混合
            pids = "04,04,01";
            qids = "20,19,06";
        } else if (bean.getTitle().contains("辅音[n]、[m]、[l]在音节首") || bean.getTitle().contains("辅音[w]、[j]、[r]")
                || bean.getTitle().contains("辅音[m]、[l]在音节尾") || bean.getTitle().contains("辅音[n]、[ŋ]在音节尾")) {
            //课程名称中包含辅音[n]、[m]、[l]在音节首、辅音[w]、[j]、[r]、辅音[m]、[l]在音节尾
            pids = "04,04,01";
            qids = "17,16,06";
        } else if (bean.getTitle().contains("综合练习")) {
            //课程名称中包含综合练习
            pids = "04,04,01";
            qids = "22,23,06";
        }
        // A title that matches no keyword leaves both strings empty. The method then returns
        // without starting anything and gives the caller no signal.
        if (TextUtils.isEmpty(pids) || TextUtils.isEmpty(qids)) {
            return;
        }
        Intent intent = new Intent(context, IPAActivity.class);
        intent.putExtra("mId", bean.getId());
        intent.putExtra("musicTitle", bean.getTitle());
        intent.putExtra("pIds", pids);
        intent.putExtra("qIds", qids);
        intent.putExtra("addType", addType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 到国际音标界面
     */
    public static void startIPAActivity(Context context, String mId, String title, String pIds, String qIds, int type) {
        // Null or empty id lists end the method silently. Unlike the bean overload, this one sends
        // the int under the key "type" instead of "addType".
        if (TextUtils.isEmpty(pIds) || TextUtils.isEmpty(qIds)) {
            return;
        }
        Intent intent = new Intent(context, IPAActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("musicTitle", title);
        intent.putExtra("pIds", pIds);
        intent.putExtra("qIds", qIds);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 到试题界面
     */
    public static void startQuestionGroupsActivity(Context context, String mId, String musicTitle
            , String musicPath, String newWordUrl, String enUrl, String cnUrl, String notesUrl, String tempUrl
            , String titles, String pIds, String qIds, int type, String nId, int addType) {
        // A pure pass-through: each parameter goes out under the key of the same name. Callers
        // must therefore already hold values in the form QuestionGroupsActivity expects.
        Intent questionIntent = new Intent(context, QuestionGroupsActivity.class);
        questionIntent.putExtra("mId", mId);
        questionIntent.putExtra("musicTitle", musicTitle);
        questionIntent.putExtra("musicPath", musicPath);
        questionIntent.putExtra("newWordUrl", newWordUrl);
        questionIntent.putExtra("enUrl", enUrl);
        questionIntent.putExtra("cnUrl", cnUrl);
        questionIntent.putExtra("notesUrl", notesUrl);
        questionIntent.putExtra("tempUrl", tempUrl);
        questionIntent.putExtra("titles", titles);
        questionIntent.putExtra("pIds", pIds);
        questionIntent.putExtra("qIds", qIds);
        questionIntent.putExtra("type", type);
        questionIntent.putExtra("nId", nId);
        questionIntent.putExtra("addType", addType);
        questionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(questionIntent);
    }

    /**
     * 到填词界面
     */
    public static void startToWordChoiceActivity(Context context, MusicBean bean, String vipCId
            , String freeCId, String tempUrl, String courseTitle, String questionType, int addType) {
        // The bean id goes as "courseid" and the title as "title", and jumpType is fixed at 1.
        // Parameters are mapped positionally: tempUrl goes as "titles", vipCId as "pIds", freeCId
        // as "qIds", courseTitle as "uId" and questionType as "nId".
        Intent wordChoiceIntent = new Intent(context, WordChoiceActivity.class);
        wordChoiceIntent.putExtra("courseid", bean.getId());
        wordChoiceIntent.putExtra("title", bean.getTitle());
        wordChoiceIntent.putExtra("jumpType", 1);
        // The downloadEntity file url is preferred over the bean's own, as in the other bean
        // builders.
        if (bean.downloadEntity != null) {
            wordChoiceIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            wordChoiceIntent.putExtra("musicPath", bean.getFileurl());
        }
        wordChoiceIntent.putExtra("newWordUrl", bean.getSongurl());
        wordChoiceIntent.putExtra("enUrl", bean.getEnsongurl());
        wordChoiceIntent.putExtra("cnUrl", bean.getTran_songurl());
        wordChoiceIntent.putExtra("notesUrl", bean.getMake_songurl());
        wordChoiceIntent.putExtra("tempUrl", bean.getTemp_url());
        wordChoiceIntent.putExtra("titles", tempUrl);
        wordChoiceIntent.putExtra("pIds", vipCId);
        wordChoiceIntent.putExtra("qIds", freeCId);
        wordChoiceIntent.putExtra("questionType", bean.getQuestion_type());
        wordChoiceIntent.putExtra("uId", courseTitle);
        wordChoiceIntent.putExtra("nId", questionType);
        wordChoiceIntent.putExtra("addType", addType);
        // Besides the separate field extras, the whole bean travels as the String returned by
        // GsonUtils.objectToString under "musicBean". The screen can rebuild the bean from that
        // String.
        wordChoiceIntent.putExtra("musicBean", GsonUtils.objectToString(bean));
        wordChoiceIntent.putExtra("is_imp", bean.is_imp);
        wordChoiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wordChoiceIntent);
    }

    /**
     * 到填词界面
     */
    public static void startToWordChoiceActivity(Context context, MusicBean bean, String vipName
            , String uId, String nId, int addType) {
        // Variant without course ids. questionType is fixed to the int 0, the course name goes as
        // "musicModelName", and uId and nId pass through unchanged.
        Intent wordChoiceIntent = new Intent(context, WordChoiceActivity.class);
        wordChoiceIntent.putExtra("courseid", bean.getId());
        wordChoiceIntent.putExtra("title", bean.getTitle());
        wordChoiceIntent.putExtra("jumpType", 1);
        if (bean.downloadEntity != null) {
            wordChoiceIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            wordChoiceIntent.putExtra("musicPath", bean.getFileurl());
        }
        wordChoiceIntent.putExtra("newWordUrl", bean.getSongurl());
        wordChoiceIntent.putExtra("enUrl", bean.getEnsongurl());
        wordChoiceIntent.putExtra("cnUrl", bean.getTran_songurl());
        wordChoiceIntent.putExtra("notesUrl", bean.getMake_songurl());
        wordChoiceIntent.putExtra("tempUrl", bean.getTemp_url());
        // Here questionType is stored as an int, while the first overload stores the bean's value.
        // Intent extras are typed, so the receiver's getter must match what each launch stores.
        wordChoiceIntent.putExtra("questionType", 0);
        wordChoiceIntent.putExtra("uId", uId);
        wordChoiceIntent.putExtra("nId", nId);
        wordChoiceIntent.putExtra("addType", addType);
        wordChoiceIntent.putExtra("musicModelName", vipName);
        wordChoiceIntent.putExtra("musicBean", GsonUtils.objectToString(bean));
        wordChoiceIntent.putExtra("is_imp", bean.is_imp);
        wordChoiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wordChoiceIntent);
    }

    /**
     * 到填词界面
     */
    public static void startToWordChoiceActivity(Activity context, MusicBean bean, String vipName
            , String uId, String nId, int addType, int classType) {
        // Activity form of the previous overload. It also sends classType and starts for a result
        // with ActivityResultCodeUtil.START_TO_WORD_CHOICE, so no NEW_TASK flag is added.
        Intent wordChoiceIntent = new Intent(context, WordChoiceActivity.class);
        wordChoiceIntent.putExtra("courseid", bean.getId());
        wordChoiceIntent.putExtra("title", bean.getTitle());
        wordChoiceIntent.putExtra("jumpType", 1);
        if (bean.downloadEntity != null) {
            wordChoiceIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            wordChoiceIntent.putExtra("musicPath", bean.getFileurl());
        }
        wordChoiceIntent.putExtra("newWordUrl", bean.getSongurl());
        wordChoiceIntent.putExtra("enUrl", bean.getEnsongurl());
        wordChoiceIntent.putExtra("cnUrl", bean.getTran_songurl());
        wordChoiceIntent.putExtra("notesUrl", bean.getMake_songurl());
        wordChoiceIntent.putExtra("tempUrl", bean.getTemp_url());
        wordChoiceIntent.putExtra("questionType", 0);
        wordChoiceIntent.putExtra("uId", uId);
        wordChoiceIntent.putExtra("nId", nId);
        wordChoiceIntent.putExtra("addType", addType);
        wordChoiceIntent.putExtra("musicModelName", vipName);
        wordChoiceIntent.putExtra("musicBean", GsonUtils.objectToString(bean));
        wordChoiceIntent.putExtra("is_imp", bean.is_imp);
        wordChoiceIntent.putExtra("classType", classType);
        context.startActivityForResult(wordChoiceIntent, ActivityResultCodeUtil.START_TO_WORD_CHOICE);
    }


    /**
     * 到填词界面
     */
    public static void startToWordChoiceActivity(Context context, String courseid, String courseTitle
            , String musicPath, String newWordUrl, String engUrl, String tranUrl
            , String makeSongUrl, String tempUrl, String questionType, String pIds
            , String freeCId, String vipCId, String uId, String nId, int addType, int is_imp) {
        // Field-level form for callers without a MusicBean, so no "musicBean" extra is set and
        // musicPath is used as given. vipCId goes as "titles" and freeCId as "qIds", while pIds
        // keeps its own name.
        Intent wordChoiceIntent = new Intent(context, WordChoiceActivity.class);
        wordChoiceIntent.putExtra("courseid", courseid);
        wordChoiceIntent.putExtra("title", courseTitle);
        wordChoiceIntent.putExtra("jumpType", 1);
        wordChoiceIntent.putExtra("musicPath", musicPath);
        wordChoiceIntent.putExtra("newWordUrl", newWordUrl);
        wordChoiceIntent.putExtra("enUrl", engUrl);
        wordChoiceIntent.putExtra("cnUrl", tranUrl);
        wordChoiceIntent.putExtra("notesUrl", makeSongUrl);
        wordChoiceIntent.putExtra("tempUrl", tempUrl);
        wordChoiceIntent.putExtra("titles", vipCId);
        wordChoiceIntent.putExtra("pIds", pIds);
        wordChoiceIntent.putExtra("qIds", freeCId);
        wordChoiceIntent.putExtra("questionType", questionType);
        wordChoiceIntent.putExtra("uId", uId);
        wordChoiceIntent.putExtra("nId", nId);
        wordChoiceIntent.putExtra("addType", addType);
        wordChoiceIntent.putExtra("is_imp", is_imp);
        wordChoiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wordChoiceIntent);
    }


    /**
     * 到回顾界面
     */
    public static void startToSpotReadActivity(Context context, MusicBean bean, String questionType, String vipName) {
        // Bean-based launch of ReviewActivity without a result. questionType and vipName come from
        // the caller; the rest come from the bean.
        Intent spotReadIntent = new Intent(context, ReviewActivity.class);
        spotReadIntent.putExtra("mId", bean.getId());
        spotReadIntent.putExtra("musicTitle", bean.getTitle());
        if (bean.downloadEntity != null) {
            spotReadIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            spotReadIntent.putExtra("musicPath", bean.getFileurl());
        }
        spotReadIntent.putExtra("newWordUrl", bean.getSongurl());
        spotReadIntent.putExtra("enUrl", bean.getEnsongurl());
        spotReadIntent.putExtra("cnUrl", bean.getTran_songurl());
        spotReadIntent.putExtra("notesUrl", bean.getMake_songurl());
        spotReadIntent.putExtra("tempUrl", bean.getTemp_url());
        spotReadIntent.putExtra("questionType", questionType);
        spotReadIntent.putExtra("musicModelName", vipName);
        spotReadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(spotReadIntent);
    }

    /**
     * 到听写界面
     */
    public static void startToSilentQuestionActivity(Context context, MusicBean bean, String questionType, int addType) {
        // Opens the dictation screen. The bean's question type goes as "questionType", and the
        // questionType argument goes as "nId".
        Intent silentQuestionIntent = new Intent(context, SilentQuestionActivity.class);
        silentQuestionIntent.putExtra("mId", bean.getId());
        silentQuestionIntent.putExtra("musicTitle", bean.getTitle());
        if (bean.downloadEntity != null) {
            silentQuestionIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            silentQuestionIntent.putExtra("musicPath", bean.getFileurl());
        }
        silentQuestionIntent.putExtra("newWordUrl", bean.getSongurl());
        silentQuestionIntent.putExtra("enUrl", bean.getEnsongurl());
        silentQuestionIntent.putExtra("cnUrl", bean.getTran_songurl());
        silentQuestionIntent.putExtra("notesUrl", bean.getMake_songurl());
        silentQuestionIntent.putExtra("tempUrl", bean.getTemp_url());
        silentQuestionIntent.putExtra("questionType", bean.getQuestion_type());
        silentQuestionIntent.putExtra("nId", questionType);
        silentQuestionIntent.putExtra("addType", addType);
        silentQuestionIntent.putExtra("is_imp", bean.is_imp);
        silentQuestionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(silentQuestionIntent);
    }

    /**
     * 到回顾界面
     */
    public static void startToReviewActivity(Context context, MusicBean bean, String questionType, String courseType, String vipName, int addType) {
        // courseType "17" selects JapanReviewActivity, and any other value, including null,
        // selects ReviewActivity. "17".equals(...) keeps a null courseType from throwing.
        Intent spotReadIntent;
        if ("17".equals(courseType)) {
            spotReadIntent = new Intent(context, JapanReviewActivity.class);
        } else {
            spotReadIntent = new Intent(context, ReviewActivity.class);
        }
        spotReadIntent.putExtra("mId", bean.getId());
        spotReadIntent.putExtra("musicTitle", bean.getTitle());
        if (bean.downloadEntity != null) {
            spotReadIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            spotReadIntent.putExtra("musicPath", bean.getFileurl());
        }
        spotReadIntent.putExtra("newWordUrl", bean.getSongurl());
        spotReadIntent.putExtra("enUrl", bean.getEnsongurl());
        spotReadIntent.putExtra("cnUrl", bean.getTran_songurl());
        spotReadIntent.putExtra("notesUrl", bean.getMake_songurl());
        spotReadIntent.putExtra("tempUrl", bean.getTemp_url());
        spotReadIntent.putExtra("questionType", questionType);
        spotReadIntent.putExtra("musicModelName", vipName);
        spotReadIntent.putExtra("addType", addType);
        // context must really be an Activity: the cast on the next line throws ClassCastException
        // otherwise. The result returns under request code 21, which the other review overloads
        // and jumpCustomClozeActivity also use.
        spotReadIntent.putExtra("musicBean", GsonUtils.objectToString(bean));
        ((Activity) context).startActivityForResult(spotReadIntent, 21);
    }

    /**
     * 到回顾界面
     */
    public static void startToReviewActivity(Context context, int classType, boolean isCanSkip, MusicBean bean, String questionType, String courseType, String vipName, int addType) {
        // Same launch as the six-argument review overload, plus classType and isCanSkip sent as
        // "haveNext". It has the same Activity requirement and request code 21.
        Intent spotReadIntent;
        if ("17".equals(courseType)) {
            spotReadIntent = new Intent(context, JapanReviewActivity.class);
        } else {
            spotReadIntent = new Intent(context, ReviewActivity.class);
        }
        spotReadIntent.putExtra("mId", bean.getId());
        spotReadIntent.putExtra("musicTitle", bean.getTitle());
        if (bean.downloadEntity != null) {
            spotReadIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            spotReadIntent.putExtra("musicPath", bean.getFileurl());
        }
        spotReadIntent.putExtra("newWordUrl", bean.getSongurl());
        spotReadIntent.putExtra("enUrl", bean.getEnsongurl());
        spotReadIntent.putExtra("cnUrl", bean.getTran_songurl());
        spotReadIntent.putExtra("notesUrl", bean.getMake_songurl());
        spotReadIntent.putExtra("tempUrl", bean.getTemp_url());
        spotReadIntent.putExtra("questionType", questionType);
        spotReadIntent.putExtra("musicModelName", vipName);
        spotReadIntent.putExtra("addType", addType);
        spotReadIntent.putExtra("musicBean", GsonUtils.objectToString(bean));
        spotReadIntent.putExtra("classType", classType);
        spotReadIntent.putExtra("haveNext", isCanSkip);
        ((Activity) context).startActivityForResult(spotReadIntent, 21);
    }


    /**
     * 到原文界面
     */
    public static void startOringinalTextActivity(Context context, MusicBean bean, int questionType, String courseType, String vipName, int addType) {
        // Opens OriginalTextActivity without a result and sends questionType as an int. The
        // screen's getter must match that type.
        Intent originalTextIntent = new Intent(context, OriginalTextActivity.class);
        originalTextIntent.putExtra("mId", bean.getId());
        originalTextIntent.putExtra("musicTitle", bean.getTitle());
        if (bean.downloadEntity != null) {
            originalTextIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            originalTextIntent.putExtra("musicPath", bean.getFileurl());
        }
        originalTextIntent.putExtra("newWordUrl", bean.getSongurl());
        originalTextIntent.putExtra("enUrl", bean.getEnsongurl());
        originalTextIntent.putExtra("cnUrl", bean.getTran_songurl());
        originalTextIntent.putExtra("notesUrl", bean.getMake_songurl());
        originalTextIntent.putExtra("tempUrl", bean.getTemp_url());
        originalTextIntent.putExtra("questionType", questionType);
        originalTextIntent.putExtra("musicModelName", vipName);
        originalTextIntent.putExtra("addType", addType);
        originalTextIntent.putExtra("musicBean", GsonUtils.objectToString(bean));
        originalTextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(originalTextIntent);
    }

    /**
     * 到回顾界面
     */
    public static void startToReviewActivity(Context context, MusicBean bean, String questionType, String courseType, String vipName, int addType, int isSkip) {
        // Same as the six-argument review overload, plus the int isSkip sent under "spotType". It
        // needs an Activity context for request code 21.
        Intent spotReadIntent;
        if ("17".equals(courseType)) {
            spotReadIntent = new Intent(context, JapanReviewActivity.class);
        } else {
            spotReadIntent = new Intent(context, ReviewActivity.class);
        }
        spotReadIntent.putExtra("mId", bean.getId());
        spotReadIntent.putExtra("musicTitle", bean.getTitle());
        if (bean.downloadEntity != null) {
            spotReadIntent.putExtra("musicPath", bean.downloadEntity.getFileurl());
        } else {
            spotReadIntent.putExtra("musicPath", bean.getFileurl());
        }
        spotReadIntent.putExtra("newWordUrl", bean.getSongurl());
        spotReadIntent.putExtra("enUrl", bean.getEnsongurl());
        spotReadIntent.putExtra("cnUrl", bean.getTran_songurl());
        spotReadIntent.putExtra("notesUrl", bean.getMake_songurl());
        spotReadIntent.putExtra("tempUrl", bean.getTemp_url());
        spotReadIntent.putExtra("questionType", questionType);
        spotReadIntent.putExtra("musicModelName", vipName);
        spotReadIntent.putExtra("addType", addType);
        spotReadIntent.putExtra("musicBean", GsonUtils.objectToString(bean));
        spotReadIntent.putExtra("spotType", isSkip);
        ((Activity) context).startActivityForResult(spotReadIntent, 21);
    }

    /**
     * 到完形填空
     */
    /**
     * As the seven-argument form; the cloze screen takes no catalogue id (nId).
     */
    public static void startToClozeTestActivity(Context context, String mId, String musicName, String questionType, String menuName, int jumpType, int addType, String nId) {
        startToClozeTestActivity(context, mId, musicName, questionType, menuName, jumpType, addType);
    }

    /**
     * Opens the cloze screen on the question of an error record (its qid).
     */
    public static void startToClozeTestActivity(Context context, String musicName, String questionType, int addType, String nId, ErrorEntity item) {
        // item must be non-null because its qid is read for mId. menuName goes as null and
        // jumpType as 0, so the screen gets a null "menus" and position 0.
        startToClozeTestActivity(context, item.qid, musicName, questionType, null, 0, addType);
    }

    public static void startToClozeTestActivity(Context context, String mId, String musicName, String questionType, String menuName, int jumpType, int addType) {
        // jumpType is stored under "position" and menuName under "menus"; the other keys keep
        // their parameter names.
        Intent clozeTestIntent = new Intent(context, ClozeTestActivity.class);
        clozeTestIntent.putExtra("mId", mId);
        clozeTestIntent.putExtra("musicTitle", musicName);
        clozeTestIntent.putExtra("questionType", questionType);
        clozeTestIntent.putExtra("position", jumpType);
        clozeTestIntent.putExtra("menus", menuName);
        clozeTestIntent.putExtra("addType", addType);
        clozeTestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(clozeTestIntent);
    }


    /**
     * 到应用管理界面
     */
    public static void startAppSettings(Context context) {
        // Opens the system app-details page. The "package:" URI built from this app's own package
        // name tells Settings which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 到自定义完形填空
     */
    @Deprecated
    public static void jumpCustomClozeActivity(Context context, MusicBean homeBean, String menuName) {
        // Without a logged-in user the method returns silently. The uid sent to the screen comes
        // from that entity, not from a parameter.
        UserEntity userEntity = Utils.getApplicationUserEntity();
        if (userEntity == null) {
            return;
        }
        Intent customCloseIntent = new Intent(context, CustomClozeActivity.class);
        customCloseIntent.putExtra("mId", homeBean.getId());
        customCloseIntent.putExtra("uId", userEntity.getUid());
        customCloseIntent.putExtra("musicName", homeBean.getTitle());
        customCloseIntent.putExtra("tempUrl", homeBean.getTemp_url());
        customCloseIntent.putExtra("nId", menuName);
        customCloseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(customCloseIntent);
    }


    /**
     * 到自定义完形填空
     */
    public static void jumpCustomClozeActivity(Context context, MusicBean bean, int addType, String title) {
        UserEntity userEntity = Utils.getApplicationUserEntity();
        if (userEntity == null) {
            return;
        }
        // Same null-user guard as the deprecated form. This form adds addType and the serialised
        // bean, and sends the title under "nId".
        Intent customCloseIntent = new Intent(context, CustomClozeActivity.class);
        customCloseIntent.putExtra("mId", bean.getId());
        customCloseIntent.putExtra("uId", userEntity.getUid());
        customCloseIntent.putExtra("musicName", bean.getTitle());
        customCloseIntent.putExtra("tempUrl", bean.getTemp_url());
        customCloseIntent.putExtra("addType", addType);
        customCloseIntent.putExtra("nId", title);
        customCloseIntent.putExtra("musicBean", GsonUtils.objectToString(bean));
        // An Activity caller gets a result under request code 21 with no new task. Any other
        // Context cannot receive a result, so the launch gets NEW_TASK and plain startActivity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(customCloseIntent, 21);
        } else {
            customCloseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(customCloseIntent);
        }
    }

    /**
     * 到听写填空
     */
    /**
     * As the five-argument form; the fill screen takes no question id (qId).
     */
    public static void startSilentFillActivity(Context context, String cName, String cId, int addType, String nId, String qId) {
        startSilentFillActivity(context, cName, cId, addType, nId);
    }

    public static void startSilentFillActivity(Context context, String cName, String cId, int addType, String nId) {
        // Keys differ from parameter names: cName goes as "title", cId as "id", addType as "type"
        // and nId as "questionType".
        Intent silentFillIntent = new Intent(context, SilentFillActivity.class);
        silentFillIntent.putExtra("title", cName);
        silentFillIntent.putExtra("id", cId);
        silentFillIntent.putExtra("type", addType);
        silentFillIntent.putExtra("questionType", nId);
        silentFillIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(silentFillIntent);
    }

    /**
     * 到试题界面
     */
    public static void startQuestionActivity(Context context, String cId, int type, String vipCourseName
            , String unitName) {
        // Keys differ from parameter names: cId goes as "mId", type as "addType", vipCourseName as
        // "questionType" and unitName as "title".
        Intent questionIntent = new Intent(context, QuestionActivity.class);
        questionIntent.putExtra("mId", cId);
        questionIntent.putExtra("addType", type);
        questionIntent.putExtra("questionType", vipCourseName);
        questionIntent.putExtra("title", unitName);
        questionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(questionIntent);
    }

    /**
     * 到登录界面
     */
    public static void startToLoginActivity(Context context) {
        // No extras are set, so LoginActivity opens in its default state.
        Intent mainInfoIntent = new Intent(context, LoginActivity.class);
        mainInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainInfoIntent);
    }


    /**
     * type is sent under "uId". No musicPath extra is set, so this screen receives only the bean's
     * id, title and text urls.
     */
    public static void jumpSpotReadSentenceActivity(Context context, MusicBean bean, String type) {
        Intent spotReadSentenceIntent = new Intent(context, SpotReadSentenceActivity.class);
        spotReadSentenceIntent.putExtra("mId", bean.getId());
        spotReadSentenceIntent.putExtra("uId", type);
        spotReadSentenceIntent.putExtra("musicName", bean.getTitle());
        spotReadSentenceIntent.putExtra("tempUrl", bean.getTemp_url());
        spotReadSentenceIntent.putExtra("newWordUrl", bean.getSongurl());
        spotReadSentenceIntent.putExtra("enUrl", bean.getEnsongurl());
        spotReadSentenceIntent.putExtra("cnUrl", bean.getTran_songurl());
        spotReadSentenceIntent.putExtra("notesUrl", bean.getMake_songurl());
        spotReadSentenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(spotReadSentenceIntent);
    }

    /**
     * 到搜索界面
     */
    public static void startToSearchGradeActivity(Context context) {
        // No extras are set, so the search screen starts empty.
        Intent searchGradeIntent = new Intent(context, SearchGradeActivity.class);
        searchGradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(searchGradeIntent);
    }


    /**
     * The keys are crossed relative to the parameter names: vipCId goes as "uId" and uId as "nId".
     * AddTestToGroupActivity reads them under those keys.
     */
    public static void startToAddTestToGroupActivity(Context context, String vipCId, String uId) {
        Intent addTestToGroupIntent = new Intent(context, AddTestToGroupActivity.class);
        addTestToGroupIntent.putExtra("uId", vipCId);
        addTestToGroupIntent.putExtra("nId", uId);
        addTestToGroupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(addTestToGroupIntent);
    }

    /**
     * 到h5跳转页
     */
    public static void startHtml5Activity(Context context, String cName, String cId) {
        // cId is sent as "url", so callers must put the page address in that argument; cName
        // becomes the page title.
        Intent h5Intent = new Intent(context, H5Activity.class);
        h5Intent.putExtra("title", cName);
        h5Intent.putExtra("url", cId);
        h5Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(h5Intent);
    }

}
