/*
 * Reads a bitmap from a file, and writes a bitmap to a caller-supplied stream as PNG. Both methods
 * log any exception and return null or false instead of throwing, and each closes the stream it
 * opened or wrapped.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.disk.rw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.IoUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class BitmapReaderWriterDisk extends ReaderWriterDisk<Bitmap> {

    @Override
    public Bitmap get(File file) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            // decodeStream returns null when the bytes are not a decodable image, so callers must
            // treat null as a miss as well as an error.
            Bitmap bitmap = BitmapFactory.decodeStream(fin);
            return bitmap;
        } catch (Exception e) {
            Lg.e("Exception", e);
        } finally {
            IoUtil.safeClose(fin);
        }
        return null;
    }

    @Override
    public boolean put(OutputStream os, Bitmap bitmap) {
        BufferedOutputStream bos = null;
        try {
            // Closing bos in the finally block also closes os, so the caller must not write to os
            // afterwards.
            bos = new BufferedOutputStream(os, 32 * 1024);
            // PNG is lossless, so the quality value 100 has no effect; the result is compress's
            // own success flag, and a null bitmap lands in the catch and yields false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (Exception e) {
            Lg.e("Exception", e);
        } finally {
            IoUtil.safeClose(bos);
        }
        return false;
    }
}
