/*
 * Wraps a speech evaluation engine so callers can start, pause, stop and cancel recordings that
 * are scored against reference text, pinyin or a reference id. A Build chooses the engine
 * managers, the audio type and an STSoundLister. Each start method fills a RecordSetting and hands
 * it to stSkEgnManager if it is set, otherwise to skEgnManager, and otherwise reports an error to
 * the listener. The shared onRecorderListener vibrates when recording starts, parses each score
 * JSON to choose between soundEnd and soundError, and turns a failed start into a broadcast or an
 * error.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stkouyu.CustomParam;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecorderListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;
import com.stkouyu.util.MyUtil;
import com.alvonor.yctlw.entity.STWordSoundEntity;

import common.text.format.util.TextFormatter;

import java.util.ArrayList;

public class STSoundBuild {
	public final SkEgnManager skEgnManager;
	public final STSkEgnManager stSkEgnManager;
	public final Context context;
	public final String audioType;
	public final Vibrator mVibrator;

	public final STSoundLister stSoundLister;

	public int playPosition;

	public STSoundBuild(Build build) {
		context = build.context;
		audioType = build.audioType;
		skEgnManager = build.skEgnManager;
		stSoundLister = build.stSoundLister;
		stSkEgnManager = build.stSkEgnManager;
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Follows the same manager order as the start methods, so with both managers set only
	 * stSkEgnManager is cancelled; with neither set, the listener gets the error text.
	 */
	public void cancelSound() {
		if (stSkEgnManager != null) {
			stSkEgnManager.cancel();
		} else if (skEgnManager != null) {
			skEgnManager.cancel();
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	public int getPlayPosition() {
		return playPosition;
	}

	public void initCloudEngine(String coreType) {
		// 初始化引擎
		// 当前引擎类型为空时，才调用初始化方法
		String engineType = STSkEgnManager.getInstance(context).getCurrentEngineType();
		// The cloud engine is initialized only while the current engine type is empty, so calls
		// made after it has one do nothing.
		if (MyUtil.isNull(engineType)) {
			EngineSetting instance = EngineSetting.getInstance(context);
			// 设置初始化回调监听
			instance.setOnInitEngineListener(new OnInitEngineListener() {
				@Override
				public void onStartInitEngine() {

				}

				@Override
				public void onInitEngineSuccess() {
				}

				@Override
				public void onInitEngineFailed() {
					if (stSoundLister != null) {
						stSoundLister.soundError("未初始化或初始化失败");
					}
				}
			});
			STSkEgnManager.getInstance(context).initCloudEngine("YOUR_APP_KEY", "YOUR_SECRET_KEY", coreType, instance);
		}
	}

	public void pauseSound() {
		if (stSkEgnManager != null) {
			stSkEgnManager.pauseRecord();
		} else if (skEgnManager != null) {
			skEgnManager.pauseRecord();
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	/**
	 * Releases only stSkEgnManager; a build that holds only skEgnManager does nothing here.
	 */
	public void recycle() {
		if (stSkEgnManager != null) {
			stSkEgnManager.recycle();
		}
	}

	/**
	 * Passes externally captured audio to stSkEgnManager, with lenght as the byte count; without
	 * that manager the bytes are dropped.
	 */
	public void sSoundFeedWithCustomAudio(byte[] bytes, int lenght) {
		if (stSkEgnManager != null) {
			stSkEgnManager.skegn_feed(bytes, lenght);
		}
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	public void startPinYinSound(String refText, String coreType, String path, String name) {
		String chineseTxt = refText.trim();
		// Syllables are split on single spaces, so consecutive spaces give empty tokens, which are
		// kept as extra spaces; only the ends of the joined text are trimmed.
		String[] s = chineseTxt.split(" ");
		StringBuilder pingYinTxt = new StringBuilder();
		// 将每个音节中的声调数字移到末尾
		for (String str : s) {
			// Tones are checked in the order 1 to 4 and only the first digit found is moved, e.g.
			// "h3ao" becomes "hao3"; a syllable with no digit from 1 to 4, such as "ma", is kept
			// unchanged.
			if (str.contains("1")) {
				str = str.replaceAll("1", "") + "1";
			} else if (str.contains("2")) {
				str = str.replaceAll("2", "") + "2";
			} else if (str.contains("3")) {
				str = str.replaceAll("3", "") + "3";
			} else if (str.contains("4")) {
				str = str.replaceAll("4", "") + "4";
			}
			pingYinTxt.append(str).append(" ");
		}
		L.d("评测数据=" + refText + "----" + (pingYinTxt.toString()).trim());
		RecordSetting setting = new RecordSetting();
		// 设置评测类型
		setting.setCoreType(coreType);
		// A null or empty path or name leaves the setting's own default in place.
		if (!TextUtils.isEmpty(path))
			setting.setRecordFilePath(path);
		if (!TextUtils.isEmpty(name))
			setting.setRecordName(name);
		// Unlike startSound, audioType is set here even when it is empty.
		setting.setAudioType(audioType);
		// 配置口音偏差（越界比例）
		if (!coreType.equals("word.eval.pro")) {
			setting.setSlack(1.0);
		}
		// 设置拼音文本
		setting.setRefPinyin((pingYinTxt.toString()).trim());

		if (stSkEgnManager != null) {
			stSkEgnManager.startRecord(setting, onRecorderListener);
		} else if (skEgnManager != null) {
			skEgnManager.startRecord(setting, onRecorderListener);
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	public void startSound(String refText, String coreType, String path, String name) {
		// The reference text goes through TextFormatter and then has every "#" removed before it
		// is scored.
		refText = TextFormatter.format(refText).replaceAll("#", "");
		RecordSetting setting = new RecordSetting(coreType, refText);
		if (!TextUtils.isEmpty(path))
			setting.setRecordFilePath(path);
		if (!TextUtils.isEmpty(name))
			setting.setRecordName(name);
		if (!TextUtils.isEmpty(audioType))
			setting.setAudioType(audioType);
		// 配置口音偏差（越界比例）
		if (!coreType.equals("word.eval.pro")) {
			setting.setSlack(1.0);
		}
		// These three core types get the dialect "en_br" and the dictionary type "IPA88"; other
		// core types keep the engine defaults.
		if (coreType.equals("word.eval.pro") || coreType.equals("sent.eval") || coreType.equals("word.eval")) {
			setting.setDict_dialect("en_br");
			setting.setDict_type("IPA88");
		}

		if (stSkEgnManager != null) {
			stSkEgnManager.startRecord(setting, onRecorderListener);
		} else if (skEgnManager != null) {
			skEgnManager.startRecord(setting, onRecorderListener);
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	/**
	 * Matches startSound(refText, coreType, path, name), except that "sent.eval" also gets read
	 * type diagnosis 1.
	 */
	public void startSoundByWordType(String refText, String coreType, String path, String name) {
		refText = TextFormatter.format(refText).replaceAll("#", "");
		RecordSetting setting = new RecordSetting(coreType, refText);
		if (!TextUtils.isEmpty(path))
			setting.setRecordFilePath(path);
		if (!TextUtils.isEmpty(name))
			setting.setRecordName(name);
		if (!TextUtils.isEmpty(audioType))
			setting.setAudioType(audioType);
		// 配置口音偏差（越界比例）
		if (!coreType.equals("word.eval.pro")) {
			setting.setSlack(1.0);
		}
		if (coreType.equals("sent.eval")) {
			setting.setReadtypeDiagnosis(1);
		}
		if (coreType.equals("word.eval.pro") || coreType.equals("sent.eval") || coreType.equals("word.eval")) {
			setting.setDict_dialect("en_br");
			setting.setDict_type("IPA88");
		}

		if (stSkEgnManager != null) {
			stSkEgnManager.startRecord(setting, onRecorderListener);
		} else if (skEgnManager != null) {
			skEgnManager.startRecord(setting, onRecorderListener);
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	public void stopSound() {
		if (stSkEgnManager != null) {
			stSkEgnManager.stopRecord();
		} else if (skEgnManager != null) {
			skEgnManager.stopRecord();
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	/**
	 * Always uses the "open.eval.gec" core type and passes qType as a custom parameter; slack is
	 * applied with no core type check.
	 */
	public void startSound(String refText, String path, String name, int qType) {
		ArrayList<CustomParam> params = new ArrayList<>();
		params.add(new CustomParam("qType", qType));

		refText = TextFormatter.format(refText).replaceAll("#", "");
		L.d("评测数据=" + refText);

		RecordSetting setting = new RecordSetting("open.eval.gec", refText);
		setting.setNewParams(params);
		if (!TextUtils.isEmpty(path))
			setting.setRecordFilePath(path);
		if (!TextUtils.isEmpty(name))
			setting.setRecordName(name);
		if (!TextUtils.isEmpty(audioType))
			setting.setAudioType(audioType);
		setting.setSlack(1.0);
		if (stSkEgnManager != null) {
			stSkEgnManager.startRecord(setting, onRecorderListener);
		} else if (skEgnManager != null) {
			skEgnManager.startRecord(setting, onRecorderListener);
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	/**
	 * refText is used unformatted, both as the reference and as the key of the custom
	 * pronunciation JSON.
	 */
	public void startSound(String refText, String coreType, String path, String name, String pron) {
		RecordSetting setting = new RecordSetting(coreType, refText);
		if (!TextUtils.isEmpty(path))
			setting.setRecordFilePath(path);
		if (!TextUtils.isEmpty(name))
			setting.setRecordName(name);
		setting.setAudioType(audioType);
		// 配置口音偏差（越界比例）
		if (!coreType.equals("word.eval.pro")) {
			setting.setSlack(1.0);
		}
		// 修改评测引擎参数
		String targetPron = pron.replaceAll("\\(", "").replaceAll("\\)", "");
		// 指定单词发音
		String customizePron = "{" + "\"type\":" // type表示发音字典类型
				+ "\"IPA88\","
				+ "\"pron\":" // pron 表示发音
				+ "{\"" + refText + "\":[\"" + targetPron + "\"]}}";
		setting.setDict_dialect("en_br");
		setting.setDict_type("IPA88");
		L.d("音标指定=" + customizePron);
		setting.setCustomized_pron(customizePron);
		if (stSkEgnManager != null) {
			stSkEgnManager.startRecord(setting, onRecorderListener);
		} else if (skEgnManager != null) {
			skEgnManager.startRecord(setting, onRecorderListener);
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	/**
	 * Scores against a reference id and sets no record path or name.
	 */
	public void startSound(String coreType, int refId) {
		RecordSetting setting = new RecordSetting(coreType, refId);
		setting.setAudioType(audioType);
		// 配置口音偏差（越界比例）
		setting.setSlack(1.0);
		if (stSkEgnManager != null) {
			stSkEgnManager.startRecord(setting, onRecorderListener);
		} else if (skEgnManager != null) {
			skEgnManager.startRecord(setting, onRecorderListener);
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	public void startSound(String coreType, int refId, String path, String name) {
		RecordSetting setting = new RecordSetting(coreType, refId);
		setting.setAudioType(audioType);
		// 配置口音偏差（越界比例）
		setting.setSlack(1.0);
		if (!TextUtils.isEmpty(path))
			setting.setRecordFilePath(path);
		if (!TextUtils.isEmpty(name))
			setting.setRecordName(name);
		if (stSkEgnManager != null) {
			stSkEgnManager.startRecord(setting, onRecorderListener);
		} else if (skEgnManager != null) {
			skEgnManager.startRecord(setting, onRecorderListener);
		} else {
			if (stSoundLister != null) {
				stSoundLister.soundError("未初始化或初始化失败");
			}
		}
	}

	/**
	 * One listener instance is shared by every start call, so results from either manager go to
	 * the same stSoundLister.
	 */
	public final OnRecorderListener onRecorderListener = new OnRecorderListener() {
		@Override
		public void onStart() {
			// Vibrates for 100 ms as feedback that recording has begun, before soundStart is
			// called.
			mVibrator.vibrate(100);
			if (stSoundLister != null)
				stSoundLister.soundStart();
		}

		@Override
		public void onScore(String mResult) {
			L.d("评测结果=" + mResult);
			final Gson gson = new Gson();
			STWordSoundEntity mWordEntity = gson.fromJson(mResult, new TypeToken<STWordSoundEntity>() {
			}.getType());
			// An empty errId means success, and the whole raw JSON goes to soundEnd; otherwise
			// only errId goes to soundError.
			if (TextUtils.isEmpty(mWordEntity.errId)) {
				if (stSoundLister != null) {
					stSoundLister.soundEnd(mResult);
				}
			} else {
				if (stSoundLister != null) {
					stSoundLister.soundError(mWordEntity.errId);
				}
			}
		}

		@Override
		public void onStartRecordFail(String msg) {
			// 引擎初始化失败发送广播到应用层
			if (context != null && skEgnManager != null && MyUtil.isNull(skEgnManager.getCurrentEngineType())) {
				Intent intent = new Intent("S_SOUND_TYPE_IS_NULL");
				intent.putExtra("type", 0);
				context.sendBroadcast(intent);
			} else {
				if (stSoundLister != null) {
					stSoundLister.soundError(msg);
				}
			}
		}

		@Override
		public void onTick(long mARate, double mARateR) {
		}

		@Override
		public void onRecording(int mARate, int mARateR) {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onRecordEnd() {
		}
	};

	public interface STSoundLister {
		void soundStart();

		void soundError(String msg);

		void soundEnd(String evaResult);

	}

	/**
	 * initSTSkEgnManager and initSkEgnManager can both be called; the built object then prefers
	 * stSkEgnManager.
	 */
	public static class Build {
		public final Context context;
		public SkEgnManager skEgnManager;
		public STSkEgnManager stSkEgnManager;
		public STSoundLister stSoundLister;
		/**
		 * Defaults to "mp3" unless setAudioType replaces it.
		 */
		public String audioType = "mp3";

		public Build(Context context) {
			this.context = context;
		}

		public STSoundBuild build() {
			return new STSoundBuild(this);
		}

		public Build initSTSkEgnManager() {
			this.stSkEgnManager = STSkEgnManager.getInstance(context);
			return this;
		}

		public Build initSkEgnManager() {
			this.skEgnManager = SkEgnManager.getInstance(context);
			return this;
		}

		public Build setAudioType(String audioType) {
			this.audioType = audioType;
			return this;
		}

		public Build setSoundLister(STSoundLister listener) {
			this.stSoundLister = listener;
			return this;
		}
	}
}
