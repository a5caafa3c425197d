/*
 * Runs a text translation screen with a list of past translations kept per user. The send button
 * picks a target language and calls TranslateUtil; each result is appended to the shared results
 * list that TransAdapter displays. A long press on a row enters selection mode, and the delete,
 * retain and copy buttons then act on the checked titles and translations through initResultGsons.
 * The list is loaded from SharedPreferencesUtil when the view is built and written back under the
 * same uId and slot 1 in onDestroy.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.alvonor.yctlw.utils.SystemUtil;
import com.alvonor.yctlw.utils.TranslateUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.LanguageDialog;

import java.util.ArrayList;
import java.util.List;

public class TransFragment extends Fragment implements View.OnClickListener {

    private LinearLayout changeBg;
    private TextView changeTv1;
    private TextView changeTv2;
    private EditText editText;
    private Button sureBt;
    private TranslateUtil translateUtil;
    private LanguageDialog languageDialog;
    /**
     * Holds the rows shown by the adapter; onSuccess appends to it and initResultGsons removes
     * rows or flags their parts.
     */
    private List<TransResultGson> results = new ArrayList<>();
    private ListView listView;
    private TransAdapter adapter;
    private LinearLayout transStateBg;
    private Button deleteTrans;
    private Button retainTrans;
    private Button shareTrans;
    private Button copyBt;
    private SyntheticAudio syntheticAudio;
    private String uId;

    /**
     * Collaborators go straight into fields rather than an arguments Bundle; onCreateView needs
     * uId for the stored list and syntheticAudio for the adapter.
     */
    public static TransFragment getInstance(TranslateUtil translateUtil, SyntheticAudio syntheticAudio, String uId) {
        TransFragment transFragment = new TransFragment();
        transFragment.translateUtil = translateUtil;
        transFragment.syntheticAudio = syntheticAudio;
        transFragment.uId = uId;
        return transFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans, container, false);
        initView(view);
        changeTv1.setText("中文");
        changeTv2.setText("英语");
        // Slot 1 under uId is the same key onDestroy writes, and a null load becomes an empty list
        // so the adapter and later add calls never see null.
        results = SharedPreferencesUtil.getTransResult(getContext(), uId, 1);
        if (results == null) results = new ArrayList<>();
        adapter = new TransAdapter(results, getContext(), syntheticAudio);
        listView.setAdapter(adapter);
        // A long press on any row turns on checkboxes for every row and shows the action bar whose
        // buttons end selection mode again.
        listView.setOnItemLongClickListener((adapterView, view1, i, l) -> {
            adapter.setShowCheckbox(true);
            adapter.notifyDataSetChanged();
            transStateBg.setVisibility(View.VISIBLE);
            return true;
        });
        return view;
    }

    private void initView(View view) {
        changeBg = (LinearLayout) view.findViewById(R.id.trans_fragment_change);
        changeTv1 = (TextView) view.findViewById(R.id.trans_fragment_change_1);
        changeTv2 = (TextView) view.findViewById(R.id.trans_fragment_change_2);
        sureBt = (Button) view.findViewById(R.id.trans_fragment_change_sure);
        editText = (EditText) view.findViewById(R.id.trans_fragment_edit);
        listView = (ListView) view.findViewById(R.id.trans_fragment_list);
        transStateBg = (LinearLayout) view.findViewById(R.id.trans_state_bg);
        deleteTrans = (Button) view.findViewById(R.id.trans_delete);
        retainTrans = (Button) view.findViewById(R.id.trans_retain);
        shareTrans = (Button) view.findViewById(R.id.trans_share);
        copyBt = (Button) view.findViewById(R.id.trans_copy);
        sureBt.setOnClickListener(this);
        changeBg.setOnClickListener(this);
        deleteTrans.setOnClickListener(this);
        retainTrans.setOnClickListener(this);
        shareTrans.setOnClickListener(this);
        copyBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == sureBt) {
            String content = editText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                L.t(getContext(), "翻译文本不能为空");
                return;
            }
            // Only Chinese input may go to a language other than Chinese: Chinese text aimed at
            // "zh" is redirected to "en", while any non-Chinese text always targets "zh", whatever
            // the second label says.
            boolean b = Utils.isChinese(content);
            String s = TranslateUtil.getLanguage(changeTv2.getText().toString());
            if (b) {
                if (s.equals("zh")) {
                    s = "en";
                }
            } else {
                s = "zh";
            }
            // The source language is left to the service to detect; only the target code s is
            // chosen here.
            translateUtil.getTranslate(content, "auto", s, new InterfaceUtil.TranslateResultListener() {
                @Override
                public void onSuccess(TransResultGson transResultGson) {
                    // The new result is appended to results and the whole list is handed back to
                    // the adapter; the input is cleared and the keyboard closed only on success.
                    results.add(transResultGson);
                    adapter.initData(results);
                    editText.setText("");
                    SystemUtil.closeKeyboard(editText);
                }

                @Override
                public void onError(String error) {
                    L.t(getContext(), error);
                }
            });
        } else if (v == changeBg) {
            // The dialog is built once, seeded with the label at that moment, and reused; its
            // callback writes the picked language into the target label.
            if (languageDialog == null) {
                languageDialog = new LanguageDialog(getContext(), changeTv2.getText().toString(), language -> {
                    changeTv2.setText(language);
                    languageDialog.dismiss();
                });
            }
            languageDialog.show();
        } else if (v == shareTrans) {
            L.t(getContext(), "功能开发中");
        } else if (v == retainTrans) {
            // Codes passed to initResultGsons are 1 to keep only the checked parts, 0 to delete
            // them and 3 to copy them.
            initResultGsons(adapter.getCheckTitles(), adapter.getCheckTrans(), 1);
            transStateBg.setVisibility(View.GONE);
        } else if (v == deleteTrans) {
            initResultGsons(adapter.getCheckTitles(), adapter.getCheckTrans(), 0);
            transStateBg.setVisibility(View.GONE);
        } else if (v == copyBt) {
            initResultGsons(adapter.getCheckTitles(), adapter.getCheckTrans(), 3);
            transStateBg.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one selection action to results using the row indexes of checked titles and checked
     * translations, then leaves selection mode. Each row has two parts, and a row is removed only
     * when both its deleteFrom and deleteTo flags are set. This method only ever sets those flags
     * to true, so a part marked in an earlier call stays marked.
     */
    private void initResultGsons(List<Integer> checkTitles, List<Integer> checkTrans, int type) {
        // The copy fixes the loop bound at the size before any removal.
        List<TransResultGson> allPeocts = new ArrayList<>(results);
        if (type == 0) {
            // Delete marks the checked parts. With rows 0 to 2, titles {0,1} and translations {1},
            // row 1 has both flags and is removed, while row 0 stays with only deleteFrom set.
            for (int i = 0; i < allPeocts.size(); i++) {
                if (checkTitles.contains(i)) {
                    results.get(i).deleteFrom = true;
                }
                if (checkTrans.contains(i)) {
                    results.get(i).deleteTo = true;
                }
            }
            // Stepping i back after a removal rechecks the row that shifted into index i; without
            // it a second removable row right after the first would be skipped.
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).deleteFrom && results.get(i).deleteTo) {
                    results.remove(i);
                    i--;
                }
            }
        } else if (type == 1) {
            // Retain is the inverse: every unchecked part is marked, so a row with neither part
            // checked ends up with both flags and is removed.
            for (int i = 0; i < allPeocts.size(); i++) {
                if (!checkTitles.contains(i)) {
                    results.get(i).deleteFrom = true;
                }
                if (!checkTrans.contains(i)) {
                    results.get(i).deleteTo = true;
                }
            }
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).deleteFrom && results.get(i).deleteTo) {
                    results.remove(i);
                    i--;
                }
            }
        } else if (type == 2) {
            Intent intent = new Intent(getContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            shareVo.setShareText("测试分享");
            shareVo.setShareType(2);
            intent.putExtra("bean", shareVo);
            getContext().startActivity(intent);
        } else if (type == 3) {
            // Each checked title or translation, in row order and title first, is added as one
            // line of text taken from the adapter.
            String showText = "";
            for (int i = 0; i < allPeocts.size(); i++) {
                if (checkTitles.contains(i)) {
                    showText += adapter.getTitleTv(i) + "\n";
                }
                if (checkTrans.contains(i)) {
                    showText += adapter.getTranTv(i) + "\n";
                }
            }
            // drop the trailing line break
            if (showText.contains("\n")) {
                showText = showText.substring(0, showText.length() - 1);
            }
            // A false return from the clipboard helper shows the failure toast instead of the
            // success one.
            boolean b = Utils.copyToClipboard(showText, getContext());
            if (b) L.t(getContext(), "已复制到粘贴板");
            else L.t(getContext(), "复制失败,复制数据过多");
        }
        // Every action code reaches this point, so checkboxes are hidden and the adapter gets the
        // updated list.
        adapter.setShowCheckbox(false);
        adapter.setResults(results);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Whatever rows remain, including their flags, are saved under the key read in
        // onCreateView.
        SharedPreferencesUtil.setTransResultGson(getContext(), uId, 1, results);
    }
}
