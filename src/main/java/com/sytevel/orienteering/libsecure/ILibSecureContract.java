/*
 * Declares the security module's operations: keyed signing of string values, 3DES encoding and
 * decoding of strings or bytes, and an APK signature check. Callers get the one shared
 * implementation from Factory and must call init with a context and an environment before any
 * other method.
 */
package com.sytevel.orienteering.libsecure;

import android.content.Context;

import com.sytevel.orienteering.libsecure.forbidden.LibSecureContractImpl;

/**
 * 安全模块
 *
 */
public interface ILibSecureContract {

    /**
     * 初始化
     *
     * @param context     传递上下文
     * @param environment 显式传递运行环境（如 prd）
     */
    void init(Context context, String environment);

    /**
     * Constants choose which key the implementation uses; it sends the constant's name, so
     * renaming a constant changes the value that is sent.
     */
    enum Des3KeyType {
        APP_CACHE,
        APP,

    }

    enum SingleKeyType {
        APP,

    }

    enum SingleType {

        /**
         * Each constant carries a standard digest algorithm name, and that name is passed on as
         * the signing type.
         */
        SHA1("SHA-1"),
        SHA256("SHA-256");

        private String type;

        SingleType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * get signature
     */
    String getSignature(SingleKeyType cryptoKey, String... values);

    /**
     * get signature
     */
    String getSignature(SingleKeyType cryptoKey, SingleType singleType, String... values);

    /**
     * 加密
     */
    String des3Encode(Des3KeyType cryptoKey, String plaintext);

    /**
     * 加密
     */
    byte[] des3Encode(Des3KeyType cryptoKey, byte[] plaintext);

    /**
     * 解密
     */
    String des3Decode(Des3KeyType cryptoKey, String ciphertext);

    /**
     * 解密
     */
    byte[] des3Decode(Des3KeyType cryptoKey, byte[] ciphertext);

    /**
     * 验证APK 签名是否合法
     */
    boolean isValidAPK();

    class Factory {
        /**
         * Created when Factory is first loaded, so every getSingleInstance call returns this same
         * object.
         */
        private static ILibSecureContract instance = new LibSecureContractImpl();

        public static ILibSecureContract getSingleInstance() {
            return instance;
        }
    }
}
