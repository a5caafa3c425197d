/*
 * Lets the user choose lyric lines of one song as exam questions, one question type at a time, and
 * stores each choice in the GroupExamDBHelper table. onCreate builds the paths of two lyric files.
 * If either file is missing, downLrcFile fetches both in sequence before initData parses them.
 * Otherwise initData runs at once. initQId numbers the lines of the second file. The tag row sets
 * the current type, and list toggles go through onChoice, which adds or deletes a record and
 * refreshes the total count. The cancel and clear buttons share one confirmation dialog, and the
 * submit screen can end exam mode through onActivityResult.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.GroupExamChoiceAdapter;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.dao.GroupExamDBHelper;
import com.alvonor.yctlw.entity.GroupExamQIdEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GroupExamChoiceActivity extends BaseActivity implements InterfaceUtil.GroupExamChoiceListener, View.OnClickListener {

    /**
     * Each code is split by position: the first two characters are used as pId and the last two as
     * qId in every database query. For example, "0207" gives pId "02" and qId "07".
     */
    private static final String[] choiceTypes = new String[]{"0201", "0202", "0203", "0205", "0207", "0208", "0209",
            "0210", "0211", "0212"};
    private ListView listView;
    private TextView choiceAllTv;
    private TextView choiceAllNumTv;
    private TextView choiceCancelTv;
    private TextView choiceClearTv;
    private TextView choiceSubmitTv;
    private TextView choiceTitleTv;
    private ImageButton choiceBackBt;
    private GroupExamChoiceAdapter adapter;
    private TagFlowLayout tagFlowLayout;
    private TagAdapter tagAdapter;

    private List<String> titles;
    /**
     * Index into choiceTypes for the tag the user last picked. It starts at 0, the first type.
     */
    private int position;
    private String lId = Utils.getLIds()[0];
    private String mId;
    private String musicTitle;
    private boolean isChoiceAll;

    private String notesLrcUrl;
    private String tempUrl;
    private String uId;

    private String lrcPath;
    private String tempPath;

    private List<GroupExamBean> groupExamBeans;
    private List<GroupExamQIdEntity> groupExamQIdEntities;
    /**
     * Counts the download requests started. It tells downLrcFile's success handler whether to
     * fetch the second file or move on to initData.
     */
    private int downNum;

    private MessageDialog messageDialog;
    /**
     * 0 means the dialog confirms leaving exam mode; 1 means it confirms clearing all questions.
     */
    private int messageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_exam_choice);
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        notesLrcUrl = getIntent().getStringExtra("lrcUrl");
        uId = getIntent().getStringExtra("uId");
        tempUrl = getIntent().getStringExtra("tempUrl");
        initView();
        initTitles();
        initSelectAllNum();
        // The paths differ only in the type name passed to LrcParser (1 for the first file, 5 for
        // the second). The mId suffix keeps files from different songs apart.
        lrcPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        tempPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc";
        choiceTitleTv.setText(musicTitle);
        checkLrcPath();
    }

    private void initView() {
        choiceAllTv = (TextView) findViewById(R.id.group_exam_choice_all);
        choiceAllNumTv = (TextView) findViewById(R.id.group_exam_choice_all_num);
        choiceCancelTv = (TextView) findViewById(R.id.group_exam_choice_cancel);
        choiceClearTv = (TextView) findViewById(R.id.group_exam_choice_clear);
        choiceSubmitTv = (TextView) findViewById(R.id.group_exam_choice_submit);
        choiceTitleTv = (TextView) findViewById(R.id.group_exam_choice_title);
        choiceBackBt = (ImageButton) findViewById(R.id.group_exam_choice_back);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.group_exam_choice_tag);
        listView = (ListView) findViewById(R.id.group_exam_choice_list);
        choiceAllTv.setText("全选");
        // Switching type reloads that type's records into the list adapter and redraws the tags so
        // that the new one is highlighted. It also resets isChoiceAll, so the next select-all
        // selects rather than deselects.
        tagFlowLayout.setOnTagClickListener((view, tagPosition, parent) -> {
            position = tagPosition;
            initGroupExamBeans();
            adapter.initData(groupExamBeans);
            adapter.notifyDataSetChanged();
            tagAdapter.notifyDataChanged();
            isChoiceAll = false;
            return false;
        });
        choiceBackBt.setOnClickListener(this);
        choiceCancelTv.setOnClickListener(this);
        choiceClearTv.setOnClickListener(this);
        choiceSubmitTv.setOnClickListener(this);
        choiceAllTv.setOnClickListener(this);
    }

    private void initTitles() {
        titles = new ArrayList<>();
        for (String choiceType : choiceTypes) {
            titles.add(Utils.getQuestionName(choiceType, "0"));
        }
    }

    private void initGroupExamBeans() {
        // Filters the stored records by song and by the pId/qId halves of the current type code,
        // then passes them to the list adapter. The adapter must already exist.
        groupExamBeans = GroupExamDBHelper.getInstance(getApplicationContext()).getGroupExamByMidPIdQId(mId, choiceTypes[position].substring(0, 2), choiceTypes[position]
                .substring(2));
        adapter.initData(groupExamBeans);
    }

    private void initSelectAllNum() {
        // Counts every stored record returned by loadAll, not just this song's or this type's. A
        // null result shows 0.
        List<GroupExamBean> groupExamBeans = GroupExamDBHelper.getInstance(getApplicationContext()).loadAll();
        int num = 0;
        if (groupExamBeans != null) {
            num = groupExamBeans.size();
        }
        choiceAllNumTv.setText(Utils.getOriSpanned("共选择" + Utils.colorHtml5("FF0000", String.valueOf(num)) + "考题"));
    }

    private void checkLrcPath() {
        // If either file is missing, both are downloaded again, starting with the first.
        if (!new File(lrcPath).exists() || !new File(tempPath).exists()) {
            downNum = 0;
            downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesLrcUrl);
            return;
        }
        initData();
    }

    private void initData() {
        // For each lyric file, the parser is told whether a sibling file with a ".tmp" suffix
        // exists.
        File file = new File(lrcPath + ".tmp");
        File file1 = new File(tempPath + ".tmp");
        LrcBean lrcBean = LrcParser.parserLrcFromFile(lrcPath, file.exists(), "spot");
        LrcBean tmpBean = LrcParser.parserLrcFromFile(tempPath, file1.exists(), "spot");
        // Question IDs come from the second file, but the list rows come from the first. onChoice
        // matches them by index, so both files are expected to have lines in the same order.
        initQId(tmpBean);
        if (lrcBean == null || lrcBean.items == null) {
            L.t(getApplicationContext(), "解析歌词出错");
            return;
        }
        tagAdapter = new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_exam_choice_tag_adapter, parent, false);
                TextView name = (TextView) view.findViewById(R.id.group_exam_choice_tag_adapter_name);
                name.setText(s);
                // The outer position field is qualified because the getView parameter of the same
                // name shadows it.
                if (GroupExamChoiceActivity.this.position == position) {
                    name.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.s21b0ff_shape));
                    name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                } else {
                    name.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.s21b0ff_white_shape));
                    name.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.S21B0FE));
                }
                return view;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        // The adapter is built before initGroupExamBeans runs, because that method calls
        // adapter.initData.
        adapter = new GroupExamChoiceAdapter(lrcBean.items, getApplicationContext(), groupExamBeans, mId);
        adapter.setGroupExamChoiceListener(this);
        initGroupExamBeans();
        listView.setAdapter(adapter);
    }

    /**
     * Gives each line a choice ID and a fill ID. The first line, the last line and blank lines get
     * "0" for both. Every other line gets the next choice number. It gets the next fill number
     * only if it contains "{", and "-1" otherwise. Example with lines ["t", "a {b}", "c", "e"]:
     * "t" gets 0/0; "a {b}" gets getThreeDigits(0) for both; "c" gets choice getThreeDigits(1) and
     * fill "-1"; "e" gets 0/0.
     */
    private void initQId(LrcBean lrcBean) {
        if (lrcBean == null || lrcBean.items == null) {
            return;
        }
        groupExamQIdEntities = new ArrayList<>();
        int fillId = 0;
        int choiceId = 0;
        for (int i = 0; i < lrcBean.items.size(); i++) {
            GroupExamQIdEntity groupExamQIdEntity = new GroupExamQIdEntity();
            String content = lrcBean.items.get(i).content.trim();
            if (i != 0 && i != lrcBean.items.size() - 1 && !TextUtils.isEmpty(content)) {
                if (content.contains("{")) {
                    groupExamQIdEntity.setFillTId(Utils.getThreeDigits(fillId));
                    fillId++;
                } else {
                    groupExamQIdEntity.setFillTId("-1");
                }
                groupExamQIdEntity.setChoiceTId(Utils.getThreeDigits(choiceId));
                choiceId++;
            } else {
                groupExamQIdEntity.setChoiceTId("0");
                groupExamQIdEntity.setFillTId("0");
            }
            groupExamQIdEntities.add(groupExamQIdEntity);
        }
    }

    /**
     * 下载文件
     */
    public void downLrcFile(String destFileDir, final String destFileName, String serverAddr) {
        // Incremented before the request, so the first success sees 1 and starts the second
        // download, while the second success sees 2 and calls initData.
        downNum++;
        OkHttpUtils.get().url(serverAddr).build().execute(new FileCallBack(destFileDir, destFileName) {

            @Override
            public void onResponse(File response, int id) {
                // Each downloaded file goes through LrcParser.encodeLrc before it is used.
                LrcParser.encodeLrc(destFileDir + destFileName);
                if (downNum == 2) {
                    initData();
                } else {
                    downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure on either download closes the screen, so initData never runs with only
                // one file.
                Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                finish();

            }
        });
    }

    @Override
    public void onChoice(int position, boolean isSelect) {
        // Rows with choice ID "0" (the first line, the last line and blank lines) can't become
        // questions.
        if (groupExamQIdEntities.get(position).getChoiceTId().equals("0")) return;
        String pId = choiceTypes[this.position].substring(0, 2);
        String qId = choiceTypes[this.position].substring(2);
        // Looks for an existing record for this song, type and row, so selecting a row twice
        // doesn't add a duplicate.
        GroupExamBean dbBean = GroupExamDBHelper.getInstance(getApplicationContext()).getGroupExamByMidPIdQId(mId, pId, qId, position);
        if (isSelect) {
            if (dbBean == null) {
                dbBean = new GroupExamBean();
                dbBean.setLId(lId);
                dbBean.setMId(mId);
                dbBean.setPId(pId);
                dbBean.setQId(qId);
                dbBean.setTPosition(position);
                // For qId "11" and "07" the fill ID is stored as the question ID. Lines without
                // "{" have fill ID "-1", so they are refused and the list is refreshed without
                // saving.
                if (qId.equals("11") || qId.equals("07")) {
                    if (groupExamQIdEntities.get(position).getFillTId().equals("-1")) {
                        L.t(getApplicationContext(), "句子没有生词,无法生成填空考题");
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    dbBean.setTId(groupExamQIdEntities.get(position).getFillTId());
                } else {
                    dbBean.setTId(groupExamQIdEntities.get(position).getChoiceTId());
                }
                GroupExamDBHelper.getInstance(getApplicationContext()).addGroupExamBean(dbBean);
            }
        } else {
            if (dbBean != null) {
                GroupExamDBHelper.getInstance(getApplicationContext()).deleteByGroupExam(dbBean);
            }
        }
        // Both refreshes run after every add or delete, so the count label and the adapter data
        // follow the database.
        initSelectAllNum();
        initGroupExamBeans();
    }

    @Override
    public void onClick(View v) {
        if (v == choiceBackBt) {
            finish();
        } else if (v == choiceCancelTv) {
            messageType = 0;
            if (messageDialog == null) {
                createMessageDialog();
            }
            messageDialog.show();
            messageDialog.initData("将退出考试模式,是否继续?");
        } else if (v == choiceClearTv) {
            messageType = 1;
            if (messageDialog == null) {
                createMessageDialog();
            }
            messageDialog.show();
            messageDialog.initData("将清除考题,是否继续?");
        } else if (v == choiceSubmitTv) {
            Intent intent = new Intent(getApplicationContext(), AddTestToGroupActivity.class);
            intent.putExtra("uId", uId);
            intent.putExtra("nId", "0");
            startActivityForResult(intent, 20);
        } else if (v == choiceAllTv) {
            if (adapter == null) return;
            // Starts at row 1 and applies the same toggle to each row. onChoice skips rows whose
            // choice ID is "0".
            for (int i = 1; i < adapter.getCount(); i++) {
                onChoice(i, !isChoiceAll);
            }
            // XOR with true flips the flag, so the next tap reverses this one.
            isChoiceAll ^= true;
            adapter.notifyDataSetChanged();
        }
    }

    private void createMessageDialog() {
        // Created on first use and then reused. messageType, set just before show, decides what
        // the confirm button does.
        messageDialog = new MessageDialog(this, "", "提示", "取消", "继续");
        messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
            @Override
            public void onSureClick() {
                if (messageType == 0) {
                    MusicApplication the = MusicApplication.the();
                    if (the == null) return;
                    the.setIsGroupExam(false);
                    finish();
                } else {
                    // Deletes every stored record, then refreshes the count. The list is refreshed
                    // only if initData has already built the adapter.
                    GroupExamDBHelper.getInstance(getApplicationContext()).deleteAll();
                    initSelectAllNum();
                    if (adapter == null) return;
                    initGroupExamBeans();
                    adapter.initData(groupExamBeans);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelClick(int groupPosition) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        // Request code 20 matches the one used when the submit screen is opened. A result with a
        // missing or zero "type" leaves this screen open; any other value ends exam mode and
        // closes it.
        if (requestCode == 20) {
            int type = data.getIntExtra("type", 0);
            if (type == 0) return;
            MusicApplication the = MusicApplication.the();
            if (the == null) return;
            the.setIsGroupExam(false);
            finish();
        }
    }
}
