/*
 * Hands out a raw file stream for reading, and copies an input stream into a target stream for
 * writing. Errors are logged and turned into null or false.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.disk.rw;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamReaderWriterDisk extends ReaderWriterDisk<InputStream> {

    @Override
    public InputStream get(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The stream is returned open; the caller owns it and must close it.
            return is;
        } catch (Exception e) {
            Lg.e("Exception", e);
            return null;
        }
    }

    @Override
    public boolean put(OutputStream os, InputStream input) {
        try {
            // Copies until input is exhausted; input is left open for the caller, while os is
            // closed in finally whether or not the copy succeeds.
            IoUtil.copyAllBytes(input, os);
            return true;
        } catch (Exception e) {
            Lg.e("Exception", e);
            return false;
        } finally {
            IoUtil.safeClose(os);
        }
    }
}
