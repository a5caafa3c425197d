/*
 * Lets the user take or pick one photo, sends it to OCR through the shared TranslateUtil, and
 * keeps each returned TransResultGson in a list shown by TransAdapter. The camera and the gallery
 * both use request code 188, so onActivityResult handles them alike. It shows a loading dialog,
 * maps the label in changeTv2 to a language value, and appends the result on success. A long press
 * turns on checkboxes and the action bar. The action buttons pass the checked positions to
 * initResultGsons, which deletes, retains or copies those rows and then turns the checkboxes off.
 * Build instances through getInstance, since onCreateView calls translateUtil directly.
 */
package com.alvonor.yctlw.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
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
import com.alvonor.yctlw.views.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab that turns a photo into text by OCR. The result list for this user is loaded from
 * preferences with type 2 when the view is created and written back under the same type in
 * onDestroyView and onDestroy.
 */
public class PhotoTransFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed in by getInstance and handed to TransAdapter; the fragment itself calls nothing on
     * it.
     */
    private SyntheticAudio syntheticAudio;

    /**
     * Holds the language label chosen in languageDialog; when OCR starts, its text is the key
     * looked up in TranslateUtil.getLanguageMap.
     */
    private TextView changeTv2;
    private ListView listView;
    private TranslateUtil translateUtil;
    private LanguageDialog languageDialog;
    private LoadingDialog dialog;
    /**
     * recordBg1 opens the camera and recordBg2 the gallery; both results come back through request
     * code 188.
     */
    private RelativeLayout recordBg2, recordBg1;
    /**
     * transStateBg holds the delete, retain, share and copy buttons; a long press shows it, and
     * the retain, delete or copy action hides it again.
     */
    private LinearLayout changeBg, transStateBg;
    private Button deleteTrans, retainTrans, shareTrans, copyBt;

    private String uId;

    /**
     * Replaced in onCreateView by the stored list, or by a new list when nothing is stored, before
     * the adapter is built. After that the OCR callback and initResultGsons change it in place and
     * hand it back to the adapter.
     */
    private List<TransResultGson> results = new ArrayList<>();

    private TransAdapter adapter;

    /**
     * The fields are plain assignments, not fragment arguments, so only instances built here have
     * translateUtil, uId and syntheticAudio set.
     */
    public static PhotoTransFragment getInstance(TranslateUtil translateUtil, SyntheticAudio syntheticAudio, String uId) {
        PhotoTransFragment photoTransFragment = new PhotoTransFragment();
        photoTransFragment.translateUtil = translateUtil;
        photoTransFragment.uId = uId;
        photoTransFragment.syntheticAudio = syntheticAudio;
        return photoTransFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_trans, container, false);
        initView(view);
        // Initialises OCR before any click can start a recognition.
        translateUtil.initOcrSDK();
        // Reloaded each time the view is built, so it picks up what onDestroyView saved; a null
        // from storage becomes an empty list.
        results = SharedPreferencesUtil.getTransResult(getContext(), uId, 2);
        if (results == null) {
            results = new ArrayList<>();
        }
        adapter = new TransAdapter(results, getContext(), syntheticAudio);
        // Tapping an item's image reopens the photos stored on that result in onActivityResult,
        // with the preview starting at index 0.
        adapter.setImageClickListener(new InterfaceUtil.TranslateResultListener() {
            @Override
            public void onSuccess(TransResultGson transResultGson) {
                PictureSelector.create(getActivity())
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(0, transResultGson.selectList);
            }

            @Override
            public void onError(String msg) {

            }
        });
        listView.setAdapter(adapter);
        // A long press on any row starts selection mode: checkboxes appear and the action bar
        // stays visible until an action hides it.
        listView.setOnItemLongClickListener((parent, view1, position, id) -> {
            adapter.setShowCheckbox(true);
            adapter.notifyDataSetChanged();
            transStateBg.setVisibility(View.VISIBLE);
            return true;
        });
        initLoadingDialog();
        return view;
    }

    /**
     * The dialog cannot be cancelled by the user, so only the OCR callbacks close it.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("解析图片中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
    }

    private void initView(View view) {
        changeTv2 = (TextView) view.findViewById(R.id.photo_trans_fragment_change_2);

        listView = (ListView) view.findViewById(R.id.photo_trans_fragment_list);
        recordBg2 = (RelativeLayout) view.findViewById(R.id.photo_trans_fragment_record_bg_2);
        recordBg1 = (RelativeLayout) view.findViewById(R.id.photo_trans_fragment_record_bg_1);
        changeBg = (LinearLayout) view.findViewById(R.id.photo_trans_fragment_change_bg);
        transStateBg = (LinearLayout) view.findViewById(R.id.trans_state_bg);
        deleteTrans = (Button) view.findViewById(R.id.trans_delete);
        retainTrans = (Button) view.findViewById(R.id.trans_retain);
        shareTrans = (Button) view.findViewById(R.id.trans_share);
        copyBt = (Button) view.findViewById(R.id.trans_copy);

        // The fragment is the single listener for all seven views, and onClick tells the sources
        // apart by identity.
        changeBg.setOnClickListener(this);
        recordBg1.setOnClickListener(this);
        recordBg2.setOnClickListener(this);
        copyBt.setOnClickListener(this);

        deleteTrans.setOnClickListener(this);
        retainTrans.setOnClickListener(this);
        shareTrans.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == changeBg) {
            // Created on first use and reused afterwards; its callback writes the chosen label
            // into changeTv2 and closes the dialog.
            if (languageDialog == null) {
                languageDialog = new LanguageDialog(getContext(), changeTv2.getText().toString(), msg -> {
                    changeTv2.setText(msg);
                    languageDialog.dismiss();
                });
                languageDialog.setType(1);
            }
            languageDialog.show();
        } else if (view == recordBg1) { // 摄像头
            // Camera capture with compression on, so onActivityResult can read the compressed
            // path.
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())             //相册媒体类型
                    .compress(true)
                    .forResult(188);//结果回调onActivityResult code
        } else if (view == recordBg2) {// 图库
            // Single-image gallery pick, also compressed, that shares request code 188 with the
            // camera.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())         //相册媒体类型
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .isCamera(true)
                    .imageFormat(".png")
                    .enableCrop(false)
                    .compress(true)
                    .isGif(false)
                    .previewEggs(true)
                    .forResult(188);
        } else if (view == shareTrans) {
            L.t(getContext(), "功能开发中");
        } else if (view == retainTrans) {
            // Retain passes 1 to keep only the checked rows, delete passes 0 to remove them, and
            // copy passes 3 to put their texts on the clipboard.
            initResultGsons(adapter.getCheckTrans(), 1);
            transStateBg.setVisibility(View.GONE);
        } else if (view == deleteTrans) {
            initResultGsons(adapter.getCheckTrans(), 0);
            transStateBg.setVisibility(View.GONE);
        } else if (view == copyBt) {
            initResultGsons(adapter.getCheckTrans(), 3);
            transStateBg.setVisibility(View.GONE);
        }
    }

    /**
     * 按操作类型处理选中的翻译结果
     *
     * @param checkTrans 选中项的位置
     * @param i          0 删除选中，1 保留选中，2 分享，3 复制
     */
    private void initResultGsons(List<Integer> checkTrans, int i) {
        // A snapshot taken before any removal; its size bounds the marking loops, and the
        // positions in checkTrans refer to this original order.
        List<TransResultGson> transResultGsonList = new ArrayList<>(results);
        if (i == 0) {
            // Rows are marked in one pass and removed in a second. Removing during the marking
            // loop would shift later rows and make the checkTrans positions point at the wrong
            // items.
            for (int j = 0; j < transResultGsonList.size(); j++) {
                if (checkTrans.contains(j)) {
                    results.get(j).deleteTo = true;
                }
            }
            // j-- re-examines the slot the next item shifted into. Example: with [A,B,C,D] and B
            // and C marked, j=1 removes B, C moves to index 1 and is removed on the retry, leaving
            // [A,D].
            for (int j = 0; j < results.size(); j++) {
                if (results.get(j).deleteTo) {
                    results.remove(j);
                    j--;
                }
            }
        } else if (i == 1) {
            // The inverse of delete: every unchecked position is marked, so only checked rows
            // survive, and with nothing checked the list becomes empty.
            for (int j = 0; j < transResultGsonList.size(); j++) {
                if (!checkTrans.contains(j)) {
                    results.get(j).deleteTo = true;
                }
            }
            for (int j = 0; j < results.size(); j++) {
                if (results.get(j).deleteTo) {
                    results.remove(j);
                    j--;
                }
            }
        } else if (i == 2) {//分享
            Intent intent = new Intent(getContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            shareVo.setShareText("测试分享");
            shareVo.setShareType(2);
            intent.putExtra("bean", shareVo);
            getContext().startActivity(intent);
        } else if (i == 3) {// 复制
            String base = "";
            // Joins the checked rows' text in list order with a newline after each; checked
            // positions 0 and 2 with texts a and c give a, newline, c, newline.
            for (int j = 0; j < transResultGsonList.size(); j++) {
                if (checkTrans.contains(j)) {
                    base = base + adapter.getTranTv(j) + "\n";
                }
            }
            // Drops the trailing newline, so the example ends in c. With nothing checked, base
            // stays empty and an empty string is copied.
            if (base.contains("\n")) {
                base = base.substring(0, base.length() - 1);
            }
            // copyToClipboard reports success as a boolean, and the toast follows that result.
            if (Utils.copyToClipboard(base, getContext())) {
                L.t(getContext(), "已复制到粘贴板");
            } else {
                L.t(getContext(), "复制失败,复制数据过多");
            }
        }
        // Runs after every action: selection mode ends and the adapter receives the possibly
        // shortened list.
        adapter.setShowCheckbox(false);
        adapter.setResults(results);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 图片、视频、音频选择结果回调
            if (requestCode == 188) {
                // Both requests allow only one image, so only the first entry is read. Its
                // compressed path is used because both requests turn compression on.
                final List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                String path = selectList.get(0).getCompressPath();
                File file = new File(path);
                // Shown before OCR starts and dismissed in both callbacks.
                dialog.show();
                // The label in changeTv2 is mapped to an OCR language through TranslateUtil's
                // language map.
                translateUtil.startOrcTrans(TranslateUtil.getLanguageMap().get(changeTv2.getText().toString()), file, new InterfaceUtil.TranslateResultListener() {
                    @Override
                    public void onSuccess(TransResultGson transResultGson) {
                        dialog.dismiss();
                        // Keeps the picked media on the result so the image-click preview set up
                        // in onCreateView can show them.
                        transResultGson.selectList = selectList;
                        // Appended to the same list that onDestroyView and onDestroy save.
                        results.add(transResultGson);
                        adapter.initData(results);
                    }

                    @Override
                    public void onError(String msg) {
                        dialog.dismiss();
                        L.t(getContext(), msg);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved here as well, so the reload in onCreateView sees the current list.
        SharedPreferencesUtil.setTransResultGson(getContext(), uId, 2, results);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Results are persisted here and in onDestroyView, so additions and deletions are saved
        // when the view or the fragment is destroyed.
        SharedPreferencesUtil.setTransResultGson(getContext(), uId, 2, results);
    }
}
