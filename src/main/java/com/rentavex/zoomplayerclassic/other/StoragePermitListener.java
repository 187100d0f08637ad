/*
 * Thread that loops until PermissionUtils reports storage read/write permission for ctx, then runs
 * the given Runnable on this worker thread, not the main thread. setContext must be called before
 * execute, which only starts the thread.
 */
package com.rentavex.zoomplayerclassic.other;

import android.content.Context;

public class StoragePermitListener extends Thread implements Runnable {
    Context ctx;
    Runnable runnable;
    public StoragePermitListener(Runnable runnable) {
        this.runnable = runnable;
    }
    public void setContext(Context context){
        ctx =context;
    }

    @Override
    public void run() {
        super.run();

        // Busy-wait until storage read/write permission is granted
        while (!PermissionUtils.isReadWritePermitted(ctx)){

        }
        runnable.run();
    }
public void execute(){
        start();
}

}
