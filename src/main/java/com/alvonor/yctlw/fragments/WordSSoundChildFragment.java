/*
 * A single ViewPager page that shows one word and records the learner reading it while a button is
 * held. The recording is scored by a SingEngine session, and the page paints the returned score.
 * Results come back as broadcasts that every page receives; each page keeps only those matching
 * its own position and word type. The receiver colours the overall score and builds HTML for the
 * stress, phone and letter rows. It then stores a per-page score and broadcasts pass or fail. The
 * receiver is registered in onCreateView and unregistered in onDestroyView under the same wordUtil
 * null check.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.SSoundWordDetailUtil;
import com.alvonor.yctlw.utils.SSoundWordPhoneUtil;
import com.alvonor.yctlw.utils.SSoundWordStressUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WordSSoundChildFragment extends Fragment implements View.OnClickListener {

	private SingEngine mEngine;
	private SyntheticAudio syntheticAudio;
	private WordUtilDao wordUtilDao;
	private WordUtil wordUtil;
	private TextView wordNameTv;
	private TextView wordPho;
	private TextView wordCn;
	private LinearLayout resultBg;
	private TextView overallTv;
	private TextView stressTv;
	private TextView phoneTv;
	private TextView readEvaluate;
	private TextView readRecode;
	private TextView errorWord;
	private String wordTra;
	private RelativeLayout reciteBg;
	private ImageView reciteIv;
	private TextView resultTitle;
	private MediaPlayer mediaPlayer;
	private MessageDialog messageDialog;
	private SyntheticAudioListener syntheticAudioListener;

	/**
	 * Page index. Together with wordType it is the key that every incoming broadcast is matched
	 * against, so a page only reacts to results meant for it.
	 */
	private int viewPagerPosition;
	private int wordType;
	/**
	 * Score-record key, built in onCreateView by joining mId, pId, qId, the first lIds entry, tId
	 * and sType with no separators.
	 */
	private String cId;
	private String tId;
	private String pId;
	private String qId;
	private String[] lIds;
	private String mId;
	private String uId;
	private int sType;

	/**
	 * Retry budget used only when wordType is 2. It starts at 3, and each overall below 60 lowers
	 * it to 2, then 1. Once it is 1, the next low score is no longer discarded and goes through
	 * initScore, which also resets it to 3, so at most two low results in a row are thrown away.
	 */
	private int spNum = 3;
	private Map<Integer, Integer> selectPosition;
	private Animation rotate;

	/**
	 * Action sent by sendSSoundWordBroadcast. It differs from the WordSSoundFragment RESULT action
	 * this class listens for, so a page never receives its own pass/fail broadcast.
	 */
	public static final String RESULT = "com.yctlw.ycwy.fragments.WordSSoundChildFragment.RESULT";
	public static final String ERROR_WORD = "com.yctlw.ycwy.fragments.WordSSoundChildFragment.ERROR_WORD";

	public static WordSSoundChildFragment getInstance(int viewPagerPosition,
	                                                  int wordType,
	                                                  WordUtilDao wordUtilDao,
	                                                  Map<Integer, Integer> selectPosition,
	                                                  SyntheticAudio syntheticAudio,
	                                                  SyntheticAudioListener syntheticAudioListener,
	                                                  WordUtil wordUtil,
	                                                  SingEngine mEngine,
	                                                  String pId, String qId,
	                                                  String[] lIds, int sType,
	                                                  String mId, String uId) {
		// Fields are assigned directly instead of through a Bundle. An instance the system
		// recreates with the no-arg constructor therefore has them all null, which is what the
		// wordUtil null check in onCreateView meets.
		WordSSoundChildFragment wordFragment = new WordSSoundChildFragment();
		wordFragment.viewPagerPosition = viewPagerPosition;
		wordFragment.wordType = wordType;
		wordFragment.uId = uId;
		wordFragment.wordUtilDao = wordUtilDao;
		wordFragment.selectPosition = selectPosition;
		wordFragment.syntheticAudio = syntheticAudio;
		wordFragment.syntheticAudioListener = syntheticAudioListener;
		wordFragment.wordUtil = wordUtil;
		wordFragment.mEngine = mEngine;
		wordFragment.pId = pId;
		wordFragment.qId = qId;
		wordFragment.lIds = lIds;
		wordFragment.sType = sType;
		wordFragment.mId = mId;
		// tId is derived from the page position and becomes part of cId.
		wordFragment.tId = Utils.getThreeDigits(viewPagerPosition);
		return wordFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.word_ssound_child_fragment, container, false);

		// Without a word, only the bare layout is returned, with no views bound and no receiver
		// registered. onDestroyView repeats this check so that unregistering happens only when
		// registering did.
		if (wordUtil == null) {
			return v;
		}

		// lIds must hold at least one element, or this throws.
		cId = mId + pId + qId + lIds[0] + tId + sType;

		initView(v);

		registerMyReceiver();

		wordNameTv.setText(wordUtil.getWordName());
		wordPho.setText(wordUtil.getWordPhonogram());
		wordTra = wordUtil.getWordTranslate();
		// For wordType 2 with a translation such as "a|b", only the second segment is shown before
		// scoring. After a result, the whole text is shown with each bar turned into a line break.
		if (wordType == 2 && wordTra.contains("|")) {
			wordCn.setText(String.valueOf(wordTra.split("\\|")[1]));
		} else {
			wordCn.setText(wordTra);
		}

		rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
		initOnTouchListener();
		return v;
	}

	private void initView(View v) {
		wordNameTv = (TextView) v.findViewById(R.id.word_name);
		wordPho = (TextView) v.findViewById(R.id.word_phonogram);
		wordCn = (TextView) v.findViewById(R.id.word_cn);

		resultTitle = (TextView) v.findViewById(R.id.word_ssound_child_result_title);
		resultBg = (LinearLayout) v.findViewById(R.id.word_ssound_child_result_bg);
		overallTv = (TextView) v.findViewById(R.id.word_ssound_child_fragment_overall);
		phoneTv = (TextView) v.findViewById(R.id.word_ssound_child_fragment_phone);
		stressTv = (TextView) v.findViewById(R.id.word_ssound_child_fragment_stress);
		readEvaluate = (TextView) v.findViewById(R.id.word_ssound_child_fragment_read_evaluate);

		readRecode = (TextView) v.findViewById(R.id.word_ssound_child_fragment_read_recode);
		reciteBg = (RelativeLayout) v.findViewById(R.id.word_ssound_child_fragment_recite_recode_bg);
		reciteIv = (ImageView) v.findViewById(R.id.word_ssound_child_fragment_recite_recode);
		errorWord = (TextView) v.findViewById(R.id.word_ssound_child_fragment_error_word);

		readRecode.setOnClickListener(this);

		// Type 2 hides the word and its phonetic until a scored result arrives and enables the
		// error-word button.
		if (wordType == 2) {
			errorWord.setVisibility(View.VISIBLE);
			wordNameTv.setVisibility(View.INVISIBLE);
			wordPho.setVisibility(View.INVISIBLE);
			errorWord.setOnClickListener(this);
		} else {
			wordNameTv.setVisibility(View.VISIBLE);
			wordPho.setVisibility(View.VISIBLE);
			errorWord.setVisibility(View.GONE);
		}
	}

	private void initOnTouchListener() {
		readEvaluate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Press-and-hold flow. On down, any speech playback is stopped, the spinner is
				// shown and recording starts. On up or cancel, the spinner is hidden and the
				// engine is stopped. Returning true consumes the down event, so this view keeps
				// receiving the matching up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					syntheticAudio.stopSpeaking();
					reciteBg.setVisibility(View.VISIBLE);
					reciteIv.setAnimation(rotate);
					strtEvaluate(wordUtil.getWordName());
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					reciteBg.setVisibility(View.GONE);
					reciteIv.clearAnimation();
					mEngine.stop();
				}
				return true;
			}
		});
	}

	/**
	 * Builds the engine start config for scoring one word against refText, with rank 100 and phdet
	 * 1 passed as engine options. The wav path matches the one onClick plays back. On any
	 * exception, the spinner is hidden and a "recording failed to start, please retry" toast is
	 * shown.
	 */
	private void strtEvaluate(String name) {
		try {
			JSONObject start_json = new JSONObject();
			start_json.put("coreType", "en.word.score");
			start_json.put("refText", name);
			start_json.put("rank", 100);
			start_json.put("phdet", 1);
			mEngine.setWavPath(MusicUtil.getUserDir()+"SSound/"+name + wordType+".wav");

			JSONObject json = mEngine.buildStartJson("guest", start_json);

			mEngine.setStartCfg(json);
			mEngine.start();
		} catch (Exception e) {
			e.printStackTrace();
			reciteBg.setVisibility(View.GONE);
			reciteIv.clearAnimation();
			Toast.makeText(getContext(), "录音启动失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Listens for scoring results and play-word requests. Every page registers the same filter, so
	 * the filtering happens in onReceive.
	 */
	private void registerMyReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yctlw.ycwy.fragments.WordSSoundFragment.RESULT");
		myIntentFilter.addAction("com.yctlw.ycwy.fragments.WordSSoundFragment.MAIN_PLAY_WORD");
		getActivity().registerReceiver(myReceiver, myIntentFilter);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordSSoundFragment.RESULT")) {

				// Missing extras default to 0, so such a broadcast matches page 0. Note that the
				// result action carries the type under "type", while the play action uses
				// "word_type".
				int position = intent.getIntExtra("position", 0);
				int wordType = intent.getIntExtra("type", 0);
				if (position == viewPagerPosition && wordType == WordSSoundChildFragment.this.wordType) {
					String result = intent.getStringExtra("result");

					SSoundWordResultGson resultGson = new Gson().fromJson(result, new TypeToken<SSoundWordResultGson>() {
					}.getType());
					// Overall colour bands: 80 and above uses the title-bar colour, 70–79 blue,
					// 60–69 orange, below 60 red.
					int overall = resultGson.result.overall;

					if (overall >= 80) {
						overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
					} else if (overall >= 70) {
						overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
					} else if (overall >= 60) {
						overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.FF9800));
					} else {
						overallTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
					}


					// Low type-2 scores are rejected here before anything is saved or shown, as
					// long as spNum is above 1.
					if (WordSSoundChildFragment.this.wordType == 2 && overall < 60 && spNum != 1) {
						spNum--;
						Toast.makeText(getContext(), "读音不准确或不是当前词,请重新读词", Toast.LENGTH_SHORT).show();
						return;
					}

					initScore(overall);

					spNum = 3;

					wordNameTv.setVisibility(View.VISIBLE);
					wordPho.setVisibility(View.VISIBLE);
					resultTitle.setVisibility(View.VISIBLE);
					resultBg.setVisibility(View.VISIBLE);
					overallTv.setText(String.valueOf(overall));

					// s1 collects coloured letters per word separated by spaces. s2 collects
					// stressed syllables and s3 collects phones, each detail wrapped in brackets.
					String s1 = "" ;
					String s2 = "";
					String s3 = "";

					for (SSoundWordDetailUtil detail : resultGson.result.details) {

						String srt1 = "";
						String srt2 = "";
						List<Boolean> stList = new ArrayList<>();
						// For each syllable, ref 1 means stress is expected and score 1 means it
						// was produced. stList gets one entry per underscore-separated char, true
						// only for the first char of an expected-stress syllable, and is later
						// indexed by phone position. Example: syllable "k_ae" with ref 1 and score
						// 1 adds true, false and renders "'"+IPA in green; with score 0 it renders
						// in red.
						if (detail.stress != null) {
							for (SSoundWordStressUtil stress : detail.stress) {
								boolean isStress = false;
								boolean rightStress = false;
								if (stress.ref == 1) {
									isStress = true;
									if (stress.score == 1) {
										rightStress = true;
									}
								}
								String s = "";
								for (String c : stress.myChar.split("_")) {
									s += SSoundUtil.getIPA88UK(c);
									if (isStress) {
										stList.add(isStress);
										isStress = false;
									} else {
										stList.add(isStress);
									}
								}
								if (stress.ref == 1) {
									s = "'" + s;
									if (rightStress) {
										s = "<font color='#27c277'>" + s + "</font>";
									} else {
										s = "<font color='#ff0000'>" + s + "</font>";
									}
								}
								srt1 += s;
							}
						}


						// Each phone is prefixed with a stress mark when stList flags its index,
						// then coloured with the same 80/70/60 bands as the overall. An empty
						// stList means the detail had no stress data.
						for (int i = 0; i < detail.phone.size(); i++) {
							int score = detail.phone.get(i).score;
							String srt4;
							if (stList.size() != 0) {
								if (stList.get(i)) {
									srt4 = "'" + SSoundUtil.getIPA88UK(detail.phone.get(i).myChar);
								} else {
									srt4 = SSoundUtil.getIPA88UK(detail.phone.get(i).myChar);
								}
							} else {
								srt4 = SSoundUtil.getIPA88UK(detail.phone.get(i).myChar);
							}
							if (score >= 80) {
								srt4 = "<font color='#27c277'>" + srt4 + "</font>";
							} else if (score >= 70) {
								srt4 = "<font color='#0000FF'>" + srt4 + "</font>";
							} else if (score >= 60) {
								srt4 = "<font color='#FF9800'>" + srt4 + "</font>";
							} else {
								srt4 = "<font color='#ff0000'>" + srt4 + "</font>";
							}
							srt2 += srt4;
						}
						// Letter colouring: each phone's phid lists the 1-based letter positions
						// it covers, separated by underscores. Letter i takes the score of the
						// first phone whose phid contains i+1. Example: "cat" with phids "1", "2",
						// "3" colours each letter by its own phone, while a letter no phid names
						// stays plain.
						char[] chars = detail.myChar.toCharArray();
						String srt3 = "";
						for (int i = 0; i < chars.length; i++) {
							String c = "";
							int score_loc = 0;
							for (SSoundWordPhoneUtil phoneUtil : detail.phone) {
								if (Arrays.asList(phoneUtil.phid.split("_")).contains(String.valueOf(i + 1))) {
									c = String.valueOf(chars[i]);
									score_loc = phoneUtil.score;
									break;
								}
							}
							if (TextUtils.isEmpty(c)) {
								srt3 += String.valueOf(chars[i]);
							} else if (score_loc >= 80) {
								srt3 += "<font color='#27c277'>" + c + "</font>";
							} else if (score_loc >= 70) {
								srt3 += "<font color='#0000FF'>" + c + "</font>";
							} else if (score_loc >= 60) {
								srt3 += "<font color='#FF9800'>" + c + "</font>";
							} else {
								srt3 += "<font color='#ff0000'>" + c + "</font>";
							}
						}
						// The trailing space left by the last word is trimmed when s1 is
						// displayed.
						s1 += srt3+" ";
						s2+= "["+srt1+"]";
						s3+= "["+srt2+"]";
					}

					stressTv.setText(Utils.getSpanned(s2));
					phoneTv.setText(Utils.getSpanned(s3));
					wordNameTv.setText(Utils.getSpanned(s1.trim()));
					wordCn.setText(wordTra.replace("|", "\n"));
				}
			} else if (intent.getAction().equals("com.yctlw.ycwy.fragments.WordSSoundFragment.MAIN_PLAY_WORD")) {

				// A play request for this page speaks the word through the shared synthetic audio
				// with the listener passed in at creation.
				int position = intent.getIntExtra("position", 0);
				int wordType = intent.getIntExtra("word_type", 0);

				if (position == viewPagerPosition && wordType == WordSSoundChildFragment.this.wordType) {
					syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (wordUtil != null) {
			getActivity().unregisterReceiver(myReceiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released here rather than in onDestroyView, so it survives view recreation
		// while the fragment lives.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The playback toggle needs the recording file to exist. The first tap creates the player
		// and starts it once asynchronous preparation finishes. Later taps pause it while playing,
		// or otherwise start it and seek back to the beginning.
		if (v==readRecode){
			String wavPath =  MusicUtil.getUserDir()+"SSound/"+wordUtil.getWordName()+wordType+".wav";
			if (new File(wavPath).exists()){
				if (mediaPlayer==null){
					mediaPlayer=new MediaPlayer();

					try {
						mediaPlayer.setDataSource(wavPath);
						mediaPlayer.prepareAsync();
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if (mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}else{
					mediaPlayer.start();
					mediaPlayer.seekTo(0);
				}
			}else{
				Toast.makeText(getContext(),"未找到录音文件",Toast.LENGTH_SHORT).show();
			}

		}else if (v==errorWord){
			initMessageDialog();
		}
	}

	/**
	 * The dialog ("please choose an explanation type") is built once and reused. The sure callback
	 * opens the explanation activity with uId, pId and qId. The cancel callback opens the video
	 * explanation for the text SentenceDataHelperUtil gives for pId and qId.
	 */
	private void initMessageDialog() {
		if (messageDialog == null) {
			messageDialog = new MessageDialog(getActivity(), "请选择说明类型", "说明", "视频说明", "文字说明");
			messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {

				@Override
				public void onSureClick() {
					StartIntentConfig.startToExplainActivity(getActivity(), uId, pId, qId);
				}

				@Override
				public void onCancelClick(int requestCode) {
					StartIntentConfig.startToVideoExplainActivity(getContext(), SentenceDataHelperUtil.getExplain(pId, qId));
				}
			});
		}
		messageDialog.show();
	}

	/**
	 * Loads the record for cId, or creates one with a score of 0.0. An overall of 80 and above
	 * stores the product of 0.1 and 2.0 from Utils.mul, 60–79 stores 0.1, and anything lower
	 * stores 0.0. Because setScore overwrites the value each time, the stored score reflects the
	 * latest attempt rather than the best one.
	 */
	private void initScore(double overall) {
		ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
		if (scoreEntity == null) {
			scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId,
					lIds[0], tId, sType, viewPagerPosition,
					0.0);
		}
		if (overall >= 80) {
			scoreEntity.setScore(Utils.mul(0.1, 2.0));
			sendSSoundWordBroadcast(true);
		} else if (overall >= 60) {
			scoreEntity.setScore(0.1);
			sendSSoundWordBroadcast(true);
		} else {
			scoreEntity.setScore(0.0);
			sendSSoundWordBroadcast(false);
		}
		ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
	}

	/**
	 * Tells listeners whether this page's word passed, at 60 or above, keyed by position and
	 * word_type.
	 */
	private void sendSSoundWordBroadcast(boolean wordScore) {
		Intent intent = new Intent();
		intent.putExtra("position", viewPagerPosition);
		intent.putExtra("word_type", wordType);
		intent.putExtra("wordScore", wordScore);
		intent.setAction(RESULT);
		getContext().sendBroadcast(intent);
	}

	private void sendSSoundErrorWordBroadcast() {
		Intent intent = new Intent();
		intent.putExtra("position", viewPagerPosition);
		intent.putExtra("word_type", wordType);
		intent.setAction(ERROR_WORD);
		getContext().sendBroadcast(intent);
	}
}
