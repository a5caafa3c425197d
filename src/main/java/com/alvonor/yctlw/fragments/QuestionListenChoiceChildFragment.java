/*
 * Shows one listening multiple-choice question inside a pager and grades it in response to
 * broadcasts from a parent screen. A factory builds the fragment with the question object, a
 * shared MediaPlayer and ids. onCreateView pulls time markers out of the title, chooses practice
 * or test mode, loads the stored answer and submitted flag, and binds the options to an adapter. A
 * receiver registered for the view's lifetime handles confirm, redo, stop, mode toggle, rate
 * refresh and submit-all. Answer, submitted flag, correctness and score live on the QuestionUtils
 * object in one of two slots chosen by isTest, so switching mode swaps the whole visible state.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.RecommendQuestionChildOptionAdapter;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐题--听力选择题子fragment
 */

public class QuestionListenChoiceChildFragment extends Fragment implements View.OnClickListener {
	private int pagePosition;
	private TextView titleTv;
	private int type;
	private QuestionUtils questionUtil;
	private ListView listView;
	private RecommendQuestionChildOptionAdapter adapter;
	/**
	 * Index of the chosen option, or -1 when nothing is chosen; it mirrors the slot value written
	 * through setQuestionMyAnswer.
	 */
	private int myAnswer;
	private boolean submit;
	/**
	 * Correctness computed by checkAnswer(); initScore and initAnswerBg read it, so checkAnswer
	 * must run before them.
	 */
	private boolean isSure;
	private ImageView questionState;
	private TextView error;
	private TextView parseTv;
	private ImageButton titleHorn;
	private LinearLayout titleBg;
	private Button parseBt;
	private TextView classId;
	private String mId;
	private TextView rateBt;
	private String musicTitle;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable animationDrawable;
	private String pId;
	private String qId;
	private String[] lIds;
	private int sType;
	private MessageDialog errorMessageDialog;
	/**
	 * Attempts left before a wrong answer is submitted anyway; it starts at 2 and is reset to 2 on
	 * redo.
	 */
	private int chanceNum = 2;
	/**
	 * True only when the title held at least one bracketed time marker, which enables tapping the
	 * title to play audio.
	 */
	private boolean isTimeTitle;
	private List<String> titleTimes = new ArrayList<>();
	/**
	 * Counted up on each matching STOP broadcast; initScore grants capacity only while it is at
	 * most 1.
	 */
	private int playNum;
	private String uId;
	private int addType;
	private double capacity;
	/**
	 * Selects which storage slot on questionUtil and which lIds entry all getters and setters use.
	 */
	private boolean isTest;
	public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceFillChildFragment.REMOVE_CHECK_ANSWER";
	private int showType;
	private int diff;

	/**
	 * Both factories set fields directly rather than using arguments, so the values are lost if
	 * the system recreates the fragment; a recreated instance has a null questionUtil and shows
	 * only the bare layout.
	 */
	public static QuestionListenChoiceChildFragment getInstance(int pagePosition, int type, String uId, String musicTitle, MediaPlayer mediaPlayer, QuestionUtils questionUtil, String mId, String pId, String qId, String[] lIds, int sType, int addType, double capacity) {
		QuestionListenChoiceChildFragment fragment = new QuestionListenChoiceChildFragment();
		fragment.pagePosition = pagePosition;
		fragment.musicTitle = musicTitle;
		fragment.type = type;
		fragment.questionUtil = questionUtil;
		fragment.pId = pId;
		fragment.qId = qId;
		fragment.lIds = lIds;
		fragment.sType = sType;
		fragment.mId = mId;
		fragment.mediaPlayer = mediaPlayer;
		fragment.uId = uId;
		fragment.addType = addType;
		fragment.capacity = capacity;
		return fragment;
	}

	/**
	 * Same as the shorter factory but also sets showType and diff, which initScore uses for the
	 * capacity bonus and getScore uses for the point value; the shorter one leaves both at 0.
	 */
	public static QuestionListenChoiceChildFragment getInstance(int pagePosition, int type, String uId, String musicTitle, MediaPlayer mediaPlayer, QuestionUtils questionUtil, String mId, String pId, String qId, String[] lIds, int sType, int addType, double capacity, int showType, int diff) {
		QuestionListenChoiceChildFragment fragment = new QuestionListenChoiceChildFragment();
		fragment.pagePosition = pagePosition;
		fragment.musicTitle = musicTitle;
		fragment.type = type;
		fragment.questionUtil = questionUtil;
		fragment.pId = pId;
		fragment.qId = qId;
		fragment.lIds = lIds;
		fragment.sType = sType;
		fragment.mId = mId;
		fragment.mediaPlayer = mediaPlayer;
		fragment.uId = uId;
		fragment.addType = addType;
		fragment.capacity = capacity;
		fragment.diff = diff;
		fragment.showType = showType;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question_listen_choice_child, container, false);
		// With no question there is nothing to bind, and the receiver is not registered;
		// onDestroyView checks the same condition before unregistering.
		if (questionUtil == null) {
			return view;
		}
		registerMyReceiver();
		initView(view);
		String title = questionUtil.getTitle();
		// Splits a title such as "Hi[12]there" on "]" into "Hi[12" and "there"; the first piece
		// splits on "[" into "Hi" and "12", so titleTimes becomes ["12"] and the displayed title
		// becomes "Hithere".
		if (title != null && title.contains("[") && title.contains("]")) {
			String[] strings = title.split("]");
			title = "";
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].contains("[")) {
					String[] split = strings[i].split("\\[");
					titleTimes.add(split[1]);
					title += split[0];
				} else {
					title += strings[i];
				}
			}
			if (titleTimes.size() == 0) {
				isTimeTitle = false;
				titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
			} else {
				isTimeTitle = true;
				titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
			}
		} else {
			titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
		}
		// initTest runs initTestView, which runs initData, so myAnswer and submit are loaded from
		// the chosen slot before the checks below and before the adapter is built.
		initTest();

		if (submit) {
			checkAnswer();
			initAnswerBg();
			questionState.setVisibility(View.VISIBLE);
		} else {
			questionState.setVisibility(View.GONE);
		}
		// The adapter receives the first correct answer and the first time entry; these same
		// values are used for grading and for playback after submit.
		adapter = new RecommendQuestionChildOptionAdapter(getContext(), questionUtil.getOption(), myAnswer, questionUtil.getAnswer().get(0), submit, questionUtil.getTimes().get(0));
		listView.setAdapter(adapter);
		titleTv.setText(title);
		parseTv.setText(String.valueOf(questionUtil.getParse()));
		classId.setText(mId);
		initRate();
		return view;
	}

	private void initRate() {
		// A rate of -1 shows a dash placeholder instead of a percentage.
		if (questionUtil.getRate() == -1) {
			rateBt.setText("正确率:--");
		} else {
			rateBt.setText(String.valueOf("正确率:" + questionUtil.getRate() + "%"));
		}
	}

	private void initView(View view) {
		questionState = (ImageView) view.findViewById(R.id.question_state);
		listView = (ListView) view.findViewById(R.id.recommend_question_child_fragment_list);
		titleTv = (TextView) view.findViewById(R.id.recommend_question_child_fragment_title);
		error = (TextView) view.findViewById(R.id.recommend_question_child_fragment_error);
		parseTv = (TextView) view.findViewById(R.id.recommend_question_child_fragment_parse);
		titleHorn = (ImageButton) view.findViewById(R.id.recommend_question_child_fragment_horn);
		titleBg = (LinearLayout) view.findViewById(R.id.recommend_question_child_fragment_title_bg);
		parseBt = (Button) view.findViewById(R.id.recommend_question_child_fragment_parse_bt);
		classId = (TextView) view.findViewById(R.id.recommend_question_child_fragment_id);
		rateBt = (TextView) view.findViewById(R.id.recommend_question_child_fragment_answer);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Before submit a tap records the choice; after submit a tap on the correct option
				// only replays its audio and moves the row animation there, stopping the title
				// horn so that only one animation runs.
				if (!submit) {
					myAnswer = position;
					setQuestionMyAnswer(myAnswer);
					adapter.initData(myAnswer, submit);
				} else {
					if (checkAnswer(position)) {
						SendBroadcastUtil.sendPlayQuestionBroadcast(getContext(), pId, qId, type, questionUtil.getTimes().get(0));
						adapter.setAnimPosition(position);
						stopTitleHornAnim();
					}
				}
			}
		});
		error.setOnClickListener(this);
		titleBg.setOnClickListener(this);
		parseBt.setOnClickListener(this);
	}

	private void initTest() {
		// A class-type question is forced into test mode when half its capacity is above the
		// group's class capacity, e.g. capacity 10 gives 5; otherwise the stored per-user
		// preference decides.
		if (addType == 5 && (capacity / 2) > QuestionGroupsDataHelper.classCapacity) {
			isTest = true;
		} else {
			isTest = SharedPreferencesUtil.getQuestionTestModel(getContext(), uId);
		}
		// Applied after the branch above, so addType 3 always ends in practice mode, whatever the
		// preference says.
		if (addType == 3) {
			isTest = false;
		}
		// initTestView reloads submit, and initParse depends on that fresh value, so the two calls
		// must stay in this order.
		initTestView();
		initParse();
	}

	/**
	 * 根据测试模式显/隐 标题、喇叭、错误反馈
	 */
	private void initTestView() {
		// Test mode hides the horn and the error-report link; in practice mode the horn shows only
		// when the title carries time markers.
		if (isTest) {
			titleTv.setVisibility(View.VISIBLE);
			titleHorn.setVisibility(View.GONE);
			error.setVisibility(View.GONE);
		} else {
			titleTv.setVisibility(View.VISIBLE);
			titleHorn.setVisibility(View.VISIBLE);
			error.setVisibility(View.VISIBLE);
			if (isTimeTitle) {
				titleHorn.setVisibility(View.VISIBLE);
			} else {
				titleHorn.setVisibility(View.GONE);
			}
		}
		initData();
	}

	/**
	 * 标题播放时候开启动画
	 */
	private void initTitleHorn() {
		// The horn's background is taken lazily as an AnimationDrawable; starting it clears the
		// adapter's row animation so only the title animates.
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) titleHorn.getBackground();
		}
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
			adapter.setAnimPosition(-1);
		}
	}

	private void stopTitleHornAnim() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			// Frame 0 is selected after stopping so the horn returns to its resting image rather
			// than freezing mid-frame.
			animationDrawable.selectDrawable(0);
		}
	}

	private void initParse() {
		// The explanation button appears after submit only when there is explanation text; the
		// text itself stays hidden until the button is tapped.
		if (submit) {
			if (!TextUtils.isEmpty(questionUtil.getParse())) {
				parseBt.setVisibility(View.VISIBLE);
			}
		} else {
			parseBt.setVisibility(View.GONE);
			parseTv.setVisibility(View.GONE);
		}
	}

	private void initData() {
		myAnswer = getQuestionMyAnswer();
		submit = getSubmit();
		if (submit) {
			questionState.setVisibility(View.VISIBLE);
		} else {
			questionState.setVisibility(View.GONE);
		}
	}

	private void registerMyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.SURE");
		intentFilter.addAction("com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.REDO");
		intentFilter.addAction("com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.STOP");
		intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST");
		intentFilter.addAction("com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.SUBMIT_ALL");
		intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
		// The receiver is registered on the activity, so it receives broadcasts from any fragment;
		// each handler therefore filters by ids before acting.
		getActivity().registerReceiver(myReceiver, intentFilter);
	}

	private boolean checkAnswer(int myAnswer) {
		//未作答(-1)时取下标26的元素
		String answer = Utils.get26Letter()[myAnswer == -1 ? 26 : myAnswer];
		// Only the first answer entry is compared, trimmed and case-insensitive, against the
		// letter at the chosen index.
		String answerRight = questionUtil.getAnswer().get(0).trim();
		boolean sure = answer.equalsIgnoreCase(answerRight);
		return sure;
	}

	/**
	 * The submitted flag is saved before scoring, and initScore relies on isSure already set by
	 * checkAnswer in the SURE handler.
	 */
	private void submitQuestion() {
		submit = true;
		setQuestionSubmit(submit);
		initScore();
		initAnswerBg();
		SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
		adapter.initData(myAnswer, submit);
		initParse();
		sendRedoOrSureBroadcast(submit, isSure);
	}

	/**
	 * Tells listeners the submit state and correctness of this page, identified by pId, qId, type
	 * and pagePosition.
	 */
	private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isSure) {
		Intent intent = new Intent();
		intent.setAction(REMOVE_CHECK_ANSWER);
		intent.putExtra("pId", pId);
		intent.putExtra("qId", qId);
		intent.putExtra("type", type);
		intent.putExtra("position", pagePosition);
		intent.putExtra("isSubmit", isSubmit);
		intent.putExtra("isRight", isSure);
		getContext().sendBroadcast(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (questionUtil != null) {
			getActivity().unregisterReceiver(myReceiver);
		}
	}

	private void checkAnswer() {
		// Reads the stored answer from the active slot rather than the field, so it also works
		// after initData reloads state.
		String answer = Utils.get26Letter()[getQuestionMyAnswer() == -1 ? 26 : getQuestionMyAnswer()];
		if (answer.equalsIgnoreCase(questionUtil.getAnswer().get(0).trim())) {
			isSure = true;
		} else {
			isSure = false;
		}
	}

	private void initAnswerBg() {
		if (isSure) {
			questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
		} else {
			questionState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
		}
		if (submit) {
			questionState.setVisibility(View.VISIBLE);
		} else {
			questionState.setVisibility(View.GONE);
		}
	}

	private void initScore() {
		setQuestionRight(isSure);
		// Only type 0 is scored and reported; for other types a correct answer just removes the
		// question from the locally stored wrong list.
		if (type == 0) {
			if (isSure) {
				// The capacity bonus needs a first-attempt answer, showType 1, at most one replay
				// and diff of at least half the capacity, e.g. capacity 10 with diff 5 qualifies;
				// after a redo playNum is 2, so the bonus cannot be earned again.
				if (chanceNum == 2 && showType == 1 && playNum <= 1 && (diff >= (capacity / 2))) {
					QuestionGroupsDataHelper.submitCapacity(1.0);
				}
				//答对给分数
				setQuestionScore(getScore());
			} else {
				//答错给0分
				setQuestionScore(0);
				//本地记录答错的题
				QuestionGroupsDataHelper.addOrRemoveQuestionUtils(getContext(), pId, qId, addType, sType, uId, questionUtil, true, mId);
			}
			// The report string joins the ids with the score after a dash, e.g. a score of 2.0
			// ends in "-2.0" and a wrong answer in "-0.0".
			if (type == 0) {
				//提交结果给后台
				OkhttpUtil.submitOneQuestion(mId + pId + qId + getLId() + questionUtil.gettId() + "-" + getQuestionScore(), addType);
			}
		} else {
			if (isSure) {
				QuestionGroupsDataHelper.addOrRemoveQuestionUtils(getContext(), pId, qId, addType, sType, uId, questionUtil, false, mId);
			}
		}
	}

	/**
	 * 获取该题的分值
	 */
	private double getScore() {
		// Looks up the point value by the combined pId and qId key for the current showType.
		return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, showType);
	}

	@Override
	public void onClick(View view) {
		// Tapping the title plays every time marker found in it, but only when markers exist.
		if (view == titleBg) {
			if (isTimeTitle) {
				SendBroadcastUtil.sendPlayQuestionBroadcast(getContext(), pId, qId, type, titleTimes);
				initTitleHorn();
			}
		} else if (error == view) {
			// Pauses shared playback, saves a screenshot to the media store and opens the error
			// report screen with its Uri; if the image cannot be saved, insertImage returns null
			// and nothing opens.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			}
			String time = Utils.playTime(0L, 0);
			String lrcType = LrcParser.getLrcType(5);
			Bitmap windowBitmap = Utils.getWindowBitmap(getActivity());
			String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), windowBitmap, null, null);
			if (imagePath == null) {
				return;
			}
			Uri uri = Uri.parse(imagePath);
			StartIntentConfig.startToErrorImageActivity(getContext(), mId, lrcType, time, 1, uri);
		} else if (view == parseBt) {
			parseTv.setVisibility(View.VISIBLE);
		}
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The first wrong answer uses up one chance and shows a dialog; the second attempt
			// submits whether right or wrong, since chanceNum is then 1.
			if (action.equals("com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.SURE")) {
				int pagePosition = intent.getIntExtra("pagePosition", 0);
				int type = intent.getIntExtra("type", 0);
				String pId = intent.getStringExtra("pId");
				String qId = intent.getStringExtra("qId");
				// SURE, REDO and STOP match on pagePosition, type, pId and qId; a missing
				// pagePosition extra defaults to 0.
				if (pagePosition == QuestionListenChoiceChildFragment.this.pagePosition && type == QuestionListenChoiceChildFragment.this.type && QuestionListenChoiceChildFragment.this.pId.equals(pId) && QuestionListenChoiceChildFragment.this.qId.equals(qId)) {
					if (!submit) {
						checkAnswer();
						if (isSure || (chanceNum == 1)) {
							submitQuestion();
						} else {
							chanceNum--;
							initErrorMessageDialog("答错了,还有" + chanceNum + "次机会");
						}
					}
				}
			} else if (action.equals("com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.REDO")) {
				int pagePosition = intent.getIntExtra("pagePosition", 0);
				int type = intent.getIntExtra("type", 0);
				String pId = intent.getStringExtra("pId");
				String qId = intent.getStringExtra("qId");
				if (pagePosition == QuestionListenChoiceChildFragment.this.pagePosition && type == QuestionListenChoiceChildFragment.this.type && QuestionListenChoiceChildFragment.this.pId.equals(pId) && QuestionListenChoiceChildFragment.this.qId.equals(qId)) {
					if (submit) {
						// Redo is refused in test mode unless addType is 5; otherwise the slot is
						// cleared to unanswered, unsubmitted, wrong and score 0, and listeners are
						// told the page is open again.
						if (!isTest || addType == 5) {
							playNum = 2;
							chanceNum = 2;
							submit = false;
							myAnswer = -1;
							setQuestionSubmit(submit);
							setQuestionRight(false);
							setQuestionScore(0);
							setQuestionMyAnswer(myAnswer);
							adapter.initData(myAnswer, submit);
							questionState.setVisibility(View.GONE);
							initParse();
							sendRedoOrSureBroadcast(false, false);
						}
					}
				}
			} else if (action.equals("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST")) {
				// Mode may have flipped, so the slots are reread and the adapter redrawn from the
				// newly selected slot.
				initTest();
				initData();
				adapter.initData(myAnswer, submit);
			} else if (action.equals("com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.STOP")) {
				int pagePosition = intent.getIntExtra("pagePosition", 0);
				int type = intent.getIntExtra("type", 0);
				String pId = intent.getStringExtra("pId");
				String qId = intent.getStringExtra("qId");
				if (pagePosition == QuestionListenChoiceChildFragment.this.pagePosition && type == QuestionListenChoiceChildFragment.this.type && QuestionListenChoiceChildFragment.this.pId.equals(pId) && QuestionListenChoiceChildFragment.this.qId.equals(qId)) {
					// A finished playback for this question counts toward playNum and clears both
					// the title and row animations.
					playNum++;
					stopTitleHornAnim();
					adapter.setAnimPosition(-1);
				}
			} else if (action.equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")) {
				int type = intent.getIntExtra("type", 0);
				String pId = intent.getStringExtra("pId");
				String qId = intent.getStringExtra("qId");
				// RATE and SUBMIT_ALL ignore pagePosition and match only type, pId and qId.
				if (type == QuestionListenChoiceChildFragment.this.type && QuestionListenChoiceChildFragment.this.pId.equals(pId) && QuestionListenChoiceChildFragment.this.qId.equals(qId)) {
					initRate();
				}
			} else if (action.equals("com.yctlw.ycwy.fragment.QuestionListenChoiceFragment.SUBMIT_ALL")) {
				int type = intent.getIntExtra("type", 0);
				String pId = intent.getStringExtra("pId");
				String qId = intent.getStringExtra("qId");
				if (type == QuestionListenChoiceChildFragment.this.type && QuestionListenChoiceChildFragment.this.pId.equals(pId) && QuestionListenChoiceChildFragment.this.qId.equals(qId)) {
					// Another screen has already written the submission into the slot; this
					// reloads it and redraws the result mark, explanation button and options.
					initData();
					checkAnswer();
					initAnswerBg();
					initParse();
					adapter.initData(myAnswer, submit);
				}
			}
		}
	};

	private void setQuestionSubmit(boolean isSubmit) {
		if (isTest) {
			questionUtil.setSubmit2(isSubmit);
		} else {
			questionUtil.setSubmit(isSubmit);
		}
	}

	private void setQuestionRight(boolean isRight) {
		if (isTest) {
			questionUtil.setRight2(isRight);
		} else {
			questionUtil.setRight1(isRight);
		}
	}

	private boolean getQuestionRight() {
		if (isTest) {
			return questionUtil.isRight2();
		} else {
			return questionUtil.isRight1();
		}
	}

	private boolean getSubmit() {
		if (isTest) {
			return questionUtil.isSubmit2();
		} else {
			return questionUtil.isSubmit();
		}
	}

	private void setQuestionScore(double score) {
		if (isTest) {
			questionUtil.setScore2(score);
		} else {
			questionUtil.setScore1(score);
		}
	}

	private double getQuestionScore() {
		if (isTest) {
			return questionUtil.getScore2();
		} else {
			return questionUtil.getScore1();
		}
	}

	private void setQuestionMyAnswer(int answer) {
		if (isTest) {
			questionUtil.setMyAnswer2(answer);
		} else {
			questionUtil.setMyAnswer(answer);
		}
	}

	private int getQuestionMyAnswer() {
		if (isTest) {
			return questionUtil.getMyAnswer2();
		} else {
			return questionUtil.getMyAnswer();
		}
	}

	private String getLId() {
		if (isTest) {
			// Test mode reports with the second list id and practice with the first, so lIds needs
			// at least two entries when test mode can occur.
			return lIds[1];
		} else {
			return lIds[0];
		}
	}

	private void initErrorMessageDialog(String content) {
		// The dialog is built once and reused; its text is set after show() on each call.
		if (errorMessageDialog == null) {
			errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
			errorMessageDialog.setCancelVisibility(View.GONE);
			errorMessageDialog.setTouchOutside(false);
			errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
				@Override
				public void onSureClick() {
					// Confirming the dialog clears the selection so the student picks again for
					// the remaining attempt.
					myAnswer = -1;
					setQuestionMyAnswer(myAnswer);
					adapter.initData(myAnswer, submit);
				}

				@Override
				public void onCancelClick(int which) {

				}
			});
		}
		errorMessageDialog.show();
		errorMessageDialog.initData(content);
	}
}
