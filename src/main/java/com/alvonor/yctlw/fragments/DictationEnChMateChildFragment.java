/*
 * Shows one four-choice word quiz item and records the learner's first choice. The prompt is a
 * word with its phonetic, a translation, or a word kept hidden until answered, with options A to D
 * below it. A host creates the fragment with getInstance, then calls initData to supply the word,
 * options, correct index, any earlier answer and ids before the view is built. On the first tap,
 * showAnswer colours the options and updates the learner's word list, initScoreDao broadcasts a
 * submit and stores a score keyed by cId, and a play broadcast reports the outcome. A quick triple
 * tap on an option after answering sends a deletion request for that option.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.ReciteWordActivityConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class DictationEnChMateChildFragment extends Fragment implements View.OnClickListener {

	/**
	 * These ids are concatenated into the cId score key and into the optionDelete key.
	 */
	private String mId, uId, pId, qId, tId, lId;
	/**
	 * Only used as an argument to getQuestionName when sharing, and never reassigned here.
	 */
	private String nId = "0";
	private String cId;
	private TextView questionA, questionB, questionC, questionD, wordPhonetic, questionName;
	private RelativeLayout speechWord;
	private ImageView answerBg;
	private Button error, share;
	private List<String> options;
	private int answer;
	/**
	 * -1 means unanswered; 0 to 3 is the chosen option index, indexed the same way as answer.
	 */
	private int myAnswer = -1;
	private int type;
	private int parentPosition;
	private int position;
	private int id;
	private boolean isAnswerShow;
	public final static String PLAY = "com.yctlw.ycwy.fragments.DictationEnChMateChildFragment.PLAY";
	private NewWordDao newWordDao;
	private WordUtil wordUtil;
	private List<String> tIds;
	/**
	 * Set by showAnswer and read by initScoreDao and the play broadcast, so both of those must run
	 * after showAnswer.
	 */
	private boolean answerIsTrue;
	private int sType;

	/**
	 * Fields are set directly on the instance. Only the first element of lId is kept. tId defaults
	 * to the three-digit form of position, which onCreateView may replace from tIds.
	 */
	public static DictationEnChMateChildFragment getInstance(int position, int id, int parentPosition,
	                                                         NewWordDao newWordDao,
	                                                         int type, String mId, String
			                                                         pId, String qId, String[] lId, int sType, String uId) {
		DictationEnChMateChildFragment translateFragment = new DictationEnChMateChildFragment();
		translateFragment.position = position;
		translateFragment.id = id;
		translateFragment.parentPosition = parentPosition;
		translateFragment.newWordDao = newWordDao;
		translateFragment.type = type;
		translateFragment.mId = mId;
		translateFragment.uId = uId;
		translateFragment.pId = pId;
		translateFragment.qId = qId;
		translateFragment.lId = lId[0];
		translateFragment.sType = sType;
		translateFragment.tId = Utils.getThreeDigits(position);
		return translateFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.translate_fragment, null);
		// A tIds entry replaces the default tId only when the list is long enough to have an
		// element at this position.
		if (tIds != null && tIds.size() > position) {
			tId = tIds.get(position);
		}
		// The ids and sType are joined into cId, the primary key that initScoreDao uses for load
		// and insertOrReplace.
		cId = mId + pId + qId + lId + tId + sType;
		initView(view);
		// Only the first option is tested for "=", so all four are assumed to share its format,
		// and at least four options are required. For example, "x=y=z" shows as "A、z" when id is 3
		// or 5, and as "A、x y" otherwise.
		if (options.get(0).contains("=")) {
			if (id == 3 || id == 5) {
				questionA.setText("A、" + options.get(0).split("=")[2]);
				questionB.setText("B、" + options.get(1).split("=")[2]);
				questionC.setText("C、" + options.get(2).split("=")[2]);
				questionD.setText("D、" + options.get(3).split("=")[2]);
			} else {
				questionA.setText("A、" + options.get(0).split("=")[0] + " " + options.get(0)
						.split
								("=")[1]);
				questionB.setText("B、" + options.get(1).split("=")[0] + " " + options.get(1)
						.split
								("=")[1]);
				questionC.setText("C、" + options.get(2).split("=")[0] + " " + options.get(2)
						.split
								("=")[1]);
				questionD.setText("D、" + options.get(3).split("=")[0] + " " + options.get(3)
						.split
								("=")[1]);
			}
		} else {
			questionA.setText("A、" + options.get(0));
			questionB.setText("B、" + options.get(1));
			questionC.setText("C、" + options.get(2));
			questionD.setText("D、" + options.get(3));
		}
		// id 3 shows the word and its phonetic. id 4 shows the translation up to the first "|", so
		// "p|q" becomes "p". id 5 fills in the word and phonetic but hides them until showAnswer
		// reveals them.
		if (id == 3) {
			wordPhonetic.setText(wordUtil.getWordPhonogram());
			questionName.setText(wordUtil.getWordName());
			questionName.setVisibility(View.VISIBLE);
			wordPhonetic.setVisibility(View.VISIBLE);
		} else if (id == 4) {
			String translate = wordUtil.getWordTranslate();
			if (translate.contains("|")) {
				translate = translate.split("\\|")[0];
			}
			questionName.setText(translate);
			questionName.setVisibility(View.VISIBLE);
			wordPhonetic.setVisibility(View.VISIBLE);
		} else if (id == 5) {
			wordPhonetic.setText(wordUtil.getWordPhonogram());
			questionName.setText(wordUtil.getWordName());
			questionName.setVisibility(View.INVISIBLE);
			wordPhonetic.setVisibility(View.INVISIBLE);
		}
		speechWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendWordPlayBroadcast();
			}
		});
		questionA.setOnClickListener(new View.OnClickListener() {

			// Holds the last three tap times, oldest first. After an answer exists, each tap
			// shifts the array left and appends the current uptime. When the oldest time is within
			// 500 ms of now, three taps have landed in half a second, and optionDelete is sent for
			// this option with "=" replaced by spaces. Its key leaves out sType, unlike cId.
			private long[] mHints = new long[3];// 初始全部为0

			@Override
			public void onClick(View v) {
				// Only the first tap counts as an answer. showAnswer runs before initScoreDao and
				// the play broadcast because those read answerIsTrue and isAnswerShow, which
				// showAnswer sets.
				if (myAnswer == -1) {
					myAnswer = 0;
					showAnswer();
					initScoreDao();
					sendWordPlayBroadcast();
				} else {
					System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
					mHints[mHints.length - 1] = SystemClock.uptimeMillis();
					if (SystemClock.uptimeMillis() - mHints[0] <= 500) {
						OkhttpUtil.optionDelete(getContext(), mId + pId + qId + lId + tId,
								options.get(0).replace("=", " "));
					}
				}
			}
		});
		// Works the same as option A but with index 1. Each option keeps its own tap history, so
		// taps spread across different options never add up to a triple tap.
		questionB.setOnClickListener(new View.OnClickListener() {

			private long[] mHints = new long[3];// 初始全部为0

			@Override
			public void onClick(View v) {
				if (myAnswer == -1) {
					myAnswer = 1;
					showAnswer();
					initScoreDao();
					sendWordPlayBroadcast();
				} else {
					System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
					mHints[mHints.length - 1] = SystemClock.uptimeMillis();
					if (SystemClock.uptimeMillis() - mHints[0] <= 500) {
						OkhttpUtil.optionDelete(getContext(), mId + pId + qId + lId + tId,
								options.get(1).replace("=", " "));
					}
				}
			}
		});
		// Same handling as option A, using index 2.
		questionC.setOnClickListener(new View.OnClickListener() {

			private long[] mHints = new long[3];// 初始全部为0

			@Override
			public void onClick(View v) {
				if (myAnswer == -1) {
					myAnswer = 2;
					showAnswer();
					initScoreDao();
					sendWordPlayBroadcast();
				} else {
					System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
					mHints[mHints.length - 1] = SystemClock.uptimeMillis();
					if (SystemClock.uptimeMillis() - mHints[0] <= 500) {
						OkhttpUtil.optionDelete(getContext(), mId + pId + qId + lId + tId,
								options.get(2).replace("=", " "));
					}
				}
			}
		});
		// Same handling as option A, using index 3.
		questionD.setOnClickListener(new View.OnClickListener() {

			private long[] mHints = new long[3];// 初始全部为0

			@Override
			public void onClick(View v) {
				if (myAnswer == -1) {
					myAnswer = 3;
					showAnswer();
					initScoreDao();
					sendWordPlayBroadcast();
				} else {
					System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
					mHints[mHints.length - 1] = SystemClock.uptimeMillis();
					if (SystemClock.uptimeMillis() - mHints[0] <= 500) {
						OkhttpUtil.optionDelete(getContext(), mId + pId + qId + lId + tId,
								options.get(3).replace("=", " "));
					}
				}
			}
		});
		// When initData passed an earlier answer, the result is redrawn here without rescoring or
		// broadcasting again.
		if (myAnswer != -1) {
			showAnswer();
		} else {
			answerBg.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * The submit broadcast is sent for every type, but type 1 stores no score. The method loads
	 * the entry for cId or creates a new one, then sets 0.3 when correct and 0 when wrong,
	 * replacing any earlier score.
	 */
	private void initScoreDao() {
		sendSubmitBroadcast();
		if (type == 1) {
			return;
		}
		ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
		if (scoreEntity == null) {
			scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId,
					qId, lId,
					tId, sType, position, 0);
		}
		if (answerIsTrue) {
			scoreEntity.setScore(0.3);
		} else {
			scoreEntity.setScore(0);
		}
		ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
	}

	/**
	 * The speech button starts hidden and unclickable. The error and share buttons route to this
	 * fragment's onClick.
	 */
	private void initView(View view) {
		questionA = (TextView) view.findViewById(R.id.question_a);
		questionB = (TextView) view.findViewById(R.id.question_b);
		questionC = (TextView) view.findViewById(R.id.question_c);
		questionD = (TextView) view.findViewById(R.id.question_d);
		wordPhonetic = (TextView) view.findViewById(R.id.word_phonetic);
		questionName = (TextView) view.findViewById(R.id.question_name);
		speechWord = (RelativeLayout) view.findViewById(R.id.speech_word);
		speechWord.setVisibility(View.INVISIBLE);
		speechWord.setClickable(false);
		answerBg = (ImageView) view.findViewById(R.id.answer_bg);
		error = (Button) view.findViewById(R.id.word_error);
		share = (Button) view.findViewById(R.id.word_share);
		share.setOnClickListener(this);
		error.setOnClickListener(this);
	}

	/**
	 * Must be called before onCreateView, which reads options and wordUtil without null checks.
	 * Passing a myAnswer other than -1 marks the question as already answered.
	 */
	public void initData(WordUtil mWordUtil, List<String> mOptions, int mAnswer, boolean
			mIsAnswerShow, int mMyAnswer, List<String> mTIds) {
		wordUtil = mWordUtil;
		options = mOptions;
		answer = mAnswer;
		isAnswerShow = mIsAnswerShow;
		myAnswer = mMyAnswer;
		tIds = mTIds;
	}

	//显示答案
	private void showAnswer() {
		// The correct option is always coloured with the title bar colour. On a wrong pick, the
		// chosen option is also turned red.
		answerBg.setVisibility(View.VISIBLE);
		if (id == 5) {
			questionName.setVisibility(View.VISIBLE);
			wordPhonetic.setVisibility(View.VISIBLE);
		}
		switch (answer) {
			case 0:
				questionA.setTextColor(ContextCompat.getColor(getContext(), R.color
						.title_bar_bg_color));
				break;
			case 1:
				questionB.setTextColor(ContextCompat.getColor(getContext(), R.color
						.title_bar_bg_color));
				break;
			case 2:
				questionC.setTextColor(ContextCompat.getColor(getContext(), R.color
						.title_bar_bg_color));
				break;
			case 3:
				questionD.setTextColor(ContextCompat.getColor(getContext(), R.color
						.title_bar_bg_color));
				break;
		}
		// On a correct pick, the word list is updated with false only on the first reveal and only
		// for type 1. On a wrong pick, isAnswerShow is set to true and the list is updated with
		// true only for type 0.
		if (myAnswer == answer) {
			if (!isAnswerShow) {
				isAnswerShow = true;
				if (type == 1) {
					ReciteWordActivityConfig.addOrRemoveWordUtil(getContext(), String.valueOf(pId +
							qId), uId, mId, wordUtil, false);
				}
			}
			answerIsTrue = true;
			answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
		} else {
			isAnswerShow = true;
			answerIsTrue = false;
			answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable
					.answer_error));
			switch (myAnswer) {
				case 0:
					questionA.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
					break;
				case 1:
					questionB.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
					break;
				case 2:
					questionC.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
					break;
				case 3:
					questionD.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
					break;
			}
			if (type == 0) {
				ReciteWordActivityConfig.addOrRemoveWordUtil(getContext(), String.valueOf(pId +
						qId), uId, mId, wordUtil, true);
			}
		}
	}

	/**
	 * The extra named "id" carries parentPosition rather than the id field. The flags in the
	 * broadcast reflect the state after showAnswer.
	 */
	private void sendWordPlayBroadcast() {
		Intent intent = new Intent();
		intent.putExtra("id", parentPosition);
		intent.setAction(PLAY);
		intent.putExtra("isAnswerShow", isAnswerShow);
		intent.putExtra("myAnswer", myAnswer);
		intent.putExtra("answerIsTrue", answerIsTrue);
		intent.putExtra("type", type);
		getContext().sendBroadcast(intent);
	}

	/**
	 * This broadcast carries no extras.
	 */
	private void sendSubmitBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.yctlw.ycwy.NewActivity.ReciteWordsActivity.SURE");
		getContext().sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		// A screenshot of the window is saved to the media store and then opened in the image
		// editor. insertImage returns null when saving fails, and in that case the editor is not
		// started.
		if (v == error) {
			Intent intent = new Intent(getContext(), ImageEditorActivity.class);
			intent.putExtra("mId", mId);
			intent.putExtra("lrcType", LrcParser.getLrcType(5));
			intent.putExtra("time", Utils.playTime(0L, 0));
			intent.putExtra("screenType", 1);
			Bitmap bitmap = Utils.getWindowBitmap(getActivity());
			String path = MediaStore.Images.Media.insertImage(getActivity()
					.getContentResolver(), bitmap, null, null);
			if (path == null) {
				return;
			}
			Uri uri = Uri.parse(path);
			intent.setData(uri);
			startActivity(intent);
		} else if (v == share) {
			sendShareBroadcast();
		}
	}

	/**
	 * The "type" extra is pId and qId followed by "1". typeName comes from getQuestionName, with
	 * nId always "0" in this class.
	 */
	private void sendShareBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
		intent.putExtra("type", pId + qId + "1");
		intent.putExtra("typeName", Utils.getQuestionName(String.valueOf(pId + qId), nId));
		getContext().sendBroadcast(intent);
	}

}
