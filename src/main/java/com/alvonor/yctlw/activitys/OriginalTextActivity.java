/*
 * Reuses the ReviewActivity screen for the original text. It changes only the title, which comes
 * from a string resource, and the result listener, which is an OriginalTextResultListener bound to
 * this activity.
 */
package com.alvonor.yctlw.activitys;

import com.xs.impl.ResultListener;

/**
 * 原文：与课文回顾相同的逐句跟读，评测结果由OriginalTextResultListener处理
 */
public class OriginalTextActivity extends ReviewActivity {

    @Override
    protected String screenTitle() {
        return getString(com.alvonor.yctlw.R.string.original_text);
    }

    @Override
    protected ResultListener createResultListener() {
        return new OriginalTextResultListener(this);
    }
}
