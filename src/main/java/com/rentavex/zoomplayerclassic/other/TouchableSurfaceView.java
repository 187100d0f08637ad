/*
 * SurfaceView that reports every performClick as handled, keeps default touch handling, and stores
 * a RelativeLayout passed to setRelativeLayoutWithControls. Like the other touchable views, its
 * two XML constructors store a LayoutInflater and call an empty init hook, while the context-only
 * constructor skips both and leaves mInflater null.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public class TouchableSurfaceView extends SurfaceView {
    LayoutInflater mInflater;
    RelativeLayout relativeLayout;
    public TouchableSurfaceView(Context context) {
        super(context);
    }

    public TouchableSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mInflater = LayoutInflater.from(context);

        init();
    }

    public TouchableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = LayoutInflater.from(context);

        init();
    }

    public void init() {
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setRelativeLayoutWithControls(RelativeLayout relativeLayout) {
        this.relativeLayout=relativeLayout;
    }
    
    /**
     * Adds nothing to the default; touch handling is exactly SurfaceView's.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
