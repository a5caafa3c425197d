/*
 * Draws a study chart: one column per period whose height follows the score, a smooth white curve
 * with a translucent fill whose points follow the capacity value, a popup with score and study
 * time above one selected column, and date and capacity labels. setData stores the raw list and
 * display type, initData turns it into StudyViewEntity objects holding pixel coordinates and label
 * strings, and preparePoints builds the curve path from them; onDraw only reads that prepared
 * state. Touching a column moves the popup to it, and without data random placeholder columns are
 * drawn.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.StudyViewEntity;
import com.alvonor.yctlw.gson.HomeStudyGson;
import com.alvonor.yctlw.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeStudyView extends View {


    private int testSize; //测试大小位置
    private Path timePath; //学习路线
    private Context context; //上下文
    private Paint paint;
    private Paint bitmapPaint;
    private Paint columnPaint;
    /**
     * Width of one of 2n+1 equal horizontal slots; columns sit in the odd slots, so gaps and
     * columns are the same width.
     */
    private float defWidth; //每条数据宽度
    private int bitmapWidth; //图片宽度
    private int bitmapHeight; //图片高度
    private List<StudyViewEntity> studyViewList;// 数据列表
    private Bitmap bitmap;//背景上的图片

    private Bitmap showScoreBitmap;//数据显示图片

    private int showBitmapHeight;//数据显示图片高度
    private int showBitmapWidth;//数据显示图片宽度
    /**
     * Index of the column carrying the popup; initData resets it to the last column and a touch on
     * another column changes it.
     */
    private int showBitmapPosition; //显示图片位置
    private Paint showScorePaint; //显示图片画笔
    private TextPaint scoreTextPaint;//文字画笔
    private int scoreTextHeight; //分数文字高度
    private Paint datePaint; //日期画笔

    private TextPaint capacityPaint; //容量画笔
    private TextPaint capacityPaint1; //容量画笔
    /**
     * Strip at the bottom kept for date text; column bottoms, the curve's end points and its fill
     * all stop at getHeight() - textHeight.
     */
    private int textHeight = 60; //时间轴到底部距离
    private List<HomeStudyGson.ListBean> studyList;
    /**
     * Column count; it starts at 3 and keeps the previous list's size when a null or empty list
     * arrives, so placeholders use it. Seven or more also switches labels to the smaller font.
     */
    private int dataNum = 3; //传进来的数据的个数


    private int showType;//展示类型：  1：按天显示，2：按周显示，3：按月显示

    /**
     * Each control point lies 0.2 of the chord between a point's two neighbours away from that
     * point, in x and in y.
     */
    private static final float CTRL_VALUE_A = 0.2F;
    private static final float CTRL_VALUE_B = 0.2F;

    public HomeStudyView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HomeStudyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
        bitmapPaint = new Paint();
        columnPaint = new Paint();
        columnPaint.setStyle(Paint.Style.FILL);
        columnPaint.setAntiAlias(true);
        columnPaint.setAlpha(200);
        datePaint = new Paint();
        datePaint.setStyle(Paint.Style.STROKE);
        datePaint.setAntiAlias(true);
        datePaint.setColor(Color.WHITE);
        capacityPaint = new TextPaint();
        capacityPaint.setStyle(Paint.Style.STROKE);
        capacityPaint.setAntiAlias(true);
        capacityPaint.setColor(ContextCompat.getColor(context, R.color.home_new_score_color));
        capacityPaint.setAlpha(170);
        capacityPaint1 = new TextPaint();
        capacityPaint1.setStyle(Paint.Style.STROKE);
        capacityPaint1.setAntiAlias(true);
        capacityPaint1.setColor(ContextCompat.getColor(context, R.color.home_new_score_color));
        capacityPaint1.setTextSize(20);
        showScorePaint = new Paint();
        scoreTextPaint = new TextPaint();
        scoreTextPaint.setStyle(Paint.Style.STROKE);
        scoreTextPaint.setAntiAlias(true);
        scoreTextPaint.setColor(ContextCompat.getColor(context, R.color.white));

        // Decoded once; the cached sizes center the curve markers and size the popup box.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_study_view_time_bg);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        showScoreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_study_view_show_bg);
        showBitmapHeight = showScoreBitmap.getHeight();
        showBitmapWidth = showScoreBitmap.getWidth();
    }

    /**
     * Builds the entities only while none exist, so a resize after that keeps the old coordinates
     * until setData is called again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //整个充填的时候执行 -- 测量 防止重复操作
        if (studyViewList == null)
            initData(w, h);

    }

    /**
     * Draw order matters: columns first, the curve and its fill over them, then the popup, then
     * markers and labels last so the fill does not cover them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (studyViewList == null) {
            return;
        }
        float bottomDistance = textHeight; //距离底部高度
        float halfDef = defWidth / 2; //每条数据宽度的一半
        // A radius of half the column width makes the circle cap the column's top edge exactly,
        // giving it a rounded top.
        float circleRadius = halfDef; //画圆的半径
        //画 矩形
        for (StudyViewEntity entity : studyViewList) {
            String capacityValue;
            // Only a qualified value of 1 picks the second color and the "达标" label; any other
            // value gets the first color and "未达标".
            if (entity.getQualified() == 1) {
                columnPaint.setColor(ContextCompat.getColor(context, R.color.home_column_color_2));
                capacityValue = "达标";
            } else {
                columnPaint.setColor(ContextCompat.getColor(context, R.color.home_column_color_1));
                capacityValue = "未达标";
            }
            // setColor also replaces the alpha with the color's own, so 200 must be applied again
            // after each color change.
            columnPaint.setAlpha(200);
            float messureTextWidth = capacityPaint1.measureText(capacityValue);

            // scoreY is a distance up from the bottom edge, so getHeight() - scoreY gives the
            // canvas y of the column top; the column runs down to the date strip.
            canvas.drawRect(new RectF(entity.getScoreX() - halfDef, getHeight() - entity.getScoreY(), entity.getScoreX() + halfDef, getHeight() - bottomDistance), columnPaint);
            canvas.drawCircle(entity.getScoreX(), getHeight() - entity.getScoreY(), circleRadius, columnPaint);
            // Centered by its measured width, with the baseline half a radius above the column
            // top, inside the circle cap.
            canvas.drawText(capacityValue, entity.getScoreX() - messureTextWidth / 2, getHeight() - entity.getScoreY() - circleRadius / 2, capacityPaint1);
        }
        paint.setColor(Color.WHITE);//设置画笔颜色
        paint.setStyle(Paint.Style.STROKE);//设置画笔模式为空心
        paint.setAntiAlias(true); //防止边缘的锯齿
        paint.setStrokeWidth(1f);//设置画笔宽度
        canvas.drawPath(timePath, paint);//画出曲线
        paint.setStyle(Paint.Style.FILL);//设置填充
        paint.setColor(ContextCompat.getColor(context, R.color.white));//设置画笔颜色
        paint.setAlpha(51);//设置画笔透明度
        //形成封闭状态
        Path fillPath = new Path(timePath);
        fillPath.lineTo(getWidth(), getHeight() - textHeight);
        fillPath.lineTo(0, getHeight() - textHeight);
        fillPath.close();
        canvas.drawPath(fillPath, paint);

        // Popup box is two slot widths wide, centered on the selected column, and twice the
        // bitmap's own height tall; its bottom edge sits at the top of the circle cap, and the
        // bitmap is stretched to fill it.
        RectF rectF = new RectF(studyViewList.get(showBitmapPosition).getScoreX() - defWidth, getHeight() - studyViewList.get(showBitmapPosition).getScoreY() - halfDef - showBitmapHeight * 2, studyViewList.get(showBitmapPosition).getScoreX() + defWidth, getHeight() - studyViewList.get(showBitmapPosition).getScoreY() - halfDef);

        canvas.drawBitmap(showScoreBitmap, null, rectF, showScorePaint);

        scoreTextPaint.setTextSize(30);
        Rect bounds = new Rect();
        // Height of a two-character sample at size 30 is used as one text line height when placing
        // the popup text.
        scoreTextPaint.getTextBounds("小时", 0, 2, bounds);
        scoreTextHeight = bounds.height();
        // Two centered lines, score then study time, wrapped to the popup width; the cast
        // truncates defWidth before it is doubled.
        StaticLayout staticLayout = new StaticLayout(studyViewList.get(showBitmapPosition).getStudyScore() + "\n" + studyViewList.get(showBitmapPosition).getStudyTime(), scoreTextPaint, (int) defWidth * 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, true);
        canvas.save();
        // Moves the layout origin to the popup's left edge, one and a half text heights above the
        // popup's vertical middle, so the two lines sit around that middle.
        canvas.translate(studyViewList.get(showBitmapPosition).getScoreX() - defWidth, getHeight() - studyViewList.get(showBitmapPosition).getScoreY() - halfDef - showBitmapHeight - scoreTextHeight - scoreTextHeight / 2);
        staticLayout.draw(canvas);
        canvas.restore();


        // Seven or more columns get size 22 instead of 40 so the labels fit the narrower slots.
        capacityPaint.setTextSize(dataNum >= 7 ? 22 : 40);
        datePaint.setTextSize(dataNum < 7 ? 40 : 22);
        for (StudyViewEntity entity : studyViewList) {
            // Marker bitmap centered on the curve point.
            canvas.drawBitmap(bitmap, entity.getTimeX() - bitmapWidth / 2, entity.getTimeY() - bitmapHeight / 2, bitmapPaint);
            String dataText = entity.getDate();
            float timeTextWidth = datePaint.measureText(dataText);
            // Dates sit at getHeight() - textHeight / 4, inside the bottom strip (15 pixels up
            // with the default 60).
            canvas.drawText(dataText, entity.getTimeX() - timeTextWidth / 2, getHeight() - textHeight / 4, datePaint);
            // Label is wrapped to one slot width and then centered on the point by shifting half a
            // slot left.
            StaticLayout staticLayout1 = new StaticLayout("能力值" + "\n" + entity.getCapacity(), capacityPaint, (int) defWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, true);
            canvas.save();
            // Compares the point with the level halfway up its column: if the point is lower, the
            // label is drawn above it, otherwise below. Example: height 800, scoreY 400 gives
            // level 600; a point at 650 is lower, so the label starts at 650 minus the layout
            // height.
            if (entity.getTimeY() > getHeight() - entity.getScoreY() / 2) {
                canvas.translate(entity.getTimeX() - defWidth / 2, entity.getTimeY() - staticLayout1.getHeight());
            } else {
                canvas.translate(entity.getTimeX() - defWidth / 2, entity.getTimeY());
            }
            staticLayout1.draw(canvas);
            canvas.restore();
        }

    }

    /**
     * Rebuilds studyViewList for this size; a zero width or height returns without touching the
     * list, so before the first layout it stays null and onSizeChanged tries again.
     */
    private void initData(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        studyViewList = new ArrayList<>();
        if (studyList != null && studyList.size() > 0) {
            dataNum = studyList.size();
            // Integer division: 1080 pixels and 3 items give 1080 / 7 = 154, with the remainder
            // dropped and left blank at the right.
            defWidth = width / (dataNum * 2 + 1);
            double maxScore = 0;
            double maxTime = 0;
            for (HomeStudyGson.ListBean bean : studyList) {
                if (bean.getScore() > maxScore) {
                    maxScore = bean.getScore();
                }
                // Zero capacities are replaced with 30 in the bean itself, so later rebuilds see
                // 30; with non-negative capacities this keeps maxTime above zero for the division
                // below.
                if (bean.getCapacity() == 0) {
                    bean.setCapacity(30);
                }
                if (bean.getCapacity() > maxTime) {
                    maxTime = bean.getCapacity();
                }
            }
            // All scores being 0 would make the divisor zero; with 100 every column gets the
            // minimum height.
            if (maxScore == 0)
                maxScore = 100;
            // Since scoreY = scale * score + 2 * defWidth, the highest score gets scoreY = height
            // - textHeight - 2 * showBitmapHeight, which leaves room for the popup above the
            // tallest column, and a score of 0 still gets 2 * defWidth.
            float scoreScale = (float) ((this.getHeight() - textHeight - showBitmapHeight * 2 - defWidth * 2) / maxScore);
            // The largest capacity reaches half the view height: height 800 and maxTime 60 give
            // 6.67 pixels per unit, so capacity 30 lands at y = 800 - 200 = 600.
            double timeScale = getHeight() / maxTime / 2;
            for (int i = 0; i < studyList.size(); i++) {

                HomeStudyGson.ListBean listBean = studyList.get(i);
                StudyViewEntity entity = new StudyViewEntity();
                String date;
                // Exactly three items get relative labels: days for type 1, weeks for type 2,
                // months for type 3; any other type gets "无数据".
                if (studyList.size() == 3) {
                    if (showType == 1) { //查看一天
                        switch (i) {
                            case 0:
                                date = "前天";
                                break;
                            case 1:
                                date = "昨天";
                                break;
                            case 2:
                                date = "今天";
                                break;
                            default:
                                date = "无数据";
                                break;
                        }
                    } else if (showType == 2) { //查看一月
                        if (i == 0) {
                            date = "上上周";

                        } else if (i == 1) {
                            date = "上周";

                        } else if (i == 2) {
                            date = "本周";

                        } else {
                            date = "无数据";
                        }
                    } else if (showType == 3) { //查看一年
                        if (i == 0) {
                            date = "上上月";

                        } else if (i == 1) {
                            date = "上月";

                        } else if (i == 2) {
                            date = "本月";

                        } else {
                            date = "无数据";
                        }
                    } else {
                        date = "无数据";
                    }
                } else if (studyList.size() > 3) {
                    // Dashes become slashes; a three-part date is cut to its second and third
                    // parts for types 1 and 2, or to a two-digit year and the second part for type
                    // 3 when the first part has four characters. Other forms are shown as they are
                    // after the replacement.
                    date = listBean.getStart().replace("-", "/");
                    if (date.contains("/")) { //处理时间显示类型
                        String[] dateSplit = date.split("/");
                        if (dateSplit.length == 3) {
                            if (showType == 1 || showType == 2) {
                                date = (dateSplit[1]) + "/" + (dateSplit[2]);
                            } else if (showType == 3) { //年份取后两位
                                String s = dateSplit[0].trim();
                                if (s.length() == 4)
                                    date = (s.substring(2)) + "/" + (dateSplit[1]);
                            }
                        }
                    }
                } else {
                    // One or two items have no label and show "无数据".
                    date = "无数据";
                }
                double score = listBean.getScore();
                int capacity = listBean.getCapacity();
                entity.setDate(date);
                entity.setStudyScore(Utils.getKAndWNum(score) + "分");
                entity.setStudyTime(listBean.getTime() + "分钟");
                entity.setQualified(listBean.getQualified());
                entity.setCapacity(capacity);
                // (2i + 1.5) * defWidth is the middle of slot 2i + 1: with 154, item 1 sits at
                // 539.
                entity.setScoreX((float) (i * 2 + 1.5) * defWidth);
                entity.setTimeX(entity.getScoreX());
                entity.setScoreY((float) (scoreScale * listBean.getScore()) + defWidth * 2);
                float capacityY = listBean.getCapacity() == 0 ? 30 : listBean.getCapacity();
                // timeY is stored as a canvas y measured from the top, unlike scoreY, which is
                // measured from the bottom.
                entity.setTimeY(getHeight() - (capacityY * (float) timeScale));
                studyViewList.add(entity);
            }

        } else {
            // Placeholder branch: the column count is the default 3 or the previous list's size.
            defWidth = width / (dataNum * 2 + 1);
            for (int i = 0; i < dataNum; i++) {
                StudyViewEntity entity = new StudyViewEntity();
                String date;
                if (dataNum == 3) {
                    if (showType == 1) {//查看一天
                        if (i == 0) {
                            date = "前天";
                        } else if (i == 1) {
                            date = "昨天";
                        } else if (i == 2) {
                            date = "今天";
                        } else {
                            date = "无数据";
                        }
                    } else if (showType == 2) {//查看一月
                        if (i == 0) {
                            date = "上上周";

                        } else if (i == 1) {
                            date = "上周";

                        } else if (i == 2) {
                            date = "本周";
                        } else {
                            date = "无数据";
                        }
                    } else if (showType == 3) {//查看一年
                        if (i == 0) {
                            date = "上上月";

                        } else if (i == 1) {
                            date = "上月";

                        } else if (i == 2) {
                            date = "本月";

                        } else {
                            date = "无数据";
                        }
                    } else {
                        date = "无数据";
                    }
                } else {
                    date = "无数据";
                }
                entity.setDate(date);
                entity.setStudyScore("无数据");
                entity.setStudyTime("无数据");
                // Random height in the same range that real scores can reach.
                entity.setScoreY(Utils.get_random((int) defWidth * 2, getHeight() - textHeight - (showBitmapHeight) * 2));
                entity.setScoreX((float) (i * 2 + 1.5) * defWidth);
                entity.setTimeX(entity.getScoreX());
                // Placeholder curve point sits half the column height above the date strip.
                entity.setTimeY(height - textHeight - (entity.getScoreY() / 2));
                entity.setCapacity(0);
                // Random qualified value gives each placeholder a random color and label.
                entity.setQualified(Utils.get_random(0, 1));
                studyViewList.add(entity);
            }
        }
        showBitmapPosition = dataNum - 1;
        testSize = dataNum >= 7 ? 30 : 50;
        // The curve reads the entities just built, so this must come last.
        preparePoints(studyViewList, width, height);
    }


    /**
     * Builds timePath from the left baseline corner through each entity's time point to the right
     * corner, using cubic segments.
     */
    private void preparePoints(List<StudyViewEntity> studyViewList, int w, int h) {
        List<PointF> points = new ArrayList<PointF>();
        // The start point appears twice so the first segment, i = 1, has a point at i - 1 for its
        // control point.
        points.add(new PointF(0, h - textHeight));
        points.add(new PointF(0, h - textHeight));
        for (StudyViewEntity entity : studyViewList) {
            points.add(new PointF(entity.getTimeX(), entity.getTimeY()));
        }
        // The end point is repeated so the last segments have points at i + 2. Example: 3 entities
        // give 8 points, the loop runs i = 1 to 4, and the last segment ends at index 5, the right
        // corner.
        points.add(new PointF(w, h - textHeight));


        points.add(new PointF(w, h - textHeight));
        points.add(new PointF(w, h - textHeight));

        timePath = new Path();
        timePath.moveTo(points.get(0).x, points.get(0).y);
        PointF ctrlPointF1;
        PointF ctrlPointF2;
        //从基准点1开始绘制贝塞尔曲线到基准点n-2，直接忽略掉基准点n-1、n
        for (int i = 1; i < points.size() - 3; i++) {
            //每循环一次对控制点数据进行更新
            ctrlPointF1 = new PointF();
            ctrlPointF2 = new PointF();
            // Fills both control points for the segment from point i to point i + 1.
            getCtrlPoint(points, i, ctrlPointF1, ctrlPointF2);
            timePath.cubicTo(ctrlPointF1.x, ctrlPointF1.y, ctrlPointF2.x, ctrlPointF2.y, points.get(i + 1).x, points
                    .get(i + 1).y);
        }
    }

    /**
     * The first control point follows the chord from i - 1 to i + 1 and the second follows the
     * chord from i to i + 2, mirrored, so adjacent segments share a tangent and meet smoothly.
     * Example: points (0,740), (0,740), (231,600) give a first control point of (46.2, 712) for i
     * = 1.
     */
    private void getCtrlPoint(List<PointF> pointList, int i, PointF ctrlPointF1, PointF ctrlPointF2) {
        ctrlPointF1.x = pointList.get(i).x + CTRL_VALUE_A * (pointList.get(i + 1).x - pointList.get(i - 1).x);
        ctrlPointF1.y = pointList.get(i).y + CTRL_VALUE_B * (pointList.get(i + 1).y - pointList.get(i - 1).y);
        ctrlPointF2.x = pointList.get(i + 1).x - CTRL_VALUE_A * (pointList.get(i + 2).x - pointList.get(i).x);
        ctrlPointF2.y = pointList.get(i + 1).y - CTRL_VALUE_B * (pointList.get(i + 2).y - pointList.get(i).y);
    }


    /**
     * Only ACTION_DOWN is examined, and the view redraws only when the selection changes.
     * Returning false leaves the gesture unclaimed, so its later events do not reach this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (studyViewList != null && studyViewList.size() > 0)
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int position = getShowBitmapPosition(event.getX(), event.getY());
                if (position != -1 && showBitmapPosition != position) {
                    showBitmapPosition = position;
                    invalidate();
                }
            }
        return false;
    }

    /**
     * Converts x to a slot index; column i matches only in slot 2i + 1, with y between one slot
     * width above its top (covering the cap) and the date strip. Example: defWidth 154 and x 250
     * give slot 1, which is column 0.
     */
    private int getShowBitmapPosition(float x, float y) {
        int xPosition = (int) (x / defWidth);
        if (x == 0) {
            return -1;
        }
        int position = -1;
        for (int i = 0; i < studyViewList.size(); i++) {
            StudyViewEntity entity = studyViewList.get(i);
            if (xPosition == (i * 2 + 1) && y >= getHeight() - entity.getScoreY() - defWidth && y <= getHeight() - textHeight) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * Rebuilds at once with the current size and moves the popup back to the last column; before
     * layout the width is 0, so the list stays null and onSizeChanged builds it later.
     */
    public void setData(List<HomeStudyGson.ListBean> list, int showType) {
        this.showType = showType;
        studyList = list;
        initData(getWidth(), getHeight());
        invalidate();
    }
}
