/*
 * Serializable description of a share: object id, title, text, image, site and link fields, plus a
 * share type. Most getters fill a null field with a fixed default and store it, so the object
 * keeps that default afterwards. A later setter call with null brings the default back on the next
 * read. objectId is the only text field with no default, and shareType starts at 0, which equals
 * IMAGE.
 */
package com.alvonor.yctlw.bean;

import java.io.Serializable;

public class ShareVo implements Serializable{

    private String objectId = null;

    private String shareTitle = null;
    private String shareTitleUrl = null;
    private String shareText = null;
    private String shareImgUrl = null;
    private String shareSite = null;

    private String shareSiteUrl = null;
    private String shareUrl = null;

    private String shareWeiboTextUrl = null;

    public String getShareWeiboTextUrl() {
        // Only null triggers the default; any non-null value set earlier is returned as is, and
        // the first read writes the default into the field.
        if(shareWeiboTextUrl == null){
            shareWeiboTextUrl = "示例站点 http://www.share-site.example";
        }
        return shareWeiboTextUrl;
    }

    public void setShareWeiboTextUrl(String shareWeiboTextUrl) {
        this.shareWeiboTextUrl = shareWeiboTextUrl;
    }

    public String getShareUrl() {
        if(shareUrl == null){
            shareUrl = "http://www.app-host.example/download";
        }
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Meant to hold IMAGE, URL or TEXT, but the setter accepts any int without checking.
     */
    private int shareType;
    public static final int IMAGE = 0x00;
    public static final int URL = 0x01;
    public static final int TEXT = 0x02;

    public ShareVo() {
    }

    /**
     * Leaves shareTitleUrl, shareSite, shareSiteUrl and shareWeiboTextUrl null, so their getters
     * return defaults.
     */
    public ShareVo(String objectId, String shareTitle, String shareText, String shareImgUrl, String shareUrl) {
        this.objectId = objectId;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareImgUrl = shareImgUrl;
        this.shareUrl = shareUrl;
    }

    /**
     * Sets every text field; any argument passed as null still falls back to its getter's default.
     */
    public ShareVo(String objectId, String shareTitle, String shareTitleUrl, String shareText, String shareImgUrl, String shareSite, String shareSiteUrl, String shareUrl,String shareWeiboTextUrl) {
        this.objectId = objectId;
        this.shareTitle = shareTitle;
        this.shareTitleUrl = shareTitleUrl;
        this.shareText = shareText;
        this.shareImgUrl = shareImgUrl;
        this.shareSite = shareSite;
        this.shareSiteUrl = shareSiteUrl;
        this.shareUrl = shareUrl;
        this.shareWeiboTextUrl = shareWeiboTextUrl;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getShareTitle() {
        // Title, text and site share the same default label.
        if(shareTitle == null){
            shareTitle = "示例应用";
        }
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareTitleUrl() {
        if(shareTitleUrl == null){
            shareTitleUrl = "http://www.app-host.example/download";
        }
        return shareTitleUrl;
    }

    public void setShareTitleUrl(String shareTitleUrl) {
        this.shareTitleUrl = shareTitleUrl;
    }

    public String getShareText() {
        if(shareText == null){
            shareText = "示例应用";
        }
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareImgUrl() {
        if(shareImgUrl == null){
            shareImgUrl = "http://www.app-host.example/st/img/share.jpg";
        }
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getShareSite() {
        if(shareSite == null){
            shareSite = "示例应用";
        }
        return shareSite;
    }

    public void setShareSite(String shareSite) {
        this.shareSite = shareSite;
    }

    public String getShareSiteUrl() {
        if(shareSiteUrl == null){
            shareSiteUrl = "http://www.app-host.example/download";
        }
        return shareSiteUrl;
    }

    public void setShareSiteUrl(String shareSiteUrl) {
        this.shareSiteUrl = shareSiteUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
