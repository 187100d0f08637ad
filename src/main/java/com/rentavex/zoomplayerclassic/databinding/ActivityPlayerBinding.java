/*
 * A typed handle over the activity_player layout: it holds one final reference for each view with
 * an id and offers static factories that either inflate the layout or wrap a view that was already
 * inflated. The factories without a component argument pass DataBindingUtil's default component to
 * the deprecated overloads. Those overloads hand R.layout.activity_player to
 * ViewDataBinding.inflateInternal or bind, which return the concrete subclass. The fields are set
 * only in the protected constructor, so a subclass must supply every view when it is built.
 */
package com.rentavex.zoomplayerclassic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rentavex.zoomplayerclassic.R;
import com.rentavex.zoomplayerclassic.other.OuterHorizontalScrollView;
import com.rentavex.zoomplayerclassic.other.TouchableFrameLayout;
import com.rentavex.zoomplayerclassic.other.TouchableRelativeLayout;
import com.rentavex.zoomplayerclassic.other.TouchableScrollView;
import com.rentavex.zoomplayerclassic.other.TouchableSurfaceView;
import com.google.android.gms.ads.AdView;

public abstract class ActivityPlayerBinding extends ViewDataBinding {
  @NonNull
  public final AdView adView;

  @NonNull
  public final TouchableRelativeLayout controlContainer;

  @NonNull
  public final AppCompatImageView dropdownMenu;

  @NonNull
  public final LinearLayout durationControls;

  @NonNull
  public final SeekBar durationSlider;

  @NonNull
  public final OuterHorizontalScrollView horizontal;

  @NonNull
  public final TextView leftDuration;

  @NonNull
  public final ImageView lockButton;

  @NonNull
  public final TouchableFrameLayout mainParent;

  @NonNull
  public final LinearLayout mediaControls;

  @NonNull
  public final ImageButton pauseAndPlay;

  @NonNull
  public final TextView pauseView;

  @NonNull
  public final TextView rightDuration;

  @NonNull
  public final TouchableSurfaceView surfaceView;

  @NonNull
  public final AppCompatImageView unlockButton;

  @NonNull
  public final TouchableScrollView vertical;

  @NonNull
  public final SeekBar zoomSlide;

  @NonNull
  public final LinearLayout zoomSlideControls;

  /**
   * Each view argument is stored unchanged in the field of the same name, and the first three go
   * to ViewDataBinding. Callers must keep this parameter order: three LinearLayouts, three
   * TextViews, two SeekBars and two AppCompatImageViews share types, so a swap would still
   * compile.
   */
  protected ActivityPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdView adView, TouchableRelativeLayout controlContainer, AppCompatImageView dropdownMenu,
      LinearLayout durationControls, SeekBar durationSlider, OuterHorizontalScrollView horizontal,
      TextView leftDuration, ImageView lockButton, TouchableFrameLayout mainParent,
      LinearLayout mediaControls, ImageButton pauseAndPlay, TextView pauseView,
      TextView rightDuration, TouchableSurfaceView surfaceView, AppCompatImageView unlockButton,
      TouchableScrollView vertical, SeekBar zoomSlide, LinearLayout zoomSlideControls) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adView = adView;
    this.controlContainer = controlContainer;
    this.dropdownMenu = dropdownMenu;
    this.durationControls = durationControls;
    this.durationSlider = durationSlider;
    this.horizontal = horizontal;
    this.leftDuration = leftDuration;
    this.lockButton = lockButton;
    this.mainParent = mainParent;
    this.mediaControls = mediaControls;
    this.pauseAndPlay = pauseAndPlay;
    this.pauseView = pauseView;
    this.rightDuration = rightDuration;
    this.surfaceView = surfaceView;
    this.unlockButton = unlockButton;
    this.vertical = vertical;
    this.zoomSlide = zoomSlide;
    this.zoomSlideControls = zoomSlideControls;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. root supplies the parent for layout parameters, and the inflated
    // hierarchy is added to root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_player and returns its binding; the type argument
    // only fixes the static return type.
    return ViewDataBinding.<ActivityPlayerBinding>inflateInternal(inflater, R.layout.activity_player, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the returned root view has no parent, so the caller
    // must attach it, e.g. through setContentView(binding.getRoot()).
    return ViewDataBinding.<ActivityPlayerBinding>inflateInternal(inflater, R.layout.activity_player, null, false, component);
  }

  public static ActivityPlayerBinding bind(@NonNull View view) {
    // Wraps an existing activity_player view instead of inflating a new one, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the ViewDataBinding returned for this layout id.
    return (ActivityPlayerBinding)bind(component, view, R.layout.activity_player);
  }
}
