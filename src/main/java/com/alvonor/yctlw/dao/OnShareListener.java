/*
 * Callback with one method that receives a boolean flag and a ShareVo.
 */
package com.alvonor.yctlw.dao;

import com.alvonor.yctlw.bean.ShareVo;

public interface OnShareListener {
    void onShareResult(boolean isShare, ShareVo shareVo);
}
