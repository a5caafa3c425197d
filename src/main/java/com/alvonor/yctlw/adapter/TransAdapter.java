/*
 * Builds the rows of a translation conversation list, and also speaks translations aloud. Each row
 * joins a result's source lines and its translated lines, and shows them in one of two layouts:
 * the first layout if the source language is "zh", the second otherwise. An image-based result
 * shows a thumbnail instead of its source text. Tapping a speaker icon either stops the speech
 * that is playing or starts that icon's frame animation and speaks the row's translated text
 * through the shared SyntheticAudio. The audio callbacks flip startAnimType and refresh the list
 * so that getView resets icons that are still animating. Checked boxes are recorded as row
 * indices, which callers read through the getters and which setResults clears.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.TransResultUtil;
import com.alvonor.yctlw.gson.TransResultGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;

import java.util.ArrayList;
import java.util.List;

public class TransAdapter extends BaseAdapter {
    private List<TransResultGson> results;
    private Context context;
    // 播放位置
    private int playPosition = -1;
    // 0 开始动画，1 停止动画
    private int startAnimType;

    /**
     * Receives the whole result of a row when that row's thumbnail is tapped; while it is null,
     * thumbnail taps do nothing.
     */
    private InterfaceUtil.TranslateResultListener imageClickListener;
    // 是否显示checkbox
    private boolean showCheckbox;

    // 已选中的item
    private List<Integer> checkTitles = new ArrayList<>();
    /**
     * Indices of rows whose translation checkbox is checked. The listeners test contains before
     * adding, so an index appears at most once, in the order it was checked.
     */
    private List<Integer> checkTrans = new ArrayList<>();

    /**
     * Supplied by the caller and shared by every row; its isPlaying state decides whether a tap on
     * any speaker icon stops speech or starts it.
     */
    private SyntheticAudio syntheticAudio;
    /**
     * Passed to every startSpeaking call. On completion or error it sets startAnimType to 1 and
     * redraws the list, so getView swaps running animations back to static icons; on error it also
     * shows the message through L.t.
     */
    private SyntheticAudioListener listener = new SyntheticAudioListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            startAnimType = 1;
            notifyDataSetChanged();
        }

        @Override
        public void onError(String s) {
            startAnimType = 1;
            notifyDataSetChanged();
            L.t(context, s);
        }
    };

    /**
     * The list is stored as given, not copied, and must be non-null before the list view asks for
     * getCount.
     */
    public TransAdapter(List<TransResultGson> results, Context context, SyntheticAudio syntheticAudio) {
        this.results = results;
        this.context = context;
        this.syntheticAudio = syntheticAudio;
    }


    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // The holder is built once per inflated view and kept as its tag, so recycled views skip
        // the findViewById lookups; views for both layouts are cached because a recycled view may
        // switch layouts.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.trans_adapter, viewGroup, false);
            viewHolder.bg1 = view.findViewById(R.id.trans_adapter_bg_1);
            viewHolder.bg2 = view.findViewById(R.id.trans_adapter_bg_2);
            viewHolder.title1 = view.findViewById(R.id.trans_adapter_title_1);
            viewHolder.title2 = view.findViewById(R.id.trans_adapter_title_2);
            viewHolder.trans1 = view.findViewById(R.id.trans_adapter_trans_1);
            viewHolder.trans2 = view.findViewById(R.id.trans_adapter_trans_2);
            viewHolder.titleAnim = view.findViewById(R.id.trans_adapter_title_anim);
            viewHolder.transAnim = view.findViewById(R.id.trans_adapter_trans_anim);
            viewHolder.imageView1 = view.findViewById(R.id.trans_adapter_image_1);
            viewHolder.imageView2 = view.findViewById(R.id.trans_adapter_image_2);
            viewHolder.title1Checkbox = view.findViewById(R.id.trans_adapter_title_1_check);
            viewHolder.trans1Checkbox = view.findViewById(R.id.trans_adapter_trans_1_check);
            viewHolder.title2Checkbox = view.findViewById(R.id.trans_adapter_title_2_check);
            viewHolder.trans2Checkbox = view.findViewById(R.id.trans_adapter_trans_2_check);
            viewHolder.title2CheckBg = view.findViewById(R.id.trans_adapter_title_2_check_bg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        TransResultGson transResultGson = results.get(i);
        // Joins the lines with "\n" between them but not after the last; for example, src values
        // "a" and "b" give "a\nb", and an empty trans_result gives "".
        String titleStr = "";
        String transStr = "";
        for (int j = 0; j < transResultGson.trans_result.size(); j++) {
            TransResultUtil util = transResultGson.trans_result.get(j);
            if (j == transResultGson.trans_result.size() - 1) {
                titleStr = titleStr + util.src;
                transStr = transStr + util.dst;
            } else {
                titleStr = titleStr + util.src + "\n";
                transStr = transStr + util.dst + "\n";
            }
        }

        // A "zh" source uses bg1 with title1, trans1, transAnim and imageView1; any other source
        // uses bg2 with title2, trans2, titleAnim and imageView2.
        if (transResultGson.from.equals("zh")) {
            viewHolder.bg1.setVisibility(View.VISIBLE);
            viewHolder.bg2.setVisibility(View.GONE);

            viewHolder.title1.setText(titleStr);
            viewHolder.trans1.setText(transStr);
            // A non-null selectList marks an image result: the source text is hidden and the first
            // entry's path is loaded as a thumbnail, falling back to default_error_image. get(0)
            // needs the list to be non-empty.
            if (transResultGson.selectList != null) {
                viewHolder.title1.setVisibility(View.GONE);
                viewHolder.trans1.setVisibility(View.VISIBLE);
                viewHolder.transAnim.setVisibility(View.VISIBLE);
                viewHolder.imageView1.setVisibility(View.VISIBLE);
                Glide.with(context).load(transResultGson.selectList.get(0).getPath()).apply(new RequestOptions().error(R.drawable.default_error_image).skipMemoryCache(false)).into(viewHolder.imageView1);
                // The click listener is set again on every bind, so it captures the result of the
                // row currently shown in this recycled view.
                viewHolder.imageView1.setOnClickListener(view1 -> {
                    if (imageClickListener != null) {
                        imageClickListener.onSuccess(transResultGson);
                    }
                });
            } else {
                viewHolder.imageView1.setVisibility(View.GONE);
                // deleteFrom hides the source line and deleteTo hides the translation line; hiding
                // the translation also hides its speaker icon, since there is nothing left to
                // speak.
                if (transResultGson.deleteFrom) {
                    viewHolder.title1.setVisibility(View.GONE);
                } else {
                    viewHolder.title1.setVisibility(View.VISIBLE);
                }
                if (transResultGson.deleteTo) {
                    viewHolder.trans1.setVisibility(View.GONE);
                    viewHolder.transAnim.setVisibility(View.GONE);
                } else {
                    viewHolder.trans1.setVisibility(View.VISIBLE);
                    viewHolder.transAnim.setVisibility(View.VISIBLE);
                }
            }
            // 是否显示checkbox
            if (showCheckbox) {
                if (transResultGson.deleteFrom) {
                    viewHolder.title1Checkbox.setVisibility(View.GONE);
                } else {
                    viewHolder.title1Checkbox.setVisibility(View.VISIBLE);
                }
                if (transResultGson.deleteTo) {
                    viewHolder.trans1Checkbox.setVisibility(View.GONE);
                } else {
                    viewHolder.trans1Checkbox.setVisibility(View.VISIBLE);
                }
            } else {
                // Unchecking here can fire the listener left from this view's previous binding, if
                // that box was checked, and so remove that earlier row's index from the selection
                // list.
                viewHolder.title1Checkbox.setVisibility(View.GONE);
                viewHolder.trans1Checkbox.setVisibility(View.GONE);
                viewHolder.title1Checkbox.setChecked(false);
                viewHolder.trans1Checkbox.setChecked(false);
            }
        } else {
            viewHolder.bg2.setVisibility(View.VISIBLE);
            viewHolder.bg1.setVisibility(View.GONE);

            viewHolder.title2.setText(titleStr);
            viewHolder.trans2.setText(transStr);
            if (transResultGson.selectList != null) {
                // In the second layout, an image result hides the title2CheckBg wrapper and the
                // titleAnim speaker, and shows the thumbnail.
                viewHolder.title2CheckBg.setVisibility(View.GONE);
                viewHolder.imageView2.setVisibility(View.VISIBLE);
                viewHolder.titleAnim.setVisibility(View.GONE);
                Glide.with(context).load(transResultGson.selectList.get(0).getPath()).apply(new RequestOptions().error(R.drawable.default_error_image).skipMemoryCache(false)).into(viewHolder.imageView2);
                viewHolder.imageView2.setOnClickListener(view1 -> {
                    if (imageClickListener != null) {
                        imageClickListener.onSuccess(transResultGson);
                    }
                });
            } else {
                // Text results show the wrapper and the speaker; the speaker is hidden again just
                // below if deleteTo is set.
                viewHolder.title2CheckBg.setVisibility(View.VISIBLE);
                viewHolder.imageView2.setVisibility(View.GONE);
                viewHolder.titleAnim.setVisibility(View.VISIBLE);
                if (transResultGson.deleteFrom) {
                    viewHolder.title2.setVisibility(View.GONE);
                } else {
                    viewHolder.title2.setVisibility(View.VISIBLE);
                }
                if (transResultGson.deleteTo) {
                    viewHolder.trans2.setVisibility(View.GONE);
                    viewHolder.titleAnim.setVisibility(View.GONE);
                } else {
                    viewHolder.trans2.setVisibility(View.VISIBLE);
                    viewHolder.titleAnim.setVisibility(View.VISIBLE);
                }
            }
            // 是否显示checkbox
            if (showCheckbox) {
                if (transResultGson.deleteFrom) {
                    viewHolder.title2Checkbox.setVisibility(View.GONE);
                } else {
                    viewHolder.title2Checkbox.setVisibility(View.VISIBLE);
                }
                if (transResultGson.deleteTo) {
                    viewHolder.trans2Checkbox.setVisibility(View.GONE);
                } else {
                    viewHolder.trans2Checkbox.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.title2Checkbox.setVisibility(View.GONE);
                viewHolder.trans2Checkbox.setVisibility(View.GONE);
                viewHolder.title2Checkbox.setChecked(false);
                viewHolder.trans2Checkbox.setChecked(false);
            }
        }

        // Both speaker icons use their background as a frame animation; startAudio starts it, and
        // the reset block further down replaces it.
        AnimationDrawable titleAnim = (AnimationDrawable) viewHolder.titleAnim.getBackground();
        AnimationDrawable transAnim = (AnimationDrawable) viewHolder.transAnim.getBackground();

        // Any speech still playing is stopped first, whichever row started it; otherwise this icon
        // animates and speaks trans2, the translated text of the second layout.
        viewHolder.titleAnim.setOnClickListener(view1 -> {
            if (syntheticAudio.isPlaying()) {
                syntheticAudio.stopSpeaking();
            } else {
                startAudio(titleAnim, viewHolder.trans2.getText().toString());
            }
        });

        // The same toggle for the first layout, speaking the text shown in trans1.
        viewHolder.transAnim.setOnClickListener(view1 -> {
            if (syntheticAudio.isPlaying()) {
                syntheticAudio.stopSpeaking();
            } else {
                startAudio(transAnim, viewHolder.trans1.getText().toString());
            }
        });

        // 获取设置播放位置
        if (playPosition == i) {
            // initData points playPosition at the newest row, so that row speaks automatically
            // when it is bound. For example, after initData with 3 results, row 2 speaks trans1 if
            // its source is "zh" and trans2 otherwise. Resetting to -1 first stops later rebinds
            // from replaying it. Image results are not played and leave playPosition unchanged.
            if (transResultGson.selectList == null) {
                playPosition = -1;

                if (transResultGson.from.equals("zh")) {
                    startAudio(transAnim, viewHolder.trans1.getText().toString());
                } else {
                    startAudio(titleAnim, viewHolder.trans2.getText().toString());
                }
            }
        }

        // 播放按钮状态切换
        if (startAnimType == 1) {
            // While startAnimType is 1, after completion or error, each running animation on a
            // bound row is replaced with a fresh static drawable. It stays 1 until the next
            // startAudio, so every rebind repeats this check.
            if (titleAnim.isRunning()) {
                titleAnim.stop();
                viewHolder.titleAnim.setBackground(null);
                viewHolder.titleAnim.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_play_2));
            }
            if (transAnim.isRunning()) {
                viewHolder.transAnim.setBackground(null);
                viewHolder.transAnim.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_play_1));
            }
        }

        // Clearing the listener before restoring the checked state keeps the previous row's
        // listener on this recycled view from changing the lists; the new listener captures the
        // current index i.
        viewHolder.title1Checkbox.setOnCheckedChangeListener(null);
        viewHolder.title1Checkbox.setChecked(checkTitles.contains(i));
        viewHolder.title1Checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !checkTitles.contains(i)) {
                checkTitles.add(i);
            } else if (!isChecked && checkTitles.contains(i)) {
                // The cast selects remove(Object), which removes by value. For example, with
                // checkTitles [5], remove((Integer) 5) empties the list, while remove(5) would be
                // read as the position 5.
                checkTitles.remove((Integer) i);
            }
        });
        viewHolder.trans1Checkbox.setOnCheckedChangeListener(null);
        viewHolder.trans1Checkbox.setChecked(checkTrans.contains(i));
        viewHolder.trans1Checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !checkTrans.contains(i)) {
                checkTrans.add(i);
            } else if (!isChecked && checkTrans.contains(i)) {
                checkTrans.remove((Integer) i);
            }
        });

        // title1 and title2 boxes share checkTitles, and the trans boxes share checkTrans, because
        // only one layout is visible per row.
        viewHolder.title2Checkbox.setOnCheckedChangeListener(null);
        viewHolder.title2Checkbox.setChecked(checkTitles.contains(i));
        viewHolder.title2Checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !checkTitles.contains(i)) {
                checkTitles.add(i);
            } else if (!isChecked && checkTitles.contains(i)) {
                checkTitles.remove((Integer) i);
            }
        });
        viewHolder.trans2Checkbox.setOnCheckedChangeListener(null);
        viewHolder.trans2Checkbox.setChecked(checkTrans.contains(i));
        viewHolder.trans2Checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !checkTrans.contains(i)) {
                checkTrans.add(i);
            } else if (!isChecked && checkTrans.contains(i)) {
                checkTrans.remove((Integer) i);
            }
        });

        return view;
    }

    /**
     * Marks the last row for automatic playback, for example playPosition 3 for four results, then
     * swaps the list in. Unlike setResults, it keeps the current selections.
     */
    public void initData(List<TransResultGson> results) {
        if (results != null) {
            playPosition = results.size() - 1;
        }
        this.results = results;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of both the first and the second layout, since a recycled row may be shown
     * in either one.
     */
    class ViewHolder {
        LinearLayout bg1, bg2;
        ImageView titleAnim, transAnim;
        ImageView imageView1, imageView2;
        TextView title1, title2;
        TextView trans1, trans2;
        CheckBox title1Checkbox, trans1Checkbox, title2Checkbox, trans2Checkbox;
        LinearLayout title2CheckBg;
    }

    /**
     * Sets startAnimType to 0 before speaking, so refreshes during playback leave the animation
     * running; the listener sets it back to 1 when speech ends or fails.
     */
    private void startAudio(AnimationDrawable animationDrawable, String text) {
        startAnimType = 0;
        animationDrawable.start();
        syntheticAudio.startSpeaking(text, listener);
    }

    public void setImageClickListener(InterfaceUtil.TranslateResultListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * Returns the live list that the checkbox listeners change, not a copy.
     */
    public List<Integer> getCheckTitles() {
        return checkTitles;
    }

    public List<Integer> getCheckTrans() {
        return checkTrans;
    }

    /**
     * Clears both selection lists, because their indices refer to rows of the old list;
     * playPosition is left unchanged.
     */
    public void setResults(List<TransResultGson> results) {
        this.results = results;
        checkTrans.clear();
        checkTitles.clear();
        notifyDataSetChanged();
    }

    /**
     * Joins a row's src lines the same way getView does; an index outside 0 to size-1 returns "".
     * For example, src "x", "y" gives "x\ny".
     */
    public String getTitleTv(int i) {
        String str = "";
        if (i >= 0 && i <= results.size() - 1) {
            TransResultGson transResultGson = results.get(i);
            for (int j = 0; j < transResultGson.trans_result.size(); j++) {
                TransResultUtil util = transResultGson.trans_result.get(j);
                if (j == transResultGson.trans_result.size() - 1) {
                    str = str + util.src;
                } else {
                    str = str + util.src + "\n";
                }
            }
        }
        return str;
    }

    /**
     * Joins a row's dst lines the same way; an index out of range returns "".
     */
    public String getTranTv(int i) {
        String str = "";
        if (i >= 0 && i <= results.size() - 1) {
            TransResultGson transResultGson = results.get(i);
            for (int j = 0; j < transResultGson.trans_result.size(); j++) {
                TransResultUtil util = transResultGson.trans_result.get(j);
                if (j == transResultGson.trans_result.size() - 1) {
                    str = str + util.dst;
                } else {
                    str = str + util.dst + "\n";
                }
            }
        }
        return str;
    }
}
