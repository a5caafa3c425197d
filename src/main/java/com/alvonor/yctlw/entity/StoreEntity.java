/*
 * Holds seven values. Name, logo, packname, code and download have only getters, so code outside
 * this class can fill them only by reflection. versionName and isRenew can be changed after the
 * object is built.
 */
package com.alvonor.yctlw.entity;

public class StoreEntity {
    private String name;
    private String logo;
    private String packname;
    private String code;
    private String download;
    private String versionName;
    /**
     * False until setRenew is called.
     */
    private boolean isRenew;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getPackname() {
        return packname;
    }

    public String getCode() {
        return code;
    }

    public String getDownload() {
        return download;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isRenew() {
        return isRenew;
    }

    public void setRenew(boolean isRenew) {
        this.isRenew = isRenew;
    }
}
