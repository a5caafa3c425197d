/*
 * Holds the settings for the script (lyric) overlay. These are the four display-mode toggles, a
 * list of named background colors and the selected color index. The constructor builds the mode
 * list immediately. The color list stays null until initLrcBgColor supplies titles and colors.
 */
package com.alvonor.yctlw.entity;

import java.util.ArrayList;
import java.util.List;

public class VideoLrcSetEntity {
    private List<LrcModel> lrcModels; //展示的字段
    private List<LrcBgColorModel> lrcBgColorModels;
    /**
     * An index into lrcBgColorModels. It starts at 0 and is never checked against the list size.
     */
    private int colorBgPosition; //背景色

    /**
     * Calls initLrcModels, so getLrcModels returns four entries straight after construction.
     */
    public VideoLrcSetEntity() {
        initLrcModels();
    }

    public int getColorBgPosition() {
        return colorBgPosition;
    }

    public void setColorBgPosition(int colorBgPosition) {
        this.colorBgPosition = colorBgPosition;
    }

    public List<LrcModel> getLrcModels() {
        return lrcModels;
    }

    public void setLrcModels(List<LrcModel> lrcModels) {
        this.lrcModels = lrcModels;
    }

    public List<LrcBgColorModel> getLrcBgColorModels() {
        return lrcBgColorModels;
    }

    public void setLrcBgColorModels(List<LrcBgColorModel> lrcBgColorModels) {
        this.lrcBgColorModels = lrcBgColorModels;
    }

    /**
     * Builds the list only when it is still null, so a second call or a call after
     * setLrcBgColorModels is ignored. Titles and colors are paired by index. The titles length
     * sets the count, so colors must have at least as many entries or an
     * ArrayIndexOutOfBoundsException is thrown. For example, 3 titles with 3 colors give 3 models.
     */
    public void initLrcBgColor(String[] titles, int[] colors) {
        if (lrcBgColorModels == null) {
            lrcBgColorModels = new ArrayList<>();
            for (int i = 0; i < titles.length; i++) {
                LrcBgColorModel model = new LrcBgColorModel();
                model.setColorBgName(titles[i]);
                model.setBgColor(colors[i]);
                lrcBgColorModels.add(model);
            }
        }
    }

    /**
     * Creates one LrcModel for each of the four fixed names, in array order. Each starts visible
     * because of the LrcModel initializer.
     */
    private void initLrcModels() {
        if (lrcModels == null) {
            lrcModels = new ArrayList<>();
            String[] modelsName = {"注", "英", "生", "无"};
            for (String name : modelsName) {
                LrcModel model = new LrcModel();
                model.setModelName(name);
                lrcModels.add(model);
            }
        }
    }

    /**
     * A non-static inner class, so every instance needs an enclosing VideoLrcSetEntity and cannot
     * be created from a static context on its own.
     */
    public class LrcModel {
        private String modelName; // 文稿显示模式
        private boolean isShow; // 是否展示

        {
            isShow = true;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }
    }

    /**
     * Also a non-static inner class. The bgColor int is taken as given from initLrcBgColor or
     * setBgColor.
     */
    public class LrcBgColorModel {
        private String colorBgName;
        private int bgColor;

        public String getColorBgName() {
            return colorBgName;
        }

        public void setColorBgName(String colorBgName) {
            this.colorBgName = colorBgName;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }
    }
}
