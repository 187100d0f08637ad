package com.gun0912.tedpermission;

import android.content.Context;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

/**
 * Stand-in for the older TedPermission.with(Context) entry, which the served TedPermission 3.x
 * lacks: it hands on to the served builder. The served builder takes its context from
 * TedPermissionProvider, which only a started provider sets, so the caller's context is given to
 * it first.
 */
public class TedPermission {

    public static com.gun0912.tedpermission.normal.TedPermission.Builder with(Context context) {
        TedPermissionProvider.context = context;
        return com.gun0912.tedpermission.normal.TedPermission.create();
    }
}
