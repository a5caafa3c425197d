package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.List;

/**
 * Horizontally scrolling strip of title tabs with an indicator under the current one. The screens
 * switch their own fragments in OnTabSelectListener.onTabSelect.
 * <p>
 * With setCheckpoint(true) the tabs are levels: only the first checkpointNum tabs (and always the
 * first) are unlocked. A click on a locked tab reports onTabSelect(-1) and changes nothing; the
 * screens unlock the next level with setCheckpointNum and then select it with setCurrentTab.
 */
public class NewSlidingTabLayout extends HorizontalScrollView {

    private static final int COLOR_SELECT = Color.parseColor("#2E9BFF");
    private static final int COLOR_UNSELECT = Color.parseColor("#333333");
    private static final int COLOR_LOCKED = Color.parseColor("#BBBBBB");

    private final LinearLayout tabsContainer;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String[] titles = new String[0];

    private int currentTab;

    private boolean checkpoint;

    private int checkpointNum;

    private OnTabSelectListener listener;

    private final float density;

    public NewSlidingTabLayout(Context context) {
        this(context, null);
    }

    public NewSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(COLOR_SELECT);
    }

    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles.clone();
        if (currentTab >= this.titles.length) {
            currentTab = 0;
        }
        notifyDataSetChanged();
    }

    public void setTitles(List<String> titles) {
        setTitles(titles == null ? null : titles.toArray(new String[0]));
    }

    /**
     * Rebuilds the tab views from the titles, e.g. after the unlocked count changed.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = (int) (12 * density);
            tabView.setPadding(padding, 0, padding, 0);
            tabView.setText(titles[i]);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            tabsContainer.addView(tabView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void onTabClick(int position) {
        if (!isUnlocked(position)) {
            if (listener != null) {
                listener.onTabSelect(-1);
            }
            return;
        }
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
            return;
        }
        setCurrentTab(position);
    }

    private boolean isUnlocked(int position) {
        return !checkpoint || position == 0 || position < checkpointNum;
    }

    /**
     * Selects a tab from code and reports it through onTabSelect; selecting the current tab again
     * reports onTabReselect.
     */
    public void setCurrentTab(int currentTab) {
        if (currentTab < 0 || currentTab >= titles.length) {
            return;
        }
        if (currentTab == this.currentTab) {
            if (listener != null) {
                listener.onTabReselect(currentTab);
            }
            return;
        }
        this.currentTab = currentTab;
        updateTabStyles();
        scrollToCurrentTab();
        if (listener != null) {
            listener.onTabSelect(currentTab);
        }
    }

    public TextView getTitleView(int position) {
        return (TextView) tabsContainer.getChildAt(position);
    }

    /**
     * Replaces the text of one tab, e.g. the title with its score under it.
     */
    public void changeTitleView(int position, String title) {
        if (position < 0 || position >= titles.length) {
            return;
        }
        titles[position] = title;
        TextView tabView = getTitleView(position);
        if (tabView != null) {
            tabView.setText(title);
        }
    }

    public void setCheckpoint(boolean checkpoint) {
        this.checkpoint = checkpoint;
        updateTabStyles();
    }

    /**
     * The number of unlocked tabs in checkpoint mode.
     */
    public void setCheckpointNum(int checkpointNum) {
        this.checkpointNum = checkpointNum;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls so that the current tab sits in the middle of the strip where possible.
     */
    public void scrollToCurrentTab() {
        View tabView = tabsContainer.getChildAt(currentTab);
        if (tabView == null) {
            return;
        }
        int offset = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
        smoothScrollTo(Math.max(0, offset), 0);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tabView = (TextView) tabsContainer.getChildAt(i);
            if (!isUnlocked(i)) {
                tabView.setTextColor(COLOR_LOCKED);
            } else {
                tabView.setTextColor(i == currentTab ? COLOR_SELECT : COLOR_UNSELECT);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tabView = tabsContainer.getChildAt(currentTab);
        if (tabView == null || isInEditMode()) {
            return;
        }
        float indicatorHeight = 2 * density;
        canvas.drawRect(tabView.getLeft(), getHeight() - indicatorHeight, tabView.getRight(), getHeight(), indicatorPaint);
    }
}
