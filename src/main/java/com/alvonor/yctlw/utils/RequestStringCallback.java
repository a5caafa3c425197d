/*
 * Abstract okhttp-utils StringCallback base that carries a type tag and two untyped extra objects
 * with each request. One handler can then tell apart calls to the same endpoint and read the
 * context back in the response. type stays -1 when the no-arg constructor is used and setType is
 * never called.
 */
package com.alvonor.yctlw.utils;

import com.zhy.http.okhttp.callback.StringCallback;

public abstract class RequestStringCallback extends StringCallback {
    protected int type = -1;
    private  Object extend;
    private Object extend2;

    /** 区分相同接口请求
     * @param type
     */
    public RequestStringCallback(int type) {
        this.type = type;
    }

    public RequestStringCallback() {

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getExtend() {
        return extend;
    }

    public Object getExtend2() {
        return extend2;
    }

    public void setExtend(Object extend) {
        this.extend = extend;
    }

    public void setExtend2(Object extend2) {
        this.extend2 = extend2;
    }
}
