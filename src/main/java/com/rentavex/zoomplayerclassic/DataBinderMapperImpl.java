/*
 * Returns a binding only for a single root view of the activity_player layout whose tag is exactly
 * layout/activity_player_0. The array form, the tag-to-id lookup and the id-to-name lookup always
 * answer null or 0.
 */
package com.rentavex.zoomplayerclassic;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rentavex.zoomplayerclassic.databinding.ActivityPlayerBindingImpl;

/**
 * What the data-binding compiler generates for the app: creates the binding of activity_player,
 * the one data-bound layout, from a root that carries its tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A different layout id gives null, so this mapper makes no binding for it.
        if (layoutId != R.layout.activity_player) {
            return null;
        }
        Object tag = view.getTag();
        // A root without a tag is an error rather than null, because the layout id says the view
        // should carry one.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Only this exact tag matches; any other tag falls through to the exception below.
        if ("layout/activity_player_0".equals(tag)) {
            return new ActivityPlayerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_player is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
