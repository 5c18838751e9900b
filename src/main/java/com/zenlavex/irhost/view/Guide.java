/*
 * Builds a three-page swipe guide on a supplied ViewPager and keeps a row of indicator images in
 * step with the selected page. The constructor makes two full-size image pages plus an inflated
 * last page, decodes only the first page's bitmap, and attaches an adapter and a GuideListener. On
 * each selection the listener moves the highlighted indicator and fills that page's image through
 * getBitmapByPosition, which caches decoded bitmaps in soft references. clearResource recycles
 * those bitmaps and drops the page image views, so it belongs after the pager is no longer in use.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlavex.irhost.adapter.GuideAdapter;
import com.zenlavex.smartcontrol.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Covers the deprecated FILL_PARENT constant and the purgeable decode options used below.
 */
@SuppressWarnings("deprecation")
public class Guide {

    private final Resources mRes;

    private GuideOneView guideOneView;

    private GuideTwoView guideTwoView;

    /**
     * Indicator currently drawn as selected; it starts as the first entry so the first page change
     * dims it before lighting the new one.
     */
    private ImageView oldImageView;

    /**
     * Soft cache for the first page's bitmap; the collector may clear it under memory pressure,
     * and getBitmapByPosition then decodes the image again.
     */
    private SoftReference<Bitmap> sr01;

    private SoftReference<Bitmap> sr02;

    private SoftReference<Bitmap> sr03;

    private ImageView g01_iv;

    private ImageView g02_iv;

    private ImageView g03_iv;

    /**
     * Indicator images indexed by page position; the constructor reads entry 0 and the listener
     * reads entries 0 to 2, so the array needs at least three entries.
     */
    private ImageView[] balls_iv;

    public Guide(Context context, ViewPager guidePagers, ImageView[] ivs, boolean isShowEnterView) {
        System.gc();
        mRes = context.getResources();
        balls_iv = ivs;
        oldImageView = balls_iv[0];
        LayoutInflater inflater = LayoutInflater.from(context);
        List<View> list = new ArrayList<View>();

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
        );
        //第一页
        g01_iv = new ImageView(context);
        g01_iv.setLayoutParams(mParams);
        g01_iv.setScaleType(ImageView.ScaleType.FIT_XY);

        //第二页
        g02_iv = new ImageView(context);
        g02_iv.setLayoutParams(mParams);
        g02_iv.setScaleType(ImageView.ScaleType.FIT_XY);

        // Only the first page is decoded up front; the other two images stay empty until their
        // page, or the page before the last, is selected.
        g01_iv.setImageBitmap(getBitmapByPosition(0));
        list.add(g01_iv);
        list.add(g02_iv);
        // The last page comes from a layout holding its own image view and an enter button.
        View view = inflater.inflate(R.layout.guide_enter, null);
        g03_iv = (ImageView) view.findViewById(R.id.guide03_iv);
        list.add(view);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (!isShowEnterView) {
            Button enterBtn = (Button) view.findViewById(R.id.enter_btn);
            enterBtn.setVisibility(View.INVISIBLE);
        }
        GuideAdapter guideAdapter = new GuideAdapter(list);
        guidePagers.setAdapter(guideAdapter);
        guidePagers.setOnPageChangeListener(new GuideListener());
    }

    /**
     * Decodes a raw image resource with RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888,
     * so a 720 by 1280 image takes about 1.8 MB rather than 3.7 MB.
     */
    private Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inJustDecodeBounds = false;
        //获取资源图片
        InputStream is = mRes.openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // Closing in finally releases the stream even when decoding throws; a failing close is
            // ignored.
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Recycles all three cached bitmaps and nulls the page image views; the listener dereferences
     * those views, so no page selection may follow this call.
     */
    public void clearResource() {
        destroyBitmap(sr01);
        destroyBitmap(sr02);
        destroyBitmap(sr03);
        if (g01_iv != null) {
            g01_iv.destroyDrawingCache();
            g01_iv = null;
        }
        if (g02_iv != null) {
            g02_iv.destroyDrawingCache();
            g02_iv = null;
        }
        if (g03_iv != null) {
            g03_iv.destroyDrawingCache();
            g03_iv = null;
        }
    }

    /**
     * Accepts null, skips a bitmap already recycled, and clears the reference so a later lookup
     * decodes afresh instead of handing out a recycled bitmap.
     */
    private void destroyBitmap(SoftReference<Bitmap> sr) {
        if (sr != null) {
            Bitmap bitmap = sr.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            sr.clear();
        }
    }


    private Bitmap getBitmap(int imgId) {
        return readBitMap(imgId);
    }

    /**
     * Each case follows one pattern: create the soft reference on first use, reuse its bitmap
     * while it is still reachable, and decode again once it has been cleared. Positions other than
     * 0, 1 and 2 return null.
     */
    private Bitmap getBitmapByPosition(int position) {
        Bitmap b = null;
        switch (position) {
            case 0:
                if (sr01 == null) {
                    sr01 = new SoftReference<Bitmap>(getBitmap(R.drawable.guide_01));
                    b = sr01.get();
                } else {
                    b = sr01.get();
                    if (b == null) {
                        sr01 = new SoftReference<Bitmap>(getBitmap(R.drawable.guide_01));
                        b = sr01.get();
                    }
                }
                break;
            case 1:
                if (sr02 == null) {
                    sr02 = new SoftReference<Bitmap>(getBitmap(R.drawable.guide_02));
                    b = sr02.get();
                } else {
                    b = sr02.get();
                    if (b == null) {
                        sr02 = new SoftReference<Bitmap>(getBitmap(R.drawable.guide_02));
                        b = sr02.get();
                    }
                }
                break;
            case 2:
                if (sr03 == null) {
                    sr03 = new SoftReference<Bitmap>(getBitmap(R.drawable.guide_03));
                    b = sr03.get();
                } else {
                    b = sr03.get();
                    if (b == null) {
                        sr03 = new SoftReference<Bitmap>(getBitmap(R.drawable.guide_03));
                        b = sr03.get();
                    }
                }
                break;
        }
        return b;
    }

    /**
     * Keeps indicators and page images in step with the pager; only onPageSelected does any work.
     */
    class GuideListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float postionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (oldImageView == null) {
                oldImageView = balls_iv[position];
                oldImageView.setImageResource(R.drawable.guide_radio_p);
            } else {
                // Example: swiping from page 0 to page 1 dims entry 0, lights entry 1 and makes
                // entry 1 the one dimmed on the next change.
                oldImageView.setImageResource(R.drawable.guide_radio_n);
                balls_iv[position].setImageResource(R.drawable.guide_radio_p);
                oldImageView = balls_iv[position];
            }
            // Page animations restart only for the views that have been set.
            if (position == 0 && guideOneView != null) {
                guideOneView.startAnim();
            } else if (position == 1 && guideTwoView != null) {
                guideTwoView.startAnim();
            }
            switch (position) {
                case 0:
                    g01_iv.setImageBitmap(getBitmapByPosition(0));
                    break;
                // Selecting the second page also fills the last page's image so it is already
                // drawn when the user swipes on.
                case 1:
                    g02_iv.setImageBitmap(getBitmapByPosition(1));
                    g03_iv.setImageBitmap(getBitmapByPosition(2));
                    break;
                case 2:
                    g03_iv.setImageBitmap(getBitmapByPosition(2));
                    break;
                default:
                    break;
            }
        }
    }
}
