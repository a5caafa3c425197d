/*
 * Builds a popup in which the user picks a subtitle background colour from one horizontal list and
 * switches subtitle types on or off in a second list. Both lists read from and write into one
 * VideoLrcSetEntity that the caller passes in and can later replace. Each tap changes that entity
 * in place and passes it straight to the registered OnItemClick, so changes apply live and not on
 * confirm. A label names the first shown type. The content is measured once in the constructor so
 * that showUp can place the window above an anchor.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.VideoLrcSetColorAdapter;
import com.alvonor.yctlw.adapter.VideoLrcSetModelNameAdapter;
import com.alvonor.yctlw.entity.VideoLrcSetEntity;
import com.alvonor.yctlw.utils.L;

import java.util.List;

public class VideoLrcSetPopupWindow extends PopupWindow{
    @BindView(R.id.video_lrc_set_cancel)
    TextView videoLrcSetCancel;
    @BindView(R.id.video_lrc_set_sure)
    TextView videoLrcSetSure;
    @BindView(R.id.video_lrc_set_recycler)
    RecyclerView videoLrcSetRecycler;
    @BindView(R.id.video_lrc_show_set_recycler)
    RecyclerView videoLrcShowSetRecycler;
    @BindView(R.id.video_lrc_show_set_sense)
    TextView setSenseTv;

    private View gradeMenu;
    private int popupWidth;
    private int popupHeight;
    private VideoLrcSetEntity videoLrcSetEntity;
    private Context context;
    private final VideoLrcSetColorAdapter colorAdapter;
    private final VideoLrcSetModelNameAdapter modelNameAdapter;
    private int lrcModelType;
    /**
     * Receives the shared entity after every colour or type tap, not only when the confirm button
     * is pressed.
     */
    private OnItemClick onItemClick;

    public interface OnItemClick{
        void onItemClick(VideoLrcSetEntity s);
    }
    /**
     * Indexed by the position of the first shown subtitle type, so the entity's type list must
     * follow this order and hold at most four entries; a first shown entry at index four or later
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] senses = new String[]{"词汇量+阅读能力","阅读能力","词汇量+听力","听力"};
    public VideoLrcSetPopupWindow(Context _context, VideoLrcSetEntity entity, int lrcModelType) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        gradeMenu = inflater.inflate(R.layout.video_lrc_set_popup_window, null);
        // Binding must come before the recycler and label fields below are used, since they are
        // null until then.
        ButterKnife.bind(this, gradeMenu);

        this.videoLrcSetEntity = entity;
        this.lrcModelType = lrcModelType;
        this.context = _context;
        setPopup();

        LinearLayoutManager manager = new LinearLayoutManager(_context, OrientationHelper.HORIZONTAL, false);
        videoLrcSetRecycler.setLayoutManager(manager);
        // The first highlighted colour comes from the position already stored in the entity.
        colorAdapter = new VideoLrcSetColorAdapter(R.layout.video_lrc_color_set_popup_window_adapter,
                entity.getLrcBgColorModels(), entity.getColorBgPosition());
        videoLrcSetRecycler.setAdapter(colorAdapter);
        setOutsideTouchable(true);


        LinearLayoutManager manager2 = new LinearLayoutManager(_context, OrientationHelper.HORIZONTAL, false);
        videoLrcShowSetRecycler.setLayoutManager(manager2);
        modelNameAdapter = new VideoLrcSetModelNameAdapter(R.layout.video_lrc_show_set_popup_window_adapter,
                videoLrcSetEntity.getLrcModels());
        videoLrcShowSetRecycler.setAdapter(modelNameAdapter);

        initItemClick();

        // Measures the content once with no size limit, so popupWidth and popupHeight hold its
        // natural size for showUp; later data changes do not update them.
        gradeMenu.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        popupHeight=gradeMenu.getMeasuredHeight();
        popupWidth = gradeMenu.getMeasuredWidth();
        // Sets the label from the initial data; without this call the label keeps the layout's
        // text until the first type tap.
        initLrcSenseTv();
    }

    private void setPopup() {
        // 设置弹出窗体的View
        setContentView(gradeMenu);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.bottom_menu_animation);

        setOutsideTouchable(true);
    }

    private void initItemClick() {
        //设置颜色背景
        colorAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The entity is updated first and the highlight is then read back from it, so the
            // adapter and the entity cannot disagree.
            videoLrcSetEntity.setColorBgPosition(position);
            colorAdapter.setPosition(videoLrcSetEntity.getColorBgPosition());
            if (onItemClick != null){
                onItemClick.onItemClick(videoLrcSetEntity);
            }
        });

        modelNameAdapter.setOnItemClickListener((adapter, view, position) -> {
            // If the tapped row is the only type shown, the tap is refused so that at least one
            // subtitle type stays visible.
            if (modelNameAdapter.getData().get(position).isShow() && showNum() == 1){
                L.t(context,"至少保留一种字幕类型", Gravity.CENTER);
                return;
            }
            List<VideoLrcSetEntity.LrcModel> data = modelNameAdapter.getData();
            if (data.get(position).isShow()) {
                data.get(position).setShow(false);
            } else {
                data.get(position).setShow(true);
            }
            // Redraws every row so the toggled state appears, then recomputes the label before the
            // listener is notified.
            modelNameAdapter.notifyDataSetChanged();
            initLrcSenseTv();
            if (onItemClick != null){
                onItemClick.onItemClick(videoLrcSetEntity);
            }
        });
    }

    /**
     * Counts the shown types in the adapter's data; the guard in the type click handler uses it to
     * refuse hiding the last one.
     */
    private int showNum() {
        List<VideoLrcSetEntity.LrcModel> data = modelNameAdapter.getData();
        int showNum = 0;
        for (VideoLrcSetEntity.LrcModel c : data){
            if (c.isShow()){
                showNum++;
            }
        }
        return showNum;
    }

    /**
     * 显示popupwindow
     */
    public void show(View parent) {
        showAsDropDown(parent, 0, 0);
    }

    /**
     * 上浮
     */
    public void showUp(View v){
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Centres the window horizontally on the anchor's left edge and puts its bottom at the
        // anchor's top: for an anchor at screen position (500, 1200) and a 400 by 300 content, it
        // appears at (300, 900).
        this.showAtLocation(v,Gravity.NO_GRAVITY,location[0] - popupWidth/2,location[1] - popupHeight);
    }

    public void setSureCallBack(OnItemClick callBack){
        this.onItemClick = callBack;
    }

    @OnClick({R.id.video_lrc_set_cancel, R.id.video_lrc_set_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Both buttons only dismiss; changes were already applied through the callback, so
            // cancel does not undo them.
            case R.id.video_lrc_set_cancel:
            case R.id.video_lrc_set_sure:
                dismiss();
                break;
        }
    }

    /**
     * The colour adapter keeps the list it got in the constructor. The subtitle type adapter,
     * later taps and the sense label use the new entity.
     */
    public void setVideoLrcSetEntity(VideoLrcSetEntity entity) {
        this.videoLrcSetEntity = entity;
        modelNameAdapter.setNewData(entity.getLrcModels());
    }

    public void setLrcModelType(int lrcModelType) {
        this.lrcModelType = lrcModelType;
    }

    /**
     * Shows the sense for the first shown type: with show flags false, true, false, true it picks
     * index 1. If no type is shown, the label is left unchanged.
     */
    private void initLrcSenseTv(){
        List<VideoLrcSetEntity.LrcModel> lrcModels = videoLrcSetEntity.getLrcModels();
        for (int i = 0; i < lrcModels.size(); i++) {
            if (lrcModels.get(i).isShow()){
                setSenseTv.setText(senses[i]);
                break;
            }
        }
    }
}
