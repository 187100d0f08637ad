/*
 * Serializable wrapper that stores a Bitmap as PNG bytes, so it can pass through Java
 * serialization and be decoded again later.
 */
package com.rentavex.zoomplayerclassic.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class SerialBitmap implements Serializable
{
    byte[] bitmapBytes;

    public void serializeBitmap(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        bitmapBytes = stream.toByteArray();
    }

    /**
     * Returns null until serializeBitmap has stored bytes.
     */
    public Bitmap deserializeBitmap() throws IOException, ClassNotFoundException {
        if(bitmapBytes !=null)
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        return null;
    }


}
