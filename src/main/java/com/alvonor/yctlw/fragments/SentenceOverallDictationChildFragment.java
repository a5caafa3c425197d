/*
 * Runs one sentence of a dictation exercise: the sentence's words are drawn in a flow layout, and
 * the last twelve words that contain letters are masked for the learner to fill in. Words are
 * filled by typing one letter at a time on a popup keyboard, or by a speech engine result in which
 * each well-scored word is filled in. The answers, the learner's answers, the selected word index,
 * the submit flag, the time range and the rate all live in the shared SentenceSortUtil. The parent
 * screen drives the page by broadcasts (check, redo, play, stop, rate, tab change, settings), and
 * each handler first matches the page's position and type. The page broadcasts back play requests,
 * check results and its submit state, and for type 0 it saves a score when an answer is finalised.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.SSoundDetailUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SentenceOverallDictationChildFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Broadcast when an answer is finalised, with the isTrue, parentPagePosition, pagePosition and
	 * type extras.
	 */
	public static final String CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceOverallDictationChildFragment.CHECK_ANSWER";
	/**
	 * Broadcast by redoAnswer with the same extras, after the result mark has been removed.
	 */
	public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceOverallDictationChildFragment.REMOVE_CHECK_ANSWER";
	private ImageView englishWord;
	private ImageView notesWord;
	private ImageView translateWord;
	private ImageView newWord;
	private RelativeLayout speechWordBg;
	private LinearLayout report_error;
	private LinearLayout cleanAnswer;

	private TextView lrcTv;
	private RelativeLayout recordBg;
	private ImageView record;

	private ImageView checkAnswerBg;

	private View answerView;

	private LinearLayout checkLrcBg;


	private SeekBar seekBar;
	private RelativeLayout seekBarBg;
	private Button rateBt;
	private RelativeLayout dotBg;
	private View dot1,dot2,dot3,dot4,dot5;
	private TextView sentenceId;
	private LrcBean englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean;
	/**
	 * Stays -1 until onCreateView picks a default. initLrcType maps 0 to new words, 1 to notes, 2
	 * to English and 3 to translation.
	 */
	private int lrcType = -1;
	/**
	 * True between the engine's onBegin and onEnd callbacks while recording. While it is set, a
	 * tap on the speech button does not request playback.
	 */
	private boolean isEngine;
	private Animation rotate;
	private TagAdapter<String> adapter;
	private TagFlowLayout tagFlowLayout;
	private EditText userEdit;
	private EditText keyBoardEdit;
	private PopupKeyboardUtil popupKeyboardUtil;
	/**
	 * Set when the page becomes visible. It is cleared once the engine text has been loaded,
	 * either right away or by the deferred step in onResume.
	 */
	private boolean isForce;
	/**
	 * Set by onResume and never cleared here. It lets a later visibility change resend the submit
	 * state.
	 */
	private boolean isResume;
	private MediaPlayer mediaPlayer;
	/**
	 * Chooses the lyric layout: 3 always shows the lyric text and defaults to translation, while 2
	 * and 4 show it only after submit.
	 */
	private int id;
	private int parentPagePosition;
	private int pagePosition;
	private SentenceSortUtil sentenceSortUtil;
	/**
	 * The same list object as sentenceSortUtil.getSelectOption(). Its first element is the index
	 * of the word being typed, and the keyboard handlers read element 0 without checking that it
	 * exists.
	 */
	private List<Integer> selectOption;
	private boolean isVisibleToUser;
	private String mId;
	private boolean isTrue;
	private String musicTitle;
	/**
	 * Checks left before a wrong answer is finalised. checkAnswer counts it down and redoAnswer
	 * resets it to 3.
	 */
	private int sureNum = 3;
	private CountDownTimer countDownTimer;
	private long startTime;
	/**
	 * Type 0 saves a database score on submit. Other types only update the error list when the
	 * answer is correct.
	 */
	private int type;
	private String uId;
	private MediaPlayer trueMediaPlayer;
	private MediaPlayer falseMediaPlayer;
	/**
	 * Difficult dictation mode, read in initModel. It changes the lId choice, turns on the
	 * three-letter check while typing, and halves the score given per correct word.
	 */
	private boolean dictateModel;
	private String pId;
	private String qId;
	private String[] lIds;
	private int sType;
	private String tId;
	private String lId;
	/**
	 * Database key of the score, built in initModel for type 0 only.
	 */
	private String cId;

	/**
	 * Copies every argument straight into fields, so the fragment only works when made through
	 * this method. selectOption becomes the util's own list, so a change to the selection also
	 * shows in the util. tId is Utils.getThreeDigits of the page position and becomes part of cId.
	 */
	public static SentenceOverallDictationChildFragment getInstance(int id, int position, int pagePosition,
																	MediaPlayer mediaPlayer, SentenceSortUtil sentenceSortUtil,
																	String musicTitle, String mId, 
																	LrcBean englishWordLrcBean,
																	LrcBean notesWordLrcBean,
																	LrcBean translateWordLrcBean,
																	LrcBean newWordLrcBean, 
																	int type, String pId, String qId, String[] lIds, int sType, String uId) {
		SentenceOverallDictationChildFragment sentenceOverallChildFragment = new SentenceOverallDictationChildFragment();
		sentenceOverallChildFragment.id = id;
		sentenceOverallChildFragment.parentPagePosition = position;
		sentenceOverallChildFragment.sentenceSortUtil = sentenceSortUtil;
		sentenceOverallChildFragment.pagePosition = pagePosition;
		sentenceOverallChildFragment.mId = mId;
		sentenceOverallChildFragment.mediaPlayer = mediaPlayer;
		sentenceOverallChildFragment.englishWordLrcBean = englishWordLrcBean;
		sentenceOverallChildFragment.notesWordLrcBean = notesWordLrcBean;
		sentenceOverallChildFragment.translateWordLrcBean = translateWordLrcBean;
		sentenceOverallChildFragment.newWordLrcBean = newWordLrcBean;
		sentenceOverallChildFragment.selectOption = sentenceSortUtil.getSelectOption();
		sentenceOverallChildFragment.type = type;
		sentenceOverallChildFragment.uId = uId;
		sentenceOverallChildFragment.pId = pId;
		sentenceOverallChildFragment.qId = qId;
		sentenceOverallChildFragment.lIds = lIds;
		sentenceOverallChildFragment.sType = sType;
		sentenceOverallChildFragment.tId = Utils.getThreeDigits(pagePosition);
		sentenceOverallChildFragment.musicTitle = musicTitle;
		return sentenceOverallChildFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver must exist before any view does, because broadcasts for this page can
		// arrive at any point in its life.
		registerMyReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Every view field is filled by initView, and initModel must run before any typing,
		// because the typing handler reads dictateModel and the two feedback players.
		View view = inflater.inflate(R.layout.senetence_dictation_child_fragment, container, false);
		initView(view);
		initModel();
		rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
		// An empty answer list means the page has not been built before. A later view rebuild
		// keeps the learner's progress, because userAnswers lives in the shared util.
		if (sentenceSortUtil.getUserAnswers().size() == 0) {
			// Only the last 12 words are blanked out for dictation
			for (int i = 0; i < sentenceSortUtil.getAnswers().size(); i++) {
				if (i < sentenceSortUtil.getAnswers().size() - 12) {
					sentenceSortUtil.getUserAnswers().add(sentenceSortUtil.getAnswers().get(i));
				} else {
					if (isLetter(sentenceSortUtil.getAnswers().get(i).toCharArray())) {
						sentenceSortUtil.getUserAnswers().add("");
					} else {
						sentenceSortUtil.getUserAnswers().add(sentenceSortUtil.getAnswers().get(i));
					}
				}
			}
			selectOption.clear();
			// Selects the first masked word. With 15 words, indices 0 to 2 are copied, 3 to 14 are
			// masked, and index 3 is selected. With 12 words or fewer every word is in range and
			// index 0 is selected.
			selectOption.add(sentenceSortUtil.getAnswers().size() > 12 ? sentenceSortUtil.getAnswers().size() - 12 : 0);
		}
		int endTime = sentenceSortUtil.getEndTime();
		int startTime = sentenceSortUtil.getStartTime();
		// An end time of -1 means the sentence runs to the end of the audio. The seek bar's
		// maximum is the sentence length in milliseconds, while the PLAY handler uses the duration
		// minus 300 ms for the same case.
		if (endTime == -1) {
			endTime = mediaPlayer.getDuration();
		}
		sentenceId.setText(sentenceSortUtil.getSentenceId());
		seekBar.setMax(endTime - startTime);
		// The jump dots appear only for sentences of four seconds or longer.
		if (endTime - startTime >= 4000) {
			dotBg.setVisibility(View.VISIBLE);
		} else {
			dotBg.setVisibility(View.GONE);
		}
		setUserAnswerTv();

		// A page already submitted shows its mark again with show set to true, which does not use
		// up a check.
		if (sentenceSortUtil.getIsSubmit()) {
			checkAnswer(true);
		}

		// The default is set only once. Because lrcType is a field, the lyric type the learner
		// chose survives a view rebuild.
		if (lrcType == -1) {
			if (id == 3) {
				lrcType = 3;
			} else {
				lrcType = 2;
			}
		}
		initLrcType();
		initLrcBg();
		initRate();
		popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), false);
		popupKeyboardUtil.attachTo(keyBoardEdit, false);
		popupKeyboardUtil.initEngine();
		popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
			// Ignored after submit. Otherwise it pauses the lesson audio, shows the recording
			// overlay and starts the spinning animation.
			@Override
			public void onBegin() {
				if (!sentenceSortUtil.getIsSubmit()) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					isEngine = true;
					recordBg.setVisibility(View.VISIBLE);
					record.setAnimation(rotate);
				}

			}

			@Override
			public void onResult(String result) {
				if (!sentenceSortUtil.getIsSubmit()) {
					if (!TextUtils.isEmpty(result)) {
						Gson gson = new Gson();
						SSoundResultGson ssound = gson.fromJson(result, new TypeToken<SSoundResultGson>() {
						}.getType());
						List<SSoundDetailUtil> list = ssound.result.details;
						if (list != null && list.size() == sentenceSortUtil.getAnswers().size()) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).score >= 60) {
									sentenceSortUtil.getUserAnswers().set(i, sentenceSortUtil.getAnswers().get(i));
								}
							}
							adapter.notifyDataChanged();
						}
					}
				}

			}

			@Override
			public void onEnd(int errorCode, String errorDescription) {
				if (!sentenceSortUtil.getIsSubmit()) {
					isEngine = false;
					recordBg.setVisibility(View.GONE);
					record.clearAnimation();
				}

			}
		});
		// Focus on the edit field shows or hides the custom keyboard. After submit, focus changes
		// do nothing.
		keyBoardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!sentenceSortUtil.getIsSubmit()) {
					if (hasFocus) {
						popupKeyboardUtil.showSoftKeyboard();
					} else {
						popupKeyboardUtil.hideSoftKeyboard();
					}
				}

			}
		});
		popupKeyboardUtil.setInputOverListener(new PopupKeyboardUtil.InputFinishListener() {
			@Override
			public void inputHasOver(String s) {
				toNextPosition();
			}
		});
		popupKeyboardUtil.setInputListener(new PopupKeyboardUtil.InputListener() {
			@Override
			public void inputHas(String text, boolean isPinyin) {
				String oldStr = sentenceSortUtil.getAnswers().get(selectOption.get(0));
				String userStr = sentenceSortUtil.getUserAnswers().get(selectOption.get(0));
				if (userStr.length() != oldStr.length()) {
					char[] oldChar = oldStr.toCharArray();
					boolean isXie = false;
					for (int i = 0; i < oldChar.length; i++) {
						if (i == userStr.length()) {
							if (Utils.isLetter(String.valueOf(oldChar[i]))) {
								if (!isXie) {
									if (Utils.isLetter(text) || text.equals("\t")) {
										userStr = userStr + text;
										Editable editable = keyBoardEdit.getText();
										editable.clear();
										editable.append("");
										isXie = true;
									} else {
										Editable editable = keyBoardEdit.getText();
										editable.clear();
										editable.append("");
										break;
									}

								} else {
									break;
								}

							} else {
								userStr = userStr + String.valueOf(oldChar[i]);
							}
						}

					}
					// Difficult mode: once three letters are typed, a correct start fills in the whole word
					if(dictateModel){
						// The check runs only when the answer, after Utils.pureString, is longer
						// than three characters and at least three characters have been typed. A
						// wrong start keeps only the first three typed characters. For the answer
						// "apple", typing "apx" plays the warning sound, and a further "l" gives
						// "apxl", which is cut back to "apx". Typing "app" plays the correct sound
						// and fills in "apple".
						String oldDictateStr = Utils.pureString(oldStr);
						String userDictateStr = Utils.pureString(userStr);
						if(oldDictateStr.length() > 3 && userDictateStr.length() >= 3){
							if(oldDictateStr.substring(0,3).equals(userDictateStr.substring(0,3))){
								trueMediaPlayer.seekTo(0);
								trueMediaPlayer.start();
								userStr = oldStr;
							}else{
								falseMediaPlayer.seekTo(0);
								falseMediaPlayer.start();
								userStr = userStr.substring(0,3);
							}
						}
					}
					// The result is stored in the shared list, and the whole layout redraws from
					// it.
					sentenceSortUtil.getUserAnswers().set(selectOption.get(0), userStr);
					adapter.notifyDataChanged();
				} else {
					// The word is already complete, so the key is thrown away. A tab moves on to
					// the next word.
					Editable editable = keyBoardEdit.getText();
					editable.clear();
					editable.append("");
					if (text.equals("\t")) {
						toNextPosition();
					}
				}
			}
		});
		popupKeyboardUtil.setItemListener(new PopupKeyboardUtil.ItemListener() {
			// Delete scans back from the end for the last letter or tab and cuts the text at that
			// point, which also drops any non-letters after it. For example, "don'" becomes "do".
			// An empty word stays empty.
			@Override
			public void itemHas(int icon) {
				switch (icon) {
					case Keyboard.KEYCODE_DELETE:
						String lastStr = sentenceSortUtil.getUserAnswers().get(selectOption.get(0));
						char[] lastChar = lastStr.toCharArray();
						for (int i = lastChar.length - 1; i >= 0; i--) {
							if (Utils.isLetter(String.valueOf(lastChar[i])) || String.valueOf(lastChar[i]).equals("\t")) {
								lastStr = lastStr.substring(0, i);
								break;
							}
						}
						sentenceSortUtil.getUserAnswers().set(selectOption.get(0), lastStr);
						adapter.notifyDataChanged();
						break;
				}
			}
		});
		// The adapter draws from the answers list, and each view reads the learner's answer at the
		// same index. Every change to userAnswers or to the selection therefore needs
		// notifyDataChanged.
		tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(sentenceSortUtil.getAnswers()) {
			@Override
			public boolean setSelected(int position, String t) {
				return false;
			}


			@Override
			public View getView(FlowLayout parent, int position, String s) {
				View tag = LayoutInflater.from(getContext())
						.inflate(R.layout.sentence_overall_dictate_tag_flow_item, tagFlowLayout, false);
				FrameLayout bg = (FrameLayout) tag.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg1);
				TextView tv = (TextView) tag.findViewById(R.id.sentence_dictation_child_fragment_user_answer1);
				String userString = sentenceSortUtil.getUserAnswers().get(position);
				char[] oldstr = s.toCharArray();
				char[] userstr = userString.toCharArray();
				// Letters not yet typed are masked with '*'
				String str = "";
				// The typed characters are shown first. After them, non-letters of the answer show
				// as they are and letters show as '*'. For example, the answer "don't" with typed
				// text "do" shows "do*'*".
				for (int i = 0; i < oldstr.length; i++) {
					if (userstr.length > i) {
						str = str + String.valueOf(userstr[i]);
					} else {
						if (!Utils.isLetter(String.valueOf(oldstr[i]))) {
							str = str + String.valueOf(oldstr[i]);
						} else {
							str = str + "*";
						}
					}
				}
				if (sentenceSortUtil.getIsSubmit()) {
					tv.setText(str);
				} else {
					// Before submit, a dictated word that has some input shows its typed part in
					// blue. A complete word is all blue. Otherwise the blue part runs up to the
					// first '*', so "do*'*" shows "do" in blue and "*'*" in the default colour.
					if (position < sentenceSortUtil.getAnswers().size() - 12) {
						tv.setText(str);
					} else {
						if(TextUtils.isEmpty(userString)){
							tv.setText(str);
						}else{
							String showStr;
							if (userString.length() == s.length()) {
								showStr = "<font color='#0000FF'>" + str + "</font>";
							} else {
								showStr = "<font color='#0000FF'>" + str.substring(0, str.indexOf("*")) + "</font>"
										+ str.substring(str.indexOf("*"), str.length());
							}
							tv.setText(Utils.getSpanned(showStr));
						}
					}
				}

				// The selected word gets the highlight background, and every other word gets the
				// normal background.
				if (selectOption.contains(position)) {
					bg.setBackground(ContextCompat.getDrawable(getContext(), R.color.FFE56F));
				} else {
					bg.setBackground(ContextCompat.getDrawable(getContext(), R.color.background));
				}
				// After submit, a word is marked right or wrong by an exact comparison with its
				// answer. Before submit every word uses one neutral colour.
				if (sentenceSortUtil.getIsSubmit()) {
					if (sentenceSortUtil.getAnswers().get(position).equals(sentenceSortUtil.getUserAnswers().get(position))) {
						tv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
					} else {
						tv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
					}
				} else {
					tv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
				}
				return tag;
			}
		});

		tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// Returning false lets the layout go on with its own tap handling.
				OnClick(position);
				return false;
			}
		});
		return view;

	}

	/**
	 * The two feedback players are made only once, when both are still null, and only in difficult
	 * mode. For type 0, lIds[1] is used in difficult mode and lIds[0] otherwise. cId is the plain
	 * string join of mId, pId, qId, lId, tId and sType. The settings broadcast calls this again,
	 * so a change of mode takes effect.
	 */
	private void initModel() {
		dictateModel = Utils.getDictateDifficultModel(getContext());
		if(dictateModel){
			if(trueMediaPlayer == null && falseMediaPlayer == null){
				trueMediaPlayer = MediaPlayer.create(getContext(),R.raw.correct);
				falseMediaPlayer = MediaPlayer.create(getContext(),R.raw.warning);
			}
		}
		if(type == 0){
			if(dictateModel){
				lId = lIds[1];
			}else{
				lId = lIds[0];
			}
			cId = mId + pId + qId +
					lId + tId + sType;
		}
	}

	/**
	 * Moves the selection forward, skipping by recursion every word whose typed length already
	 * equals the answer's. For example, with index 3 selected, word 4 complete and word 5 empty,
	 * the selection lands on 5. At the last word it drops focus, and the focus listener then hides
	 * the keyboard.
	 */
	private void toNextPosition() {
		int position = selectOption.get(0);
		if (position == sentenceSortUtil.getAnswers().size() - 1) {
			keyBoardEdit.clearFocus();
		} else {
			selectOption.clear();
			position++;
			selectOption.add(position);
			// Skip words that are already complete
			if (sentenceSortUtil.getUserAnswers().get(position).length() ==
					sentenceSortUtil.getAnswers().get(position).length()) {
				toNextPosition();
			}else{
				adapter.notifyDataChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isForce is set when the page becomes visible before its view exists. The deferred 500 ms
		// step then loads the sentence into the speech engine and, if the page and its tab are still
		// shown, opens the keyboard.
		if (isForce && !sentenceSortUtil.getIsSubmit()) {
			new CountDownTimer(500, 500) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					String str = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceSortUtil.getStartTime());
					popupKeyboardUtil.setEngineString(str, "en.sent.score", sentenceSortUtil.getSentenceId());
					if (isVisibleToUser && keyBoardEdit.isShown()) keyBoardEdit.requestFocus();
					isForce = false;
				}
			}.start();
		}
		// While the page is visible, each resume tells the parent the current submit state.
		isResume = true;
		if (isVisibleToUser) {
			sendRedoOrSureBroadcast();
		}
	}


	/**
	 * The clear button and the answer area are shown only while a word is selected.
	 */
	private void setUserAnswerTv() {
		if (selectOption.size() > 0) {
			cleanAnswer.setVisibility(View.VISIBLE);
			answerView.setVisibility(View.VISIBLE);
		} else {
			cleanAnswer.setVisibility(View.GONE);
			answerView.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets isTrue only when every word equals its answer. With show set to true it only draws the
	 * mark. With show set to false it uses up a check. For example, with sureNum at 3, a wrong
	 * answer leaves 2 and shows a toast with the count, and a second wrong answer leaves 1 and
	 * shows the toast again. A third wrong answer draws the error mark and leaves 0. A correct
	 * answer always draws the true mark. The SURE handler submits when isTrue is set or sureNum
	 * reaches 0.
	 */
	private void checkAnswer(boolean show) {
		List<String> answers = sentenceSortUtil.getAnswers();
		List<String> textList = sentenceSortUtil.getUserAnswers();
		isTrue = true;
		for (int i = 0; i < answers.size(); i++) {
			if (!answers.get(i).equals(textList.get(i))) {
				isTrue = false;
				break;
			}
		}
		if (show) {
			if (isTrue) {
				checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
			} else {
				checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
			}
			checkAnswerBg.setVisibility(View.VISIBLE);
		} else {
			if (sureNum <= 1 || isTrue) {
				if (isTrue) {
					checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
				} else {
					checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
				}
				checkAnswerBg.setVisibility(View.VISIBLE);
				sureNum--;
			} else {
				sureNum--;
				Toast.makeText(getContext(), "剩余答题次数" + sureNum + "次", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * For ids 2 and 4, the speech button is swapped for the lyric text and the result panel on
	 * submit. For id 3 the lyric is always shown. Any other id leaves the views as the layout
	 * defines them.
	 */
	private void initLrcBg() {
		if (id == 2 || id == 4) {
			if (sentenceSortUtil.getIsSubmit()) {
				lrcTv.setVisibility(View.VISIBLE);
				speechWordBg.setVisibility(View.GONE);
				checkLrcBg.setVisibility(View.VISIBLE);
			} else {
				lrcTv.setVisibility(View.GONE);
				speechWordBg.setVisibility(View.VISIBLE);
				checkLrcBg.setVisibility(View.GONE);
			}
		} else if (id == 3) {
			lrcTv.setVisibility(View.VISIBLE);
			speechWordBg.setVisibility(View.GONE);
			if (sentenceSortUtil.getIsSubmit()) {
				checkLrcBg.setVisibility(View.VISIBLE);
			} else {
				checkLrcBg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * All four lyric icons are reset to inactive first, so only the chosen one is highlighted. The
	 * text is the lyric item at the sentence's start time. An unknown lrcType leaves the text
	 * empty.
	 */
	private void initLrcType() {
		String str = "";
		translateWord.setImageResource(R.drawable.ci_yi_false);
		englishWord.setImageResource(R.drawable.ci_ying_false);
		notesWord.setImageResource(R.drawable.ci_zhu_false);
		newWord.setImageResource(R.drawable.ci_sheng_false);
		switch (lrcType) {
			case 0:
				newWord.setImageResource(R.drawable.ci_sheng);
				str = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceSortUtil.getStartTime());
				break;
			case 1:
				notesWord.setImageResource(R.drawable.ci_zhu);
				str = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceSortUtil.getStartTime());
				break;
			case 2:
				englishWord.setImageResource(R.drawable.ci_ying);
				str = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceSortUtil.getStartTime());
				break;
			case 3:
				translateWord.setImageResource(R.drawable.ci_yi);
				str = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceSortUtil.getStartTime());
				break;
		}

		lrcTv.setText(Utils.getSpanned(str));
	}

	/**
	 * This fragment handles taps for every view given a listener here, and onClick tells them
	 * apart by comparing the view.
	 */
	private void initView(View view) {
		keyBoardEdit = (EditText) view.findViewById(R.id.sentence_dictation_child_fragment_user_answer_edit);
		tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_dictation_child_fragment_user_answer);
		answerView = view.findViewById(R.id.sentence_dictation_child_fragment_user_answer_view);
		checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_check_user_answer);
		checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_dictation_child_fragment_top_bg_below);
		englishWord = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_english_word);
		notesWord = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_notes_word);
		translateWord = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_translate_word);
		newWord = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_new_word);
		speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_dictation_child_fragment_speech_word);
		lrcTv = (TextView) view.findViewById(R.id.sentence_dictation_child_fragment_lrc);
		report_error = (LinearLayout) view.findViewById(R.id.report_error);
		cleanAnswer = (LinearLayout) view.findViewById(R.id.sentence_dictation_child_fragment_clean_user_answer);
		seekBar = (SeekBar) view.findViewById(R.id.music_seek);
		seekBarBg = (RelativeLayout) view.findViewById(R.id.seek_bar_bg);
		rateBt = (Button) view.findViewById(R.id.sentence_fragment_rate);
		dot1 = view.findViewById(R.id.seek_dot1);
		dot2 = view.findViewById(R.id.seek_dot2);
		dot3 = view.findViewById(R.id.seek_dot3);
		dot4 = view.findViewById(R.id.seek_dot4);
		dot5 = view.findViewById(R.id.seek_dot5);
		dotBg = (RelativeLayout) view.findViewById(R.id.seek_bar_dot_bg);
		sentenceId = (TextView) view.findViewById(R.id.sentence_dictation_child_fragment_id);
		recordBg = (RelativeLayout) view.findViewById(R.id.sentence_dictation_child_fragment_record_bg);
		record = (ImageView) view.findViewById(R.id.sentence_dictation_child_fragment_record);
		speechWordBg.setOnClickListener(this);
		englishWord.setOnClickListener(this);
		notesWord.setOnClickListener(this);
		translateWord.setOnClickListener(this);
		cleanAnswer.setOnClickListener(this);
		report_error.setOnClickListener(this);
		newWord.setOnClickListener(this);
		dot1.setOnClickListener(this);
		dot2.setOnClickListener(this);
		dot3.setOnClickListener(this);
		dot4.setOnClickListener(this);
		dot5.setOnClickListener(this);
	}

	
	/**
	 * A rate of -1 means no rate has been reported yet, and it is shown as dashes.
	 */
	private void initRate() {
		if (sentenceSortUtil.getRate() == -1) {
			rateBt.setText("正确率:--");
		} else {
			String str = "正确率:" + sentenceSortUtil.getRate() + "%";
			rateBt.setText(String.valueOf(str));
		}
	}

	private void registerMyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.SURE");
		intentFilter.addAction("com.yctlw.ycwy.views.SortSetDialog.SORT_SET");
		intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.PLAY");
		intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.REDO");
		intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.STOP");
		intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
		intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE");
		// Registered once in onCreate, as the pager may build the page's view again, and
		// unregistered in onDestroy.
		getActivity().registerReceiver(myReceiver, intentFilter);
	}
	/**
	 * Reports the current submit flag through SendBroadcastUtil. It is called after resume, on
	 * becoming visible, on a matching tab change, on a settings change, on submit and on redo.
	 */
	private void sendRedoOrSureBroadcast(){
		SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(),sentenceSortUtil.getIsSubmit());
	}
	
	/**
	 * A position of -1 refills the whole sentence the way the first build does and selects the
	 * first masked word. Any other position empties only that word, if it is in the last twelve
	 * and contains a letter, and then selects it. Both cases reset the checks, clear the submit
	 * flag, refresh the views and remove the result mark. The REMOVE_CHECK_ANSWER broadcast
	 * carries the isTrue of the last check.
	 */
	private void redoAnswer(int position){
		sureNum = 3;
		sentenceSortUtil.setIsSubmit(false);
		sendRedoOrSureBroadcast();
		for (int i = 0; i < sentenceSortUtil.getAnswers().size(); i++) {
			if (position == -1) {
				if (i < sentenceSortUtil.getAnswers().size() - 12) {
					sentenceSortUtil.getUserAnswers().set(i, sentenceSortUtil.getAnswers().get(i));
				} else {
					if (isLetter(sentenceSortUtil.getAnswers().get(i).toCharArray())) {
						sentenceSortUtil.getUserAnswers().set(i, "");
					} else {
						sentenceSortUtil.getUserAnswers().set(i, sentenceSortUtil.getAnswers().get(i));
					}
				}
			} else {
				if (i >= sentenceSortUtil.getAnswers().size() - 12) {
					if (i == position) {
						if (isLetter(sentenceSortUtil.getAnswers().get(i).toCharArray())) {
							sentenceSortUtil.getUserAnswers().set(i, "");
							break;
						}
					}
				}
			}
		}
		selectOption.clear();
		if(position == -1){
			selectOption.add(sentenceSortUtil.getAnswers().size() > 12 ? sentenceSortUtil.getAnswers().size() - 12 : 0);
		}else{
			selectOption.add(position);
		}
		keyBoardEdit.requestFocus();
		adapter.notifyDataChanged();
		setUserAnswerTv();
		initLrcBg();
		initLrcType();
		checkAnswerBg.setVisibility(View.GONE);
		sendRemoveCheckAnswerBroadcast();
	}
	/**
	 * True if at least one character passes Utils.isLetter. An empty array gives false, so a word
	 * with no letters is never masked.
	 */
	private boolean isLetter(char[] oldstr){
		boolean is = false;
		for (int j = 0; j < oldstr.length; j++) {
			if (Utils.isLetter(String.valueOf(oldstr[j]))) {
				is = true;
				break;
			}
		}
		return is;
	}

	/**
	 * Every child page gets every broadcast, so each per-page action first compares position,
	 * parentPagePosition and type with this page's own values. An extra that is missing reads as
	 * 0.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.SURE")) {
				int position = intent.getIntExtra("position", 0);
				int parentPagePosition = intent.getIntExtra("parentPagePosition",0);
				int type = intent.getIntExtra("type", 0);
				if (SentenceOverallDictationChildFragment.this.pagePosition == position && 
						parentPagePosition == SentenceOverallDictationChildFragment.this.parentPagePosition 
						&& type == SentenceOverallDictationChildFragment.this.type) {
					// A submitted page ignores SURE. A wrong answer that still has checks left
					// stays open for editing.
					if(!sentenceSortUtil.getIsSubmit()){
						checkAnswer(false);
						if(isTrue || sureNum == 0){
							sendCheckAnswerBroadcast(isTrue);
							sentenceSortUtil.setIsSubmit(true);
							// initScore reads the isTrue value that checkAnswer just set, and it
							// must run after the submit flag has been set.
							initScore();
							initLrcBg();
							initLrcType();
							setUserAnswerTv();
							sendRedoOrSureBroadcast();
							adapter.notifyDataChanged();
						}
					}
					
				}
			} else if (intent.getAction().equals("com.yctlw.ycwy.views.SortSetDialog.SORT_SET")) {
				// Only the mode-dependent state is read again. The learner's answers are kept.
				initModel();
				sendRedoOrSureBroadcast();
			} else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.PLAY")) {
				int position = intent.getIntExtra("position", 0);
				int parentPagePosition = intent.getIntExtra("parentPagePosition",0);
				int type = intent.getIntExtra("type", 0);
				if (SentenceOverallDictationChildFragment.this.pagePosition == position &&
						parentPagePosition == SentenceOverallDictationChildFragment.this.parentPagePosition &&
						type == SentenceOverallDictationChildFragment.this.type) {
					// Animates the seek bar over the part of the sentence still to play. For
					// example, with a duration of 6000 ms and progress at 1500, the timer runs for
					// 4500 ms. When 3000 ms are left, progress is 1500 + 4500 - 3000 = 3000. At
					// the end the bar goes back to 0.
					int startTime = sentenceSortUtil.getStartTime();
					int endTime = sentenceSortUtil.getEndTime();
					if (endTime == -1) {
						endTime = mediaPlayer.getDuration() - 300;
					}
					int duration = endTime - startTime;
					int startProgress = seekBar.getProgress();
					int finalDuration = duration - startProgress;
					countDownTimer = new CountDownTimer(finalDuration, 100) {
						@Override
						public void onTick(long millisUntilFinished) {
							int progress = startProgress + finalDuration - (int) millisUntilFinished;
							seekBar.setProgress(progress);
						}

						@Override
						public void onFinish() {
							seekBar.setProgress(0);
						}
					}.start();
				}
			} else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.REDO")) {
				int position = intent.getIntExtra("position", 0);
				int parentPagePosition = intent.getIntExtra("parentPagePosition",0);
				int type = intent.getIntExtra("type", 0);
				if (SentenceOverallDictationChildFragment.this.pagePosition == position &&
						parentPagePosition == SentenceOverallDictationChildFragment.this.parentPagePosition &&
						type == SentenceOverallDictationChildFragment.this.type) {
					redoAnswer(-1);
					sendRedoOrSureBroadcast();
				}
			} else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.STOP")) {
				int position = intent.getIntExtra("position", 0);
				int parentPagePosition = intent.getIntExtra("parentPagePosition",0);
				int type = intent.getIntExtra("type", 0);
				if (SentenceOverallDictationChildFragment.this.pagePosition == position &&
						parentPagePosition == SentenceOverallDictationChildFragment.this.parentPagePosition &&
						type == SentenceOverallDictationChildFragment.this.type) {
					// Cancels the running progress timer, if any, and resets the bar.
					if (countDownTimer != null) {
						countDownTimer.cancel();
						seekBar.setProgress(0);
					}
				}
			} else if(intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")){
				// This match uses the id and the parentPosition extra instead of the page
				// position, so every page of that parent with the same type and id refreshes its
				// rate.
				int type = intent.getIntExtra("type",0);
				int id = intent.getIntExtra("id",0);
				int parentPosition = intent.getIntExtra("parentPosition",0);
				if(type == SentenceOverallDictationChildFragment.this.type &&
						id == SentenceOverallDictationChildFragment.this.id &&
						parentPosition == SentenceOverallDictationChildFragment.this.parentPagePosition){
					initRate();
				}
			}else if(intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE")){
				// The id extra is compared with pId followed by qId. Only the visible page answers
				// with its submit state.
				if(intent.getStringExtra("id").equals(pId + qId) && isVisibleToUser){
					sendRedoOrSureBroadcast();
				}
				
			}
		}
	};

	private void unregisterMyReceiver() {
		getActivity().unregisterReceiver(myReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterMyReceiver();
	}

	@Override
	public void onClick(View v) {
		// The speech button asks for playback from the first segment unless recording is in
		// progress.
		if (v == speechWordBg) {
			if (isEngine) {
				return;
			}
			sendPlayBroadcast(0);
		} else if (v == newWord) {
			if (lrcType != 0) {
				lrcType = 0;
				initLrcType();
			}
		} else if (v == englishWord) {
			if (lrcType != 2) {
				lrcType = 2;
				initLrcType();
			}
		} else if (v == notesWord) {
			if (lrcType != 1) {
				lrcType = 1;
				initLrcType();
			}
		} else if (v == translateWord) {
			if (lrcType != 3) {
				lrcType = 3;
				initLrcType();
			}
		} else if (v == cleanAnswer) {
			// Clearing is refused after submit, which leaves REDO as the only way to reset a
			// submitted page.
			if (!sentenceSortUtil.getIsSubmit()) {
				redoAnswer(-1);
			}
		} else if(v == report_error){
			// Pauses the audio, captures the window as a bitmap and stores it in MediaStore. The
			// editor is opened with the stored image's URI. If the store returns no path, nothing
			// is opened.
			if(mediaPlayer != null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}
			}
			
			String time = Utils.playTime(sentenceSortUtil.getStartTime(), 0);
			String lrcType = LrcParser.getLrcType(5);
			Intent intent = new Intent(getContext(), ImageEditorActivity.class);
			intent.putExtra("mId",mId);
			intent.putExtra("lrcType",lrcType);
			intent.putExtra("time",time);
			intent.putExtra("screenType",1);
			Bitmap bitmap = Utils.getWindowBitmap(getActivity());
			String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
			if (imagePath == null) {
				return;
			}
			intent.setData(Uri.parse(imagePath));
			startActivity(intent);
		} else if (v == dot1) {
			// Each dot asks for playback from a quarter of the sentence and moves the bar to the
			// same point. For example, with a maximum of 8000, the third dot sets progress to
			// 4000.
			sendPlayBroadcast(0);
			seekBar.setProgress(0);
		} else if (v == dot2) {
			sendPlayBroadcast(1);
			seekBar.setProgress(seekBar.getMax() / 4);
		} else if (v == dot3) {
			sendPlayBroadcast(2);
			seekBar.setProgress(seekBar.getMax() / 2);
		} else if (v == dot4) {
			sendPlayBroadcast(3);
			seekBar.setProgress(seekBar.getMax() * 3 / 4);
		}
	}

	/**
	 * The time extra is a quarter index from 0 to 3, not milliseconds. The type extra is always 1,
	 * while this page's own type goes in checkType.
	 */
	private void sendPlayBroadcast(int time) {
		Intent intent = new Intent();
		intent.putExtra("position", parentPagePosition);
		intent.putExtra("type", 1);
		intent.putExtra("time", time);
		intent.putExtra("checkType", this.type);
		intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
		getContext().sendBroadcast(intent);
	}

	private void sendCheckAnswerBroadcast(boolean isTrue) {
		Intent intent = new Intent();
		intent.setAction(CHECK_ANSWER);
		intent.putExtra("isTrue", isTrue);
		intent.putExtra("parentPagePosition", parentPagePosition);
		intent.putExtra("pagePosition", pagePosition);
		intent.putExtra("type",type);
		getContext().sendBroadcast(intent);
	}
	private void sendRemoveCheckAnswerBroadcast(){
		Intent intent = new Intent();
		intent.setAction(REMOVE_CHECK_ANSWER);
		intent.putExtra("isTrue", isTrue);
		intent.putExtra("parentPagePosition", parentPagePosition);
		intent.putExtra("pagePosition", pagePosition);
		intent.putExtra("type",type);
		getContext().sendBroadcast(intent);
	}

	/**
	 * Swaps in another util and rebinds selectOption to that util's list. The views are not
	 * redrawn here.
	 */
	public void initData(SentenceSortUtil sentenceSortUtil) {
		this.sentenceSortUtil = sentenceSortUtil;
		selectOption = sentenceSortUtil.getSelectOption();
	}

	/**
	 * A non-null adapter means the view has been built. In that case the engine text is loaded and
	 * focus is requested at once, which clears isForce. Otherwise isForce stays set for the
	 * deferred step in onResume. Hiding an open page drops focus, which hides the keyboard.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		if (isVisibleToUser) {
			isForce = isVisibleToUser;
			if (adapter != null && !sentenceSortUtil.getIsSubmit()) {
				String str = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceSortUtil.getStartTime());
				popupKeyboardUtil.setEngineString(str, "en.sent.score", sentenceSortUtil.getSentenceId());
				keyBoardEdit.requestFocus();
				isForce = false;
			}
		} else {
			if (adapter != null && !sentenceSortUtil.getIsSubmit()) {
				isForce = false;
				keyBoardEdit.clearFocus();
			}
		}
		// State is resent on visibility only after the first resume, as before that the first
		// resume sends it.
		if(isVisibleToUser && isResume){
			sendRedoOrSureBroadcast();
		}
	}

	/**
	 * For type 0, the saved entity is loaded by cId or created with a score of 0.0. The counted
	 * range is the last twelve words, or every word when there are twelve or fewer. Words with no
	 * letters in that range always match. The score is Utils.mul with 0.2 per correct word in
	 * difficult mode or 0.4 otherwise, for example Utils.mul(0.4, 10) for ten correct words. A
	 * wrong answer calls the error-list helper with true. For other types, a correct answer calls
	 * it with false.
	 */
	private void initScore(){
		if(type == 0){
			ScoreEntity entity = ScoreDaoHelper.getInstance(getContext()).load(cId);
			if(entity == null){
				entity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId,mId,pId,qId,lId,tId,sType,pagePosition,0.0);
			}
			List<String> answers = sentenceSortUtil.getAnswers();
			List<String> userAnswers = sentenceSortUtil.getUserAnswers();
			int num = 0;
			for(int i = (answers.size() > 12)?(answers.size()-12):0;i<answers.size();i++){
				if(answers.get(i).equals(userAnswers.get(i))){
					num++;
				}
			}
			if(dictateModel){
				entity.setScore(Utils.mul(0.2,num));
			}else{
				entity.setScore(Utils.mul(0.4,num));
			}
			ScoreDaoHelper.getInstance(getContext()).insertOrReplace(entity);
			if(!isTrue){
				SentenceDataHelperUtil.addOrRemoveErrorDictateUtil(getContext(),uId,String.valueOf(pId +qId), mId,sentenceSortUtil,true);
			}
		}else{
			if(isTrue){
				SentenceDataHelperUtil.addOrRemoveErrorDictateUtil(getContext(),uId,String.valueOf(pId + qId), mId,sentenceSortUtil,false);
			}
		}
		
	}
	
	/**
	 * Time of a pending first tap, or 0 when no tap is waiting. The worker thread compares it
	 * against its own copy to tell whether a newer tap has replaced it.
	 */
	private long firstClickTime = 0;
	private long secondClickTime = 0;
	private int firstClickPosition = -1;
	
	/**
	 * Set by a double tap so that the first tap's delayed selection does nothing.
	 */
	private boolean isDoubleClick;
	// A second tap on the same word within 200 ms clears it; a single tap selects it
	private void OnClick(final int position) {
		// A second tap within 200 ms on the same dictated word clears that word. The first
		// tap's delayed selection is then cancelled through isDoubleClick.
		if (firstClickTime > 0) {
			secondClickTime = System.currentTimeMillis();
			if (secondClickTime - firstClickTime < 200 && position == firstClickPosition) {
				if (sentenceSortUtil.getAnswers().size() - 12 < position) {
					firstClickTime = 0;
					isDoubleClick = true;
					redoAnswer(position);
					keyBoardEdit.requestFocus();
				}
				// A fast second tap on the same word always ends here, even when the word was not
				// cleared. The first tap's delayed selection then still runs.
				return;
			}
		} 
		firstClickTime = System.currentTimeMillis();
		firstClickPosition = position;
		final long clickTime = firstClickTime;
		isDoubleClick = false;
		// Waits 200 ms off the main thread. If another tap has changed firstClickTime in the
		// meantime, it does nothing. Otherwise it passes the position to the handler in msg.what,
		// so the view is touched only on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					if (firstClickTime != clickTime) return;
					firstClickTime = 0;
					Message msg = new Message();
					msg.what = position;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * The handler is bound to the looper of the thread that constructs the fragment. It applies a
	 * single tap only to dictated words, meaning index size-12 or later. When there are fewer than
	 * twelve words that bound is negative, so every word qualifies.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isDoubleClick) {
				int position = msg.what;
				if (sentenceSortUtil.getAnswers().size() - 12 <= position) {
					keyBoardEdit.requestFocus();
					selectOption.clear();
					selectOption.add(msg.what);
					adapter.notifyDataChanged();
				}
			}
		}
	};
}
