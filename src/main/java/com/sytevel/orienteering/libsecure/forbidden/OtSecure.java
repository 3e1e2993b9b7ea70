/*
 * Connects the security calls to native methods in the OtSecure library, which is loaded when the
 * class is first used. A lazily created singleton keeps the application context and the
 * environment string set by init. Each public method checks that init ran, screens out null input,
 * calls the matching native method and passes the result through reCheckEmpty. A null native
 * result, or a failed APK check, throws in any environment other than "prd"; in "prd" the value is
 * returned as it is.
 */
package com.sytevel.orienteering.libsecure.forbidden;

import android.content.Context;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libsecure.ILibSecureContract;

import java.io.UnsupportedEncodingException;

class OtSecure {

    static {
        // If the native library cannot be loaded, the class fails to initialize and every use of
        // it throws.
        System.loadLibrary("OtSecure");
    }

    private static final String encoding = "utf-8";
    /**
     * volatile is what makes the double-checked locking in getInstance sound: another thread
     * cannot see a partly constructed instance.
     */
    private volatile static OtSecure sInstance;
    private static Object lock = new Object();
    private Context appContext;
    private String environment;
    private volatile boolean initialized;

    public static OtSecure getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new OtSecure();
                }
            }
        }
        return sInstance;
    }

    private OtSecure() {
    }

    public void init(Context context, String environment) {
        appContext = context.getApplicationContext();
        this.environment = environment;
        // This is set last, so checkInit passes only after the context and environment are stored;
        // calling init again overwrites both.
        initialized = true;
    }

    /**
     * get signature
     */
    public String getSignature(ILibSecureContract.SingleKeyType cryptoKey, ILibSecureContract.SingleType singleType, String... values) {
        checkInit();

        // A null anywhere in values makes the result null without calling native code; an empty
        // values array is still signed.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                return null;
            }
        }
        return reCheckEmpty(getSignature(appContext, this.environment,
                cryptoKey.name(), singleType.getType(), values));
    }

    /**
     * 检查是否已初始化
     */
    private void checkInit() {
        if (!initialized) {
            throw new RuntimeException("WiFiSecure not initialized!");
        }
    }

    /**
     * 加密
     */
    public String des3Encode(ILibSecureContract.Des3KeyType cryptoKey, String plaintext) {
        checkInit();

        if (plaintext == null) {
            return null;
        }

        byte[] bytes;
        try {
            // The text is encoded as UTF-8 before native 3DES encryption, and the cipher bytes are
            // returned as Base64 text.
            bytes = plaintext.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            Lg.e("UnsupportedEncodingException", e);
            return null;
        }

        return Base64.encode(reCheckEmpty(des3Encode(appContext,
                this.environment, bytes, cryptoKey.name())));
    }

    /**
     * 加密
     */
    public byte[] des3Encode(ILibSecureContract.Des3KeyType cryptoKey, byte[] plaintext) {
        checkInit();

        if (plaintext == null) {
            return null;
        }
        return reCheckEmpty(des3Encode(appContext, this.environment, plaintext, cryptoKey.name()));
    }

    /**
     * 解密
     */
    public String des3Decode(ILibSecureContract.Des3KeyType cryptoKey, String ciphertext) {
        checkInit();

        if (ciphertext == null) {
            return null;
        }

        // This reverses the string encoder: the Base64 text is decoded, decrypted natively and
        // read back as UTF-8. In "prd" a null native result reaches the null return below.
        byte[] bytes = reCheckEmpty(des3Decode(appContext, this.environment,
                Base64.decode(ciphertext), cryptoKey.name()));
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            Lg.e("UnsupportedEncodingException", e);
            return null;
        }
    }

    /**
     * 解密
     */
    public byte[] des3Decode(ILibSecureContract.Des3KeyType cryptoKey, byte[] ciphertext) {
        checkInit();

        if (ciphertext == null) {
            return null;
        }
        return reCheckEmpty(des3Decode(appContext, this.environment, ciphertext, cryptoKey.name()));
    }


    public boolean isValidAPK() {
        checkInit();
        boolean valid = isValidAPK(appContext, this.environment);
        // An invalid signature throws in any environment other than "prd"; in "prd" false is
        // returned to the caller.
        needAppCrash(!valid);
        return valid;
    }

    private byte[] reCheckEmpty(byte[] src) {
        needAppCrash(src == null);
        return src;
    }

    private String reCheckEmpty(String src) {
        needAppCrash(src == null);
        return src;
    }

    private void needAppCrash(boolean need) {
        // The comparison ignores case, so "PRD" also suppresses the throw, while a null
        // environment or "test" throws.
        if (need && !"prd".equalsIgnoreCase(environment)) {
            throw new RuntimeException("打包签名错误！");
        }
    }

    private native String getSignature(Context context, String environment, String keyType, String signType, String... values);

    private native byte[] des3Encode(Context context, String environment, byte[] plaintext, String cryptoKey);

    private native byte[] des3Decode(Context context, String environment, byte[] ciphertext, String cryptoKey);

    private native boolean isValidAPK(Context context, String environment);
}
