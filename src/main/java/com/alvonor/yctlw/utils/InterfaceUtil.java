/*
 * Collects the app's callback interfaces as nested types of one holder class, so screens and
 * utilities share one set of listener contracts. Many of them pair a success method with an error
 * method that takes a message or a code. Two of them adapt PopupKeyboardUtil's listeners through
 * default methods.
 */
package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.TransResultGson;

import java.util.List;

import okhttp3.Call;

/**
 * 用于构建所有事件传递的接口
 */
public class InterfaceUtil {

	public interface OnTypeClickListener {

		/**
		 * 类型点击
		 */
		void onTypeClickListener(int typeId,int type);
	}

	public interface OnExpandListTypeListener {

		/**
		 * 分类课程点击
		 */
		void onExpandListTypeListener(int groupPosition,int childPosition,int childId,int id);

	}

	public interface OnRateListener {
		void onSuccess(List<Rate> rates);
		void onError(String message);
	}

	public interface EngineListener {
		void onBegin();
		void onResult(String result);
		void onEnd(int id,String data);
	}

	// 下载结果
	public interface OnDownCompletedListener {
		void onComplete(MusicBean data);
		void onError();
	}

	/**
	 * 分类子项点击回调
	 */
	public interface ClassifyChildOnItemListener {
		void onItemListener(String name,String url,String type,String tag);
	}


	/**
	 * 文件数量结果
	 */
	public interface FileNumResultListener {
		void onSuccess(int num);

		void onError(String data);
	}

	/**
	 * 删除文件结果
	 */
	public interface FileDeleteResultListener {
		void onSuccess();

		void onError(String data);
	}

	/**
	 * 翻译返回结果
	 */
	public interface TranslateResultListener {
		void onSuccess(TransResultGson resultGson);

		void onError(String info);
	}

	/**
	 * 选择语言完成或语言监听
	 */
	public interface ChoiceLanguageListener {
		void onChoice(String type);
	}

	/**
	 * 语音翻译结果
	 */
	public interface VoiceTransListener {
		/**
		 * 执行成功
		 */
		void onResult(TransResultGson data);

		/**
		 * 执行失败
		 */
		void onError(String data);

		/**
		 * 开始录制
		 */
		void onBegin(String db);
	}

	/**
	 * 收藏课程结果回调
	 */
	public interface CollectionResultGradeListener {
		void onSuccess();

		void onError(String data);
	}

	/**
	 * 收藏点击回调
	 */
	public interface CollectionGradeListener {
		void onClick(GradeGson data);
	}

	/**
	 * 日文转罗马字
	 */
	public interface JapaneseToRomeListener {
		void onSuccess(int mIndex);

		void onError(String data);
	}

	/**
	 * 组合练习选项监听结果
	 */
	public interface GroupExamChoiceListener {
		void onChoice(int num, boolean isCorrect);
	}

	/**
	 * 讯飞语音识别回调
	 */
	public interface IflytekListener {
		/**
		 * IflytekUtils calls onResult with all text of the session so far, onError with either a
		 * non-zero init code or the recognizer's error code, and onBegin when the recorder is
		 * ready for speech.
		 */
		void onResult(String data,boolean isLast);
		void onError(int num);
		void onBegin();
	}

	public interface VipPayListener {
		void onVipPay(String orderId, String orderType,String token);
		void onPhonePay(String phone,String username,List<String> colleges);
	}

	public interface VideoControlListener {
		void onModelControl(int isModel);
		void onTimeBarChange(int time);
	}

	public interface GetBuildListener {
		//网络请求回调
		void onError(Call call, Exception e, int id);
		/**
		 * Failures bring the OkHttp Call and the exception, and both methods carry an int id.
		 */
		void onResponse(String data, int id);
	}

	public interface BindPhoneListener {
		void onSuccess(String token);
		void onBack();
		void onError(String error);
	}

	public interface QuestionScoreListener {
		void onSuccess(double score);
		void onError(String error);
	}

	public interface OnDialogDissmissListener {
		void onDismiss();
	}

	public interface OnAnimationListener {
		void onAnimationEnd(int index);
	}

	/**
	 * PopupKeyboardUtil's finish listener under the name the fill screens use.
	 */
	public interface InputOverUtil extends PopupKeyboardUtil.InputFinishListener {
		void onInputOver(String content);

		/**
		 * Implementers write only onInputOver, and each inputHasOver call from PopupKeyboardUtil
		 * is forwarded to it unchanged.
		 */
		@Override
		default void inputHasOver(String result) {
			onInputOver(result);
		}
	}

	/**
	 * PopupKeyboardUtil's input listener under the name the fill screens use.
	 */
	public interface InputUtil extends PopupKeyboardUtil.InputListener {
		void onResponse(String content, boolean isDelete);

		/**
		 * Forwards inputHas unchanged, isDelete included, so implementers only write onResponse.
		 */
		@Override
		default void inputHas(String result, boolean isDelete) {
			onResponse(result, isDelete);
		}
	}

}
