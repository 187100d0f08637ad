/*
 * Checks that a SerialBitmap carries a bitmap through Java object serialization. The bitmap is
 * stored with serializeBitmap, the holder is written to bytes and read back, and deserializeBitmap
 * rebuilds it.
 */
package com.rentavex.zoomplayerclassic.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SerialBitmapTest {

    @Test
    public void keepsABitmapThroughSerialization() throws Exception {
        // A holder that was never given a bitmap yields null rather than an empty image.
        assertNull(new SerialBitmap().deserializeBitmap());
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // Pixel (2,1) is in the last column and the last row, so swapping width and height or
        // losing a row would change it.
        bitmap.setPixel(2, 1, Color.RED);
        SerialBitmap serial = new SerialBitmap();
        serial.serializeBitmap(bitmap);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(serial);
        SerialBitmap read = (SerialBitmap) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Bitmap copy = read.deserializeBitmap();
        assertEquals(3, copy.getWidth());
        assertEquals(2, copy.getHeight());
        assertEquals(Color.RED, copy.getPixel(2, 1));
    }
}
