/*
 * FrameLayout whose performClick runs the base behaviour but always reports the click as handled.
 * The XML constructors keep a LayoutInflater and call an empty init hook; the one-argument
 * constructor does neither, so mInflater stays null there.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class TouchableFrameLayout extends FrameLayout {
    LayoutInflater mInflater;
    public TouchableFrameLayout(Context context) {
        super(context);
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mInflater = LayoutInflater.from(context);

        init();
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs) {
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

}
