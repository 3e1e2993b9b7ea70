package com.sytevel.orienteering.libstorage.forbidden.cache.legacy;

import android.content.Context;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.IACache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * One file per key in the "ACache" folder of the app's cache directory. Each file starts with the
 * time it expires (ms since the epoch, 0 for never) followed by the value: UTF-8 text for strings,
 * Java serialization for objects. An expired entry reads as null and its file is deleted.
 */
@Deprecated
public class ACache implements IACache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static ACache sInstance;

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (sInstance == null) {
            sInstance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    @Override
    public void put(String key, String value) {
        write(key, value.getBytes(UTF_8), 0);
    }

    @Override
    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF_8);
    }

    @Override
    public void put(String key, Serializable value) {
        put(key, value, 0);
    }

    /**
     * @param saveTime seconds the entry stays valid; 0 or less keeps it until removed
     */
    @Override
    public void put(String key, Serializable value, int saveTime) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(value);
        } catch (IOException e) {
            Lg.e("Exception", e);
            return;
        }
        write(key, bos.toByteArray(), saveTime);
    }

    @Override
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return ois.readObject();
        } catch (Exception e) {
            Lg.e("Exception", e);
            return null;
        }
    }

    @Override
    public boolean remove(String key) {
        return getFile(key).delete();
    }

    private File getFile(String key) {
        return new File(cacheDir, FileCache.decodeKey(key));
    }

    private synchronized void write(String key, byte[] data, int saveTime) {
        long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
        File file = getFile(key);
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file))) {
            dos.writeLong(deadline);
            dos.write(data);
        } catch (IOException e) {
            Lg.e("Exception", e);
            file.delete();
        }
    }

    /**
     * The value bytes after the expiry time, or null when the entry is missing, unreadable or
     * expired.
     */
    private synchronized byte[] read(String key) {
        File file = getFile(key);
        if (!file.isFile()) {
            return null;
        }
        boolean expired = false;
        byte[] data = null;
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
            long deadline = dis.readLong();
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                expired = true;
            } else {
                data = new byte[(int) (file.length() - 8)];
                dis.readFully(data);
            }
        } catch (IOException e) {
            Lg.e("Exception", e);
        }
        if (expired) {
            file.delete();
        }
        return data;
    }
}
