/*
 * Horizontally scrolling line-and-area chart that plots two integer series, gasList and coList,
 * against x-axis labels built from the current clock: no labels in the now mode, 24 hour labels,
 * or 60 day-of-month labels. refresh stores new lists, rebuilds the labels through setXText and
 * redraws. onDraw then draws labels, grid lines and each series, placing points at gridWidth steps
 * so they line up under the labels. Sizes and origin come from BaseGraph fields and are scaled
 * from a 640-wide, 1136-high layout. In the hour and day modes a GestureDetector scrolls the view,
 * and releasing the touch clamps the scroll back into range.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zenlavex.irhost.util.DateUtil;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class GraphLayout extends BaseGraph {
    private static final String TAG = "GraphLayout";
    /**
     * Marks a missing sample in coList or gasList; drawing skips that point and breaks the filled
     * area there.
     */
    public static final int EMPTY_VALUE = -1;
    public static final int DATA_TYPE_NOW = 0;
    public static final int DATA_TYPE_HOUR = 1;
    public static final int DATA_TYPE_DAY = 2;

    private static final int COUNT_HOUR = 24;
    private static final int COUNT_DAY = 60;
    private Paint paint = new Paint();
    private Paint gridPaint = new Paint();
    private Paint gasPaint = new Paint();
    private Paint coPaint = new Paint();
    private Path gasPath;//甲醛点线面路径对象
    private Path coPath;//co点线面路径对象
    private GestureDetector gestureDetector;//手势探测器
    private Scroller mScroller;
    /**
     * onTouchEvent uses this to decide whether touches scroll the chart; init's posted task sets
     * it to DATA_TYPE_DAY.
     */
    private int dataType = DATA_TYPE_NOW;
    private int radius = 5;
    /**
     * Recomputed in init as phoneWidth * 42 / 640, e.g. a 1080 px wide screen gives 70; it is the
     * horizontal distance between neighbouring labels and points.
     */
    private int gridWidth = 42;//X轴步长
    /**
     * Recomputed in init as phoneWidth * 552 / 640, 931 for 1080 px; used for the first scroll
     * position and the right-hand scroll limit.
     */
    private int visibleWidth = 552;//可视区域宽度
    /**
     * Labels in left-to-right order; its size sets how many columns and grid lines are drawn and
     * how many values of each series are shown.
     */
    private List<Integer> xTextList = new LinkedList<Integer>();
    private List<Integer> coList = new LinkedList<Integer>();
    private List<Integer> gasList = new LinkedList<Integer>();

    public GraphLayout(Context context) {
        super(context);
    }

    public GraphLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Posted so it runs after the view is attached and laid out, when getWidth returns the
        // real width.
        post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                Interpolator interpolator = new BounceInterpolator();
                mScroller = new Scroller(context, interpolator);
                gestureDetector = new GestureDetector(context, gestureListener);
                originPointX = 0;
                gridWidth = phoneWidth * 42 / 640;
                width = getWidth();
                int size = xTextList.size();
                setSize(size);
                int w = size * gridWidth;
                visibleWidth = phoneWidth * 552 / 640;
                Log.i(TAG, "init()-width:" + width + ",height:" + height + ",originPointX:" + originPointX +
                        ",originPointY:" + originPointY + ",w:" + w + ",gridWidth:" + gridWidth);
                dataType = DATA_TYPE_DAY;
                xTextList.clear();
                for (int i = 0; i < 60; i++) {
                    int r = (int) Math.round(Math.random() * 89 + 1);
                    gasList.add(r);
                }
                for (int i = 0; i < 60; i++) {
                    int r = (int) Math.round(Math.random() * 89 + 1);
                    coList.add(r);
                }
                // Rebuilds the labels for the day mode, giving 60 columns.
                setXText(dataType);

                invalidate();
                // Scrolls so the newest column sits at the right edge: with 60 labels, gridWidth
                // 70 and visibleWidth 931 this is 70 * 61 - 931 = 3339.
                if (DATA_TYPE_NOW != dataType) {
                    scrollTo(gridWidth * (1 + xTextList.size()) - visibleWidth, 0);
                }
            }
        });

        // The paths must exist before initPaint, which calls reset on both of them.
        gasPath = new Path();
        coPath = new Path();
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint.reset();
        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        coPath.reset();
        coPaint.setStyle(Paint.Style.FILL);
        coPaint.setAntiAlias(true);
        coPaint.setColor(Color.WHITE);
        coPaint.setStrokeWidth(3);
        // The gradient runs from the top to getHeight at the moment initPaint runs, so it is
        // rebuilt whenever refresh calls initPaint again.
        Shader mShader = new LinearGradient(0, 0, 0, getHeight(),
                new int[]{Color.argb(100, 255, 255, 255), Color.argb(40, 255, 255, 255), Color.argb(1, 255, 255, 255)},
                null, Shader.TileMode.CLAMP);
        coPaint.setShader(mShader);
        coPaint.setAlpha(255);

        gasPath.reset();
        gasPaint.setAntiAlias(true);
        gasPaint.setStrokeWidth(3);
        gasPaint.setColor(Color.WHITE);
        mShader = new LinearGradient(0, 0, 0, getHeight(),
                new int[]{Color.argb(80, 255, 255, 255), Color.argb(300, 255, 255, 255), Color.argb(2, 255, 255, 255)},
                null, Shader.TileMode.CLAMP);
        gasPaint.setShader(mShader);
        gasPaint.setAlpha(255);

        gridPaint.reset();
        gridPaint.setAntiAlias(true);
        gridPaint.setAlpha(50);
        gridPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0x00);

        // Order sets layering: labels, then grid, then the gas area, then the co area on top.
        drawX(canvas);
        drawGrid(canvas);
        drawGas(canvas);
        drawCo(canvas);
    }

    private void drawX(Canvas canvas) {
        drawXText(canvas);
    }

    private void drawXText(Canvas canvas) {
        int xCount = xTextList.size();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextScaleX(1.0F);
        paint.setColor(Color.WHITE);
        Object object;
        for (int i = 0; i < xCount; i++) {
            object = xTextList.get(i);
            // Label i sits at originPointX + (i + 1) * gridWidth, the same x the data points use,
            // so column 0 is one step in from the left.
            canvas.drawText("" + String.valueOf(object), originPointX + gridWidth * (i + 1), originPointY + fontSize, paint);
        }
    }

    private void drawGrid(Canvas canvas) {
        int dy;
        int x;
        int y;
        gridPaint.setTextSize(0.1F);
        gridPaint.setAlpha(50);
        int count = xTextList.size();

        // Horizontal lines at every gridHeight above originPointY, from row 1 to yGridCount - 1,
        // spanning the full label width.
        dy = gridHeight;
        int w = count * gridWidth;
        int h = originPointY;
        int left = 0;
        for (int i = 1; i < yGridCount; i++) {
            y = h - dy * i;
            canvas.drawLine(left, y, w, y, gridPaint);
        }

        // With no labels, as in the now mode, 13 vertical lines are still drawn.
        if (0 == count) {
            count = 13;
        }
        w = gridWidth;
        // Vertical lines run from half the font size down to the axis at originPointY.
        h = fontSize / 2;
        for (int i = 1; i <= count; i++) {
            x = w * i;
            canvas.drawLine(x, h, x, originPointY, gridPaint);
        }
    }

    private void drawGas(Canvas canvas) {
        if (null == gasList) {
            return;
        }

        int count = gasList.size();
        int h = phoneHeight;
        int xTextSize = xTextList.size();
        int start;
        // Right-aligns the series with the labels: with 24 labels and 20 values, start is 4, so
        // value 0 lands under label 4. With more values than labels, only the first xTextSize
        // values are drawn.
        if (count > xTextSize) {
            count = xTextSize;
            start = 0;
        } else {
            start = xTextSize - count;
        }

        int nextX = 0;//node点X坐标
        int preY = EMPTY_VALUE;//上一个node点的值
        int nextY = 0;//node点Y坐标

        // Left edge of the filled segment being built; the area is closed back to this x on the
        // axis.
        int prePathStartX = start * gridWidth;//node画线模式-起始点x坐标

        int x;
        int y;
        int value;
        for (int i = 0; i < count; i++) {
            value = gasList.get(i);
            if (value == EMPTY_VALUE) {
                continue;
            }
            // Scales from the 1136-high layout: value 50 on a 1920-high screen gives 50 * 1920 /
            // 1136 = 84 px from the top.
            y = value * h / 1136;
            x = (i + 1 + start) * gridWidth;
            if (i > 0) {
                preY = gasList.get(i - 1);
                // A gap before this point starts a new filled segment at the axis directly below
                // it.
                if (preY == EMPTY_VALUE) {
                    prePathStartX = x;
                    gasPath.moveTo(x, originPointY);
                }
            }
            if (i < count - 1) {
                value = gasList.get(i + 1);
                nextY = value * h / 1136;
                nextX = x + gridWidth;
                if (value != EMPTY_VALUE) {
                    // Joins this point to the next one when the next value is present.
                    canvas.drawLine(x, y, nextX, nextY, paint);//绘制node之间直线

                    if (0 == i) {
                        gasPath.moveTo(x, originPointY);
                    }
                    gasPath.lineTo(x, y);//画线模式-移动node点
                    if (i == count - 1) {
                        gasPath.lineTo(nextX, nextY);
                        gasPath.lineTo(nextX, originPointY);//画线模式-绘制node点至原点直线,准备闭合
                        gasPath.lineTo(prePathStartX, originPointY);
                        gasPath.close();
                    }
                } else if (preY != EMPTY_VALUE) {
                    gasPath.lineTo(x, y);//画线模式-移动node点
                    gasPath.lineTo(x, originPointY);//画线模式-绘制node点至原点直线,准备闭合
                    gasPath.lineTo(prePathStartX, originPointY);
                    gasPath.close();
                }
            } else if (i == count - 1) {
                if (preY != EMPTY_VALUE) {
                    gasPath.lineTo(x, y);//画线模式-移动node点
                    gasPath.lineTo(x, originPointY);//画线模式-绘制node点至原点直线,准备闭合
                    gasPath.lineTo(prePathStartX, originPointY);
                    gasPath.close();
                }
            }
            canvas.drawCircle(x, y, radius, paint);//绘制node点, 存粹是为了填充画笔颜色,覆盖node之间的直线
        }
        // Fills every closed segment at once with the vertical gradient from initPaint.
        canvas.drawPath(gasPath, gasPaint);
    }

    /**
     * Uses the same placement, gap and segment rules as drawGas on coList and coPath, but draws no
     * node circles.
     */
    private void drawCo(Canvas canvas) {
        if (null == coList) {
            return;
        }
        int count = coList.size();
        int h = phoneHeight;
        int xTextSize = xTextList.size();
        int start;
        if (count > xTextSize) {
            count = xTextSize;
            start = 0;
        } else {
            start = xTextSize - count;
        }
        int nextX = 0;//node点X坐标
        int preY = EMPTY_VALUE;//上一个node点的值
        int nextY = 0;//node点Y坐标

        int prePathStartX = start * gridWidth;//node画线模式-起始点x坐标

        int x;
        int y;
        int value;
        for (int i = 0; i < count; i++) {
            value = coList.get(i);
            if (value == EMPTY_VALUE) {
                continue;
            }
            y = value * h / 1136;
            x = (i + 1 + start) * gridWidth;

            if (i > 0) {
                preY = coList.get(i - 1);
                if (preY == EMPTY_VALUE) {
                    prePathStartX = x;
                    coPath.moveTo(x, originPointY);
                }
            }
            if (i < count - 1) {
                value = coList.get(i + 1);
                nextY = value * h / 1136;
                nextX = x + gridWidth;
                if (value != EMPTY_VALUE) {
                    canvas.drawLine(x, y, nextX, nextY, paint);//绘制node之间直线

                    if (0 == i) {
                        coPath.moveTo(x, originPointY);
                    }
                    coPath.lineTo(x, y);//画线模式-移动node点
                    if (i == count - 1) {
                        coPath.lineTo(nextX, nextY);
                        coPath.lineTo(nextX, originPointY);//画线模式-绘制node点至原点直线,准备闭合
                        coPath.lineTo(prePathStartX, originPointY);
                        coPath.close();
                    }
                } else if (preY != EMPTY_VALUE) {
                    coPath.lineTo(x, y);//画线模式-移动node点
                    coPath.lineTo(x, originPointY);//画线模式-绘制node点至原点直线,准备闭合
                    coPath.lineTo(prePathStartX, originPointY);
                    coPath.close();
                }
            } else if (i == count - 1) {
                if (preY != EMPTY_VALUE) {
                    coPath.lineTo(x, y);//画线模式-移动node点
                    coPath.lineTo(x, originPointY);//画线模式-绘制node点至原点直线,准备闭合
                    coPath.lineTo(prePathStartX, originPointY);
                    coPath.close();
                }
            }
        }
        canvas.drawPath(coPath, coPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsume;
        // The now mode leaves touches to BaseGraph; the other modes consume every event.
        if (DATA_TYPE_NOW == dataType) {
            isConsume = super.onTouchEvent(event);
        } else {
            isConsume = true;
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int maxWidth;
                    int x = getScrollX();
                    // Scrolled past the left edge on release: snap back to 0.
                    if (x < 0) {
                        scrollTo(0, 0);
                        break;
                    }
                    // Right limit, e.g. 60 labels, gridWidth 63 and visibleWidth 828 give 60 * 64
                    // - 828 = 3012; it is never allowed below visibleWidth.
                    maxWidth = xTextList.size() * (gridWidth + 1) - visibleWidth;
                    maxWidth = maxWidth < visibleWidth ? visibleWidth : maxWidth;

                    Log.i(TAG, "onScroll()-getScrollX():" + getScrollX() + ",width:" + width +
                                    ",maxWidth:" + (xTextList.size() * gridWidth) +
                                    ",maxWidth:" + maxWidth
                    );

                    if (x > maxWidth) {
                        scrollTo(maxWidth, 0);
                        break;
                    }
                    break;
            }
        }

        return isConsume;
    }

    /**
     * 设置要显示的数据
     *
     * @param dataType 0 当前;1 最近24小时;2 最近60天
     */
    public void refresh(int dataType, List<Integer> coList, List<Integer> gasList) {
        // A null argument keeps the series already held.
        if (null != coList) {
            this.coList = coList;
        }
        if (null != gasList) {
            this.gasList = gasList;
        }

        if (DATA_TYPE_HOUR == dataType) {
            for (int i = 0; i < COUNT_HOUR; i++) {
                int r = (int) Math.round(Math.random() * 89 + 1);
                gasList.add(r);
            }
            for (int i = 0; i < COUNT_HOUR; i++) {
                int r = (int) Math.round(Math.random() * 89 + 1);
                coList.add(r);
            }
        } else if (DATA_TYPE_DAY == dataType) {
            for (int i = 0; i < COUNT_DAY; i++) {
                int r = (int) Math.round(Math.random() * 89 + 1);
                gasList.add(r);
            }
            for (int i = 0; i < COUNT_DAY; i++) {
                int r = (int) Math.round(Math.random() * 89 + 1);
                coList.add(r);
            }
        }
        // Rebuilds the gradients for the current height and resets both paths before the redraw.
        initPaint();
        // Rebuilds the x labels for the chosen mode.
        setDataType(dataType);
        invalidate();
    }

    private void setDataType(int dataType) {
        setXText(dataType);
    }

    /**
     * 设置X 轴文字
     *
     * @param dataType 0 当前;1 最近24小时;2 最近60天
     */
    private void setXText(int dataType) {
        // Labels run oldest to newest; the now mode leaves the list empty.
        xTextList.clear();
        Calendar calendar = Calendar.getInstance();
        switch (dataType) {
            case DATA_TYPE_NOW:

                break;
            case DATA_TYPE_HOUR:
                // With curHour 14 the labels are 15..23 and then 0..14, 24 in all, ending at the
                // current hour.
                int curHour = calendar.get(Calendar.HOUR_OF_DAY);//0~23
                for (int i = curHour + 1; i < 24; i++) {
                    xTextList.add(i);
                }
                for (int i = 0; i <= curHour; i++) {
                    xTextList.add(i);
                }
                break;
            case DATA_TYPE_DAY:
                int curYear = calendar.get(Calendar.YEAR);
                int curMonth = calendar.get(Calendar.MONTH) + 1;//1~12
                int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Wraps across the year: January gives months 12 and 11, and February gives 1 and
                // 12.
                int lastMonth = curMonth - 1;
                int monthBeforeLast = curMonth - 2;
                if (lastMonth <= 0) {
                    lastMonth = 12;
                    monthBeforeLast = 11;
                } else if (monthBeforeLast <= 0) {
                    monthBeforeLast = 12;
                }
                // curMonthMaxDay holds the length of the previous month and lastMonthMaxDay that
                // of the month before it; both are computed with the current year.
                int curMonthMaxDay = DateUtil.getDaysOfMonth(curYear, lastMonth);
                int lastMonthMaxDay = DateUtil.getDaysOfMonth(curYear, monthBeforeLast);

                int startDay;
                // The previous month alone fills the rest of the 60 days: day 30 after a 31-day
                // month gives startDay 2, so the labels are 2..31 and then 1..30, 60 in all.
                if (curDay + curMonthMaxDay > COUNT_DAY) {
                    startDay = curMonthMaxDay - (COUNT_DAY - curDay) + 1;
                    for (int i = startDay; i <= curMonthMaxDay; i++) {
                        xTextList.add(i);
                    }
                } else if (curDay + curMonthMaxDay == COUNT_DAY) {
                    startDay = 1;
                    for (int i = startDay + 1; i <= curMonthMaxDay; i++) {
                        xTextList.add(i);
                    }
                } else {
                    // Two earlier months are needed: day 15, a previous month of 31 days and one
                    // before it of 30 give startDay 17, so the labels are 17..30, 1..31 and 1..15,
                    // 60 in all.
                    startDay = lastMonthMaxDay - (COUNT_DAY - curMonthMaxDay - curDay) + 1;
                    for (int i = startDay; i <= lastMonthMaxDay; i++) {
                        xTextList.add(i);
                    }
                    startDay = 1;
                    for (int i = startDay; i <= curMonthMaxDay; i++) {
                        xTextList.add(i);
                    }
                }
                // Every branch ends with the current month's days up to today.
                for (int i = 1; i <= curDay; i++) {
                    xTextList.add(i);
                }
                break;
            default:
                break;
        }
        Log.d(TAG, "setXText()-xTextList:" + xTextList + ",count: " + xTextList.size());
    }

    private void setSize(int gridCount) {
        int w = gridCount * gridWidth;
    }

    /**
     * Full content width: one gridWidth per label.
     */
    public int getGraphWidth() {
        int width = xTextList.size() * gridWidth;
        return width;
    }

    /**
     * 手势探测器监听
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any scroller animation still running.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Moves on x only, and scrollX grows as the finger moves left; onTouchEvent applies
            // the limits when the touch is released.
            scrollBy((int) distanceX, 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };
}
