/*
 * Draws a square grid of cell images and lets the user drag lines between two labelled cells of
 * the same group, reporting each accepted link and a fully covered board through OnPassListener.
 * onMeasure sizes each cell from the available width, scales the cell bitmaps, and calls
 * initPoints, which gives every grid entry its coordinates and copies labels from the list passed
 * to setPointData. A gesture builds one Path across cells that share a row or column with the
 * previous cell, recording cells in selectPoints and currentPoints and the path in paths. onDraw
 * colours covered cells by group and strokes every recorded path. stepBack removes only the most
 * recently accepted link.
 */
package com.alvonor.yctlw.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ConnectPointEntity;
import com.alvonor.yctlw.utils.L;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 连线游戏
 */
public class ConnectGameView extends View {

    /**
     * Indexed [row][column]; each entry's firstPoint is its row and secondPoint its column, and
     * the array is rebuilt at pointCount by pointCount in init and setPointCount.
     */
    private ConnectPointEntity [][]points;    //存储点的二维数组
    private Paint mPaint;
    /**
     * Labelled cells; isContain matches cells against these by row and column, and a gesture is
     * accepted only when its first and last cells return the same index.
     */
    private List<ConnectPointEntity> startPoints = new ArrayList<>();
    /**
     * Gap in pixels counted once per cell in the width and position arithmetic.
     */
    private int padding = getResources().getDimensionPixelOffset(R.dimen.x16);
    private Bitmap mSourceBitmap = null;
    private TextPaint mTextPoint;
    /**
     * A cell in this list cannot start or join another line, and drawPoint draws it with a
     * coloured image.
     */
    private List<ConnectPointEntity> selectPoints = new ArrayList<>(); //存储已选中的点的集合
    /**
     * Each ACTION_DOWN assigns a new list here rather than clearing it, so lastPoints keeps the
     * previous accepted gesture's cells.
     */
    private List<ConnectPointEntity> currentPoints  = new ArrayList<>();
    /**
     * The same mPath object is appended once per joined cell, so one gesture's Path can appear
     * several times; removeAll drops every copy.
     */
    private LinkedList<Path> paths = new LinkedList<>();
    private List<Path> currentPaths = new ArrayList<>();
    private List<Path> lastPaths = new ArrayList<>();
    private OnPassListener onPassListener;
    /**
     * Decoded and scaled in this order by getAllBitmap; drawPoint picks one with the cell's index
     * modulo 6.
     */
    private int []imgs = {R.drawable.green,R.drawable.yellow,R.drawable.bohe,R.drawable.red,R.drawable.zise,R.drawable.blue,R.drawable.coffee};
    /**
     * startIndex is the group of the gesture's first cell, or -1; endIndex is the group of the
     * last selected cell at release; lastFirstPoint and lastSecondPoint hold the row and column of
     * the previously joined cell.
     */
    private int startIndex = -1,endIndex,lastFirstPoint,lastSecondPoint;
    private boolean isEnglish;
    private List<Bitmap>bitmaps;
    /**
     * Label passed to onSingPass: the first cell's value when that cell is flagged English,
     * otherwise the last selected cell's value.
     */
    private String en;
    private Path mPath = new Path();
    private boolean touchable = true;//是否可触摸
    private int imageWidth;
    private int imageHeight;
    private int pointCount;//每行/列点的个数
    private List<ConnectPointEntity> lastPoints;
    /**
     * True only when the current gesture began on an uncovered labelled cell; ACTION_MOVE does
     * nothing while it is false.
     */
    private boolean isContain = true;
    /**
     * Once cleared during a gesture it stays false until ACTION_UP, so the line cannot grow
     * further.
     */
    private boolean isAllowedMove = true;
    private StaticLayout layoutopen;

    public ConnectGameView(Context context) {
        this(context, null);
    }

    public ConnectGameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ConnectGameView);
        // Attribute index 0 gives the cells per row and column, defaulting to 5.
        pointCount = arr.getInt(0, 5);
        arr.recycle();
        init();
    }

    private void init() {
        points = new ConnectPointEntity[pointCount][pointCount];
        mPaint = new Paint();
        mPaint.setStrokeWidth(12);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // The second setStyle replaces FILL, so paths are drawn as 12 px white strokes.
        mPaint.setStyle(Paint.Style.STROKE);

        mTextPoint = new TextPaint();
        mTextPoint.setColor(Color.WHITE);
        mTextPoint.setTextAlign(Paint.Align.CENTER);    //设置文字居中
        mTextPoint.setTextSize(getResources().getDimensionPixelSize(R.dimen.x34));

        mSourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.normal_bg);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingLeft() - getPaddingRight();
        //获取宽度 确定宽度和高度
        imageWidth = (sizeWidth - padding * pointCount) / pointCount;
        // Cells are square: with 600 px of width, a 16 px gap and 5 cells, imageWidth is (600 -
        // 80) / 5 = 104 and imageHeight copies it.
        imageHeight = imageWidth;

        // The colour bitmaps are decoded from resources and scaled again on every measure pass.
        getAllBitmap();

        mSourceBitmap = zoomImg(mSourceBitmap, imageWidth, imageHeight);
        int width = 0;
        int height = 0;
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = sizeWidth;
        } else {
            // Without an exact size the view asks for its cells, their gaps and its padding.
            width = getPaddingLeft() +imageWidth * pointCount + getPaddingRight()+ padding * pointCount;
        }
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = sizeHeight;
        } else {
            height = getPaddingTop() + imageHeight * pointCount + getPaddingBottom() +padding * pointCount;
        }
        //确定当前 图片 点 的坐标 不管是 使用matchParent 还是 wrapContent 都做一次计算

        initPoints();
        setMeasuredDimension(width, height);
    }

        /**
     * 确定当前 图片 点 的坐标
     */
    private void initPoints() {

        for (int i = 0; i < points.length; i++) {
            for (int j = 0; j < points[i].length; j++) {
                if (points[i][j] == null) {
                    points[i][j] = new ConnectPointEntity();
                }

                //确定每一个点的坐标
                points[i][j].firstPoint = i;
                points[i][j].secondPoint = j;
                // This equals j * (imageWidth + padding) + padding; with 104 px cells and a 16 px
                // gap, column 2 starts at 120 * 3 - 104 = 256.
                points[i][j].x = (imageWidth + padding) * (j + 1) - imageWidth;
                points[i][j].y = (imageHeight + padding) * (i + 1) - imageHeight;
            }
        }
        // Each start point's row and column must lie inside the grid, or the lookup below throws
        // ArrayIndexOutOfBoundsException.
        if (startPoints != null && startPoints.size() > 0) {
            for (int i = 0; i < startPoints.size(); i++) {
                Log.i("ConnectGameView", "initPoints: " + startPoints.get(i).firstPoint + " ----" + startPoints.get(i).secondPoint+points.length);
                // Even positions in the list are flagged English and odd positions are not.
                points[startPoints.get(i).firstPoint][startPoints.get(i).secondPoint].isEnglish = (i % 2) == 0 ? true : false;
                points[startPoints.get(i).firstPoint][startPoints.get(i).secondPoint].value = startPoints.get(i).value;
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // When touchable is false the down event goes to View's default handling and no
                // line starts.
                if (touchable){
                    currentPaths.clear();
                    currentPoints = new ArrayList<>();
                    mPath = new Path();    //初始化
                    mPath.reset();
                    ConnectPointEntity temp = inWhichCircle((int)event.getX(),(int)event.getY());
                    // A line starts only on an uncovered cell; a blank or covered cell leaves
                    // isContain false and the gesture is ignored.
                    if (temp != null && !selectPoints.contains(temp)){
                        isEnglish = temp.isEnglish;
                        if (isEnglish){
                            en = temp.value;
                        }
                        startIndex = isContain(temp);
                        if (startIndex != -1){//当前点是起始点
                            if (!currentPoints.contains(temp)){
                                currentPoints.add(temp);
                            }
                            isContain = true;
                            // Lines run between cell centres.
                            mPath.moveTo(temp.x + imageWidth / 2,temp.y + imageHeight / 2);
                            temp.index = startIndex;
                            lastFirstPoint = temp.firstPoint;
                            lastSecondPoint = temp.secondPoint;
                            selectPoints.add(temp);
                            invalidate();
                        }else {
                            isContain = false;
                        }
                    }else{
                        isContain = false;
                    }
                    // Returning true on the down event keeps move and up events coming to this
                    // view.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isContain){
                    // Sliding below the bottom edge of the last row stops the gesture.
                    if (event.getY() > points[pointCount-1][pointCount-1].y + imageHeight){
                        isAllowedMove = false;
                    }
                    ConnectPointEntity temp = inWhichCircle((int)event.getX(), (int)event.getY());
                    if (temp != null && !selectPoints.contains(temp) && isAllowedMove){
                        // A step that changes both row and column, such as from (1,1) to (2,2), is
                        // diagonal and ends the gesture.
                        if (Math.abs(lastFirstPoint - temp.firstPoint) >= 1 && Math.abs(lastSecondPoint - temp.secondPoint) >= 1){
                            isAllowedMove = false;
                        }else {
                            // Blank cells can always be joined; a labelled cell only when its
                            // group equals startIndex.
                            if (currentPoints.size() > 0 && !TextUtils.isEmpty(temp.value)){
                                if (startIndex != isContain(temp)){
                                    isAllowedMove = false;
                                    break;
                                }
                            }
                            mPath.lineTo(temp.x + imageWidth/2, temp.y + imageHeight/2);
                            if (!currentPoints.contains(temp)){
                                currentPoints.add(temp);
                            }
                            temp.index = startIndex;
                            lastFirstPoint = temp.firstPoint;
                            lastSecondPoint = temp.secondPoint;
                            selectPoints.add(temp);
                            currentPaths.add(mPath);
                            paths.add(mPath);
                            // The view redraws while the finger is above the grid's bottom edge.
                            if (event.getY() < points[pointCount-1][pointCount-1].y + imageHeight){
                                invalidate();
                                break;
                            }
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // These are zeroed here and set again from the starting cell on the next down.
                lastFirstPoint = 0;
                lastSecondPoint = 0;
                if (selectPoints.size() > 0){
                    // This is the last cell any gesture added, which is this gesture's last cell
                    // whenever it joined one.
                    endIndex = isContain(selectPoints.get(selectPoints.size()-1));
                }
                // A gesture of fewer than two cells, or ending on a blank cell (endIndex -1) or on
                // another group's cell, is rolled back: its cells leave selectPoints and its path
                // copies leave paths.
                if (currentPoints.size() < 2 || endIndex == -1 || startIndex != endIndex){
                    for (int i = 0; i < currentPoints.size(); i++) {
                        selectPoints.remove(currentPoints.get(i));
                    }
                    currentPoints.clear();
                    if (paths != null && paths.size() >0){
                        paths.removeAll(currentPaths);
                        currentPaths.clear();
                    }

                }else {
                    if (onPassListener != null){
                        // The accepted gesture is remembered for stepBack only when a listener is
                        // set.
                        lastPoints = currentPoints;
                        lastPaths.clear();
                        lastPaths.addAll(currentPaths);
                        if (!isEnglish){
                            en = selectPoints.get(selectPoints.size()-1).value;
                        }
                        onPassListener.onSingPass(en);
                        // When every cell of the grid is covered, onPass follows the single-link
                        // callback.
                        if (selectPoints.size() == pointCount * pointCount){
                            onPassListener.onPass();
                        }
                    }
                }
                // A fresh Path is created on the next down.
                mPath = null;
                isAllowedMove = true;
                invalidate();
        }
        return super.onTouchEvent(event);
    }

     //判断坐标落在哪个点上
    private ConnectPointEntity inWhichCircle(int x, int y) {
        // Returns the first hit in row-major order; hit boxes overlap, so an earlier cell wins a
        // shared spot.
        for (int i = 0; i < points.length; i++) {
            for (int j = 0; j < points[i].length; j++) {
                points[i][j].firstPoint = i;
                points[i][j].secondPoint = j;
                if (isInPoint(points[i][j], x, y)) {
                    return points[i][j];
                }
            }
        }
        return null;
    }

    /**
     * Returns the group index of the start point at the same row and column, or -1 for any
     * unlabelled cell.
     */
    private int isContain(ConnectPointEntity temp){
        for (int i = 0; i <startPoints.size(); i++) {
            if (startPoints.get(i).firstPoint == temp.firstPoint && startPoints.get(i).secondPoint == temp.secondPoint){
                return startPoints.get(i).index;
            }
        }
        return -1;
    }

    //判断坐标是否在该点图片的宽高范围内
    private boolean isInPoint(ConnectPointEntity point, int x, int y) {
        // The box reaches a full cell width on both sides of the left edge: with cells at x 16 and
        // 136 and width 104, a touch at x 100 is within 84 of the first and 36 of the second, and
        // inWhichCircle returns the first.
        return Math.abs(x - point.x) < imageWidth && Math.abs(y - point.y) < imageHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells are drawn first so the lines lie on top of them.
        drawPoint(canvas);
        for (Path path : paths) {   //绘制路线
            canvas.drawPath(path,mPaint);
        }
    }

    private void drawPoint(Canvas canvas) {
        for (int i = 0; i < points.length; i++) {
            for (int j = 0; j < points[i].length; j++) {
                ConnectPointEntity point = points[i][j];
                if (selectPoints.contains(point)){ //如果这个点是触摸的点 那么绘制彩色的
                    canvas.drawBitmap(bitmaps.get(point.index % 6), point.x, point.y, mPaint);
                    if(!TextUtils.isEmpty(point.value)) {
                         // The text is wrapped to the cell width; centre alignment plus the
                         // translate to the cell's centre x centres each line, and startY centres
                         // the block vertically.
                         layoutopen = new StaticLayout(point.value, mTextPoint, imageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                        int startY = point.y + imageHeight/2 - layoutopen.getHeight()/2;
                        canvas.save();
                        canvas.translate(point.x + imageWidth/2, startY);
                        layoutopen.draw(canvas);
                        canvas.restore();
                    }
                }else { //否则绘制灰色的小圈
                    // Uncovered cells use the grey image.
                    canvas.drawBitmap(mSourceBitmap, point.x, point.y, mPaint);
                    if(!TextUtils.isEmpty(point.value)) {
                         layoutopen = new StaticLayout(point.value, mTextPoint, imageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                        int startY = point.y + imageHeight/2 - layoutopen.getHeight()/2;
                        canvas.save();
                        canvas.translate(point.x + imageWidth/2, startY);
                        layoutopen.draw(canvas);
                        canvas.restore();
                    }
                }

            }
        }
    }

    //获取bitmap的数组
    private void getAllBitmap() {
        bitmaps = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            int id = imgs[i];
            Bitmap bmp= BitmapFactory.decodeResource(this.getResources(), id);
            bmp = zoomImg(bmp, imageWidth, imageHeight);
            bitmaps.add(bmp);
        }
    }

    //缩放bitmap
    public Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
        // 获得图片的宽高
        int width = bm.getWidth();
        // Width and height are scaled by separate factors, so the aspect ratio follows the target
        // size; a 200 by 200 image scaled to 104 by 104 uses factor 0.52 on both axes.
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    //回退一步
    public void stepBack(){
        // Only one step can be undone, because lastPoints is emptied below and not refilled until
        // the next accepted gesture.
        if (lastPoints == null || lastPoints.size() <=0){
            L.t(getContext(), "不能再退了");
            return;
        }
        for (int i = 0; i < lastPoints.size(); i++) {
            selectPoints.remove(lastPoints.get(i));
        }
        lastPoints.clear();

        Log.i("ConnectGameView", "stepBack: "+lastPaths.size());
        // A second call finds lastPoints empty and only shows the message.
        if (paths != null && paths.size() >0 && lastPaths != null){
            paths.removeAll(lastPaths);
            lastPaths.clear();
            invalidate();
        }else {
            L.t(getContext(), "不能再退了");
        }
    }

    //设置起始点的集合
    public void setPointData(List<ConnectPointEntity> startPoints){
        // The list itself is kept; its labels reach the grid the next time initPoints runs during
        // measure.
        this.startPoints = startPoints;
    }

    //设置点的个数
    public void setPointCount(int pointCount){
        this.pointCount = pointCount;
        // The new grid holds no entries until the next measure runs initPoints, which the
        // requested layout brings on the next frame.
        points = new ConnectPointEntity[pointCount][pointCount];
        requestLayout();
    }

    //设置监听
    public void setOnPassListener(OnPassListener onPassListener) {
        this.onPassListener = onPassListener;
    }

    /**
     * Checked only on ACTION_DOWN.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again decodes the grey cell bitmap its detach recycled, and measures
        // again so onMeasure scales it to the cell size.
        if (mSourceBitmap.isRecycled()) {
            mSourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.normal_bg);
            requestLayout();
        }
    }

    //销毁bitmap
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSourceBitmap.recycle();
    }

    /**
     * onSingPass gets the label of each accepted link, and onPass fires once all cells are
     * covered.
     */
    public interface OnPassListener{
        void  onSingPass(String s);

        void onPass();
    }

}
