/*
 * Shows a centered, title-less dialog that lists four question-type labels in a two-column grid
 * and reports the tapped position to an OnQuestionSelectListener. The constructor fixes the labels
 * and the width fraction. onCreate runs on first show and applies the window settings, then the
 * cancel flags, then builds the list.
 */
package com.alvonor.yctlw.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.AdapterErrorQuestion;

import java.util.Arrays;

public class ErrorQuestionDialog extends Dialog {
	/**
	 * The dialog width is this fraction of the display width, 4/5 as set in the constructor.
	 */
	public final int widthNumerator;
	public final int widthDenominator;
	public final String[] questionTypes;
	public boolean touchCancelable = true;//默认可取消
	public boolean enabled = true;
	public Context context;
	public OnQuestionSelectListener listener;
    public int selectedPosition;
    public int selectedIndex;

    public interface OnQuestionSelectListener {
		void onSelect(int position);
	}

	public ErrorQuestionDialog(Context context, OnQuestionSelectListener listener) {
		super(context);
		this.context = context;
        this.listener = listener;
        // The array order fixes the positions sent to onSelect: 0 is the first label and 3 is the
        // multiple-choice cloze entry.
        questionTypes = new String[]{
                context.getString(R.string.fill_question),
                context.getString(R.string.question_name_0301),
                "完型填空(单选)",
                "完型填空(多选)"};
		widthNumerator = 4;
		widthDenominator = 5;
	}

	//设置dialog是否可取消
	public void setTouchCancelable(boolean touchCancelable) {
		// Only onCreate reads this, so it takes effect only when called before the dialog is first
		// shown.
		this.touchCancelable = touchCancelable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.bottom_menu_animation);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐去标题
		setContentView(R.layout.dialog_error_question);

		// 获取和mDialog关联的当前窗口的属性，从而设置它在屏幕中显示的宽高
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Multiplying before dividing keeps the integer math useful: a 1080 px display gives 1080
		// * 4 / 5 = 864 px, while 4 / 5 on its own would truncate to 0.
		attributes.width = display.getWidth() * widthNumerator / widthDenominator;
		window.setAttributes(attributes);

		setCanceledOnTouchOutside(touchCancelable);//点击外面，能否取消
		setCancelable(touchCancelable);//返回能否取消
		setupList();
	}

	@SuppressLint("SetTextI18n")
	private void setupList() {
		RecyclerView errorList = (RecyclerView) findViewById(R.id.list_error);
		BaseQuickAdapter adapter = new AdapterErrorQuestion(Arrays.asList(questionTypes));
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
		// With no listener the tap is ignored; position indexes questionTypes.
		adapter.setOnItemClickListener((adapter1, view, position) -> {
			if(listener!=null){
			    listener.onSelect(position);
            }
        });
        errorList.setLayoutManager(layoutManager);
		errorList.setAdapter(adapter);

	}
}
