/*
 * Binds each sentence row of a review list, choosing which version of the sentence is the main
 * line and which is the secondary line by two expand-type codes. getView picks the row's child
 * entity and builds the main text, either the whole sentence name or a piece-by-piece string with
 * masked and marked parts. It colours that text by evaluation rank and decides row visibility from
 * playPosition, showPosition and checkpoint mode. The init and set methods change that shared
 * state, but only initSentenceIdOpen, initTypefaceSize and initEngine refresh the list themselves,
 * so after the others the caller must call notifyDataSetChanged for rows to change.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.JapanLrcChildDetailsEntity;
import com.alvonor.yctlw.entity.JapanLrcChildEntity;
import com.alvonor.yctlw.entity.JapanLrcEntity;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class JapanReviewAdapter extends BaseAdapter {
    private Context context;

    private String mId;
    private int mainLrcExpandType;
    private int viceLrcExpandType;
    private List<JapanLrcEntity> japanLrcEntityList;
    /**
     * Furthest row reached; in checkpoint mode rows after it are hidden. It only moves forward in
     * initPlayPosition and is reset to 0 when the main expand type changes.
     */
    private int showPosition;
    /**
     * Row drawn with the highlight background and, if enabled, the sentence id; it starts equal to
     * showPosition.
     */
    private int playPosition;
    /**
     * Text sizes in sp indexed by typefaceSize, so typefaceSize must be 0, 1 or 2 or binding
     * throws.
     */
    private int[] typefaceSizes = {12, 16, 20};
    private int typefaceSize;
    private boolean sentenceIdOpen;
    private boolean isEngine;
    private boolean isCheckpoint;

    public JapanReviewAdapter(Context context, String mId,
                              int mainLrcExpandType, int viceLrcExpandType,
                              List<JapanLrcEntity> japanLrcEntityList,
                              int showPosition,
                              int typefaceSize,
                              boolean sentenceIdOpen) {
        this.context = context;
        this.mId = mId;
        this.mainLrcExpandType = mainLrcExpandType;
        this.viceLrcExpandType = viceLrcExpandType;
        this.japanLrcEntityList = japanLrcEntityList;
        this.showPosition = showPosition;
        this.playPosition = showPosition;
        this.typefaceSize = typefaceSize;
        this.sentenceIdOpen = sentenceIdOpen;
    }

    @Override
    public int getCount() {
        return japanLrcEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated once and their lookups cached in the tag; most properties below are
        // set on both branches because a recycled view keeps the previous row's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.japan_review_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mainSentenceBg = convertView.findViewById(R.id.japan_review_adapter_main_sentence_bg);
            viewHolder.mainLrcTv = convertView.findViewById(R.id.japan_review_adapter_main_sentence_name);
            viewHolder.sentenceIdTv = convertView.findViewById(R.id.japan_review_adapter_main_sentence_id);
            viewHolder.viceLrcTv = convertView.findViewById(R.id.japan_review_adapter_vice_sentence_name);
            viewHolder.sentenceScoreTv = convertView.findViewById(R.id.japan_review_adapter_score);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (playPosition == position) {
            if (sentenceIdOpen) {
                viewHolder.sentenceIdTv.setVisibility(View.VISIBLE);
                // The id uses the 1-based row number, so row 0 passes 1 to Utils.getFourDigits.
                viewHolder.sentenceIdTv.setText(mId + Utils.getFourDigits(position + 1));
            } else {
                viewHolder.sentenceIdTv.setVisibility(View.GONE);
            }
            viewHolder.mainSentenceBg.setBackground(ContextCompat.getDrawable(context, R.color.FFE56F));
        } else {
            viewHolder.mainSentenceBg.setBackground(ContextCompat.getDrawable(context, R.color.F4F4F4));
            viewHolder.sentenceIdTv.setVisibility(View.GONE);
        }

        JapanLrcChildEntity japanLrcEntity;
        // Unknown codes fall through to the same entity as code 2, getJapanLrcEntity.
        switch (mainLrcExpandType) {
            case 0:
                japanLrcEntity = japanLrcEntityList.get(position).getNewWordLrcEntity();
                break;
            case 1:
                japanLrcEntity = japanLrcEntityList.get(position).getNotesLrcEntity();
                break;
            case 3:
                japanLrcEntity = japanLrcEntityList.get(position).getTransLrcEntity();
                break;
            case 4:
                japanLrcEntity = japanLrcEntityList.get(position).getNoLrcEntity();
                break;
            case 2:
            default:
                japanLrcEntity = japanLrcEntityList.get(position).getJapanLrcEntity();
                break;
        }
        final List<JapanLrcChildDetailsEntity> japanLrcChildDetailsEntityList = japanLrcEntity.getJapanLrcChildDetailsEntityList();
        // Ranks 3 and 4 share one colour, 2 is blue and 1 red; unevaluated sentences and any other
        // rank use the default A2.
        if (japanLrcEntity.isEvaluate()) {
            if (japanLrcEntity.getEvaluateRank() == 3 || japanLrcEntity.getEvaluateRank() == 4) {
                viewHolder.mainLrcTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            } else if (japanLrcEntity.getEvaluateRank() == 2) {
                viewHolder.mainLrcTv.setTextColor(ContextCompat.getColor(context, R.color.blue));
            } else if (japanLrcEntity.getEvaluateRank() == 1) {
                viewHolder.mainLrcTv.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                viewHolder.mainLrcTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
            }
        } else {
            viewHolder.mainLrcTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        String mainLrcName = "";
        // Codes 0 and 3 show the entity's whole name; every other code rebuilds the text from its
        // parts so that hidden parts can be masked.
        if (mainLrcExpandType == 0 || mainLrcExpandType == 3) {
            mainLrcName = japanLrcEntity.getLrcName();
        } else {
            for (JapanLrcChildDetailsEntity japanLrcChildDetailsEntity : japanLrcChildDetailsEntityList) {
                if (japanLrcChildDetailsEntity.isShow()) {
                    if (japanLrcChildDetailsEntity.isEvaluate()) {
                        // Evaluated visible parts are wrapped in +++ and --- markers, which
                        // Utils.getJapanSpanned receives along with the rest of the text.
                        mainLrcName = mainLrcName + "+++" + japanLrcChildDetailsEntity.getLrcPartName() + "---";
                    } else {
                        mainLrcName = mainLrcName + japanLrcChildDetailsEntity.getLrcPartName();
                    }
                } else {
                    // Hidden parts keep their place: blank ones become a space, others a single x.
                    // Example: parts a (shown, evaluated), b (hidden) and a blank (hidden) give
                    // +++a---x followed by a space.
                    if (TextUtils.isEmpty(japanLrcChildDetailsEntity.getLrcPartName().trim())) {
                        mainLrcName = mainLrcName + " ";
                    } else {
                        mainLrcName = mainLrcName + "x";
                    }
                }
            }
        }
        // The whole row is hidden when it has no text, when it is the first or last row, or in
        // checkpoint mode for rows past showPosition.
        if (TextUtils.isEmpty(mainLrcName) || position == 0 || position == getCount() - 1 || (isCheckpoint && position > showPosition)) {
            viewHolder.mainSentenceBg.setVisibility(View.GONE);
        } else {
            viewHolder.mainSentenceBg.setVisibility(View.VISIBLE);
        }
        viewHolder.mainLrcTv.setText(Utils.getJapanSpanned(mainLrcName));

        String viceLrcName = "";
        // Any code outside 0 to 4 leaves the secondary text empty, which hides it below.
        switch (viceLrcExpandType) {
            case 0:
                viceLrcName = japanLrcEntityList.get(position).getNewWordLrcEntity().getLrcName();
                break;
            case 1:
                viceLrcName = japanLrcEntityList.get(position).getNotesLrcEntity().getLrcName();
                break;
            case 2:
                viceLrcName = japanLrcEntityList.get(position).getJapanLrcEntity().getLrcName();
                break;
            case 3:
                viceLrcName = japanLrcEntityList.get(position).getTransLrcEntity().getLrcName();
                break;
            case 4:
                viceLrcName = japanLrcEntityList.get(position).getNoLrcEntity().getLrcName();
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(viceLrcName)) {
            viewHolder.viceLrcTv.setVisibility(View.GONE);
        } else {
            viewHolder.viceLrcTv.setVisibility(View.VISIBLE);
        }
        viewHolder.viceLrcTv.setText(Utils.getJapanSpanned(viceLrcName));

        viewHolder.viceLrcTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, typefaceSizes[typefaceSize]);
        viewHolder.mainLrcTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, typefaceSizes[typefaceSize]);

        // In engine mode a visible secondary line becomes INVISIBLE, so it keeps its height and
        // the row does not change size; a line already GONE for empty text is left alone.
        if (isEngine) {
            if (viewHolder.viceLrcTv.getVisibility() == View.VISIBLE) {
                viewHolder.viceLrcTv.setVisibility(View.INVISIBLE);
            }
        } else {
            if (viewHolder.viceLrcTv.getVisibility() == View.INVISIBLE) {
                viewHolder.viceLrcTv.setVisibility(View.VISIBLE);
            }
        }

        // The score appears only for evaluated sentences, as the number followed by 分, coloured by
        // rank: 1 red, 2 the F67A54 colour, 3 blue, 4 the title-bar colour.
        if (japanLrcEntity.isEvaluate()) {
            viewHolder.sentenceScoreTv.setVisibility(View.VISIBLE);
            if (japanLrcEntity.getEvaluateRank() == 1) {
                viewHolder.sentenceScoreTv.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else if (japanLrcEntity.getEvaluateRank() == 2) {
                viewHolder.sentenceScoreTv.setTextColor(ContextCompat.getColor(context, R.color.F67A54));
            } else if (japanLrcEntity.getEvaluateRank() == 3) {
                viewHolder.sentenceScoreTv.setTextColor(ContextCompat.getColor(context, R.color.blue));
            } else if (japanLrcEntity.getEvaluateRank() == 4) {
                viewHolder.sentenceScoreTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            }
            viewHolder.sentenceScoreTv.setText(japanLrcEntity.getScore() + "分");
        } else {
            viewHolder.sentenceScoreTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout mainSentenceBg;
        private TextView mainLrcTv;
        TextView sentenceIdTv;
        TextView viceLrcTv;
        private TextView sentenceScoreTv;
    }

    /**
     * Moves the highlight and advances showPosition to it only if it is further on, so
     * showPosition never moves back here. This does not refresh; call notifyDataSetChanged
     * afterwards.
     */
    public void initPlayPosition(int position) {
        this.playPosition = position;
        if (showPosition < position) {
            showPosition = position;
        }
    }
    /**
     * Takes effect on the next bind; the list is not refreshed here.
     */
    public void initExpandType(int viceLrcExpandType) {
        this.viceLrcExpandType = viceLrcExpandType;
    }

    /**
     * Changing the main code restarts progress at row 0; passing the current code keeps
     * showPosition.
     */
    public void initSpotType(int mainLrcExpandType) {
        if (this.mainLrcExpandType != mainLrcExpandType) {
            showPosition = 0;
        }
        this.mainLrcExpandType = mainLrcExpandType;
    }

    /**
     * Re-reads the stored sentence-id setting through Utils and rebinds all rows.
     */
    public void initSentenceIdOpen() {
        this.sentenceIdOpen = Utils.getSpotReadSentenceId(context);
        notifyDataSetChanged();
    }

    /**
     * Re-reads the stored size index, which must stay within typefaceSizes, and rebinds all rows.
     */
    public void initTypefaceSize() {
        this.typefaceSize = Utils.getSpotReadTypefaceSize(context);
        notifyDataSetChanged();
    }

    /**
     * Rebinds at once so that secondary lines switch between VISIBLE and INVISIBLE.
     */
    public void initEngine(boolean isEngine) {
        this.isEngine = isEngine;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; rows past showPosition are hidden from the next bind.
     */
    public void setCheckpoint(boolean isCheckpoint) {
        this.isCheckpoint = isCheckpoint;
    }

    public int getShowPosition() {
        return showPosition;
    }
}
