/*
 * RelativeLayout whose performClick runs the base behaviour and always returns true. The two XML
 * constructors store a LayoutInflater and call the empty init hook, while the context-only
 * constructor skips both and leaves mInflater null.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class TouchableRelativeLayout extends RelativeLayout {
    LayoutInflater mInflater;
    public TouchableRelativeLayout(Context context) {
        super(context);
    }

    public TouchableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mInflater = LayoutInflater.from(context);

        init();
    }

    public TouchableRelativeLayout(Context context, AttributeSet attrs) {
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
