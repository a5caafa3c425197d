/*
 * Base fragment that hands repeat login to a BaseActivity host and builds a non-cancelable loading
 * dialog on request.
 */
package com.alvonor.yctlw.fragments;

import android.support.v4.app.Fragment;

import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.views.LoadingDialog;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null until initBaseLoadingDialog runs; each call replaces the dialog without dismissing the
     * old one.
     */
    public LoadingDialog dialog;

    /**
     * 其他设备登录：交给所在的BaseActivity处理
     */
    public void repeatLogin() {
        // When detached, getActivity() is null, the check fails and the call is dropped.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).repeatLogin();
        }
    }

    /**
     * 初始化加载对话框
     */
    public void initBaseLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }
}
