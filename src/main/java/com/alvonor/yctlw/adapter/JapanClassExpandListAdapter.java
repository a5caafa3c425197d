/*
 * Binds a two-level expandable list: each group is an OnlineUtils unit shown as a title row, and
 * each child is a MusicBean from that unit's course list. Child rows choose their icons from
 * SentenceDataHelperUtil.getQuestionType, highlight the bean whose id matches mId, and draw a
 * medal from the bean's level. One child at a time can be opened through initOpenData, which
 * stores its group and child position plus a type that decides the open row's button labels and
 * visibility. Button taps go to the OnExpandListTypeListener with the type, an action code and
 * both positions, and every data or state change goes through an init method ending in
 * notifyDataSetChanged.
 */
package com.alvonor.yctlw.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.views.GradeScoreExplainDialog;

import java.util.List;

/**
 * Keeps all list and open-row state itself; callers change it only through the init methods and
 * the listener setter, each of which redraws the list.
 */
public class JapanClassExpandListAdapter extends BaseExpandableListAdapter {
    /**
     * Group index of the open child row, -1 when none is open; it is always compared together with
     * openChildPosition.
     */
    private int openParentPosition = -1;
    /**
     * Child index within that group; a row counts as open only when both stored indices match the
     * row being bound.
     */
    private int openChildPosition = -1;
    /**
     * recommendOpen is set by initOpenData and shows the study panel and type bar of the open row;
     * freeOpen gates the freeBg panel of that same row.
     */
    private boolean recommendOpen, freeOpen;
    /**
     * Mode of the open row as passed to initOpenData; it picks button labels and visibility and is
     * sent as the first argument of every tap callback. It keeps Java's default 0 until
     * initOpenData runs, and becomes -1 once a row is closed.
     */
    private int type;

    private InterfaceUtil.OnExpandListTypeListener onTypeClickListener;
    /**
     * Shared by all child rows of this adapter rather than held per row.
     */
    private GradeScoreExplainDialog explainDialog;

    /**
     * May be null before initData; the count methods then report zero groups, so no row views are
     * requested.
     */
    private List<OnlineUtils> onlineUtils;
    private Activity context;
    /**
     * mId is the id of the child to highlight, matched against bean ids ignoring case.
     */
    private String pId, mId;

    /**
     * The list is stored by reference, so changes made to it later by the caller appear on the
     * next redraw.
     */
    public JapanClassExpandListAdapter(List<OnlineUtils> onlineUtils, Activity context, String pId, String mId) {
        this.onlineUtils = onlineUtils;
        this.context = context;
        this.pId = pId;
        this.mId = mId;
    }

    @Override
    public int getGroupCount() {
        if (onlineUtils == null) {
            return 0;
        } else {
            return onlineUtils.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose course list is null shows no children instead of failing.
        if (onlineUtils != null && onlineUtils.get(groupPosition).course != null) {
            return onlineUtils.get(groupPosition).course.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null rather than failing when no list has been set.
        if (onlineUtils != null) {
            return onlineUtils.get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (onlineUtils != null && onlineUtils.get(groupPosition).course != null) {
            return onlineUtils.get(groupPosition).course.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list view does not rely
        // on ids surviving data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so children in different groups share ids; this works
        // because ids are declared unstable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        View view;
        ParentHolderView holder;
        // Inflates and looks up views only for a fresh header; a recycled header reuses the holder
        // kept as its tag.
        if (convertView == null) {
            holder = new ParentHolderView();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.new_class_expand_list_parent, viewGroup, false);

            holder.titleTv = (TextView) view.findViewById(R.id.new_class_expand_list_title);
            holder.typeIv = (ImageView) view.findViewById(R.id.new_class_expand_list_type);
            holder.bg = (RelativeLayout) view.findViewById(R.id.new_class_expand_list_bg);
            holder.rankIv = (ImageView) view.findViewById(R.id.new_class_expand_list_rank);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ParentHolderView) view.getTag();
        }
        // Hides the background of placeholder groups: those with id "-1" or whose unit name equals
        // one of the two fixed names compared literally.
        if (onlineUtils.get(groupPosition).id.equals("-1") || onlineUtils.get(groupPosition).unit_name.equals("填空题") || onlineUtils.get(groupPosition).unit_name.equals("选择题")) {
            holder.bg.setVisibility(View.GONE);
        } else {
            holder.bg.setVisibility(View.VISIBLE);
        }
        holder.titleTv.setText(onlineUtils.get(groupPosition).unit_name);
        // Colour and arrow follow the expanded flag the list view passes in, and both branches set
        // them, so a recycled header never keeps the other state.
        if (isExpanded) {
            holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_2));

            holder.typeIv.setBackground(ContextCompat.getDrawable(context, R.drawable.listzhankai));
        } else {
            holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            holder.typeIv.setBackground(ContextCompat.getDrawable(context, R.drawable.listshouqi));
        }

        // The listener is replaced on every bind so it captures the current groupPosition; it
        // opens the single-score screen for that group's id, with the other arguments fixed.
        holder.rankIv.setOnClickListener(v -> {
            StartIntentConfig.startToSingleScoreActivity(context, onlineUtils.get(groupPosition).id, "-1", 1, "17");

        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        View view;
        ChildViewHolder holder;
        // The holder caches every child widget once per inflated row, so later binds only update
        // state.
        if (convertView == null) {
            holder = new ChildViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.new_class_adapter, viewGroup, false);

            holder.titleTv = (TextView) view.findViewById(R.id.new_class_list_title);
            holder.classNameTv = (TextView) view.findViewById(R.id.new_class_list_class_name);
            holder.mp3 = (ImageView) view.findViewById(R.id.new_class_list_mp3);
            holder.lrc = (ImageView) view.findViewById(R.id.new_class_list_lrc);
            holder.question = (ImageView) view.findViewById(R.id.new_class_list_question);
            holder.commend = (Button) view.findViewById(R.id.new_class_list_recommend);
            holder.free = (Button) view.findViewById(R.id.new_class_list_free);
            holder.study4 = (Button) view.findViewById(R.id.new_class_list_4);
            holder.play5 = (Button) view.findViewById(R.id.new_class_list_5);
            holder.bg = (RelativeLayout) view.findViewById(R.id.new_class_list_bg);
            holder.isDown = (ImageView) view.findViewById(R.id.new_class_list_is_down);
            holder.commendBg = (LinearLayout) view.findViewById(R.id.new_class_list_recommend_bg);
            holder.commend1 = (TextView) view.findViewById(R.id.new_class_list_recommend1);
            holder.commend2 = (TextView) view.findViewById(R.id.new_class_list_recommend2);
            holder.commend3 = (TextView) view.findViewById(R.id.new_class_list_recommend3);
            holder.freeBg = (LinearLayout) view.findViewById(R.id.new_class_list_free_bg);
            holder.free1 = (Button) view.findViewById(R.id.new_class_list_free_1);
            holder.free2 = (Button) view.findViewById(R.id.new_class_list_free_2);
            holder.free3 = (Button) view.findViewById(R.id.new_class_list_free_3);
            holder.free4 = (Button) view.findViewById(R.id.new_class_list_free_4);
            holder.free5 = (Button) view.findViewById(R.id.new_class_list_free_5);
            holder.free6 = (Button) view.findViewById(R.id.new_class_list_free_6);
            holder.play = (Button) view.findViewById(R.id.new_class_list_play);
            holder.studyBg = (LinearLayout) view.findViewById(R.id.new_class_list_study_bg);
            holder.share = (ImageView) view.findViewById(R.id.new_class_list_share);
            holder.rank = (ImageView) view.findViewById(R.id.new_class_list_rank);
            holder.typeBg = (LinearLayout) view.findViewById(R.id.new_class_list_type_bg);
            holder.titleDown = (ImageView) view.findViewById(R.id.new_class_list_title_down);
            holder.explainIv = (ImageView) view.findViewById(R.id.new_class_list_title_explain);
            holder.medalTv = (TextView) view.findViewById(R.id.new_class_list_medal);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChildViewHolder) view.getTag();
        }
        // Child views are requested only when getChildrenCount is above zero, which needs a
        // non-null course list, so no null check is needed here.
        final MusicBean bean = onlineUtils.get(groupPosition).course.get(childPosition);
        // entries for .xls files are hidden
        if (bean.getTitle().contains(".xls")) {
            holder.bg.setVisibility(View.GONE);
        } else {
            holder.bg.setVisibility(View.VISIBLE);
            holder.titleTv.setText(bean.getTitle());
            holder.classNameTv.setText("编号:"+bean.getId());
            // equalsIgnoreCase returns false for a null mId, so no row is highlighted before an id
            // is set. Both branches set colour and background, which clears a stale highlight from
            // a recycled row.
            if (bean.getId().equalsIgnoreCase(mId)) {
                holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_2));
                holder.bg.setBackground(ContextCompat.getDrawable(context, R.color.F4F4F4));
            } else {
                holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                holder.bg.setBackground(ContextCompat.getDrawable(context, R.color.background));
            }
            // Only levels "0" to "3" set a medal icon, in reverse order: level "0" gets grade_4
            // and level "3" gets grade_1. An empty or null level clears the icon.
            if (TextUtils.isEmpty(bean.level)) {
                holder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if ("0".equals(bean.level)) {
                holder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.grade_4), null, null);
            } else if ("1".equals(bean.level)) {
                holder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.grade_3), null, null);
            } else if ("2".equals(bean.level)) {
                holder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.grade_2), null, null);
            } else if ("3".equals(bean.level)) {
                holder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.grade_1), null, null);
            }
            holder.medalTv.setText(bean.getScore());
            // The question type picks which icons appear, and each branch sets all seven views so
            // a recycled row carries nothing over. For example, type 2 shows the lyric, question,
            // rank and medal views and hides mp3, the study panel and share. Types outside 0 to 6
            // hide all seven.
            if (SentenceDataHelperUtil.getQuestionType(bean) == 0) {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
                holder.rank.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.VISIBLE);
                holder.medalTv.setVisibility(View.VISIBLE);

            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 1) {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.GONE);
                holder.studyBg.setVisibility(View.VISIBLE);
                holder.rank.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.VISIBLE);
                holder.medalTv.setVisibility(View.VISIBLE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 2) {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.GONE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
                holder.rank.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.GONE);
                holder.medalTv.setVisibility(View.VISIBLE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 3) {
                holder.lrc.setVisibility(View.GONE);
                holder.mp3.setVisibility(View.GONE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
                holder.rank.setVisibility(View.VISIBLE);
                holder.medalTv.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.GONE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 4) {
                holder.lrc.setVisibility(View.GONE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
                holder.rank.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.GONE);
                holder.medalTv.setVisibility(View.VISIBLE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 5) {
                holder.lrc.setVisibility(View.GONE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.GONE);
                holder.studyBg.setVisibility(View.GONE);
                holder.rank.setVisibility(View.GONE);
                holder.share.setVisibility(View.GONE);
                holder.medalTv.setVisibility(View.VISIBLE);
            }else if (SentenceDataHelperUtil.getQuestionType(bean) == 6) {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.GONE);
                holder.question.setVisibility(View.GONE);
                holder.studyBg.setVisibility(View.GONE);
                holder.rank.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.GONE);
                holder.medalTv.setVisibility(View.VISIBLE);
            } else {
                holder.lrc.setVisibility(View.GONE);
                holder.mp3.setVisibility(View.GONE);
                holder.question.setVisibility(View.GONE);
                holder.studyBg.setVisibility(View.GONE);
                holder.rank.setVisibility(View.GONE);
                holder.share.setVisibility(View.GONE);
                holder.medalTv.setVisibility(View.GONE);
            }


            // The download marker shows whenever the bean has a downloadEntity, whatever that
            // entity holds.
            if (bean.downloadEntity == null) {
                holder.isDown.setVisibility(View.GONE);
            } else {
                holder.isDown.setVisibility(View.VISIBLE);
            }
            // the dialog is created once and reused with new data
            holder.medalTv.setOnClickListener(view1 -> {
                if (explainDialog == null) {
                    explainDialog = new GradeScoreExplainDialog(context, bean.getScore(), bean.getValidity(), bean.level);
                } else {
                    explainDialog.setData(bean.getScore(), bean.getValidity(), bean.level);
                }
                explainDialog.show();
            });
            // Each button sends an action code as the second callback argument. For types 6 and 2
            // the codes shift: recommend sends 1 instead of 2, free 2 instead of 3, and play 3
            // instead of 1. With type 1, a recommend tap on group 0 child 3 calls the listener
            // with (1, 2, 0, 3). Every button ignores taps while no listener is set.
            holder.commend.setOnClickListener(v -> {
                if (onTypeClickListener != null) {
                    if (type == 6 || type == 2) {
                        onTypeClickListener.onExpandListTypeListener(type, 1, groupPosition, childPosition);
                    } else {
                        onTypeClickListener.onExpandListTypeListener(type, 2, groupPosition, childPosition);
                    }
                }
            });

            holder.free.setOnClickListener(v -> {
                if (onTypeClickListener != null) {
                    if (type == 6 || type == 2) {
                        onTypeClickListener.onExpandListTypeListener(type, 2, groupPosition, childPosition);
                    } else {
                        onTypeClickListener.onExpandListTypeListener(type, 3, groupPosition, childPosition);
                    }

                }
            });
            // commend1 always sends code 0, whatever the type.
            holder.commend1.setOnClickListener(v -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 0, groupPosition, childPosition);
                }
            });

            // Play follows the shifted rule too: code 3 for types 6 and 2, else 1.
            holder.play.setOnClickListener(v -> {
                if (onTypeClickListener != null) {
                    if (type == 6 || type == 2) {
                        onTypeClickListener.onExpandListTypeListener(type, 3, groupPosition, childPosition);
                    } else {
                        onTypeClickListener.onExpandListTypeListener(type, 1, groupPosition, childPosition);
                    }
                }
            });
            // study4, play5, share and rank send fixed codes 4, 5, 6 and 7 for every type.
            holder.study4.setOnClickListener(v -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 4, groupPosition, childPosition);
                }
            });
            holder.play5.setOnClickListener(v -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 5, groupPosition, childPosition);
                }
            });

            holder.share.setOnClickListener(v -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 6, groupPosition, childPosition);
                }
            });

            holder.rank.setOnClickListener(v -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 7, groupPosition, childPosition);
                }
            });

            // The row is open only when recommendOpen is set and both stored positions match this
            // row; it then shows the study panel and type bar with an up arrow. Every other row
            // gets the down arrow and both panels hidden, which also resets a recycled row that
            // was open.
            if (recommendOpen && openChildPosition == childPosition && openParentPosition == groupPosition) {
                holder.studyBg.setVisibility(View.VISIBLE);
                holder.titleDown.setBackground(ContextCompat.getDrawable(context, R.drawable.new_class_up));
                // Type 1 shows recommend, play and play5; type 5 shows only recommend, relabelled;
                // types 0, 2, 4, 6 and any other value hide all five buttons, though some of these
                // branches still set labels.
                if (type == 0) {
                    holder.commend.setText("答题练习");
                    holder.free.setText("词句练习");
                    holder.play.setText("读背");
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.GONE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.GONE);
                } else if (type == 1) {
                    holder.commend.setText("预习");
                    holder.free.setText("学习");
                    holder.play.setText("读背");
                    holder.study4.setText("语法");
                    holder.play.setVisibility(View.VISIBLE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.VISIBLE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.VISIBLE);
                } else if (type == 4) {
                    holder.commend.setText("答题练习");
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.GONE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.GONE);
                } else if (type == 5) {
                    holder.commend.setText("播放");
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.VISIBLE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.GONE);
                } else if (type == 6) {
                    holder.commend.setText("阅读");
                    holder.free.setText("预习");
                    holder.play.setText("学习");
                    holder.study4.setText("语法");
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.GONE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.GONE);
                } else if (type == 2) {
                    holder.commend.setText("阅读");
                    holder.free.setText("预习");
                    holder.play.setText("学习");
                    holder.study4.setText("语法");
                    holder.play5.setText("答题");
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.GONE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.GONE);
                } else {
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.GONE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.GONE);
                }
                holder.typeBg.setVisibility(View.VISIBLE);
            } else {
                holder.titleDown.setBackground(ContextCompat.getDrawable(context, R.drawable.new_class_down));
                holder.studyBg.setVisibility(View.GONE);
                holder.typeBg.setVisibility(View.GONE);
            }

            // This runs after the open-row block, so question types 3 and 7 always show typeBg and
            // hide the arrow, whether or not the row is open. Every other type shows titleDown
            // again, because a recycled view may still have it hidden.
            if (SentenceDataHelperUtil.getQuestionType(bean) == 3 || SentenceDataHelperUtil.getQuestionType(bean) == 7) {
                holder.typeBg.setVisibility(View.VISIBLE);
                holder.titleDown.setVisibility(View.GONE);
            } else {
                holder.titleDown.setVisibility(View.VISIBLE);
            }

            // freeBg uses the same position pair as the study panel but its own flag.
            if (freeOpen && openChildPosition == childPosition && openParentPosition == groupPosition) {
                holder.freeBg.setVisibility(View.VISIBLE);
            } else {
                holder.freeBg.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list view deliver child click events.
        return true;
    }

    /**
     * Holder for group header views, stored as the header view's tag.
     */
    class ParentHolderView {
        TextView titleTv;
        ImageView typeIv, rankIv;
        RelativeLayout bg;
    }

    /**
     * Holder for the child-row widgets, kept as the row's tag so later binds skip findViewById.
     */
    class ChildViewHolder {
        TextView titleTv, classNameTv;
        RelativeLayout bg;
        ImageView mp3;
        ImageView lrc;
        ImageView question, isDown;
        LinearLayout commendBg, typeBg;
        Button commend, free, study4, play5;
        Button free1, free2, free3, free4, free5, free6, play;
        TextView commend1, commend2, commend3;
        ImageView rank, share;
        LinearLayout freeBg, studyBg;
        ImageView titleDown, explainIv;
        TextView medalTv;
    }

    /**
     * The listener may stay null; each button then ignores taps.
     */
    public void setOnTypeClickListener(InterfaceUtil.OnExpandListTypeListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }

    /**
     * Redraws only when the highlighted id actually changes; the argument must not be null, since
     * equals is called on it.
     */
    public void initChildData(String mId) {
        if (!mId.equals(this.mId)) {
            this.mId = mId;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list by reference and redraws; passing null makes the list show no groups.
     */
    public void initData(List<OnlineUtils> onlineUtils) {
        this.onlineUtils = onlineUtils;
        notifyDataSetChanged();
    }

    /**
     * Toggles a single open row. Calling with the same positions as the open row closes it,
     * resetting both positions and type to -1; the type argument is not part of that comparison.
     * After (1, 0, 3) opens group 0 child 3, a call with (5, 0, 3) closes it, while (5, 0, 4)
     * moves the open row to child 4 with type 5.
     */
    public void initOpenData(int type, int openParentPosition, int openChildPosition) {
        if (openParentPosition == this.openParentPosition && openChildPosition == this.openChildPosition) {
            recommendOpen = false;
            this.openParentPosition = -1;
            this.openChildPosition = -1;
            this.type = -1;
        } else {
            recommendOpen = true;
            this.openParentPosition = openParentPosition;
            this.openChildPosition = openChildPosition;
            this.type = type;
        }
        notifyDataSetChanged();
    }
}
