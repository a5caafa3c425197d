/*
 * Wraps an iFlytek SpeechRecognizer for cloud dictation. One of the createRecognizer overloads
 * must run first: it builds the recognizer with the language chosen by flag, silence endpoints and
 * a wav recording path. mIatStartListening then starts a session, and the recognizer callbacks
 * pass the growing text, the start signal and error codes to the IflytekListener given at
 * construction. mIatStop ends or cancels the session.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class IflytekUtils {

	private Context context;
	private InterfaceUtil.IflytekListener listener;
	private SpeechRecognizer mIat;
	/**
	 * Holds the text pieces of one session; it is cleared at each start and after a last result.
	 */
	private StringBuffer buffer = new StringBuffer();

	public IflytekUtils(Context context, InterfaceUtil.IflytekListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static void setSpeechEvaluatorParams(String language) {
	}

	public void createRecognizer(int flag) {
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);

		mIat.setParameter("params", null);
		mIat.setParameter("engine_type", "cloud");
		//设置返回结果格式
		mIat.setParameter("result_type", "plain");
		//设置语言
		if(languages[flag].equals("zh_cn")) {
			// flag indexes languages: 0 is Chinese with the mandarin accent, 1 English and 2
			// Japanese, and any other value throws ArrayIndexOutOfBoundsException.
			mIat.setParameter("language", languages[flag]);
			mIat.setParameter("accent", "mandarin");
		}else {
			mIat.setParameter("language", languages[flag]);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", "4000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("audio_format","wav");
		// Every session writes over the same iat.wav in the msc folder of external storage.
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
	}

	public void createRecognizer(int flag, long time,String determine) {
		// Same setup as the other overload, except both silence endpoints use time and the audio
		// goes to msc/<determine>.wav, so different determine values keep separate recordings.
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);

		mIat.setParameter("params", null);
		mIat.setParameter("engine_type", "cloud");
		//设置返回结果格式
		mIat.setParameter("result_type", "plain");
		//设置语言
		if(languages[flag].equals("zh_cn")) {
			mIat.setParameter("language", languages[flag]);
			mIat.setParameter("accent", "mandarin");
		}else {
			mIat.setParameter("language", languages[flag]);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", String.valueOf(time));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", String.valueOf(time));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("audio_format","wav");
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+ "/msc/" + determine + ".wav");
	}

	/**
	 * 初始化成功后开始录音
	 */
	public void mIatStartListening() {
		// Does nothing until a createRecognizer call has set mIat. Each take starts with an empty buffer.
		if (mIat != null) {
			buffer.setLength(0);
			mIat.startListening(mRecognizerListener);
		}
	}

	/**
	 * isDestroy takes effect only together with isCancel, and without isCancel the session is only
	 * stopped.
	 */
	public void mIatStop(boolean isCancel, boolean isDestroy) {
		if (mIat != null) {
			if (isCancel) {
				mIat.cancel(); // 取消识别回调
				if (isDestroy) {
					mIat.destroy(); // 销毁识别控件
				}
			} else {
				mIat.stopListening(); // 停止识别
			}
		}
	}

	public static void setSpeechSynthesizerParam(String language) {
	}

	/**
	 * 初始化监听器。
	 */
	private final InitListener mInitListener = code -> {
		// The lambda reads listener when it is called, not when the field is built, so it sees the
		// value the constructor set; any non-zero init code goes to onError.
		if (code != 0) {
			if(listener != null) {
				listener.onError(code);
			}
		}
	};

	/**
	 * 识别监听器。
	 */
	private final RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			if(listener != null) {
				listener.onBegin();
			}
		}

		@Override
		public void onError(SpeechError error) {
			if(listener != null) {
				listener.onError(error.getErrorCode());
			}
		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each call appends the new piece and sends the whole text so far: pieces "a" then "b"
			// deliver "a" and then "ab" with isLast true. The buffer is cleared on the last piece
			// only when a listener is set.
			buffer.append(results.getResultString());
			if(listener != null) {
				listener.onResult(buffer.toString(),isLast);
				if(isLast) {
					buffer.setLength(0);
				}
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			 if(20001 == eventType) {
				// 会话事件时输出本次会话ID
				 L.d("session id =" + obj.getString("session_id"));
			 }
		}
	};

	/**
	 * Lookup table for the flag argument of createRecognizer; because it is static, it exists
	 * before any instance is made.
	 */
	private static final String[] languages = {"zh_cn","en_us","ja_jp"};

}
