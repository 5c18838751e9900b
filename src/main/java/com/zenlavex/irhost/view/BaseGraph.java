/*
 * Base for graph views that derives screen-scaled axis geometry once the view has been laid out,
 * then hands off to the init hook for subclasses. Until that posted step runs, every size and
 * coordinate field is zero.
 */
package com.zenlavex.irhost.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.PhoneUtil;

public class BaseGraph extends View{
    private static final String TAG = BaseGraph.class.getSimpleName();
    /**
     * Half of it is kept above the top grid line when gridHeight is computed.
     */
    protected int fontSize = 22;
    protected int width, height;
    protected int phoneWidth,phoneHeight;
    protected int originPointX,originPointY;
    protected int originRadius = 6;
    protected int yGridCount = 9;
    protected int gridHeight;

    public BaseGraph(Context context) {
        super(context);
        baseInit();
    }

    public BaseGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit();
    }

    public BaseGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseInit();
    }

    private void baseInit(){
        // Posted so that getWidth and getHeight are read after layout, when they are no longer
        // zero.
        post(new Runnable() {
            @Override
            public void run() {
                // 布局完成后计算屏幕尺寸、原点坐标和网格高度
                int sizes[] = PhoneUtil.getScreenPixels((Activity) getContext());
                phoneWidth = sizes[0];
                phoneHeight = sizes[1];
                width = getWidth();
                height = getHeight();
                originPointX = phoneWidth * 48 / 640;//X 轴 原点坐标
                originPointY = height - phoneHeight * 38 / 1136;//y 轴 原点坐标
                // For a 1080x1920 screen and a view height of 600: originPointX is 1080*48/640=81,
                // originPointY is 600-64=536, and gridHeight is (536-11)/9=58.
                gridHeight = (originPointY - fontSize / 2) / yGridCount;

                LogUtil.d(TAG, "init()-width:" + width + ",height:" + height + ",originPointX:" + originPointX + ",originPointY:" + originPointY + ",phoneWidth:" + phoneWidth + ",phoneHeight:" + phoneHeight);

                // Runs only after every geometry field is set, so subclasses can rely on them in
                // init.
                init();
            }
        });
    }

    /**
     * Hook for subclasses, called once from the posted layout step; empty here.
     */
    protected void init(){

    }

}
