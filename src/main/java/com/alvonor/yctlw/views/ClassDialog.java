/*
 * Builds a two-level picker in code and fetches the grade list from the server on the first show.
 * The user picks a grade and, when it has children, one of those; submit posts the chosen id and
 * name and, on success, closes the dialog, tells the listener and saves the current user locally.
 * classType decides which level the shared adapter shows. gradePosition and childPosition hold the
 * selection that selectGradeId, onItemClick and submit all read and change.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.ClassDialogAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.GradeChildEntity;
import com.alvonor.yctlw.entity.GradeEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserGradeGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 年级选择：先选年级，再选册数；确定后保存到服务器并回调
 */
public class ClassDialog extends Dialog {

    public interface OnButtonClickedListener {
        void onButtonConfirmed(String classId, String name);
    }

    private final Activity activity;
    private OnButtonClickedListener onButtonClickedListener;
    private final ClassDialogAdapter adapter;
    private final TextView titleTv;
    private final Button sureBt;
    /**
     * Starts empty and is replaced when the reply arrives; the adapter gets each new list through
     * initData, and show fetches only while this list is empty.
     */
    private List<GradeEntity> gradeList = new ArrayList<>();
    private String gradeId;
    /**
     * 0 年级, 1 册数
     */
    private int classType;
    /**
     * -1 means nothing chosen; childPosition indexes the child list of the grade at gradePosition.
     */
    private int gradePosition = -1;
    private int childPosition = -1;

    public ClassDialog(Activity activity) {
        super(activity, R.style.Theme_MyDialog);
        this.activity = activity;
        // The back key cannot close the dialog, so the user leaves it through the cancel button or
        // a successful submit.
        setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        titleTv = new TextView(activity);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 30, 0, 30);
        titleTv.setText("选择年级");
        root.addView(titleTv);
        ListView listView = new ListView(activity);
        adapter = new ClassDialogAdapter(activity, gradeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        // Zero height with weight 1 gives the list all the room between the title and the buttons
        // inside the fixed 900 px content height.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(activity);
        Button cancelBt = new Button(activity);
        cancelBt.setText("取消");
        cancelBt.setOnClickListener(v -> {
            // 在册数页面时先返回年级
            if (classType == 1) {
                showGrades();
            } else {
                dismiss();
                // Cancelling from the grade level still calls the listener, with empty id and
                // name.
                confirm("", "");
            }
        });
        sureBt = new Button(activity);
        sureBt.setText("确定");
        sureBt.setOnClickListener(v -> submit());
        buttons.addView(cancelBt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sureBt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 900));
    }

    public void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener) {
        this.onButtonClickedListener = onButtonClickedListener;
    }

    /**
     * 当前年级id，用来高亮
     */
    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
        // May run before the list has loaded. Then nothing matches and both positions stay -1; the
        // response handler calls selectGradeId again with the same gradeId.
        selectGradeId();
    }

    @Override
    public void show() {
        super.show();
        // Because the fetch happens only while the list is empty, a failed load is retried at the
        // next show and a loaded list is reused.
        if (gradeList.isEmpty()) {
            getGrades();
        }
    }

    private void getGrades() {
        YcGetBuild.get().url("https://api.service.example/api_user/grade").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(activity.getApplicationContext(), "网络错误");
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<UserGradeGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<UserGradeGson>>() {
                }.getType());
                // ret "0" with a non-null list counts as success; any other reply shows the
                // server's msg as a toast.
                if ("0".equals(result.ret) && result.data != null && result.data.list != null) {
                    gradeList = result.data.list;
                    adapter.initData(gradeList);
                    selectGradeId();
                } else {
                    L.t(activity.getApplicationContext(), result.msg);
                }
            }
        }).Build();
    }

    /**
     * Highlights the grade, or the grade and volume, whose id is gradeId.
     */
    private void selectGradeId() {
        gradePosition = -1;
        childPosition = -1;
        // Every grade and child is checked, and a later match overwrites an earlier one; e.g. a
        // gradeId equal to the id of child 1 of grade 2 gives gradePosition 2 and childPosition 1.
        for (int i = 0; i < gradeList.size(); i++) {
            GradeEntity grade = gradeList.get(i);
            if (TextUtils.equals(grade.id, gradeId)) {
                gradePosition = i;
            }
            if (grade.child != null) {
                for (int j = 0; j < grade.child.size(); j++) {
                    if (TextUtils.equals(grade.child.get(j).id, gradeId)) {
                        gradePosition = i;
                        childPosition = j;
                    }
                }
            }
        }
        // Always ends on the grade level, even when a child matched; the child highlight shows
        // once the user opens that grade.
        showGrades();
    }

    private void showGrades() {
        classType = 0;
        titleTv.setText("选择年级");
        adapter.setClassSelectPosition(gradePosition);
        adapter.setClassType(0);
    }

    private void onItemClick(int position) {
        if (classType == 0) {
            // Picking another grade drops the child index, which belonged to the old grade's list.
            // Tapping the same grade again keeps its child highlighted.
            if (position != gradePosition) {
                childPosition = -1;
            }
            gradePosition = position;
            GradeEntity grade = gradeList.get(position);
            adapter.setClassSelectPosition(position);
            // A grade without children stays on the grade level and is itself the final choice.
            if (grade.child != null && !grade.child.isEmpty()) {
                classType = 1;
                titleTv.setText(grade.grade_name);
                adapter.setClassChildPosition(childPosition);
                adapter.setClassType(1);
            }
        } else {
            // On the child level the list shows the chosen grade's children, so position indexes
            // grade.child.
            childPosition = position;
            adapter.setClassChildPosition(position);
        }
    }

    private void submit() {
        if (gradePosition < 0) {
            L.t(activity.getApplicationContext(), "请选择年级");
            return;
        }
        GradeEntity grade = gradeList.get(gradePosition);
        String id = grade.id;
        String name = grade.grade_name;
        if (grade.child != null && !grade.child.isEmpty()) {
            // Requires the child level to be open, even if childPosition survived from setGradeId;
            // e.g. after a child matched in selectGradeId, classType is 0, so confirm asks for a
            // volume until the grade is tapped.
            if (classType == 0 || childPosition < 0) {
                L.t(activity.getApplicationContext(), "请选择册数");
                return;
            }
            GradeChildEntity child = grade.child.get(childPosition);
            id = child.id;
            name = child.grade_name;
        }
        final String gradeIdNew = id;
        final String gradeNameNew = name;
        // Disabled while the request runs so that a second tap cannot post twice; both callbacks
        // enable it again.
        sureBt.setEnabled(false);
        YcPostBuild.post().url("https://api.service.example/api_user/update")
                .addParams("grade_id_new", gradeIdNew)
                .addParams("grade_name_new", gradeNameNew)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        sureBt.setEnabled(true);
                        L.t(activity.getApplicationContext(), "提交失败");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        sureBt.setEnabled(true);
                        // Parsed as a plain RequestResult, since only ret and msg are read here.
                        RequestResult result = new Gson().fromJson(response, RequestResult.class);
                        if ("0".equals(result.ret)) {
                            // Keeps the new id so that a later selectGradeId highlights the choice
                            // just saved.
                            gradeId = gradeIdNew;
                            dismiss();
                            confirm(gradeIdNew, gradeNameNew);
                            // The listener sets the grade on the current user; it is kept for the next start.
                            UserEntity user = MusicApplication.the().getUserInfo();
                            if (user != null) {
                                // insertOrReplace overwrites the stored row for this user; nothing
                                // is written when getUserInfo returns null.
                                MusicApplication.the().getDaoSession().getUserEntityDao().insertOrReplace(user);
                            }
                        } else {
                            L.t(activity.getApplicationContext(), result.msg);
                        }
                    }
                }).Build();
    }

    private void confirm(String id, String name) {
        // Without a listener, both confirmations and cancels are dropped.
        if (onButtonClickedListener != null) {
            onButtonClickedListener.onButtonConfirmed(id, name);
        }
    }
}
