/*
 * Hides the soft keyboard and remembers which view had it, so restore can bring it back. save
 * keeps the view only when hiding succeeded and the view is a TextView; restore requests focus,
 * shows the keyboard again and clears the saved view.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 输入法焦点
 */
public class ImmFocus {
	protected View mLastFocus;

	/**
	 * 保存当前的输入法焦点
	 * 
	 * @param focus
	 *            - 输入法焦点
	 */
	public void save(View focus) {
		mLastFocus = focus;
		// The hide is attempted for any non-null view, even one that is not a TextView, before the
		// check decides whether to keep it.
		if ((mLastFocus != null)
				&& !(ImmFocus.show(false, mLastFocus) && (mLastFocus instanceof TextView)))
			mLastFocus = null;
	}

	/**
	 * 恢复上次保存的输入法焦点
	 */
	public void restore() {
		if (mLastFocus != null) {
			ImmFocus.show(true, mLastFocus);
			mLastFocus = null;
		}
	}

	/**
	 * Sets the view without hiding anything, so the next restore shows the keyboard for it.
	 */
	public void setFocus(View focus) {
		mLastFocus = focus;
	}

	/**
	 * 显示或隐藏输入法
	 * 
	 * @param focus
	 *            - 输入法焦点
	 * @param show
	 *            - true 显示输入法，false 隐藏输入法
	 * @return 成功执行, 返回true, 否则返回false
	 */
	public static boolean show(boolean show, View focus) {
		InputMethodManager imm = (InputMethodManager) focus.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			focus.requestFocus();
			return imm.showSoftInput(focus, 0);
		} else
			return imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
