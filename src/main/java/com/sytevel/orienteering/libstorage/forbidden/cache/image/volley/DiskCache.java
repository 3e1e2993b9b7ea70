/*
 * Stores Volley images as PNG files in a directory, one file per key. The getBitmap and putBitmap
 * pair names each file from FileCache.decodeKey of the key, while getBitmapCache and
 * putBitmapCache name it from the key's MD5 code. Because the two pairs use separate naming, each
 * read should go with the write of the same pair. Reads return null on a missing, empty or
 * undecodable file, and writes log and swallow a file that cannot be opened.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.image.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.android.volley.toolbox.ImageLoader;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FileUtils;
import com.sytevel.orienteering.commlib.utils.MD5Util;
import com.sytevel.orienteering.libstorage.forbidden.cache.legacy.FileCache;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DiskCache implements ImageLoader.ImageCache {
    /**
     * Used by both write methods; PNG keeps the images lossless.
     */
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * Fixed to IMAGE_COVER; only its extension is used, appended to every file name.
     */
    private FileCache.CacheType cacheType;
    /**
     * Directory prefix joined to file names by plain concatenation, so it must end with a path
     * separator; for example "/data/c/" and the name "k" give "/data/c/k" plus the extension.
     */
    private String cachePath;

    public DiskCache(String cachePath) {
        this.cacheType = FileCache.CacheType.IMAGE_COVER;
        // This directory and the cachePath argument directory are created; files are then read
        // and written under the cachePath argument.
        this.cachePath = Environment.getExternalStorageDirectory() + "/LinkMeCache/";
        FileUtils.createIfNoExists(this.cachePath);
        this.cachePath = cachePath;
        // Makes sure the directory actually used for reads and writes exists before any write
        // opens a file in it.
        FileUtils.createIfNoExists(this.cachePath);
    }

    @Override
    @Deprecated
    public Bitmap getBitmap(String key) {
        // The key is replaced by FileCache's decoded form before the path is built; putBitmap
        // applies the same step, so both methods reach the same file.
        key = FileCache.decodeKey(key);
        String pathName = cachePath + key + cacheType.extension;
        Bitmap bitmap = null;
        try {
            byte[] b = FileUtils.readBytes(pathName);
            // An absent file or zero bytes leaves bitmap null, which the ImageLoader treats as a
            // cache miss.
            if (b != null && b.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        } catch (Exception e) {
            Lg.e("Exception", e);
        }
        return bitmap;
    }

    /**
     * Performs the same read as getBitmap but names the file by the MD5 of the key, so it pairs
     * only with putBitmapCache.
     */
    public Bitmap getBitmapCache(String key) {
        /* file name is the MD5 of the key */
        String pathName = cachePath + MD5Util.getMD5Code(key) + cacheType.extension;
        Bitmap bitmap = null;
        try {
            byte[] b = FileUtils.readBytes(pathName);
            if (b != null && b.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        } catch (Exception e) {
            Lg.e("Exception", e);
        }
        return bitmap;
    }

    @Override
    @Deprecated
    public void putBitmap(String key, Bitmap bitmap) {
        // Must match getBitmap's naming exactly, or stored files are never found.
        key = FileCache.decodeKey(key);
        String pathName = cachePath + key + cacheType.extension;
        OutputStream outputStream = null;
        try {
            // Opening the file creates or truncates it; a missing directory gives
            // FileNotFoundException, which is logged, and the image is not stored.
            outputStream = new BufferedOutputStream(new FileOutputStream(pathName), 8 * 1024);
            // The boolean from compress is not checked, and a null bitmap throws
            // NullPointerException out to the caller after the stream is closed.
            bitmap.compress(DISK_IMAGECACHE_COMPRESS_FORMAT, 100, outputStream);
        } catch (FileNotFoundException e) {
            Lg.e("FileNotFoundException", e);
        } finally {
            // Closing flushes the 8 KB buffer to the file; an IOException on close is dropped.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * MD5-named counterpart of putBitmap, with the same open, compress and close steps and the
     * same failure handling.
     */
    public void putBitmapCache(String key, Bitmap bitmap) {
        /* file name is the MD5 of the key */
        String pathName = cachePath + MD5Util.getMD5Code(key) + cacheType.extension;
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(pathName), 8 * 1024);
            bitmap.compress(DISK_IMAGECACHE_COMPRESS_FORMAT, 100, outputStream);
        } catch (FileNotFoundException e) {
            Lg.e("FileNotFoundException", e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

}
