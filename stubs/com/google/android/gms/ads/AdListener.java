package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener, which can't be had here. The stand-in AdView never
 * loads an ad, so onAdLoaded is never called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
