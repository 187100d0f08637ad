/*
 * ScrollView whose performClick returns the base result unchanged, unlike the other touchable
 * views, which always return true. The XML constructors store a LayoutInflater and call an empty
 * init hook; the context-only constructor leaves mInflater null.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;

public class TouchableScrollView extends ScrollView {
    LayoutInflater mInflater;
    public TouchableScrollView(Context context) {
        super(context);
    }

    public TouchableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mInflater = LayoutInflater.from(context);

        init();
    }

    public TouchableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = LayoutInflater.from(context);

        init();
    }

    public void init() {
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
