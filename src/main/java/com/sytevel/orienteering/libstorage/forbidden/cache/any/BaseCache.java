/*
 * Stores typed values under string keys in two layers: a memory cache and one file per key in a
 * disk folder, both supplied by the subclass through init. Every CacheKey.Key overload unwraps to
 * its String and takes the same path as the String form. Each value type has a reader/writer that
 * turns a file into a value and a value into an output stream. Bytes and strings are layered on
 * the stream reader/writer. All reads and writes meet in getMemoryDisk, getDisk and putDisk, and
 * these find the file through getFile.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.any;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.IoUtil;
import com.sytevel.orienteering.libstorage.ICache;
import com.sytevel.orienteering.libstorage.entity.CacheKey;
import com.sytevel.orienteering.libstorage.forbidden.cache.disk.naming.FileNameGenerator;
import com.sytevel.orienteering.libstorage.forbidden.cache.disk.naming.Md5FileNameGenerator;
import com.sytevel.orienteering.libstorage.forbidden.cache.disk.rw.BitmapReaderWriterDisk;
import com.sytevel.orienteering.libstorage.forbidden.cache.disk.rw.InputStreamReaderWriterDisk;
import com.sytevel.orienteering.libstorage.forbidden.cache.disk.rw.ReaderWriterDisk;
import com.sytevel.orienteering.libstorage.forbidden.cache.disk.rw.SerializableReaderWriterDisk;
import com.sytevel.orienteering.libstorage.forbidden.cache.memory.MemoryCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The body shared by LruCache, FixCache and InnerCache: a memory layer in front of one disk folder,
 * both chosen by the subclass. Each key is one file named by the MD5 of the key. MemoryDisk reads
 * try memory first and copy a disk hit into memory; MemoryDisk writes go to both layers.
 */
abstract class BaseCache implements ICache {
    /**
     * A fixed charset keeps the bytes written by stringRw.put decodable by stringRw.get whatever
     * the platform default is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The same key always maps to the same file name, which is what lets get, put and remove find
     * one another's files.
     */
    private final FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private final BitmapReaderWriterDisk bitmapRw = new BitmapReaderWriterDisk();
    private final InputStreamReaderWriterDisk streamRw = new InputStreamReaderWriterDisk();
    private final SerializableReaderWriterDisk serializableRw = new SerializableReaderWriterDisk();

    /**
     * Reads a whole file into memory through the stream reader/writer.
     */
    private final ReaderWriterDisk<byte[]> bytesRw = new ReaderWriterDisk<byte[]>() {
        @Override
        public byte[] get(File file) {
            InputStream is = streamRw.get(file);
            // A null stream from the stream reader is passed on as a miss.
            if (is == null) {
                return null;
            }
            try {
                return readAll(is);
            } catch (IOException e) {
                Lg.e("Exception", e);
                return null;
            } finally {
                // Runs whether readAll returns or throws, so the file stream never stays open.
                IoUtil.safeClose(is);
            }
        }

        @Override
        public boolean put(OutputStream os, byte[] bytes) {
            // Wrapping the array in a stream lets byte writes reuse the stream writer instead of
            // keeping a second write path.
            return streamRw.put(os, new ByteArrayInputStream(bytes));
        }
    };

    /**
     * Strings are kept on disk as their UTF-8 bytes.
     */
    private final ReaderWriterDisk<String> stringRw = new ReaderWriterDisk<String>() {
        @Override
        public String get(File file) {
            byte[] bytes = bytesRw.get(file);
            return bytes == null ? null : new String(bytes, UTF_8);
        }

        @Override
        public boolean put(OutputStream os, String s) {
            // Must use the same charset as get, or text outside ASCII would come back changed.
            return bytesRw.put(os, s.getBytes(UTF_8));
        }
    };

    private MemoryCache memoryCache;
    private File diskDir;

    /**
     * Must run before any other method; creates the memory layer and the disk folder.
     */
    public void init(Context context) {
        // Every other method uses memoryCache or diskDir, so calling any of them before init
        // throws NullPointerException.
        memoryCache = createMemoryCache();
        diskDir = getDiskDir(context);
        // The result is ignored. If the folder cannot be made, later writes fail in
        // File.createTempFile, and putDisk logs that.
        diskDir.mkdirs();
    }

    /**
     * The memory layer, which decides whether and how entries are evicted.
     */
    protected abstract MemoryCache createMemoryCache();

    /**
     * The folder holding this cache's files.
     */
    protected abstract File getDiskDir(Context context);

    // ========================= String ========================

    @Override
    public String getStringFromMemoryDisk(String key) {
        return getMemoryDisk(key, String.class, stringRw);
    }

    @Override
    public String getStringFromMemoryDisk(CacheKey.Key key) {
        return getStringFromMemoryDisk(key.getKey());
    }

    @Override
    public String getStringFromDisk(String key) {
        return getDisk(key, stringRw);
    }

    @Override
    public String getStringFromDisk(CacheKey.Key key) {
        return getStringFromDisk(key.getKey());
    }

    @Override
    public void putStringToMemoryDisk(String key, String value) {
        // Memory is updated before the disk write, so the memory entry is kept even if the disk
        // write fails.
        memoryCache.put(key, value);
        putDisk(key, value, stringRw);
    }

    @Override
    public void putStringToMemoryDisk(CacheKey.Key key, String value) {
        putStringToMemoryDisk(key.getKey(), value);
    }

    @Override
    public void putStringToDisk(String key, String value) {
        putDisk(key, value, stringRw);
    }

    @Override
    public void putStringToDisk(CacheKey.Key key, String value) {
        putStringToDisk(key.getKey(), value);
    }

    // ========================= bytes ========================

    @Override
    public byte[] getBytesFromMemoryDisk(String key) {
        return getMemoryDisk(key, byte[].class, bytesRw);
    }

    @Override
    public byte[] getBytesFromMemoryDisk(CacheKey.Key key) {
        return getBytesFromMemoryDisk(key.getKey());
    }

    @Override
    public byte[] getBytesFromDisk(String key) {
        return getDisk(key, bytesRw);
    }

    @Override
    public byte[] getBytesFromDisk(CacheKey.Key key) {
        return getBytesFromDisk(key.getKey());
    }

    @Override
    public void putBytesToMemoryDisk(String key, byte[] value) {
        memoryCache.put(key, value);
        putDisk(key, value, bytesRw);
    }

    @Override
    public void putBytesToMemoryDisk(CacheKey.Key key, byte[] value) {
        putBytesToMemoryDisk(key.getKey(), value);
    }

    @Override
    public void putBytesToDisk(String key, byte[] value) {
        putDisk(key, value, bytesRw);
    }

    @Override
    public void putBytesToDisk(CacheKey.Key key, byte[] value) {
        putBytesToDisk(key.getKey(), value);
    }

    // ========================= Bitmap ========================

    @Override
    public Bitmap getBitmapFromMemoryDisk(String key) {
        return getMemoryDisk(key, Bitmap.class, bitmapRw);
    }

    @Override
    public Bitmap getBitmapFromMemoryDisk(CacheKey.Key key) {
        return getBitmapFromMemoryDisk(key.getKey());
    }

    @Override
    public Bitmap getBitmapFromDisk(String key) {
        return getDisk(key, bitmapRw);
    }

    @Override
    public Bitmap getBitmapFromDisk(CacheKey.Key key) {
        return getBitmapFromDisk(key.getKey());
    }

    @Override
    public void putBitmapToMemoryDisk(String key, Bitmap value) {
        memoryCache.put(key, value);
        putDisk(key, value, bitmapRw);
    }

    @Override
    public void putBitmapToMemoryDisk(CacheKey.Key key, Bitmap value) {
        putBitmapToMemoryDisk(key.getKey(), value);
    }

    @Override
    public void putBitmapToDisk(String key, Bitmap value) {
        putDisk(key, value, bitmapRw);
    }

    @Override
    public void putBitmapToDisk(CacheKey.Key key, Bitmap value) {
        putBitmapToDisk(key.getKey(), value);
    }

    // ========================= memory only ========================

    @Override
    public <T> T getFromMemory(String key) {
        // The cast is unchecked; asking for the wrong T only fails with ClassCastException where
        // the caller assigns the result.
        return memoryCache.get(key);
    }

    @Override
    public <T> T getFromMemory(CacheKey.Key key) {
        return getFromMemory(key.getKey());
    }

    @Override
    public <T> void putToMemory(String key, T value) {
        memoryCache.put(key, value);
    }

    @Override
    public <T> void putToMemory(CacheKey.Key key, T value) {
        putToMemory(key.getKey(), value);
    }

    // ========================= InputStream ========================

    /**
     * A stream can be read only once, so the memory layer keeps its bytes (the same entry as
     * getBytesFromMemoryDisk) and each read gets a fresh stream over them.
     */
    @Override
    public InputStream getInputStreamFromMemoryDisk(String inputStream) {
        // Streams and byte arrays share one entry per key, so putBytesToMemoryDisk and
        // putInputStreamToMemoryDisk under the same key overwrite each other.
        byte[] bytes = getBytesFromMemoryDisk(inputStream);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public InputStream getInputStreamFromMemoryDisk(CacheKey.Key inputStream) {
        return getInputStreamFromMemoryDisk(inputStream.getKey());
    }

    /**
     * Returns the open file stream; the caller must close it.
     */
    @Override
    public InputStream getInputStreamFromDisk(String inputStream) {
        // Nothing goes to memory here; null when no file exists for the key.
        return getDisk(inputStream, streamRw);
    }

    @Override
    public InputStream getInputStreamFromDisk(CacheKey.Key inputStream) {
        return getInputStreamFromDisk(inputStream.getKey());
    }

    /**
     * Reads value to its end; the caller still closes it.
     */
    @Override
    public void putInputStreamToMemoryDisk(String key, InputStream value) {
        try {
            // The whole stream is held in memory at once. On an IOException nothing is stored in
            // either layer.
            putBytesToMemoryDisk(key, readAll(value));
        } catch (IOException e) {
            Lg.e("Exception", e);
        }
    }

    @Override
    public void putInputStreamToMemoryDisk(CacheKey.Key key, InputStream value) {
        putInputStreamToMemoryDisk(key.getKey(), value);
    }

    @Override
    public void putInputStreamToDisk(String key, InputStream value) {
        // The stream reader/writer reads the value; unlike the MemoryDisk form, memory is left
        // untouched.
        putDisk(key, value, streamRw);
    }

    @Override
    public void putInputStreamToDisk(CacheKey.Key key, InputStream value) {
        putInputStreamToDisk(key.getKey(), value);
    }

    // ========================= Serializable ========================

    @Override
    public Object getSerializableFromMemoryDisk(String serializable) {
        // With Object.class, any non-null memory entry under the key counts as a hit, even a
        // String or Bitmap stored there by another put.
        return getMemoryDisk(serializable, Object.class, serializableRw);
    }

    @Override
    public Object getSerializableFromMemoryDisk(CacheKey.Key serializable) {
        return getSerializableFromMemoryDisk(serializable.getKey());
    }

    @Override
    public Object getSerializableFromDisk(String serializable) {
        return getDisk(serializable, serializableRw);
    }

    @Override
    public Object getSerializableFromDisk(CacheKey.Key serializable) {
        return getSerializableFromDisk(serializable.getKey());
    }

    @Override
    public void putSerializableToMemoryDisk(String key, Object value) {
        memoryCache.put(key, value);
        putDisk(key, value, serializableRw);
    }

    @Override
    public void putSerializableToMemoryDisk(CacheKey.Key key, Object value) {
        putSerializableToMemoryDisk(key.getKey(), value);
    }

    @Override
    public void putSerializableToDisk(String key, Object value) {
        putDisk(key, value, serializableRw);
    }

    @Override
    public void putSerializableToDisk(CacheKey.Key key, Object value) {
        putSerializableToDisk(key.getKey(), value);
    }

    // ========================= remove / clear ========================

    @Override
    public void removeMemory(String key) {
        memoryCache.remove(key);
    }

    @Override
    public void removeMemory(CacheKey.Key key) {
        removeMemory(key.getKey());
    }

    @Override
    public void removeDisk(String key) {
        // The result is ignored, so removing a key that has no file does nothing.
        getFile(key).delete();
    }

    @Override
    public void removeDisk(CacheKey.Key key) {
        removeDisk(key.getKey());
    }

    @Override
    public void remove(String key) {
        removeMemory(key);
        removeDisk(key);
    }

    @Override
    public void remove(CacheKey.Key key) {
        remove(key.getKey());
    }

    @Override
    public void clearDisk() {
        // listFiles returns null when the folder is missing or cannot be read. Only the folder's
        // direct entries are deleted, leftover temp files included.
        File[] files = diskDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public void clearMemory() {
        memoryCache.clear();
    }

    @Override
    public void clear() {
        clearMemory();
        clearDisk();
    }

    // ========================= helpers ========================

    private File getFile(String key) {
        // The file is always directly inside diskDir, whatever characters the key holds.
        return new File(diskDir, fileNameGenerator.generate(key));
    }

    /**
     * Memory first; a memory entry of another type counts as a miss. A disk hit is kept in memory.
     */
    private <T> T getMemoryDisk(String key, Class<T> type, ReaderWriterDisk<T> rw) {
        // For example, putStringToMemoryDisk("a", "x") and then getBytesFromMemoryDisk("a"):
        // memory holds a String, not a byte[], so this is a miss. The disk read returns the UTF-8
        // bytes {0x78}, and that byte[] replaces the String in memory.
        Object cached = memoryCache.get(key);
        if (type.isInstance(cached)) {
            return type.cast(cached);
        }
        T value = getDisk(key, rw);
        // A miss on both layers stores nothing, so memory is left as it was.
        if (value != null) {
            memoryCache.put(key, value);
        }
        return value;
    }

    private <T> T getDisk(String key, ReaderWriterDisk<T> rw) {
        File file = getFile(key);
        // isFile is false both for a missing path and for a directory, and either case reads as a
        // miss.
        return file.isFile() ? rw.get(file) : null;
    }

    /**
     * Writes into a temporary file and renames it over the entry, so a reader never sees half a
     * file. A failed write leaves the previous entry as it was.
     */
    private <T> void putDisk(String key, T value, ReaderWriterDisk<T> rw) {
        File file = getFile(key);
        File tmp = null;
        try {
            // The temp file is made in the same folder as the entry, so the rename never has to
            // cross file systems. Its name starts with the entry's name.
            tmp = File.createTempFile(file.getName(), ".tmp", diskDir);
            // The rename runs only when the writer reports success. If put fails or renameTo
            // returns false, control falls through and the temp file is deleted.
            if (rw.put(new FileOutputStream(tmp), value) && tmp.renameTo(file)) {
                return;
            }
        } catch (IOException e) {
            Lg.e("Exception", e);
        }
        // tmp stays null when createTempFile itself threw, and then there is nothing to delete.
        if (tmp != null) {
            tmp.delete();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        // Reads to the end of the stream but does not close it; closing stays with whoever opened
        // the stream.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        IoUtil.copyAllBytes(is, bos);
        return bos.toByteArray();
    }
}
