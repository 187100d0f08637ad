/*
 * Concrete binding for activity_player with no bound variables or expressions. Its constructor has
 * mapBindings fill a 19-slot array by walking the root, then hands each slot to the parent
 * constructor by index. After that, a dirty-flag field guarded by this object's lock tracks
 * pending work. invalidateAll raises the flag and requests a rebind, and executeBindings only
 * clears it.
 */
package com.rentavex.zoomplayerclassic.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rentavex.zoomplayerclassic.R;

public class ActivityPlayerBindingImpl extends ActivityPlayerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; for example, R.id.adView goes to
        // slot 10, which the constructor casts to AdView. Slots 0 and 1 are absent, since they
        // hold the root RelativeLayout and controlContainer.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mainParent, 2);
        sViewsWithIds.put(R.id.horizontal, 3);
        sViewsWithIds.put(R.id.vertical, 4);
        sViewsWithIds.put(R.id.surfaceView, 5);
        sViewsWithIds.put(R.id.zoomSlideControls, 6);
        sViewsWithIds.put(R.id.zoomSlide, 7);
        sViewsWithIds.put(R.id.dropdown_menu, 8);
        sViewsWithIds.put(R.id.pauseView, 9);
        sViewsWithIds.put(R.id.adView, 10);
        sViewsWithIds.put(R.id.durationControls, 11);
        sViewsWithIds.put(R.id.leftDuration, 12);
        sViewsWithIds.put(R.id.durationSlider, 13);
        sViewsWithIds.put(R.id.rightDuration, 14);
        sViewsWithIds.put(R.id.media_controls, 15);
        sViewsWithIds.put(R.id.pauseAndPlay, 16);
        sViewsWithIds.put(R.id.lockButton, 17);
        sViewsWithIds.put(R.id.unlockButton, 18);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the array length, covering slots 0 through 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because no observable fields are tracked, which is why
        // onFieldChange always reports no change.
        super(bindingComponent, root, 0
            , (com.google.android.gms.ads.AdView) bindings[10]
            , (com.rentavex.zoomplayerclassic.other.TouchableRelativeLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.SeekBar) bindings[13]
            , (com.rentavex.zoomplayerclassic.other.OuterHorizontalScrollView) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[17]
            , (com.rentavex.zoomplayerclassic.other.TouchableFrameLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.ImageButton) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (com.rentavex.zoomplayerclassic.other.TouchableSurfaceView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (com.rentavex.zoomplayerclassic.other.TouchableScrollView) bindings[4]
            , (android.widget.SeekBar) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            );
        // The views in slots 0 and 1 are not found through the id table, and their tags are
        // cleared once mapping is done.
        this.controlContainer.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, linking the two.
        setRootTag(root);
        // Marks the binding dirty so that the first pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is read and written only under this lock, which is shared with
        // hasPendingBindings and executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules the pass that will call executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so nothing is stored and true is returned for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, the pass only clears the flags, after which
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
