/*
 * Stand-in for the banner view of com.youth.banner (not served by any registry), built on the support
 * ViewPager: one ImageView page per picture, auto-play turns to the next page, a click gives the position.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class Banner extends ViewPager {

    private boolean mAutoPlay;
    /**
     * This starts at 0 here, so auto-play without setDelayTime turns pages with no pause, whereas
     * the library defaults to 2000 ms.
     */
    private int mDelayTime;
    private List<?> mImages;
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    //翻到下一页
    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            int next = (getCurrentItem() + 1) % mImages.size();
            // This jumps from the last page back to the first without animation, whereas the
            // library loops seamlessly through extra pages at both ends.
            setCurrentItem(next, next != 0);
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This returns nothing here, whereas the library's isAutoPlay and setDelayTime return the
     * Banner for chaining.
     */
    public void isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public void setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
    }

    public Banner start() {
        mHandler.removeCallbacks(mTurnTask);
        setAdapter(new BannerAdapter());
        if (mAutoPlay && mImages.size() > 1) {
            mHandler.postDelayed(mTurnTask, mDelayTime);
        }
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = mImageLoader.createImageView(getContext());
            mImageLoader.displayImage(getContext(), mImages.get(position), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
