/*
 * Turns the ViewPager's own touch handling on or off through one static flag. When it is off, both
 * touch hooks report the event as unhandled without passing it to ViewPager.
 */
package com.renmevik.hdgold.main.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class SplViewPager extends ViewPager {

    /**
     * Static, so one call to setPageingEnabled changes every instance at once, including pagers
     * created later.
     */
    private static boolean pageingEnabled = true;

    public SplViewPager(Context context) {
        super(context);
    }

    public SplViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setPageingEnabled(boolean enabled) {
        pageingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pageingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pageingEnabled && super.onInterceptTouchEvent(event);
    }
}
