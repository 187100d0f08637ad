/*
 * Reports whether storage access is fully granted; read alone or write alone still gives false.
 */
package com.rentavex.zoomplayerclassic.other;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * True once both storage permissions are granted to the context.
     */
    public static boolean isReadWritePermitted(Context context) {
        // Both checks must equal PERMISSION_GRANTED; the && makes one denial enough to return
        // false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
