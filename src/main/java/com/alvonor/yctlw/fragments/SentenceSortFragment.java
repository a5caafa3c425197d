/*
 * Shows one sentence-ordering exercise as a page: option words from SentenceSortUtil sit in a tag
 * flow layout, and tapping them builds the user's answer in tap order. Tapped positions live in
 * selectOption while the matching words go into the util's user answer list, so the two lists must
 * change together. Submission arrives as a SURE broadcast carrying a page position; the matching
 * page compares answers, marks the util submitted and switches to the lyric view. The page reports
 * back only through broadcasts: CHECK_ANSWER with the result, PLAY from the speech button and
 * LRC_TYPE when the lyric language changes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SentenceSortFragment extends Fragment implements View.OnClickListener{
    //检查答案侦听
    public final static String CHECK_ANSWER = "com.yctlw.ycwy.NewActivity.SentenceSortFragment.CHECK_ANSWER";
    //播放语音侦听
    public final static String PLAY = "com.yctlw.ycwy.NewActivity.SentenceSortFragment.PLAY";
    //切换歌词语音形式
    public final static String LRC_TYPE = "com.yctlw.ycwy.NewActivity.SentenceSortFragment.LRC_TYPE";
    //判断当前属于页面
    private int pagePosition;
    //显示用户答案
    private TextView userAnswerTv;
    //用户待选答案
    private TagFlowLayout tagFlowLayout;
    //检查用户答案
    private ImageView checkAnswerBg;
    //下部分的底部背景
    private LinearLayout checkLrcBg;
    //英文单词图标
    private ImageView englishWord;
    //注音单词图标
    private ImageView notesWord;
    //翻译单词图标
    private ImageView translateWord;
    // 播放语音的背景按钮
    private RelativeLayout speechWordBg;
    // 歌词
    private TextView lrcTv;
    //用户参考的答案
    private SentenceSortUtil sentenceSortUtil;
    //适配器
    private TagAdapter<String> adapter;
    //存放选中的位置
    private List<Integer> selectOption = new ArrayList<>();
    //播放器
    private MediaPlayer mediaPlayer;
    //歌词类型 1  注音 2 英文 3 翻译
    private int lrcType = 2;
    //标题
    private String musicTitle;
    //开始时间
    private int startTime;
    //结束时间
    private int  endTime;
    //英文歌词解析器
    private LrcBean englishWordLrcBean;
    //注音歌词解析器
    private  LrcBean notesWordLrcBean;
    //翻译歌词解析器
    private LrcBean translateWordLrcBean;
    /**
     * 返回对象
     * @param pagePosition 当前页面的位置
     * @param mediaPlayer 播放器
     * @param sentenceSortUtil 参数对象
     * @param musicTitle 音乐名称
     */
    public static SentenceSortFragment getInstance(int pagePosition, MediaPlayer mediaPlayer,
                SentenceSortUtil sentenceSortUtil, String musicTitle,LrcBean englishWordLrcBean,
                    LrcBean notesWordLrcBean,LrcBean translateWordLrcBean){
        // Fields are assigned directly, not through fragment arguments; the SentenceSortUtil
        // stored here is the caller's own object, so the answers and submit flag this page writes
        // are visible to the caller.
        SentenceSortFragment sentenceSortFragment = new SentenceSortFragment();
        sentenceSortFragment.sentenceSortUtil = sentenceSortUtil;
        sentenceSortFragment.pagePosition = pagePosition;
        sentenceSortFragment.musicTitle = musicTitle;
        sentenceSortFragment.mediaPlayer = mediaPlayer;
        sentenceSortFragment.englishWordLrcBean=englishWordLrcBean;
        sentenceSortFragment.notesWordLrcBean  = notesWordLrcBean;
        sentenceSortFragment.translateWordLrcBean = translateWordLrcBean;
        return sentenceSortFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.senetence_sort_fragment,container,false);
        // Views must be found first, since the adapter, setUserAnswerTv, checkAnswer and the lyric
        // methods below all use these fields.
        initView(view);
        // Each view creation registers the receiver once and onDestroyView unregisters it, keeping
        // the two calls paired.
        registerMyReceiver();
        // The adapter reads selectOption on every redraw, so each tag's look follows the current
        // selection.
        adapter = new TagAdapter<String>(sentenceSortUtil.getOptions()) {

            @Override
            public View getView(FlowLayout parent, int position, String userAnswer) {
                View gridView = LayoutInflater.from(SentenceSortFragment.this.getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter,tagFlowLayout,false);
                final  TextView textView = (TextView) gridView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                final Button button = (Button) gridView.findViewById(R.id.sentence_sort_fragment_grid_adapter_bt);
                textView.setText(userAnswer);
                // Selected tags turn gray and show their 1-based pick order: with selectOption [2,
                // 0], option 2 shows 1 and option 0 shows 2.
                if(selectOption.contains(position)){
                    textView.setBackground(ContextCompat.getDrawable(SentenceSortFragment.this.getContext(),R.drawable.gray_shape));
                    button.setVisibility(View.VISIBLE);
                    button.setText(""+(selectOption.indexOf(position)+1));
                }else{
                    textView.setBackground(ContextCompat.getDrawable(SentenceSortFragment.this.getContext(),R.drawable.white_shape));
                    button.setVisibility(View.GONE);
                }
                return gridView;
            }

            @Override
            public boolean setSelected(int position, String userAnswer) {
                // Pre-marks tags picked earlier so the layout's selected state matches
                // selectOption when the adapter is set.
                return selectOption.contains(position);
            }
        };
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Once submitted, taps change nothing.
                if(!sentenceSortUtil.getIsSubmit()){
                    if(!selectOption.contains(position)){//如果该位置没有选中
                        selectOption.add(position);
                        // The word is appended to the user answers, keeping index i of userAnswers
                        // paired with index i of selectOption.
                        sentenceSortUtil.getUserAnswers().add(sentenceSortUtil.getOptions().get(position));
                    }else{//如果该位置之前选中
                        // The word is removed by its pick index before selectOption changes,
                        // because indexOf needs the position still present; selectOption is then
                        // cleared by value through Integer.valueOf, not by index. Example: options
                        // [a, b, c], taps on 2 then 0 give selectOption [2, 0] and answers [c, a];
                        // tapping 2 again removes answer index 0, leaving [a] and [0].
                        sentenceSortUtil.getUserAnswers().remove(selectOption.indexOf(position));
                        selectOption.remove(Integer.valueOf(position));
                    }
                    // Every tag is redrawn because dropping one pick renumbers the badges after
                    // it.
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                }
                return true;
            }
        });
        // Restores the answer text from the util when the view is rebuilt.
        setUserAnswerTv();
        // A page already submitted is shown checked again; checkAnswer also resends the
        // CHECK_ANSWER broadcast.
        if(sentenceSortUtil.getIsSubmit()){
            checkAnswer();
            initLrcType();
        }
        // Runs in both states to choose between the speech button and the lyric panel.
        initLrcBg();
        return view;
    }
    /**
     * 设置用户答案
     */
    private void setUserAnswerTv(){
        //显示用户答案
        StringBuilder stringBuilder = new StringBuilder();
        // Words are joined in pick order with a trailing space, so [c, a] shows "c a " and no
        // picks show empty text.
        for (String s : sentenceSortUtil.getUserAnswers()){
            stringBuilder.append(s).append(" ");
        }
        userAnswerTv.setText(stringBuilder.toString());
    }

    /**
     * 发送答案
     */
    private void checkAnswer(){
        List<String> userAnswers = sentenceSortUtil.getUserAnswers();//用户答案
        List<String> answers = sentenceSortUtil.getAnswers();//参考答案
        boolean isTrue = false;
        // The answer counts as right only when the lengths match and every word matches at the
        // same index; if both lists are empty the loop never runs and the result stays false.
        if(userAnswers.size() == answers.size()){
            for (int i =0;i<answers.size();i++){
                if(!userAnswers.get(i).equals(answers.get(i))){
                    isTrue=false;
                    break;
                }else{
                    isTrue=true;
                }
            }
        }else{
            isTrue =false;
        }
        // The host is told the result before the mark image is set.
        sendCheckAnswerBroadcast(isTrue);
        if(isTrue){
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        }else{
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.answer_error));
        }
        checkAnswerBg.setVisibility(View.VISIBLE);
    }
    /**
     * 初始化歌词背景的内容
     */
    private void initLrcBg(){
        // The submit flag picks the mode: after submitting, the lyric text and language row show
        // and the play button hides; before, the reverse.
        if(sentenceSortUtil.getIsSubmit()){
            //提交
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            checkLrcBg.setVisibility(View.VISIBLE);
        }else{
            //没有提交
            lrcTv.setVisibility(View.GONE);
            speechWordBg.setVisibility(View.VISIBLE);
            checkLrcBg.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化歌词语音的样式
     */
    private void initLrcType(){
        // All three icons are reset first so only the chosen one ends up highlighted.
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        // Each case shows the lyric line its LrcBean holds at the sentence's start time; lrcType
        // is only set to 1, 2 or 3, starting at 2 for English.
        switch (lrcType){
            //注音
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                lrcTv.setText(LrcParser.initLrcBeanItem(notesWordLrcBean,sentenceSortUtil.getStartTime()));
                break;
            //英文
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                lrcTv.setText(LrcParser.initLrcBeanItem(englishWordLrcBean,sentenceSortUtil.getStartTime()));
                break;
            //翻译
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                lrcTv.setText(LrcParser.initLrcBeanItem(translateWordLrcBean,sentenceSortUtil.getStartTime()));
                break;
        }
    }

    /**
     * 初始化
     * @param view
     */
    private void initView(View view){
        userAnswerTv = (TextView) view.findViewById(R.id.sentence_sort_fragment_user_answer);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_sort_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_top_bg_below);
        englishWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_english_word);
        notesWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_notes_word);
        translateWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_translate_word);
        speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_sore_fragment_speech_word);
        lrcTv = (TextView) view.findViewById(R.id.sentence_sore_fragment_lrc);

        // All four clicks go to onClick, which tells them apart by view identity.
        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
    }
    //初始化广播侦听
    private void registerMyReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        // Only the SURE action is received, and onReceive tests for it again.
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceSortActivity.SURE");

        // Registered on the activity, so unregistering must use the same activity.
        getActivity().registerReceiver(myReceiver,intentFilter);
    }
    //注销侦听器
    private void unregisterMyReceiver(){
        getActivity().unregisterReceiver(myReceiver);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    @Override
    public void onClick(View v) {
        if(v == speechWordBg){
            sendPlayBroadcast();
        }else if(v == englishWord){
            // Tapping the language already shown does nothing; otherwise the icons and lyric text
            // change and LRC_TYPE is broadcast with the new value.
            if(lrcType!=2){
                lrcType = 2;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        }else if(v == notesWord){
            if(lrcType!=1){
                lrcType = 1;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        }else if(v == translateWord){
            if(lrcType!=3){
                lrcType = 3;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        }
    }



    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceSortActivity.SURE")){
                // Every page fragment receives this broadcast and only the one whose pagePosition
                // matches acts; a missing extra reads as position 0. checkAnswer runs before
                // setIsSubmit(true), and initLrcBg must come after it because it reads that flag.
                int position = intent.getIntExtra("position",0);
                //如果指向自己页面
                if(pagePosition == position){
                    //检查答案
                    checkAnswer();
                    //改变参数（确定）
                    sentenceSortUtil.setIsSubmit(true);
                    //改变选择项背景
                    initLrcBg();
                    //初始化歌词语音选择按钮
                    initLrcType();
                }
            }
        }
    };
    private void sendLrcTypeBroadcast(){
        Intent intent = new Intent();
        intent.setAction(LRC_TYPE);
        // The lrcType extra carries 1 for notes, 2 for English or 3 for translation.
        intent.putExtra("lrcType",lrcType);
        getContext().sendBroadcast(intent);
    }
    //发送播放语音广播
    private void sendPlayBroadcast(){
        Intent intent = new Intent();
        // Sent with the PLAY action alone and no extras.
        intent.setAction(PLAY);

        getContext().sendBroadcast(intent);
    }
    //发送检查答案广播
    private void sendCheckAnswerBroadcast(boolean isTrue){
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        // isTrue carries the result computed in checkAnswer.
        intent.putExtra("isTrue",isTrue);

        getContext().sendBroadcast(intent);
    }
}
