/*
 * Runs a voice translation screen. Pressing and holding one of two record areas starts recognition
 * through TranslateUtil, in one language direction or the other. Interim and final results come
 * back through a VoiceTransListener: finals are appended to resultGsons, which TransAdapter
 * displays. The list is loaded from SharedPreferencesUtil for uId when the view is created and
 * saved again in onDestroy. A long-press switches the list into checkbox mode, and the delete,
 * retain and copy buttons then act on the checked source and translation indices through
 * initResultGsons.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.TransAdapter;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.gson.TransResultGson;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.TranslateUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.LanguageDialog;

import java.util.ArrayList;
import java.util.List;

import jaygoo.widget.wlv.WaveLineView;

/**
 * 语音翻译 Fragment
 */
public class VoiceTransFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * Slot key passed with uId to SharedPreferencesUtil, both when loading the list in
     * onCreateView and when saving it in onDestroy.
     */
    private static final int SHAREDPREFERENCES_RESULT_DATA = 0;

    /**
     * Action codes passed to initResultGsons to pick its branch.
     */
    private static final int TRANS_ACTION_DELETE = 0;
    private static final int TRANS_ACTION_RETAIN = 1;
    private static final int TRANS_ACTION_SHARE = 2;
    private static final int TRANS_ACTION_COPY = 3;

    /**
     * Language labels. Their text goes through TranslateUtil.getLanguage to choose the source and
     * target when recording starts; only changeTv2 is changed, by the language dialog.
     */
    private TextView changeTv1, changeTv2;

    private WaveLineView waveLineView;

    private Button copyBt;

    private ListView listView;

    /**
     * recordBg is the overlay shown while a record area is held. recordBg1 is compared by identity
     * in onTouch to pick the translation direction.
     */
    private RelativeLayout recordBg, recordBg1;

    /**
     * transStateBg is the action bar, shown on a list long-press and hidden after a delete, retain
     * or copy.
     */
    private LinearLayout changeBg, transStateBg;

    private TextView explainTv, recordTitle, recordTextTv;

    private Button shareTrans, retainTrans, deleteTrans;

    /**
     * Shared with the adapter. It is replaced by the stored list in onCreateView, and
     * initResultGsons removes entries from it in place.
     */
    private List<TransResultGson> resultGsons = new ArrayList<>();

    private TransAdapter adapter;

    /**
     * These three fields are set only by getInstance, not through an arguments Bundle, so an
     * instance created any other way has them null; onCreateView checks translateUtil for that
     * case.
     */
    private TranslateUtil translateUtil;

    private SyntheticAudio syntheticAudio;

    private String uId;

    private LanguageDialog languageDialog;

    public static VoiceTransFragment getInstance(TranslateUtil translateUtil, SyntheticAudio syntheticAudio
            , String uId) {
        VoiceTransFragment fragment = new VoiceTransFragment();
        fragment.translateUtil = translateUtil;
        fragment.syntheticAudio = syntheticAudio;
        fragment.uId = uId;
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_trans, container, false);

        // With no translateUtil, no views are bound and no listeners are set, so waveLineView
        // stays null; the lifecycle methods below test for that.
        if (translateUtil != null) {
            initView(view);

            translateUtil.initAsrSDK(new InterfaceUtil.VoiceTransListener() {
                @Override
                public void onBegin(String result) {
                    // Interim text is shown only when it is non-empty; colour A2 marks it as still
                    // in progress.
                    if (!TextUtils.isEmpty(result)) {
                        explainTv.setVisibility(View.VISIBLE);
                        recordTextTv.setText(result);
                        recordTextTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                }

                @Override
                public void onResult(TransResultGson resultGson) {
                    // Switching the colour marks the text as final; the result is then appended
                    // and the adapter reloaded.
                    recordTextTv.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FF));
                    resultGsons.add(resultGson);

                    adapter.initData(resultGsons);
                }

                @Override
                public void onError(String error) {
                    L.t(getContext(), error);
                }
            });

            // The listener reads the resultGsons field when a callback fires, so results arriving
            // later are added to this reloaded list. A null load falls back to an empty list.
            resultGsons = SharedPreferencesUtil.getTransResult(getContext(), uId, SHAREDPREFERENCES_RESULT_DATA);
            if (resultGsons == null) {
                resultGsons = new ArrayList<>();
            }

            adapter = new TransAdapter(resultGsons, getContext(), syntheticAudio);
            listView.setAdapter(adapter);
            // Returning true consumes the long-press. Checkbox mode stays on until initResultGsons
            // turns it off.
            listView.setOnItemLongClickListener((parent, view1, position, id) -> {
                adapter.setShowCheckbox(true);
                adapter.notifyDataSetChanged();
                transStateBg.setVisibility(View.VISIBLE);

                return true;
            });
        } else {
            L.t(getContext(), "加载数据出错,请重试");
        }
        return view;
    }

    private void initView(View view) {
        changeTv1 = view.findViewById(R.id.voice_trans_fragment_change_1);
        changeTv2 = view.findViewById(R.id.voice_trans_fragment_change_2);
        listView = view.findViewById(R.id.voice_trans_fragment_list);
        waveLineView = view.findViewById(R.id.voice_trans_record_anim);
        recordBg = view.findViewById(R.id.voice_trans_record_bg);
        explainTv = view.findViewById(R.id.voice_trans_record_explain);
        recordTextTv = view.findViewById(R.id.voice_trans_record_text);
        changeBg = view.findViewById(R.id.voice_trans_fragment_change_bg);
        recordBg1 = view.findViewById(R.id.voice_trans_fragment_record_bg_1);
        // Kept local because it is only a touch target; onTouch treats any view other than
        // recordBg1 as this one.
        RelativeLayout recordBg2 = view.findViewById(R.id.voice_trans_fragment_record_bg_2);
        recordTitle = view.findViewById(R.id.voice_trans_fragment_record_bg_title);
        copyBt = view.findViewById(R.id.trans_copy);
        transStateBg = view.findViewById(R.id.trans_state_bg);
        deleteTrans = view.findViewById(R.id.trans_delete);
        retainTrans = view.findViewById(R.id.trans_retain);
        shareTrans = view.findViewById(R.id.trans_share);

        recordBg1.setOnTouchListener(this);
        recordBg2.setOnTouchListener(this);
        changeBg.setOnClickListener(this);
        deleteTrans.setOnClickListener(this);
        retainTrans.setOnClickListener(this);
        shareTrans.setOnClickListener(this);
        copyBt.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            // Any speech playback is stopped before recording starts.
            case MotionEvent.ACTION_DOWN:
                waveLineView.setVisibility(View.VISIBLE);
                recordBg.setVisibility(View.VISIBLE);

                waveLineView.startAnim();
                v.setPressed(true);

                syntheticAudio.stopSpeaking();

                // recordBg1 always records the changeTv1 language and translates into changeTv2,
                // with a fixed prompt. The other area reverses the direction and builds its prompt
                // from the changeTv2 label.
                if (v == recordBg1) {
                    recordTextTv.setText("请说中文");
                    translateUtil.startRecognize(TranslateUtil.getLanguage(changeTv1.getText().toString())
                            , TranslateUtil.getLanguage(changeTv2.getText().toString()));
                } else {
                    recordTextTv.setText(String.valueOf("请说" + changeTv2.getText().toString()));
                    translateUtil.startRecognize(TranslateUtil.getLanguage(changeTv2.getText().toString())
                            , TranslateUtil.getLanguage(changeTv1.getText().toString()));
                }
                break;

            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                recordBg.setVisibility(View.GONE);
                explainTv.setVisibility(View.GONE);
                waveLineView.setVisibility(View.GONE);
                waveLineView.stopAnim();

                // Sliding up more than 100px before release cancels the recognition
                float Y = event.getY();
                // getY is relative to the touched view, so this measures how far above the view's
                // top edge the finger was lifted, not the distance from the press point. Release
                // at Y=-150 gives move 150, which cancels; Y=-50 or any point inside the view
                // stops and keeps the result.
                float move = 0 - Y;
                if (move > 100) {
                    translateUtil.cancelRecognize();
                    L.t(getContext(), "已取消翻译");
                } else {
                    translateUtil.stopRecognize();
                }
                break;

            // When the system cancels the gesture, recognition is discarded and no result is kept.
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                recordBg.setVisibility(View.GONE);
                explainTv.setVisibility(View.GONE);
                waveLineView.setVisibility(View.GONE);
                waveLineView.stopAnim();
                translateUtil.cancelRecognize();
                break;

            default:
                break;
        }
        // Returning true for every action, including DOWN, is what makes the view receive the
        // later UP or CANCEL.
        return true;
    }

    @Override
    public void onResume() {
        // The null guard covers the case where onCreateView bound no views. The overlay is hidden
        // on resume.
        super.onResume();
        if (waveLineView == null) {
            return;
        }
        waveLineView.onResume();
        recordBg.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (waveLineView == null) {
            return;
        }
        waveLineView.onPause();
    }

    @Override
    public void onDestroy() {
        // The list is saved only when views were bound; otherwise the method returns before the
        // save.
        super.onDestroy();
        if (waveLineView == null) {
            return;
        }
        waveLineView.release();
        SharedPreferencesUtil.setTransResultGson(getContext(), uId, SHAREDPREFERENCES_RESULT_DATA, resultGsons);
    }

    @Override
    public void onClick(View v) {
        if (v == changeBg) {
            // The dialog is built once, so its initial selection is the changeTv2 text at the time
            // of the first click. Its callback updates both the label and the record title.
            if (languageDialog == null) {
                languageDialog = new LanguageDialog(getContext(), changeTv2.getText().toString(), language -> {
                    changeTv2.setText(language);
                    recordTitle.setText(String.valueOf("按住说" + language));
                    languageDialog.dismiss();
                });
            }
            languageDialog.show();
        } else if (v == shareTrans) {
            // The share button only shows a toast.
            L.t(getContext(), "功能开发中");
        } else if (v == retainTrans) {
            initResultGsons(adapter.getCheckTitles(), adapter.getCheckTrans(), TRANS_ACTION_RETAIN);
            transStateBg.setVisibility(View.GONE);
        } else if (v == deleteTrans) {
            initResultGsons(adapter.getCheckTitles(), adapter.getCheckTrans(), TRANS_ACTION_DELETE);
            transStateBg.setVisibility(View.GONE);
        } else if (v == copyBt) {
            initResultGsons(adapter.getCheckTitles(), adapter.getCheckTrans(), TRANS_ACTION_COPY);
            transStateBg.setVisibility(View.GONE);
        }
    }

    /**
     * Each entry has two parts, the source text and its translation, tracked by deleteFrom and
     * deleteTo. An entry is removed only when both flags are set. The flags stay on the objects,
     * so a part flagged in one call still counts in a later call. The copy results is used only
     * for the loop bound, taken before any removal.
     */
    private void initResultGsons(List<Integer> checkfrom, List<Integer> checkTo, int action) {
        List<TransResultGson> results = new ArrayList<>(resultGsons);

        if (action == TRANS_ACTION_DELETE) {
            for (int i = 0; i < results.size(); i++) {
                // Example: checkfrom [0], checkTo [0,1]. Entry 0 gets both flags and is removed;
                // entry 1 only gets deleteTo and stays.
                if (checkfrom.contains(i)) {
                    resultGsons.get(i).deleteFrom = true;
                }
                if (checkTo.contains(i)) {
                    resultGsons.get(i).deleteTo = true;
                }
            }

            // i-- after a removal re-checks the same index, because the next element has shifted
            // into it. Without it, two adjacent flagged entries would leave the second one in
            // place.
            for (int i = 0; i < resultGsons.size(); i++) {
                if (resultGsons.get(i).deleteFrom && resultGsons.get(i).deleteTo) {
                    resultGsons.remove(i);
                    i--;
                }
            }
        } else if (action == TRANS_ACTION_RETAIN) {
            // Retain flags every part that is not checked, so an entry with neither part checked
            // is removed, while an entry with one checked part stays.
            for (int i = 0; i < results.size(); i++) {
                if (!checkfrom.contains(i)) {
                    resultGsons.get(i).deleteFrom = true;
                }
                if (!checkTo.contains(i)) {
                    resultGsons.get(i).deleteTo = true;
                }
            }

            for (int i = 0; i < resultGsons.size(); i++) {
                if (resultGsons.get(i).deleteFrom && resultGsons.get(i).deleteTo) {
                    resultGsons.remove(i);
                    i--;
                }
            }
        } else if (action == TRANS_ACTION_SHARE) {
            // Sends a ShareVo under the extra key "bean" to ShareActivity.
            Intent intent = new Intent(getContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            shareVo.setShareText("测试分享");
            shareVo.setShareType(2);
            intent.putExtra("bean", shareVo);
            getContext().startActivity(intent);
        } else if (action == TRANS_ACTION_COPY) {
            // For each index in order, the source text and then the translation are appended, each
            // followed by a newline, taken from the adapter's views.
            String content = "";
            for (int i = 0; i < results.size(); i++) {
                if (checkfrom.contains(i)) {
                    content += adapter.getTitleTv(i) + "\n";
                }
                if (checkTo.contains(i)) {
                    content += adapter.getTranTv(i) + "\n";
                }
            }
            // Drop the trailing line break
            if (content.contains("\n")) {
                content = content.substring(0, content.length() - 1);
            }
            // copyToClipboard's boolean picks the toast; with nothing checked the content is an
            // empty string.
            if (Utils.copyToClipboard(content, getContext())) {
                L.t(getContext(), "已复制到粘贴板");
            } else {
                L.t(getContext(), "复制失败,复制数据过多");
            }
        }

        // Every action ends by leaving checkbox mode and handing the possibly shortened list back
        // to the adapter.
        adapter.setShowCheckbox(false);
        adapter.setResults(resultGsons);
    }
}
