/*
 * A full-width dialog anchored to the bottom of the screen. It fetches the course categories for
 * bookParentId and shows them as wrapping chips, and picking one reports its id through
 * OnReadClick and closes the dialog. getVideo fetches the courses for the selected category,
 * flattens each group's entries into allReadEntities and lists them, and picking a course reports
 * both the category id and the course id. Each response is JSON wrapped in RequestResult: ret "0"
 * means success, and any other value shows msg in a toast. The back key and outside touches cannot
 * cancel the dialog, so it closes through the close view, a selection, or an empty category list.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.ReadListDialogAdapter;
import com.alvonor.yctlw.adapter.VideoClassifyAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.ReadEntity;
import com.alvonor.yctlw.gson.GradeGson;
import com.alvonor.yctlw.gson.GradeListGson;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 在线课程列表展示
 */
public class ReadBookListDialog extends Dialog {

    /**
     * Both lists are assigned by ButterKnife.bind in onCreate and stay null until then.
     */
    RecyclerView songRecyclerView;
    RecyclerView titleRecyclerView;

    private String bookParentId;

    private VideoClassifyAdapter classifyAdapter;

    private List<ReadEntity> allReadEntities = new ArrayList<>();

    private ArrayList<GradeGson> gradeGsons;

    /**
     * Index into gradeGsons of the current category; starts at 0 and is updated by a chip click.
     */
    private int selectPosition;


    private OnReadClick onReadClick;
    private ReadListDialogAdapter readListDialogAdapter;

    public ReadBookListDialog(Context context) {
        super(context, R.style.MyDialogActivityTheme);
        // Category id used when the caller does not supply one.
        bookParentId = "336";
    }

    public ReadBookListDialog(Context context,String cid) {
        super(context, R.style.MyDialogActivityTheme);
        bookParentId = cid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //阅读Dialog 窗口
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.read_list_dialog);
        // Binding has to follow setContentView so the looked-up views exist.
        ButterKnife.bind(this);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();

        // Stretches the dialog to the full display width; the height is left as the theme and
        // layout give it.
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        getVideoClassify();
    }

    /**
     * 获取课程目录
     */
    private void getVideoClassify() {
        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.app.example/api_product/list");
        ycGetBuild.addParams("cid", bookParentId);
        // Requests page 1 with 100 entries per page, so at most the first 100 categories are
        // shown.
        ycGetBuild.addParams("p","1");  // 页数
        ycGetBuild.addParams("ps","100");  //每页条数
        ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                RequestResult<GradeListGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<GradeListGson>>() {
                }.getType());
                if (requestResult.ret.equals("0")){

                    gradeGsons = requestResult.data.list;
                    if (gradeGsons == null){
                        gradeGsons =  new ArrayList<>();
                    }
                    // An empty or missing category list closes the dialog at once instead of
                    // showing empty chips.
                    if (gradeGsons.size() == 0){
                        dismiss();
                    }else {
                        initTitleAdapter();
                    }
                }else {
                    Toast.makeText(getContext(),requestResult.msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    /**
     * 初始化有声课程目录列表
     */
    private void initTitleAdapter() {

        if (classifyAdapter == null){
            // Chips flow left to right and wrap onto new rows; canScrollVertically is forced to
            // true so the rows can scroll.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext(),FlexDirection.ROW,FlexWrap.WRAP){
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };
            classifyAdapter = new VideoClassifyAdapter(R.layout.video_classify_item,gradeGsons,selectPosition,getContext());
            // Choosing a category clears any previously loaded courses, moves the highlight, and
            // passes the literal "-2" as the course id before closing.
            classifyAdapter.setOnItemClickListener((adapter, view, position) -> {
                selectPosition = position;
                allReadEntities.clear();
                classifyAdapter.setSelectPosition(selectPosition);
                if (onReadClick != null){
                    onReadClick.onReadClick(gradeGsons.get(selectPosition).id,"-2");
                }
                dismiss();
            });
            titleRecyclerView.setLayoutManager(layoutManager);
            titleRecyclerView.setAdapter(classifyAdapter);

        }else {
            // Later loads reuse the existing adapter and only swap its data.
            classifyAdapter.setNewData(gradeGsons);
        }
    }

    //单章课程列表展示
    private void getVideo() {
        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.app.example/api_product/course");
        // Relies on gradeGsons being loaded and selectPosition being within its bounds.
        ycGetBuild.addParams("id", gradeGsons.get(selectPosition).id);
        ycGetBuild.addParams("type", "1");
        ycGetBuild.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onResponse(String response, int id) {

                Gson gson = new Gson();
                RequestResult<OnlineListGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());
                if ("0".equals(requestResult.ret)){
                    List<OnlineUtils> list = requestResult.data.list;
                    if (list != null && list.size() >0){
                        // Nested loops flatten every group's course list into one list, skipping
                        // groups whose course is null. Entries are appended, so earlier contents
                        // stay unless a category click has cleared them.
                        for (int i = 0; i < list.size(); i++) {
                            List<MusicBean> course = list.get(i).course;
                            if (course != null){
                                for (int j = 0; j < course.size(); j++) {
                                    MusicBean musicBean = course.get(j);
                                    ReadEntity readEntity = new ReadEntity();
                                    readEntity.setCid(musicBean.getId());
                                    readEntity.setCourse_name(musicBean.getTitle());
                                    allReadEntities.add(readEntity);
                                }
                            }
                        }


                    }
                    // Runs even when no courses came back, which shows an empty course list.
                    initAdapter();
                }else {
                    Toast.makeText(getContext(),requestResult.msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        }).Build();
    }

    private void initAdapter() {
        if (readListDialogAdapter == null){
            readListDialogAdapter = new ReadListDialogAdapter(R.layout.read_dialog_adapter,allReadEntities,bookParentId);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            readListDialogAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (onReadClick != null){
                    // Reports the current category id together with the course id at the tapped
                    // position of allReadEntities.
                    onReadClick.onReadClick(gradeGsons.get(selectPosition).id,allReadEntities.get(position).getCid());
                }
                dismiss();
            });
            songRecyclerView.setLayoutManager(layoutManager);
            songRecyclerView.setAdapter(readListDialogAdapter);
        }else {
            readListDialogAdapter.setNewData(allReadEntities);
        }

    }

    public void setOnReadClick(OnReadClick onReadClick) {
        this.onReadClick = onReadClick;
    }

    @OnClick(R.id.song_close_tv)
    public void onViewClicked() {
        dismiss();
    }

    //选择完课程回调
    public interface OnReadClick{
        /**
         * classify is the category id; cid is a course id, or "-2" when only a category was
         * picked.
         */
        void onReadClick(String classify,String cid);
    }
}
