/*
 * A full-width bottom dialog for setting up dubbing roles. getRoles builds the list from the role
 * names, counting each role's lines in the LrcCountEntity list. Rows can be selected, and each row
 * has eight buttons that pick a voice index from 0 to 7. A SegmentControl chooses the subtitle
 * type, and a second dialog takes a typed language. Each change goes to DubRoleListener:
 * changeVoice, changeLrc, and close, which is called on confirm with the live role list. A
 * non-empty shareId locks both the subtitle type and the language.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.DubRoleSetAdapter;
import com.alvonor.yctlw.entity.LrcCountEntity;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.views.segmentcontrol.SegmentControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DubRoleSetDialog extends Dialog {

    private Context context;
    RecyclerView recyclerView;
    private DubRoleSetAdapter dubRoleSetAdapter;
    private List<RoleUtil> roles;
    private DubRoleListener listener;
    private TextView languageTipTv, languageTv;
    TextView sureTv;
    private String language;
    SegmentControl segmentControl;
    private int lrcType;
    /**
     * Set only through setLrcCountEntities, not by the constructor. Until the setter is called,
     * canChangeRoleVoice allows every voice change.
     */
    private List<LrcCountEntity> lrcCountEntities;
    private CenterDialogUtils centerDialogUtils;//自定义dialog
    private String shareId;//分享配音的id

    public DubRoleSetDialog(Context context, List<String> roleNames,
                            DubRoleListener listener, List<LrcCountEntity> lrcCountEntities,
                            int lrcType, String language,String shareId) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        roles = getRoles(roleNames, lrcCountEntities);
        this.listener = listener;
        this.language = language;
        this.lrcType = lrcType;
        this.shareId=shareId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation); // 添加动画
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dub_role_set);

        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);

        WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.x = 0; // 新位置X坐标
        p.y = 0; // 新位置Y坐标
        p.width = dm.widthPixels; // 宽度
        this.getWindow().setAttributes(p); // 设置生效
        // Touches outside the dialog do not close it, unlike DictateSetDialog.
        this.setCanceledOnTouchOutside(false); // 点击Dialog外部不关闭Dialog

        initView();
        initData();
    }

    /**
     * Empty names are skipped, and duplicate names each get their own entry. Example: names [A, B]
     * with lines whose roles are A, B, B and one line with no role but with content gives B(2),
     * A(1), then 无角色(1). The sort is stable, so roles with equal counts keep their input order. A
     * null list leaves every count at 0, skips the sort and adds no 无角色 entry.
     */
    public List<RoleUtil> getRoles(List<String> roleNames, List<LrcCountEntity> lrcCountEntities) {
        List<RoleUtil> roleUtils = new ArrayList<>();
        if (roleNames != null) {
            for (String name : roleNames) {
                if (!TextUtils.isEmpty(name)) {
                    RoleUtil roleUtil = new RoleUtil();
                    roleUtil.setName(name);
                    roleUtil.setShow(true);
                    roleUtils.add(roleUtil);
                }
            }
        }
        int noRoleNum = 0;
        if (lrcCountEntities != null) {
            for (LrcCountEntity ce : lrcCountEntities) {
                // Only lines with content count toward 无角色; lines where both role and content are
                // empty are ignored.
                if (TextUtils.isEmpty(ce.role) && !TextUtils.isEmpty(ce.content)) {
                    noRoleNum = noRoleNum + 1;
                }
            }
            for (RoleUtil roleUtil : roleUtils) {
                int num = 0;
                for (LrcCountEntity ce : lrcCountEntities) {
                    if (roleUtil.getName().equals(ce.role)) {
                        num = num + 1;
                    }
                }
                roleUtil.setNum(num);
            }
            Collections.sort(roleUtils, (o1, o2) -> o2.getNum() - o1.getNum());
        }
        //如果有无角色，则放最后
        if (noRoleNum != 0) {
            RoleUtil norole = new RoleUtil();
            norole.setName("无角色");
            // The 无角色 entry starts unselected and cannot be toggled in initData, so it never
            // counts as a chosen role.
            norole.setShow(false);
            roleUtils.add(norole);
            norole.setNum(noRoleNum);
        }
        return roleUtils;
    }

    public void initData() {
        dubRoleSetAdapter = new DubRoleSetAdapter(R.layout.question_model_parent_item, roles);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dubRoleSetAdapter);
        //item的点击事件
        dubRoleSetAdapter.setOnItemClickListener((adapter, view, position) -> {
            if ("无角色".equals(roles.get(position).getName())) {
                L.t(getContext(), "无角色暂时无法配音");
            } else {
                roles.get(position).setShow(!roles.get(position).isShow);
                dubRoleSetAdapter.notifyDataSetChanged();
            }
        });
        //item的子控件点击事件
        dubRoleSetAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Buttons dub_lrc_bt1 to dub_lrc_bt8 map to voice indices 0 to 7.
            switch (view.getId()) {
                case R.id.dub_lrc_bt1:
                    changeVoice(position, 0);
                    break;
                case R.id.dub_lrc_bt2:
                    changeVoice(position, 1);
                    break;
                case R.id.dub_lrc_bt3:
                    changeVoice(position, 2);
                    break;
                case R.id.dub_lrc_bt4:
                    changeVoice(position, 3);
                    break;
                case R.id.dub_lrc_bt5:
                    changeVoice(position, 4);
                    break;
                case R.id.dub_lrc_bt6:
                    changeVoice(position, 5);
                    break;
                case R.id.dub_lrc_bt7:
                    changeVoice(position, 6);
                    break;
                case R.id.dub_lrc_bt8:
                    changeVoice(position, 7);
                    break;
                default:
                    break;
            }
            // The row is refreshed even when the click matched no button or the change was
            // refused.
            dubRoleSetAdapter.notifyItemChanged(position);
        });
    }

    /**
     * The role's stored voice is updated before the listener is told. A refused change leaves both
     * untouched.
     */
    private void changeVoice(int position, int i) {
        if (canChangeRoleVoice(roles.get(position).getName())) {
            roles.get(position).setRoleVoice(i);
            if (listener != null) {
                listener.changeVoice(roles.get(position).getName(), i);
            }
        } else {
            L.t(getContext(), "该角色已有配音变声,请清除配音后再试");
        }
    }

    /**
     * Returns false as soon as any line of this role has a score above 0.
     */
    private boolean canChangeRoleVoice(String roleName) {
        if (lrcCountEntities != null) {
            for (LrcCountEntity ce : lrcCountEntities) {
                if (roleName.equals(ce.role)) {
                    //已经有评分
                    if (ce.score > 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void initView() {
        sureTv = (TextView) findViewById(R.id.dub_role_set_sure);
        recyclerView = (RecyclerView) findViewById(R.id.dub_role_recycler_view);
        segmentControl = (SegmentControl) findViewById(R.id.dub_role_lrc_choice_sc);
        languageTv = (TextView) findViewById(R.id.dub_role_language_tv);
        languageTipTv = (TextView) findViewById(R.id.dub_role_language_tip);
        // If language is empty, the layout's own text stays in languageTv, and the segment
        // listener may later read that text.
        if (!TextUtils.isEmpty(language)) {
            languageTv.setText(language);
        }
        segmentControl.setSelectedIndex(lrcType, false);
        segmentControl.setOnSegmentControlClickListener(index -> {
            //合作配音不能 修改原字幕
            if(!TextUtils.isEmpty(shareId)){
                segmentControl.setSelectedIndex(lrcType, false);
                L.t(context,"二次配音无法修改字幕");
                return;
            }
            lrcType=index;
            // Type 0 always reports 英语. Any other type reports the text currently shown in
            // languageTv.
            if (index == 0) {
                language = "英语";
            } else {
                language = languageTv.getText().toString();
            }
            listener.changeLrc(index, language);
            initLanguageBg();
        });
        //确认按钮监听
        sureTv.setOnClickListener((v) -> {
            // The dialog closes, and close is called, only when at least one role is still
            // selected.
            boolean hasRoleShow = false;
            for (RoleUtil roleUtil : roles) {
                if (roleUtil.isShow()) {
                    hasRoleShow = true;
                    break;
                }
            }
            if (!hasRoleShow) {
                L.t(getContext(), "请至少选择一个角色进行配音");
            } else {
                dismiss();
                listener.close(roles);
            }
        });
        languageTv.setOnClickListener((v) -> {
            //合作配音不能修改语言
            if(!TextUtils.isEmpty(shareId)){
                L.t(context,"合作配音不能修改语言");
                return;
            }
            // The input dialog is built once and reused on later clicks. Its confirm requires
            // non-empty text and then reports the new language with the current lrcType.
            if (centerDialogUtils == null) {
                centerDialogUtils = new CenterDialogUtils(context, R.layout.creat_group_dialog,
                        new int[]{R.id.creat_group_cancel, R.id.creat_group_sure},
                        new int[]{R.id.creat_group_dialog_name},
                        R.style.Theme_MyDialog, R.id.creat_group_title_name, "请输入语言", "如：粤语,长沙话等");
                centerDialogUtils.setOnCenterItemClickListener((utils, v1) -> {
                    if (v1.getId() == R.id.creat_group_cancel) {
                        utils.dismiss();
                    } else if (v1.getId() == R.id.creat_group_sure) {
                        final String name = utils.getText(0);
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(getContext(), "语言不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            utils.dismiss();
                            language = name;
                            languageTv.setText(name);
                            listener.changeLrc(lrcType, language);
                        }
                    }
                });
            }
            centerDialogUtils.show();
        });
        initLanguageBg();
    }

    /**
     * Returns the dialog's own list rather than a copy, holding the selections and voices changed
     * in place.
     */
    public List<RoleUtil> getRoles() {
        return roles;
    }

    public void setLrcCountEntities(List<LrcCountEntity> lrcCountEntities) {
        this.lrcCountEntities = lrcCountEntities;
    }

    /**
     * The language label and its tip are shown only for subtitle types other than 0.
     */
    private void initLanguageBg() {
        if (lrcType == 0) {
            languageTipTv.setVisibility(View.GONE);
            languageTv.setVisibility(View.GONE);
        } else {
            languageTipTv.setVisibility(View.VISIBLE);
            languageTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * changeVoice fires after a permitted voice change, changeLrc after a type or language change,
     * and close after a confirmed selection.
     */
    public interface DubRoleListener {
        void changeVoice(String role, int voice);

        void changeLrc(int lrcType, String language);

        void close(List<RoleUtil> roles);
    }

    /**
     * num is the role's line count from getRoles, isShow marks the role as selected, and roleVoice
     * is the index from 0 to 7 set by the row buttons, which starts at 0.
     */
    public static class RoleUtil {
        private String name;
        private int num;//出现的次数
        private boolean isShow;
        private int roleVoice;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        public int getRoleVoice() {
            return roleVoice;
        }

        public void setRoleVoice(int roleVoice) {
            this.roleVoice = roleVoice;
        }
    }
}
