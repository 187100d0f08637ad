/*
 * Horizontal scroll view that shares each touch with an inner vertical TouchableScrollView, so one
 * gesture can scroll both ways. Both touch methods let the superclass handle the event first, then
 * pass a copy to scrollView with x shifted by the current horizontal scroll, and report the event
 * as handled. scrollView must be set before touches arrive; otherwise the forward throws, the
 * exception is printed, and true is still returned.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class OuterHorizontalScrollView extends HorizontalScrollView {

    public TouchableScrollView scrollView;

    public OuterHorizontalScrollView(Context context) {
        super(context);
    }

    public OuterHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    public OuterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Returning true on every event makes this view take the whole gesture, so onTouchEvent
     * receives the rest of it and forwards it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            super.onInterceptTouchEvent(ev);

            // Mimic inherited scrolls
            MotionEvent forward = MotionEvent.obtain(ev.getDownTime(),
                    ev.getEventTime(),
                    ev.getAction(),
                    ev.getX() + getScrollX(),
                    ev.getY(),
                    ev.getMetaState());

            scrollView.onInterceptTouchEvent(forward);
            // obtain draws from a shared pool; recycle returns the copy once the synchronous call
            // is done.
            forward.recycle();
        }
        catch (Exception ex){ex.printStackTrace();}
            // Declare they've been handled
        return true;

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try{
            super.onTouchEvent(event);

            // Mimic inherited scrolls
            MotionEvent forward = MotionEvent.obtain(event.getDownTime(),
                    event.getEventTime(),
                    event.getAction(),
                    event.getX() + getScrollX(),
                    event.getY(),
                    event.getMetaState());
           
            // Dispatches the full event to the inner view so it scrolls as well, not just sees the
            // intercept check.
            scrollView.dispatchTouchEvent(forward);
            forward.recycle();

            // Declare they've been handled
        }
        catch (Exception ex){ex.printStackTrace();}


        return true;
    }
    /**
     * Passes the click on to the inner scroll view as well.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        scrollView.performClick();
        return true;
    }
}
