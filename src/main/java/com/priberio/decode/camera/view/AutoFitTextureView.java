/*
 * A TextureView that shrinks its measured size to fit a set width:height ratio inside the space
 * its parent offers. Until a ratio is set it takes the full offered size. setAspectRatio triggers
 * a new layout.
 */
package com.priberio.decode.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 按设定宽高比测量的预览 TextureView
 */
public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置宽高比，例如 (3, 4) 或预览尺寸 (480, 640)
     */
    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero in either part means no ratio is set, which also prevents dividing by zero below.
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * mRatioWidth / mRatioHeight) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            // Example: offered 1080×1200 with ratio 480:640. 1200*480/640 = 900, which is not more
            // than 1080, so the view becomes 900×1200. Integer division rounds down.
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
