/*
 * Wraps one named, private SharedPreferences file: typed reads go straight to it, while every
 * write builds an editor, passes each key/value through the protected put(editor, key, object)
 * dispatcher and finishes with SharedPreferencesCompat.apply. The file handle is opened lazily on
 * first use and reused afterwards. Subclasses can override the dispatcher to see every value
 * written, since all three bulk put methods route through it.
 */
package com.sytevel.orienteering.libstorage.forbidden.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 一个预览配置文件，主要实现：
 * <ol>
 *   <li>SharedPreferences和Editor的实例化管理</li>
 *   <li>基于{@link SharedPreferencesCompat}实现数据写入</li>
 *   <li>配置文件路径</li>
 * </ol>
 */

class BasePreferences {

    /**
     * Holds the application context taken from the caller, so the passed context itself is not
     * kept.
     */
    private Context appContext;
    private SharedPreferences sharedPreferences;
    private String name;

    protected String getName() {
        return name;
    }

    /**
     *
     * @param context 用于获取 context.getApplicationContext
     * @param name 配置文件名称
     */
    BasePreferences(Context context, String name) {
        this.appContext = context.getApplicationContext();
        this.name = name;
    }

    /**
     * Opens the file named by getName() on the first call and keeps it; later calls return the
     * same instance.
     */
    private SharedPreferences getPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = appContext.getSharedPreferences(getName(), Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }


    /**
     * Chooses the typed editor call by runtime class; any other type is stored as its toString(),
     * e.g. a Double 3.5 becomes the string "3.5". A null value goes through putString(key, null),
     * which the Android editor treats as removing the key.
     */
    protected void put(SharedPreferences.Editor editor, String key, Object object) {
        if (object == null) {
            editor.putString(key, null);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
    }

    void put(String key, Object object) {
        SharedPreferences.Editor editor = getPreferences().edit();
        put(editor, key, object);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * All non-null keys share one editor and one apply; a null or empty map writes nothing and
     * never opens an editor.
     */
    void put(Map<String, Object> kvs) {
        if (kvs == null || kvs.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Map.Entry<String, Object> entry : kvs.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            put(editor, entry.getKey(), entry.getValue());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Reads objects as alternating key/value pairs after the first pair, all in one editor. A
     * non-String in a key position stops the scan, e.g. put("a",1,"b",2,5,"c",3) writes a and b
     * only; a trailing key without a value, as in put("a",1,"b"), is dropped.
     */
    void put(String key, Object value, Object... objects) {
        SharedPreferences.Editor editor = getPreferences().edit();
        put(editor, key, value);

        String pKey = null;
        boolean isKey = true;
        for (Object object : objects) {
            if (isKey) {
                if (object instanceof String) {
                    pKey = (String) object;
                    isKey = false;
                } else {
                    break;
                }
            } else {
                put(editor, pKey, object);
                isKey = true;
            }
        }
        SharedPreferencesCompat.apply(editor);
    }


    String get(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);

    }

    int get(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    boolean get(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    float get(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    long get(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }


    void remove(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    void clear() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }


    boolean contains(String key) {
        return getPreferences().contains(key);

    }

    Map<String, ?> getAll() {
        return getPreferences().getAll();
    }

    private static class SharedPreferencesCompat {
        /**
         * Resolved once when the class loads; null means the editor class has no public apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {

            // Uses the asynchronous apply when it was found and invoking it succeeds; otherwise,
            // including when invoke throws, it falls back to the synchronous commit.
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
