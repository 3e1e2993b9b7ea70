/*
 * Adds an in-memory cache in front of BasePreferences. Every public put reaches the overridden
 * put(editor, key, object), which records the value in kvMap before the base class hands it to the
 * editor, so the cache and the pending write agree for each key. Getters answer from the cache
 * when they can and otherwise read the file, caching only values actually stored. The ByUser
 * variants prefix keys with the user id, and the Encrypt variants pass strings through the
 * security library's 3DES codec with the APP_CACHE key type.
 */
package com.sytevel.orienteering.libstorage.forbidden.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libsecure.ILibSecureContract;
import com.sytevel.orienteering.libstorage.ISharedPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * 带内存缓存的配置文件
 */
public class MemoryPreferences extends BasePreferences implements ISharedPreference {


    /**
     * This map caches every value written and every stored value read. It is a plain HashMap with
     * no synchronization.
     */
    private Map<String, Object> kvMap = new HashMap<>();

    public MemoryPreferences(Context context, String name) {
        super(context, name);
    }

    /**
     * Caches the value in the same form the base class writes it, so unsupported types are cached
     * as their toString(). A null is cached as a null entry while the file drops the key, so
     * afterwards the String getter returns null from the cache and contains reports the key
     * present.
     */
    @Override
    protected void put(SharedPreferences.Editor editor, String key, Object object) {
        if (object == null) {
            kvMap.put(key, null);
        } else if (object instanceof String) {
            kvMap.put(key, object);
        } else if (object instanceof Integer) {
            kvMap.put(key, object);
        } else if (object instanceof Boolean) {
            kvMap.put(key, object);
        } else if (object instanceof Float) {
            kvMap.put(key, object);
        } else if (object instanceof Long) {
            kvMap.put(key, object);
        } else {
            kvMap.put(key, object.toString());
        }
        super.put(editor, key, object);
    }

    /**
     * A cache hit skips disk. A miss caches the result only when the key is stored, so defValue
     * is never cached. Reading a key with a getter of another type than it was written with
     * throws ClassCastException.
     */
    @Override
    public String get(String key, String defValue) {
        if (kvMap.containsKey(key)) {
            return (String) kvMap.get(key);
        } else {
            String result = super.get(key, defValue);
            if (super.contains(key)) {
                kvMap.put(key, result);
            }
            return result;
        }
    }

    @Override
    public int get(String key, int defValue) {
        if (kvMap.get(key) != null) {
            // A key cached as null falls through to a disk read in the primitive getters.
            return (int) kvMap.get(key);
        } else {
            int result = super.get(key, defValue);
            if (super.contains(key)) {
                kvMap.put(key, result);
            }
            return result;
        }
    }

    @Override
    public boolean get(String key, boolean defValue) {
        if (kvMap.get(key) != null) {
            return (boolean) kvMap.get(key);
        } else {
            boolean result = super.get(key, defValue);
            if (super.contains(key)) {
                kvMap.put(key, result);
            }
            return result;
        }
    }

    @Override
    public float get(String key, float defValue) {
        if (kvMap.get(key) != null) {
            return (float) kvMap.get(key);
        } else {
            float result = super.get(key, defValue);
            if (super.contains(key)) {
                kvMap.put(key, result);
            }
            return result;
        }
    }

    @Override
    public long get(String key, long defValue) {
        if (kvMap.get(key) != null) {
            return (long) kvMap.get(key);
        } else {
            long result = super.get(key, defValue);
            if (super.contains(key)) {
                kvMap.put(key, result);
            }
            return result;
        }
    }


    @Override
    public String getByUser(String key, String userId, String defValue) {
        // Builds the scoped key as userId_key, e.g. user "42" and key "token" give "42_token"; a
        // null userId formats as "null".
        String tmpKey = String.format("%s_%s", userId, key);
        return get(tmpKey, defValue);
    }

    @Override
    public int getByUser(String key, String userId, int defValue) {
        String tmpKey = String.format("%s_%s", userId, key);
        return get(tmpKey, defValue);
    }

    @Override
    public boolean getByUser(String key, String userId, boolean defValue) {
        String tmpKey = String.format("%s_%s", userId, key);
        return get(tmpKey, defValue);
    }

    @Override
    public float getByUser(String key, String userId, float defValue) {
        String tmpKey = String.format("%s_%s", userId, key);
        return get(tmpKey, defValue);
    }

    @Override
    public long getByUser(String key, String userId, long defValue) {
        String tmpKey = String.format("%s_%s", userId, key);
        return get(tmpKey, defValue);
    }

    /**
     * Widens the package-level base methods to public for ISharedPreference; caching still happens
     * in the overridden editor put.
     */
    @Override
    public void put(String key, Object value) {
        super.put(key, value);
    }

    @Override
    public void put(Map<String, Object> kvs) {
        super.put(kvs);
    }

    @Override
    public void put(String key, Object value, Object... objects) {
        super.put(key, value, objects);
    }

    @Override
    public void putByUser(String key, String userId, Object value) {
        String tmpKey = String.format("%s_%s", userId, key);
        put(tmpKey, value);
    }

    @Override
    public void putByUser(String userId, Map<String, Object> map) {
        // Unlike put(Map), each entry is written with its own editor and its own apply call.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String tmpKey = String.format("%s_%s", userId, entry.getKey());
            put(tmpKey, entry.getValue());
        }
    }

    @Override
    public void putByUser(String key, String userId, Object value, Object... objects) {
        String tmpKey = String.format("%s_%s", userId, key);
        // Only the first key gets the user prefix; keys inside objects are written as given, e.g.
        // putByUser("a","u",1,"b",2) writes u_a and b.
        put(tmpKey, value, objects);
    }

    @Override
    public void putIntoEncrypt(String key, String value) {
        // Encodes with the APP_CACHE key of the shared security instance, then stores the result
        // as an ordinary String through put, so it is cached in encoded form.
        String desData = ILibSecureContract.Factory.getSingleInstance()
                .des3Encode(ILibSecureContract.Des3KeyType.APP_CACHE, value);
        // Logs the encoded string at debug level before it is stored.
        Lg.d("写入加密串 " + desData);
        put(key, desData);
    }

    @Override
    public String getFromEncrypt(String key, String defValue) {
        // defValue must be non-null since equals is called on it. A missing key, or a stored value
        // equal to defValue, returns defValue without decoding.
        String data = get(key, defValue);
        if (defValue.equals(data)) {
            return defValue;
        }
        String result = ILibSecureContract.Factory.getSingleInstance()
                .des3Decode(ILibSecureContract.Des3KeyType.APP_CACHE, data);

        return result;
    }

    @Override
    public void putIntoEncryptByUser(String key, String userId, String value) {
        String tmpKey = String.format("%s_%s", userId, key);
        putIntoEncrypt(tmpKey, value);
    }

    @Override
    public String getFromEncryptByUser(String key, String userId, String defValue) {
        String tmpKey = String.format("%s_%s", userId, key);
        return getFromEncrypt(tmpKey, defValue);
    }

    /**
     * Reads the file only; cached entries are not merged in.
     */
    @Override
    public Map<String, ?> getAll() {
        return super.getAll();
    }

    @Override
    public void remove(String key) {
        // Drops the cached entry before removing the key on disk, so a following get reads the
        // file.
        if (kvMap.containsKey(key)) {
            kvMap.remove(key);
        }
        super.remove(key);
    }

    @Override
    public void removeByUser(String key, String userId) {
        String tmpKey = String.format("%s_%s", userId, key);
        remove(tmpKey);
    }

    @Override
    public void clear() {
        // Empties the cache first, then clears every key in the file.
        kvMap.clear();
        super.clear();
    }

    @Override
    public boolean contains(String key) {
        // A key cached by a put or by a read of a stored value counts as present.
        if (kvMap.containsKey(key)) {
            return true;
        }
        return super.contains(key);
    }

    @Override
    public boolean containsByUser(String key, String userId) {
        String tmpKey = String.format("%s_%s", userId, key);
        return contains(tmpKey);
    }
}
