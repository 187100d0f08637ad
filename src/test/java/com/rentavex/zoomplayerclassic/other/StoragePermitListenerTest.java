/*
 * Checks that StoragePermitListener, started before any grant, watches the context's permissions
 * and runs its callback exactly once, only after both read and write storage are granted.
 */
package com.rentavex.zoomplayerclassic.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StoragePermitListenerTest {

    @Test
    public void runsOnceBothStoragePermissionsAreGrantedAndNotBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger runs = new AtomicInteger();
        StoragePermitListener listener = new StoragePermitListener(runs::incrementAndGet);
        listener.setContext(app);
        listener.execute();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With only read granted, the callback must not have run within 300 ms.
        listener.join(300);
        assertEquals(0, runs.get());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits up to ten seconds for the listener to see the write grant and run the callback.
        listener.join(10000);
        assertEquals(1, runs.get());
    }
}
