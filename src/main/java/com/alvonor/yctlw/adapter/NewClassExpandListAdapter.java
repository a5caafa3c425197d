/*
 * Binds a two-level list of units, each holding a list of MusicBean lessons, to inflated row
 * layouts. Every tap on a row control becomes a call on one
 * InterfaceUtil.OnExpandListTypeListener, which receives a mode, an action code and the group and
 * child positions. getGroupView and getChildView read the shared onlineUtils list and a few state
 * fields to pick labels, colors, visibility and animations: the highlighted id mId, the open row
 * with its type and openType, and the playing row with isPlay. Callers change that state through
 * initOpenData, setPlay, setFirstOpen and initChildData, which call notifyDataSetChanged so
 * visible rows are rebound from it. initData only swaps the list and leaves the refresh to the
 * caller.
 */
package com.alvonor.yctlw.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;

import java.util.List;

/**
 * Each group is an OnlineUtils whose id, unit_name and course list (the child MusicBeans) are read
 * directly. Group and child positions passed to the listener index straight into onlineUtils and
 * course, so callers can map a callback back to its bean with getChild.
 */
public class NewClassExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * True while a row is open through initOpenData. It is cleared when the same row is toggled
     * again. Together with the open positions it decides whether that row's study panel and typeBg
     * show.
     */
    private boolean recommendOpen;
    /**
     * When true, the freeBg section of the row at the open positions is shown. Every other row
     * hides it.
     */
    private boolean freeOpen;
    /**
     * Shared data source that every counting and binding method reads. The count methods treat
     * null as empty, so the list view does not ask for rows then. getGroupView, getChildView and
     * isOpen index it directly and assume it is non-null whenever rows exist.
     */
    private List<OnlineUtils> onlineUtils;
    /**
     * Activity used for inflating rows, resolving colors, drawables and strings, and as the launch
     * context for the score screen.
     */
    private Activity context;
    /**
     * Only compared with "1186" in isOpen. A match makes isOpen return false for every row.
     */
    private String cId;
    /**
     * Compared case-insensitively with each child's id so the matching lesson gets the highlight
     * text color and the F4F4F4 background. It is replaced through initChildData.
     */
    private String mId;
    /**
     * When equal to "0", the open-row panel uses the first set of per-type layouts; any other
     * value uses the second. It is also forwarded to the score screen opened from a group header.
     */
    private String nId;
    /**
     * Mode stored by initOpenData, or -1 after the open row closes. Most button callbacks report
     * it as their first argument, and a value of 2 switches those buttons to a different
     * action-code mapping. isOpen also rejects modes 3, 4, 7 and 8.
     */
    private int type;
    /**
     * openParentPosition and openChildPosition together name the one open row; -1 in both means no
     * row is open. initOpenData sets and clears them as a pair so they never point at half a row.
     */
    private int openParentPosition = -1;
    private int openChildPosition = -1;
    /**
     * Chosen by setFirstOpen. In the open row, 0 animates the commend button and 1 animates the
     * read-and-recite button. Other values, including the initial -1, start no animation.
     */
    private int openType = -1;
    /**
     * playParentPosition, playChildPosition and isPlay are set together by setPlay. A row in a
     * playable question type shows the stop label only when it matches both positions and isPlay
     * is true.
     */
    private int playParentPosition = -1;
    private int playChildPosition = -1;
    private boolean isPlay;
    /**
     * Shared animation started on the playing row's playBt and on the button picked by openType.
     * Only the second constructor stores it.
     */
    private Animation animation;
    /**
     * Copied once from the application in the constructor, so later changes there are not seen by
     * this adapter. When true, no row ever shows its study panel.
     */
    private boolean isGroupExam;
    /**
     * Receives every row action. A null listener turns taps into no-ops, because each handler
     * checks it at tap time.
     */
    private InterfaceUtil.OnExpandListTypeListener onTypeClickListener;

    /**
     * Stores the list and ids without copying them, so later changes to the passed list show up at
     * the next refresh. The animation stays null with this overload.
     */
    public NewClassExpandListAdapter(List<OnlineUtils> onlineUtils, Activity context, String cId, String mId, String nId) {
        this.onlineUtils = onlineUtils;
        this.context = context;
        this.cId = cId;
        this.mId = mId;
        this.nId = nId;
        MusicApplication the = MusicApplication.the();
        // Without an application instance isGroupExam keeps its default false, so study panels are
        // allowed.
        if (the == null) {
            return;
        }
        isGroupExam = the.getIsGroupExam();

    }

    /**
     * Same as the other constructor but also keeps the animation. Because the null-application
     * check returns first, the animation is stored only when MusicApplication.the() returns an
     * instance.
     */
    public NewClassExpandListAdapter(List<OnlineUtils> onlineUtils, Activity context, String cId, String mId, String nId, Animation animation) {
        this.onlineUtils = onlineUtils;
        this.context = context;
        this.cId = cId;
        this.mId = mId;
        this.nId = nId;
        MusicApplication the = MusicApplication.the();
        if (the == null) {
            return;
        }
        isGroupExam = the.getIsGroupExam();
        this.animation = animation;

    }

    @Override
    public int getGroupCount() {
        // A null list reports zero groups, so the list view requests no group views.
        if (onlineUtils == null) {
            return 0;
        }
        return onlineUtils.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the OnlineUtils at the position. Only the null list is guarded, not the index
        // range.
        if (onlineUtils == null) {
            return null;
        }
        return onlineUtils.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A unit whose course list is null counts as having no children, so it expands to nothing
        // rather than failing.
        if (onlineUtils == null || onlineUtils.get(groupPosition).course == null) {
            return 0;
        }
        return onlineUtils.get(groupPosition).course.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the MusicBean for the position, or null when the list or that unit's course list
        // is null.
        if (onlineUtils == null || onlineUtils.get(groupPosition).course == null) {
            return null;
        }
        return onlineUtils.get(groupPosition).course.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions. With hasStableIds returning false, the list view does not keep
        // expansion or selection tied to ids when the data changes.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    // region 列表框架
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses convertView through its tagged holder so findViewById runs only when a new header
        // is inflated. It then fills title, colors, arrow and the rank action from the unit at
        // groupPosition.
        ParentHolderView parentHolderView;
        // A null convertView means no recycled header is available. The holder built here is
        // stored as the tag and read back on later binds.
        if (convertView == null) {
            parentHolderView = new ParentHolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_class_expand_list_parent, parent, false);
            parentHolderView.titleTv = convertView.findViewById(R.id.new_class_expand_list_title);
            parentHolderView.typeIv = convertView.findViewById(R.id.new_class_expand_list_type);
            parentHolderView.bg = convertView.findViewById(R.id.new_class_expand_list_bg);
            parentHolderView.rankIv = convertView.findViewById(R.id.new_class_expand_list_rank);
            convertView.setTag(parentHolderView);
        } else {
            parentHolderView = (ParentHolderView) convertView.getTag();
        }

        // The header background is hidden for the group whose id is "-1" and for the units named
        // 填空题 or 选择题. The other units show it. equals is called on id and unit_name, so both must
        // be non-null.
        if (onlineUtils.get(groupPosition).id.equals("-1") || onlineUtils.get(groupPosition).unit_name.equals("填空题") || onlineUtils.get(groupPosition).unit_name.equals("选择题")) {
            parentHolderView.bg.setVisibility(View.GONE);
        } else {
            parentHolderView.bg.setVisibility(View.VISIBLE);
        }

        parentHolderView.titleTv.setText(onlineUtils.get(groupPosition).unit_name);


        // Expanded headers use list_item_text_color_2 with the listzhankai arrow, and collapsed
        // ones use title_bar_bg_color with listshouqi. These are set on every bind because
        // recycled headers may carry the other state.
        if (isExpanded) {
            parentHolderView.titleTv.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_2));
            parentHolderView.typeIv.setBackground(ContextCompat.getDrawable(context, R.drawable.listzhankai));
        } else {
            parentHolderView.titleTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            parentHolderView.typeIv.setBackground(ContextCompat.getDrawable(context, R.drawable.listshouqi));
        }

        // A new listener replaces the old one on each bind, so a recycled header always opens the
        // ranking for its current group. The unit name is stored on the application before the
        // score screen starts, which lets that screen read it. The fixed arguments "-1" and 1 go
        // along with the group id and nId.
        parentHolderView.rankIv.setOnClickListener((v) -> {
            MusicApplication application = MusicApplication.the();
            if (application != null) {
                application.setUnitName(onlineUtils.get(groupPosition).unit_name);
            }
            //排行榜
            StartIntentConfig.startToSingleScoreActivity(context, onlineUtils.get(groupPosition).id, "-1", 1, nId);

        });


        return convertView;
    }

    /**
     * Binds one lesson row. It reuses the tagged holder, sets indicators, score text and medal,
     * and wires every button to the listener with an action code. When this row is the open one,
     * it also fills the study panel for its question type. Finally it sets the play button and any
     * animation requested through setPlay or setFirstOpen.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        // Only a fresh inflation looks up views. Some holder fields are looked up here but never
        // bound below.
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_class_adapter, parent, false);
            childViewHolder.titleTv = (TextView) convertView.findViewById(R.id.new_class_list_title);
            childViewHolder.classNameTv = (TextView) convertView.findViewById(R.id.new_class_list_class_name);
            childViewHolder.mp3 = (ImageView) convertView.findViewById(R.id.new_class_list_mp3);
            childViewHolder.lrc = (ImageView) convertView.findViewById(R.id.new_class_list_lrc);
            childViewHolder.question = (ImageView) convertView.findViewById(R.id.new_class_list_question);
            childViewHolder.commend = (Button) convertView.findViewById(R.id.new_class_list_recommend);
            childViewHolder.free = (Button) convertView.findViewById(R.id.new_class_list_free);
            childViewHolder.study4 = (Button) convertView.findViewById(R.id.new_class_list_4);
            childViewHolder.play5 = (Button) convertView.findViewById(R.id.new_class_list_5);
            childViewHolder.bg = (RelativeLayout) convertView.findViewById(R.id.new_class_list_bg);
            childViewHolder.isDown = convertView.findViewById(R.id.new_class_list_is_down);

            childViewHolder.commendBg = convertView.findViewById(R.id.new_class_list_recommend_bg);
            childViewHolder.commend1 = convertView.findViewById(R.id.new_class_list_recommend1);
            childViewHolder.commend2 = convertView.findViewById(R.id.new_class_list_recommend2);
            childViewHolder.commend3 = convertView.findViewById(R.id.new_class_list_recommend3);

            childViewHolder.freeBg = convertView.findViewById(R.id.new_class_list_free_bg);
            childViewHolder.free1 = convertView.findViewById(R.id.new_class_list_free_1);
            childViewHolder.free2 = convertView.findViewById(R.id.new_class_list_free_2);
            childViewHolder.free3 = convertView.findViewById(R.id.new_class_list_free_3);
            childViewHolder.free4 = convertView.findViewById(R.id.new_class_list_free_4);
            childViewHolder.free5 = convertView.findViewById(R.id.new_class_list_free_5);
            childViewHolder.free6 = convertView.findViewById(R.id.new_class_list_free_6);

            childViewHolder.play = (Button) convertView.findViewById(R.id.new_class_list_play);
            childViewHolder.studyBg = convertView.findViewById(R.id.new_class_list_study_bg);
            childViewHolder.share = convertView.findViewById(R.id.new_class_list_share);
            childViewHolder.rank = convertView.findViewById(R.id.new_class_list_rank);
            childViewHolder.typeBg = convertView.findViewById(R.id.new_class_list_type_bg);

            childViewHolder.titleDown = convertView.findViewById(R.id.new_class_list_title_down);
            childViewHolder.playBt = convertView.findViewById(R.id.new_class_list_play_bt);
            childViewHolder.downBg = convertView.findViewById(R.id.new_class_down_bg);
            childViewHolder.explainIv = convertView.findViewById(R.id.new_class_list_title_explain);
            childViewHolder.medalTv = convertView.findViewById(R.id.new_class_list_medal);

            childViewHolder.testIv = convertView.findViewById(R.id.new_class_list_test);
            childViewHolder.diffTv = convertView.findViewById(R.id.new_class_list_diff);
            childViewHolder.impIv = convertView.findViewById(R.id.new_class_imp_tv);
            childViewHolder.classQualifiedIv = convertView.findViewById(R.id.class_qualified_iv);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Assumes the unit's course list is non-null; getChildrenCount returns 0 otherwise, so no
        // child position is requested for it.
        final MusicBean musicBean = onlineUtils.get(groupPosition).course.get(childPosition);

        // A qualified value of 1 shows the qualified badge, and any other value hides it. Both
        // branches are needed so recycled rows drop a badge from an earlier bean.
        if (musicBean.qualified == 1) {
            childViewHolder.classQualifiedIv.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.classQualifiedIv.setVisibility(View.GONE);
        }

        // An is_imp value of 1 shows the important marker; any other value hides it.
        if (musicBean.is_imp == 1) {
            childViewHolder.impIv.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.impIv.setVisibility(View.GONE);
        }
        // A title containing ".xls" collapses the row background and skips the rest of the
        // binding. Such a row shows no title, scores or buttons.
        if (musicBean.getTitle().contains(".xls")) {
            childViewHolder.bg.setVisibility(View.GONE);

        } else {
            childViewHolder.bg.setVisibility(View.VISIBLE);
            childViewHolder.titleTv.setText(musicBean.getTitle());
            childViewHolder.diffTv.setText("难度:" + musicBean.diff + "  编号:" + musicBean.getId());

            // The lesson whose id matches mId (ignoring case) gets the highlight color and the
            // F4F4F4 background. Other rows are colored by score.
            if (musicBean.getId().equalsIgnoreCase(mId)) {
                childViewHolder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_2));
                childViewHolder.bg.setBackground(ContextCompat.getDrawable(context, R.color.F4F4F4));

            } else {
                // getScore() is parsed as a number here, so it must be a numeric string, or
                // Double.valueOf throws. For example "0" and "0.0" both give 0 and the gray A2
                // color, while "85" gives blue_44A2FC.
                if (Double.valueOf(musicBean.getScore()) == 0) {
                    childViewHolder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                } else {
                    childViewHolder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.blue_44A2FC));
                }
                childViewHolder.bg.setBackground(ContextCompat.getDrawable(context, R.color.background));

            }

            // A medal is drawn only when the bean has both a level and a temp URL. A missing one
            // of either clears the top drawable so recycled rows lose old medals.
            if (TextUtils.isEmpty(musicBean.level)) {
                childViewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                if (TextUtils.isEmpty(musicBean.getTemp_url())) {
                    childViewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {

                    // The level runs opposite to the drawable names. "0" gets grade_4, "1"
                    // grade_3, "2" grade_2 and "3" grade_1.
                    if ("0".equals(musicBean.level)) {
                        childViewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.grade_4), null, null);
                    } else if ("1".equals(musicBean.level)) {
                        childViewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.grade_3), null, null);
                    } else if ("2".equals(musicBean.level)) {
                        childViewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.grade_2), null, null);
                    } else if ("3".equals(musicBean.level)) {
                        childViewHolder.medalTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.grade_1), null, null);
                    }
                }
            }


            // The medal text is the raw score string, with "0" written as "0.0". A newline and 分
            // are appended when there is no temp URL. For example, score "0" and an empty temp URL
            // give "0.0\n分", and score "92.5" with a temp URL gives "92.5".
            String score = musicBean.getScore();

            if ("0".equals(score)) {
                score = "0.0";
            }
            if (TextUtils.isEmpty(musicBean.getTemp_url())) {
                score += "\n分";
            }
            childViewHolder.medalTv.setText(score);
            // Every type-dependent choice below uses this value. It is final because the
            // title-arrow and play-button listeners capture it and report it instead of the type
            // field.
            final int questionType = SentenceDataHelperUtil.getQuestionType(musicBean);
            //分享
            if (questionType == 0 || questionType == 1) {
                // Only question types 0 and 1 offer sharing; every other type hides the share
                // button.
                childViewHolder.share.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.share.setVisibility(View.GONE);
            }
            //排行
            if (questionType == 0 || questionType == 1 || questionType == 7) {
                // Types 0, 1 and 7 normally show the ranking button. It is hidden when the lesson
                // id contains 连连看.
                if (musicBean.getId().contains("连连看")) {
                    childViewHolder.rank.setVisibility(View.GONE);
                } else {
                    childViewHolder.rank.setVisibility(View.VISIBLE);
                }
            } else {
                childViewHolder.rank.setVisibility(View.GONE);
            }

            //成绩点击
            if (questionType == 0 || questionType == 1 || questionType == 2 || questionType == 6 || questionType == 8) {
                // Types 0, 1, 2, 6 and 8 make the score text tappable, sending action code 9.
                childViewHolder.medalTv.setOnClickListener((v) -> {
                    if (onTypeClickListener != null) {
                        onTypeClickListener.onExpandListTypeListener(type, 9, groupPosition, childPosition);
                    }
                });
            } else {
                // Clearing the listener alone would leave the view clickable from an earlier bind,
                // because setting a listener turns clickable on. setClickable(false) is needed as
                // well, so a recycled row of another type does not swallow taps.
                childViewHolder.medalTv.setOnClickListener(null);
                childViewHolder.medalTv.setClickable(false);
            }

            // The segment control is hidden on every row. Its selection and listener are still
            // kept current below.
            childViewHolder.testIv.setVisibility(View.GONE);


            // The lyric icon shows whenever a temp URL exists, and the audio icon whenever a file
            // URL exists. Each icon is checked on its own.
            if (TextUtils.isEmpty(musicBean.getTemp_url())) {
                childViewHolder.lrc.setVisibility(View.GONE);
            } else {
                childViewHolder.lrc.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(musicBean.getFileurl())) {
                childViewHolder.mp3.setVisibility(View.GONE);
            } else {
                childViewHolder.mp3.setVisibility(View.VISIBLE);
            }

            // The question icon is hidden when question_type is empty or "-1" and shown otherwise.
            if (TextUtils.isEmpty(musicBean.getQuestion_type())) {
                childViewHolder.question.setVisibility(View.GONE);
            } else if (musicBean.getQuestion_type().equals("-1")) {
                childViewHolder.question.setVisibility(View.GONE);
            } else {
                childViewHolder.question.setVisibility(View.VISIBLE);
            }
            // A non-null downloadEntity on the bean marks it as downloaded and shows the download
            // indicator.
            if (musicBean.downloadEntity == null) {
                childViewHolder.isDown.setVisibility(View.GONE);
            } else {
                childViewHolder.isDown.setVisibility(View.VISIBLE);
            }

            // A question model of 0 selects segment 0, and any other value selects segment 1.
            if (musicBean.getQuestionModel() == 0) childViewHolder.testIv.setSelectedIndex(0, false);
            else childViewHolder.testIv.setSelectedIndex(1, false);

            //监听
            childViewHolder.commend.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    if (type == 2) {
                        onTypeClickListener.onExpandListTypeListener(type, 5, groupPosition, childPosition);
                    } else {
                        onTypeClickListener.onExpandListTypeListener(type, 2, groupPosition, childPosition);
                    }
                }
            });
            childViewHolder.free.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    if (type == 2) {
                        onTypeClickListener.onExpandListTypeListener(type, 2, groupPosition, childPosition);
                    } else {
                        onTypeClickListener.onExpandListTypeListener(type, 3, groupPosition, childPosition);
                    }
                }
            });

            // The commend1 entry always reports action code 0, whatever the mode.
            childViewHolder.commend1.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 0, groupPosition, childPosition);
                }
            });
            childViewHolder.play.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    if (type == 2) {
                        onTypeClickListener.onExpandListTypeListener(type, 3, groupPosition, childPosition);
                    } else {
                        onTypeClickListener.onExpandListTypeListener(type, 1, groupPosition, childPosition);
                    }
                }
            });
            childViewHolder.study4.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    if (type == 2) {
                        onTypeClickListener.onExpandListTypeListener(type, 1, groupPosition, childPosition);
                    } else {
                        onTypeClickListener.onExpandListTypeListener(type, 4, groupPosition, childPosition);
                    }
                }
            });
            childViewHolder.play5.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    if (type == 2) {
                        onTypeClickListener.onExpandListTypeListener(type, 4, groupPosition, childPosition);
                    } else {
                        onTypeClickListener.onExpandListTypeListener(type, 5, groupPosition, childPosition);
                    }
                }
            });
            // Share reports code 7's neighbour 6 and ranking reports 7, both with the current mode
            // as the first argument.
            childViewHolder.share.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 6, groupPosition, childPosition);
                }
            });
            childViewHolder.rank.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 7, groupPosition, childPosition);
                }
            });

            // A segment tap reports action code 8. Since the control is hidden above, this only
            // matters if its visibility is changed elsewhere.
            childViewHolder.testIv.setOnSegmentControlClickListener((v) -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(type, 8, groupPosition, childPosition);
                }
            });

            // The study panel opens only for the row stored by initOpenData, and only when all of
            // these hold: the adapter is not in group-exam mode, the bean's question_type is not
            // "7", and hearing is not 1. The up arrow then replaces the down arrow.
            if (recommendOpen && openChildPosition == childPosition && openParentPosition == groupPosition && !isGroupExam && !musicBean.getQuestion_type().equals("7") && musicBean.hearing != 1) {
                childViewHolder.studyBg.setVisibility(View.VISIBLE);
                childViewHolder.titleDown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_class_up));

                //根据不同类型显示文字和背景
                if ("0".equals(nId)) {
                    // The first set of layouts, used when nId is "0". It differs from the other
                    // set in two places only. Type 0 hides study4 here, and type 4 shows commend
                    // with its 4_2 score here.
                    if (questionType == 0) {
                        // Each button label gets its score from getScores() under
                        // "<questionType>_<slot>". If the key is present, the label gains a second
                        // line with the double value, so 85 in the map shows as "答题练习\n85.0". A
                        // stored 0 grays the text with text_gray9. A present non-zero score or a
                        // missing key uses title_bar_bg_color.
                        final String recommend = "0_2";
                        String commendStr = "答题练习";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommendText = musicBean.getScores().get(recommend);
                            commendStr = "答题练习\n" + recommendText;
                            if (recommendText == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        final String free = "0_3";//词句练习
                        String freeStr = "词句练习";
                        if (musicBean.getScores().containsKey(free)) {
                            double freeText = musicBean.getScores().get(free);
                            freeStr = "词句练习\n" + freeText;
                            if (freeText == 0) {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        final String play = "0_1";
                        String playStr = "读背";
                        if (musicBean.getScores().containsKey(play)) {
                            double playScore = musicBean.getScores().get(play);
                            playStr = "读背\n" + playScore;
                            if (playScore == 0) {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study4Str = "语法";
                        final String study4 = "0_4";
                        if (musicBean.getScores().containsKey(study4)) {
                            double study4Score = musicBean.getScores().get(study4);
                            study4Str = "语法\n" + study4Score;
                            if (study4Score == 0) {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        // Labels are set only after all four scores are read. Their colors were
                        // already chosen in the checks above.
                        childViewHolder.commend.setText(commendStr);//答题
                        childViewHolder.free.setText(freeStr);
                        childViewHolder.play.setText(playStr);
                        childViewHolder.study4.setText(study4Str);
                        childViewHolder.play.setVisibility(View.VISIBLE);
                        // For type 0 under nId "0", study4 stays hidden even though its label and
                        // color were computed, so only three buttons show.
                        childViewHolder.study4.setVisibility(View.GONE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.VISIBLE);
                        childViewHolder.play5.setVisibility(View.GONE);


                    } else if (questionType == 1) {
                        // Type 1 uses keys 1_2, 1_3, 1_1 and 1_4 for commend, free, play and
                        // study4, with four buttons visible.
                        final String recommend = "1_2";
                        String recommendStr = "预习";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommentStr1 = musicBean.getScores().get(recommend);
                            recommendStr = "预习\n" + recommentStr1;
                            if (recommentStr1 == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        final String free = "1_3";
                        String freeStr = "学习";
                        if (musicBean.getScores().containsKey(free)) {
                            double freeText = musicBean.getScores().get(free);
                            freeStr = "学习\n" + freeText;
                            if (freeText == 0) {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        final String play = "1_1";
                        String playStr = "读背";
                        if (musicBean.getScores().containsKey(play)) {
                            double playScore = musicBean.getScores().get(play);
                            playStr = "读背\n" + playScore;
                            if (playScore == 0) {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study4Str = "语法";
                        final String study4 = "1_4";
                        if (musicBean.getScores().containsKey(study4)) {
                            double study4Score = musicBean.getScores().get(study4);
                            study4Str = "语法\n" + study4Score;
                            if (study4Score == 0) {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        childViewHolder.commend.setText(recommendStr);//预习
                        childViewHolder.free.setText(freeStr);
                        childViewHolder.play.setText(playStr);
                        childViewHolder.study4.setText(study4Str);
                        childViewHolder.play.setVisibility(View.VISIBLE);
                        childViewHolder.study4.setVisibility(View.VISIBLE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.VISIBLE);
                        childViewHolder.play5.setVisibility(View.GONE);

                    } else if (questionType == 4) {
                        // Under nId "0", type 4 shows only the commend button with its 4_2 score.
                        final String recommend = "4_2";
                        String recommendStr = "答题练习";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommendStr1 = musicBean.getScores().get(recommend);
                            recommendStr = "答题练习\n" + recommendStr1;
                            if (recommendStr1 == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        childViewHolder.commend.setText(recommendStr);//答题
                        childViewHolder.play.setVisibility(View.GONE);
                        childViewHolder.study4.setVisibility(View.GONE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.GONE);
                        childViewHolder.play5.setVisibility(View.GONE);

                    } else if (questionType == 5) {

                        // Type 5 hides all five buttons, so the opened panel has no entries. The
                        // text set on commend is not visible.
                        childViewHolder.commend.setText("播放");
                        childViewHolder.play.setVisibility(View.GONE);
                        childViewHolder.study4.setVisibility(View.GONE);
                        childViewHolder.commend.setVisibility(View.GONE);
                        childViewHolder.free.setVisibility(View.GONE);
                        childViewHolder.play5.setVisibility(View.GONE);

                    } else if (questionType == 6) {
                        // Type 6 follows the same four-button layout as type 1, with keys 6_2,
                        // 6_3, 6_1 and 6_4.
                        final String recommend = "6_2";
                        String recommendStr = "预习";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommentStr1 = musicBean.getScores().get(recommend);
                            recommendStr = "预习\n" + recommentStr1;
                            if (recommentStr1 == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        final String free = "6_3";
                        String freeStr = "学习";
                        if (musicBean.getScores().containsKey(free)) {
                            double freeText = musicBean.getScores().get(free);
                            freeStr = "学习\n" + freeText;
                            if (freeText == 0) {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        final String play = "6_1";
                        String playStr = "读背";
                        if (musicBean.getScores().containsKey(play)) {
                            double playScore = musicBean.getScores().get(play);
                            playStr = "读背\n" + playScore;
                            if (playScore == 0) {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study4Str = "语法";
                        final String study4 = "6_4";
                        if (musicBean.getScores().containsKey(study4)) {
                            double study4Score = musicBean.getScores().get(study4);
                            study4Str = "语法\n" + study4Score;
                            if (study4Score == 0) {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        childViewHolder.commend.setText(recommendStr);//预习
                        childViewHolder.free.setText(freeStr);
                        childViewHolder.play.setText(playStr);
                        childViewHolder.study4.setText(study4Str);
                        childViewHolder.play.setVisibility(View.VISIBLE);
                        childViewHolder.study4.setVisibility(View.VISIBLE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.VISIBLE);
                        childViewHolder.play5.setVisibility(View.GONE);

                    } else if (questionType == 2) {
                        // Type 2 is the only layout that uses play5, giving five buttons. commend
                        // shows 2_5, free 2_2, play 2_3, study4 2_1 and play5 2_4.
                        final String recommend = "2_5";
                        String recommendStr = "答题";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommentStr1 = musicBean.getScores().get(recommend);
                            recommendStr = "答题\n" + recommentStr1;
                            if (recommentStr1 == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        final String free = "2_2";
                        String freeStr = "预习";
                        if (musicBean.getScores().containsKey(free)) {
                            double freeText = musicBean.getScores().get(free);
                            freeStr = "预习\n" + freeText;
                            if (freeText == 0) {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        final String play = "2_3";
                        String playStr = "学习";
                        if (musicBean.getScores().containsKey(play)) {
                            double playScore = musicBean.getScores().get(play);
                            playStr = "学习\n" + playScore;
                            if (playScore == 0) {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study4Str = "读背";
                        final String study4 = "2_1";
                        if (musicBean.getScores().containsKey(study4)) {
                            double study4Score = musicBean.getScores().get(study4);
                            study4Str = "读背\n" + study4Score;
                            if (study4Score == 0) {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study5Str = "语法";
                        final String study5 = "2_4";
                        if (musicBean.getScores().containsKey(study5)) {
                            double study5Score = musicBean.getScores().get(study5);
                            study5Str = "语法\n" + study5Score;
                            if (study5Score == 0) {
                                childViewHolder.play5.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play5.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play5.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        childViewHolder.commend.setText(recommendStr);
                        childViewHolder.free.setText(freeStr);
                        childViewHolder.play.setText(playStr);
                        childViewHolder.study4.setText(study4Str);
                        childViewHolder.play5.setText(study5Str);
                        childViewHolder.play.setVisibility(View.VISIBLE);
                        childViewHolder.study4.setVisibility(View.VISIBLE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.VISIBLE);
                        childViewHolder.play5.setVisibility(View.VISIBLE);

                    } else {
                        // Question types 3, 7, 8 or any other unlisted type have no study layout.
                        // The panel is hidden even though this is the open row.
                        childViewHolder.studyBg.setVisibility(View.GONE);
                        childViewHolder.typeBg.setVisibility(View.GONE);
                    }
                } else {
                    // The second set of layouts, used for any nId other than "0". Types 0 and 4
                    // behave differently from the first set.
                    if (questionType == 0) {
                        final String recommend = "0_2";
                        String commendStr = "答题练习";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommendText = musicBean.getScores().get(recommend);
                            commendStr = "答题练习\n" + recommendText;
                            if (recommendText == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        final String free = "0_3";//词句练习
                        String freeStr = "词句练习";
                        if (musicBean.getScores().containsKey(free)) {
                            double freeText = musicBean.getScores().get(free);
                            freeStr = "词句练习\n" + freeText;
                            if (freeText == 0) {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        final String play = "0_1";
                        String playStr = "读背";
                        if (musicBean.getScores().containsKey(play)) {
                            double playScore = musicBean.getScores().get(play);
                            playStr = "读背\n" + playScore;
                            if (playScore == 0) {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study4Str = "语法";
                        final String study4 = "0_4";
                        if (musicBean.getScores().containsKey(study4)) {
                            double study4Score = musicBean.getScores().get(study4);
                            study4Str = "语法\n" + study4Score;
                            if (study4Score == 0) {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        childViewHolder.commend.setText(commendStr);//答题
                        childViewHolder.free.setText(freeStr);
                        childViewHolder.play.setText(playStr);
                        childViewHolder.study4.setText(study4Str);
                        childViewHolder.play.setVisibility(View.VISIBLE);
                        // Unlike the nId "0" layout, type 0 here shows study4 with its 0_4 score,
                        // making four buttons.
                        childViewHolder.study4.setVisibility(View.VISIBLE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.VISIBLE);
                        childViewHolder.play5.setVisibility(View.GONE);


                    } else if (questionType == 1) {
                        final String recommend = "1_2";
                        String recommendStr = "预习";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommentStr1 = musicBean.getScores().get(recommend);
                            recommendStr = "预习\n" + recommentStr1;
                            if (recommentStr1 == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        final String free = "1_3";
                        String freeStr = "学习";
                        if (musicBean.getScores().containsKey(free)) {
                            double freeText = musicBean.getScores().get(free);
                            freeStr = "学习\n" + freeText;
                            if (freeText == 0) {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        final String play = "1_1";
                        String playStr = "读背";
                        if (musicBean.getScores().containsKey(play)) {
                            double playScore = musicBean.getScores().get(play);
                            playStr = "读背\n" + playScore;
                            if (playScore == 0) {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study4Str = "语法";
                        final String study4 = "1_4";
                        if (musicBean.getScores().containsKey(study4)) {
                            double study4Score = musicBean.getScores().get(study4);
                            study4Str = "语法\n" + study4Score;
                            if (study4Score == 0) {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        childViewHolder.commend.setText(recommendStr);//预习
                        childViewHolder.free.setText(freeStr);
                        childViewHolder.play.setText(playStr);
                        childViewHolder.study4.setText(study4Str);
                        childViewHolder.play.setVisibility(View.VISIBLE);
                        childViewHolder.study4.setVisibility(View.VISIBLE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.VISIBLE);
                        childViewHolder.play5.setVisibility(View.GONE);

                    } else if (questionType == 4) {
                        // Type 4 here shows no buttons at all, so its panel opens empty.
                        childViewHolder.commend.setText("答题练习");
                        childViewHolder.play.setVisibility(View.GONE);
                        childViewHolder.study4.setVisibility(View.GONE);
                        childViewHolder.commend.setVisibility(View.GONE);
                        childViewHolder.free.setVisibility(View.GONE);
                        childViewHolder.play5.setVisibility(View.GONE);

                    } else if (questionType == 5) {

                        childViewHolder.commend.setText("播放");
                        childViewHolder.play.setVisibility(View.GONE);
                        childViewHolder.study4.setVisibility(View.GONE);
                        childViewHolder.commend.setVisibility(View.GONE);
                        childViewHolder.free.setVisibility(View.GONE);
                        childViewHolder.play5.setVisibility(View.GONE);

                    } else if (questionType == 6) {
                        final String recommend = "6_2";
                        String recommendStr = "预习";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommentStr1 = musicBean.getScores().get(recommend);
                            recommendStr = "预习\n" + recommentStr1;
                            if (recommentStr1 == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        final String free = "6_3";
                        String freeStr = "学习";
                        if (musicBean.getScores().containsKey(free)) {
                            double freeText = musicBean.getScores().get(free);
                            freeStr = "学习\n" + freeText;
                            if (freeText == 0) {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        final String play = "6_1";
                        String playStr = "读背";
                        if (musicBean.getScores().containsKey(play)) {
                            double playScore = musicBean.getScores().get(play);
                            playStr = "读背\n" + playScore;
                            if (playScore == 0) {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study4Str = "语法";
                        final String study4 = "6_4";
                        if (musicBean.getScores().containsKey(study4)) {
                            double study4Score = musicBean.getScores().get(study4);
                            study4Str = "语法\n" + study4Score;
                            if (study4Score == 0) {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        childViewHolder.commend.setText(recommendStr);//预习
                        childViewHolder.free.setText(freeStr);
                        childViewHolder.play.setText(playStr);
                        childViewHolder.study4.setText(study4Str);
                        childViewHolder.play.setVisibility(View.VISIBLE);
                        childViewHolder.study4.setVisibility(View.VISIBLE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.VISIBLE);
                        childViewHolder.play5.setVisibility(View.GONE);

                    } else if (questionType == 2) {
                        final String recommend = "2_5";
                        String recommendStr = "答题";
                        if (musicBean.getScores().containsKey(recommend)) {
                            double recommentStr1 = musicBean.getScores().get(recommend);
                            recommendStr = "答题\n" + recommentStr1;
                            if (recommentStr1 == 0) {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.commend.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        final String free = "2_2";
                        String freeStr = "预习";
                        if (musicBean.getScores().containsKey(free)) {
                            double freeText = musicBean.getScores().get(free);
                            freeStr = "预习\n" + freeText;
                            if (freeText == 0) {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.free.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }


                        final String play = "2_3";
                        String playStr = "学习";
                        if (musicBean.getScores().containsKey(play)) {
                            double playScore = musicBean.getScores().get(play);
                            playStr = "学习\n" + playScore;
                            if (playScore == 0) {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study4Str = "读背";
                        final String study4 = "2_1";
                        if (musicBean.getScores().containsKey(study4)) {
                            double study4Score = musicBean.getScores().get(study4);
                            study4Str = "读背\n" + study4Score;
                            if (study4Score == 0) {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.study4.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        String study5Str = "语法";
                        final String study5 = "2_4";
                        if (musicBean.getScores().containsKey(study5)) {
                            double study5Score = musicBean.getScores().get(study5);
                            study5Str = "语法\n" + study5Score;
                            if (study5Score == 0) {
                                childViewHolder.play5.setTextColor(ContextCompat.getColor(context, R.color.text_gray9));
                            } else {
                                childViewHolder.play5.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }
                        } else {
                            childViewHolder.play5.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        }

                        childViewHolder.commend.setText(recommendStr);
                        childViewHolder.free.setText(freeStr);
                        childViewHolder.play.setText(playStr);
                        childViewHolder.study4.setText(study4Str);
                        childViewHolder.play5.setText(study5Str);
                        childViewHolder.play.setVisibility(View.VISIBLE);
                        childViewHolder.study4.setVisibility(View.VISIBLE);
                        childViewHolder.commend.setVisibility(View.VISIBLE);
                        childViewHolder.free.setVisibility(View.VISIBLE);
                        childViewHolder.play5.setVisibility(View.VISIBLE);

                    } else {
                        childViewHolder.studyBg.setVisibility(View.GONE);
                        childViewHolder.typeBg.setVisibility(View.GONE);
                    }
                }
            } else {

                // Rows that are not open, or that fail the checks above, always get the down arrow
                // and a hidden panel. This resets recycled views that were open before.
                childViewHolder.titleDown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_class_down));
                childViewHolder.studyBg.setVisibility(View.GONE);
            }

            // && binds tighter than ||, so the test reads: either this is the open row passing
            // every panel check (which also excludes question type 8), or the question type is 3
            // or 7. For example, a type 7 row shows typeBg even when it is not open, while an open
            // type 8 row does not.
            if (recommendOpen && openChildPosition == childPosition && openParentPosition == groupPosition && !isGroupExam && !musicBean.getQuestion_type().equals("7") && questionType != 8 && musicBean.hearing != 1 || questionType == 3 || questionType == 7) {
                childViewHolder.typeBg.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.typeBg.setVisibility(View.GONE);
            }

            // Types 3, 7 and 8, a question_type of "7", and hearing 1 cannot open a panel, so
            // their arrow is hidden. INVISIBLE is used rather than GONE so the title keeps its
            // layout space. The other rows get an arrow that reports action 11 with the question
            // type.
            if (SentenceDataHelperUtil.getQuestionType(musicBean) == 3 || SentenceDataHelperUtil.getQuestionType(musicBean) == 7 || questionType == 8 || musicBean.getQuestion_type().equals("7") || musicBean.hearing == 1) {
                childViewHolder.titleDown.setVisibility(View.INVISIBLE);
            } else {
                childViewHolder.titleDown.setVisibility(View.VISIBLE);

                childViewHolder.titleDown.setOnClickListener((v) -> {
                    if (onTypeClickListener != null) {
                        onTypeClickListener.onExpandListTypeListener(questionType, 11, groupPosition, childPosition);
                    }
                });
            }
            // For types 0, 1, 4 and 5 the button toggles between play and stop. Stop is shown in
            // red and animated only for the row given to setPlay while isPlay is true. For
            // example, after setPlay(true, 2, 5), only row (2, 5) shows stop.
            if (questionType == 0 || questionType == 1 || questionType == 4 || questionType == 5) {
                if (playChildPosition == childPosition && playParentPosition == groupPosition && isPlay) {
                    childViewHolder.playBt.setText(context.getString(R.string.stop));//停止
                    childViewHolder.playBt.startAnimation(animation);
                    childViewHolder.playBt.setTextColor(ContextCompat.getColor(context, R.color.red));
                } else {
                    childViewHolder.playBt.setText(context.getString(R.string.play));//播放
                    childViewHolder.playBt.setTextColor(ContextCompat.getColor(context, R.color.background));
                }

                childViewHolder.playBt.setVisibility(View.VISIBLE);

            } else if (questionType == 6 || questionType == 2) {
                // Types 6 and 2 use the button to show the original text instead of playing. Every
                // other type hides it.
                childViewHolder.playBt.setVisibility(View.VISIBLE);
                childViewHolder.playBt.setText(context.getString(R.string.original_text));//原文
                childViewHolder.playBt.setTextColor(ContextCompat.getColor(context, R.color.background));
            } else {
                childViewHolder.playBt.setVisibility(View.GONE);
                childViewHolder.playBt.setTextColor(ContextCompat.getColor(context, R.color.background));
            }

            // The listener is attached whatever the visibility. It reports the question type
            // rather than the mode, with action 10, so the receiver can tell play from original
            // text.
            childViewHolder.playBt.setOnClickListener((v) -> {
                if (onTypeClickListener != null) {
                    onTypeClickListener.onExpandListTypeListener(questionType, 10, groupPosition, childPosition);
                }
            });


            // The free section shows only when freeOpen is set and this is the open row.
            if (freeOpen && openChildPosition == childPosition && openParentPosition == groupPosition) {
                childViewHolder.freeBg.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.freeBg.setVisibility(View.GONE);
            }

            // openType picks the button that animates in the open row. 0 animates commend. 1
            // animates the read-and-recite button: study4 when type is 2, play otherwise. In both
            // layouts this is the button whose score key ends in _1.
            if (openChildPosition == childPosition && openParentPosition == groupPosition) {
                if (openType == 0) {
                    childViewHolder.commend.startAnimation(animation);
                } else if (openType == 1) {
                    if (type == 2) {
                        childViewHolder.study4.startAnimation(animation);
                    } else {
                        childViewHolder.play.startAnimation(animation);
                    }
                }
            }
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so taps on the row area reach the list view's
        // child click handling.
        return true;
    }

    /**
     * Caches the four header views found at inflation time, so a recycled header is rebound
     * without searching the hierarchy again.
     */
    class ParentHolderView {
        private TextView titleTv;
        private ImageView typeIv;
        private RelativeLayout bg;
        private ImageView rankIv;
    }

    /**
     * Caches every view of a lesson row. It is stored as the row's tag in getChildView and read
     * back on each recycled bind.
     */
    class ChildViewHolder {
        private TextView titleTv;
        private TextView classNameTv;
        private ImageView classQualifiedIv;
        private ImageView mp3;
        private ImageView lrc;
        private ImageView question;
        private ImageView isDown;
        private ImageButton titleDown;
        private Button commend;
        private Button free;
        private Button study4;
        private Button play5;
        private Button play;
        private Button share;
        private Button rank;
        private Button playBt;
        private TextView medalTv;
        private TextView impIv;
        private TextView diffTv;
        private FrameLayout typeBg;
        private LinearLayout commendBg;
        private LinearLayout freeBg;
        private LinearLayout downBg;
        private LinearLayout studyBg;
        private TextView commend1;
        private TextView commend2;
        private TextView commend3;
        private Button free1;
        private Button free2;
        private Button free3;
        private Button free4;
        private Button free5;
        private Button free6;

        private RelativeLayout bg;
        private SegmentControl testIv;
        private ImageView explainIv;

    }

    /**
     * Can be set or replaced at any time, because each click handler reads this field when the tap
     * happens.
     */
    public void setOnTypeClickListener(InterfaceUtil.OnExpandListTypeListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }
    // endregion

    // region 数据，状态更新
    public void initChildData(String childId) {
        // Refreshes only when the highlighted id actually changes, so repeated calls with the same
        // id cost nothing. childId must be non-null because equals is called on it.
        if (!childId.equals(mId)) {
            mId = childId;
            notifyDataSetChanged();
        }
    }

    public void initData(List<OnlineUtils> onlineUtils) {
        // Only replaces the reference. The list is not redrawn until the caller calls
        // notifyDataSetChanged, and the list must not be null while rows are shown.
        this.onlineUtils = onlineUtils;
    }

    public void initOpenData(int type, int groupPosition, int childPosition) {
        // Acts as a toggle. Calling it again for the open row closes it and resets the mode to -1.
        // Any other row becomes the open one and replaces the previous row. For example, (type 1,
        // 0, 3) opens row (0, 3), and a second call with (0, 3) closes it. openType is left
        // unchanged either way.
        if (groupPosition == openParentPosition && childPosition == openChildPosition) {
            recommendOpen = false;
            openParentPosition = -1;
            openChildPosition = -1;
            this.type = -1;
        } else {
            recommendOpen = true;
            openParentPosition = groupPosition;
            openChildPosition = childPosition;
            this.type = type;
        }
        notifyDataSetChanged();
    }

    public boolean isOpen(int groupPosition, int childPosition) {
        // True only for the currently open row. The row's question_type must not contain "7", the
        // mode must not be 3, 4, 7 or 8, cId must not be "1186", and hearing must not be 1. The
        // positions index the list directly, so they must be valid.
        return groupPosition == openParentPosition && childPosition == openChildPosition && !onlineUtils.get(groupPosition).course.get(childPosition).getQuestion_type().contains("7") && type != 3 && type != 7 && type != 8 && !"1186".equals(cId) && type != 4 && onlineUtils.get(groupPosition).course.get(childPosition).hearing != 1;

    }

    public void setFirstOpen(int type) {
        this.openType = type;
        // Setting -1 redraws nothing, so clearing the animation request only shows at the next
        // refresh from another call.
        if (openType != -1) {
            notifyDataSetChanged();
        }
    }

    public void setPlay(boolean isPlay, int groupPosition, int childPosition) {
        // Records which row is playing and redraws. Passing false keeps the positions, so
        // isPlayPosition still matches that row.
        this.isPlay = isPlay;
        playParentPosition = groupPosition;
        playChildPosition = childPosition;
        notifyDataSetChanged();
    }

    public boolean isPlayPosition(int groupPosition, int childPosition) {
        // Compares positions only and ignores isPlay. For example, after setPlay(false, 1, 2), row
        // (1, 2) still returns true.
        return playParentPosition == groupPosition && playChildPosition == childPosition;
    }
    // endregion
}
