/*
 * Wraps the HCI cloud SDK setup for Japanese handwriting recognition behind one lazily created
 * shared instance. Its methods cover system init with account keys and directories, an
 * authorization check with refresh, recognition init with resources copied from assets, and
 * building a config and starting a session. That config and session are what the recognition
 * helper receives. Each step reports failure as null or false rather than throwing.
 */
package com.alvonor.yctlw.utils.tts;

import android.content.Context;

import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.api.hwr.HciCloudHwr;
import com.sinovoice.hcicloudsdk.common.AuthExpireTime;
import com.sinovoice.hcicloudsdk.common.InitParam;
import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;
import com.sinovoice.hcicloudsdk.common.hwr.HwrInitParam;

import java.io.File;

public class TtsUtil {

    private static TtsUtil mInstance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TtsUtil getInstance() {
        if (mInstance == null) {
            mInstance = new TtsUtil();
        }
        return mInstance;
    }

    public InitParam initParam(Context context) {
        // 获取配置信息
        InitParam initparam = new InitParam();

        // 获取应用的外部存储目录
        String sdPath = context.getExternalFilesDir("Tts").getAbsolutePath();

        // Authorization files go under sinovoice/auth/ inside the app's external Tts files
        // directory.
        String authDirPath = sdPath + File.separator + "sinovoice" + File.separator + "auth" + File.separator;
        // 前置条件：无
        File fileDir = new File(authDirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // 配置 init 需要的参数
        // 灵云云服务的接口地址
        initparam.addParam("cloudUrl", AccountInfo.getInstance().getCloudUrl());
        // 应用的开发者 key
        initparam.addParam("developerKey", AccountInfo.getInstance().getDeveloperKey());
        // 应用的 key
        initparam.addParam("appKey", AccountInfo.getInstance().getAppKey());
        // 配置日志参数
        String logPath = sdPath;
        // 设置授权文件所在路径
        initparam.addParam("authPath", authDirPath);

        // 设置日志参数
        initparam.addParam("logFilePath", logPath);
        int logLevel = 5;
        // 设置日志等级
        initparam.addParam("logLevel", "" + logLevel);
        int ret = HciCloudSys.hciInit(initparam.getStringConfig(),context);
        // 0 表示成功，101 表示已经初始化
        if(ret!=0&&ret!=101) {
            return null;
        }else{
            return initparam;
        }
    }

    /**
     * <p>
     * 方法概述：查看授权并且测试能否更新 </p>
     */
    public boolean checkAuthAndUpdateAuth() {
        // 获取系统授权到期时间

        int initResult = 0;

        boolean isNeedUpload = false;
        AuthExpireTime objExpireTime = new AuthExpireTime();
        initResult = HciCloudSys.hciGetAuthExpireTime(objExpireTime);

        if (initResult == 0) {
            // 显示授权日期
            long expireTime = objExpireTime.getExpireTime() * 1000L;
            if (expireTime > System.currentTimeMillis()) {
                // 提示或设置授权日期
            } else {
                // 提示授权过期
                isNeedUpload = true;
            }
        } else {
            // 提示系统未授权
            isNeedUpload = true;
        }
        // hciCheckAuth runs only when the expiry query failed or the expiry has passed, and its
        // code decides the result; otherwise this returns true at once.
        if (isNeedUpload) {
            // 更新授权
            int ret = HciCloudSys.hciCheckAuth();
            return ret == 0;
        } else {
            return true;
        }
    }

    /**
     * <p> 方法概述：初始化手写识别，加载识别资源 </p>
     */
    public boolean initHwrInitParam(Context context, AccountInfo accountInfo) {
        // 根据需要设置初始化参数
        HwrInitParam param = new HwrInitParam();
        // 获取应用内部存储目录
        String sdcardDir = context.getFilesDir().getAbsolutePath();
        // 设置识别所有资源文件路径
        String dataPath = sdcardDir + File.separator + "sinovoice" + File.separator
                + "data";
        param.addParam("dataPath", dataPath);

        // 将assets中的资源拷贝到资源目录中
        HciCloudHelper.copyAssetsFiles(context, dataPath);
        // The capability key given at init must match the one set in the recognition config.
        param.addParam("initCapKeys", accountInfo.getCapKey());

        // 初始化手写识别
        int initResult = HciCloudHwr.hciHwrInit(param.getStringConfig());

        return initResult == 0;
    }

    /**
     * 设置手写识别的配置参数
     *
     * @param accountInfo 提供系统CapKey的账号信息
     */
    public HwrConfig initHwrConfig(AccountInfo accountInfo) {
        HwrConfig config = new HwrConfig();
        // 设置识别的语言种类为日语
        config.addParam("resPrefix", "ja/");
        config.addParam("capKey", accountInfo.getCapKey());
        return config;
    }

    /**
     * <p> 方法概述：创建session </p>
     */
    public Session initSession() {
        // 创建Session
        return new Session();
    }

    /**
     * <p> 方法概述：开启session </p>
     */
    public boolean startSession(HwrConfig hwrConfig, Session session) {

        // session开启
        int sessionStart = HciCloudHwr.hciHwrSessionStart(hwrConfig.getStringConfig(), session);

        // The session object passed in becomes the started session that the recognition call later
        // uses, and only return code 0 counts as success.
        return sessionStart == 0;
    }

}
