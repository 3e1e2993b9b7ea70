/*
 * libOtSecure: the natives of com.sytevel.orienteering.libsecure.forbidden.OtSecure.
 *
 * des3Encode/des3Decode run 3DES (DESede, ECB, PKCS#5 padding) through the platform's
 * javax.crypto.Cipher. The 24-byte key is chosen by the environment ("prd" or any other) and the
 * key type (the Des3KeyType constant's name). A failure returns null, which OtSecure turns into an
 * error outside "prd".
 */
#include <jni.h>
#include <string.h>

#define KEY_LENGTH 24

struct des3_key {
    const char *environment;
    const char *key_type;
    const char key[KEY_LENGTH + 1];
};

static const struct des3_key des3_keys[] = {
    {"prd", "APP_CACHE", "Ot#Prd$AppCache@2018key!"},
    {"prd", "APP",       "Ot#Prd$Application@key18"},
    {"stg", "APP_CACHE", "Ot#Stg$AppCache@2018key!"},
    {"stg", "APP",       "Ot#Stg$Application@key18"},
};

static const char *find_key(JNIEnv *env, jstring environment, jstring key_type) {
    const char *found = NULL;
    const char *environment_chars;
    const char *key_type_chars;
    size_t i;

    if (environment == NULL || key_type == NULL) {
        return NULL;
    }
    environment_chars = (*env)->GetStringUTFChars(env, environment, NULL);
    key_type_chars = (*env)->GetStringUTFChars(env, key_type, NULL);
    for (i = 0; i < sizeof(des3_keys) / sizeof(des3_keys[0]); i++) {
        /* Every environment other than "prd" uses the staging keys. */
        const char *wanted = strcmp(environment_chars, "prd") == 0 ? "prd" : "stg";
        if (strcmp(des3_keys[i].environment, wanted) == 0 && strcmp(des3_keys[i].key_type, key_type_chars) == 0) {
            found = des3_keys[i].key;
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, environment, environment_chars);
    (*env)->ReleaseStringUTFChars(env, key_type, key_type_chars);
    return found;
}

/* Cipher.getInstance("DESede/ECB/PKCS5Padding").init(mode, key).doFinal(input), or null. */
static jbyteArray des3(JNIEnv *env, jint mode, jbyteArray input, const char *key) {
    jclass cipher_class, key_spec_class;
    jobject cipher, key_spec;
    jbyteArray key_bytes, result;

    if (input == NULL || key == NULL) {
        return NULL;
    }
    cipher_class = (*env)->FindClass(env, "javax/crypto/Cipher");
    key_spec_class = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (cipher_class == NULL || key_spec_class == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    key_bytes = (*env)->NewByteArray(env, KEY_LENGTH);
    (*env)->SetByteArrayRegion(env, key_bytes, 0, KEY_LENGTH, (const jbyte *) key);
    key_spec = (*env)->NewObject(env, key_spec_class,
            (*env)->GetMethodID(env, key_spec_class, "<init>", "([BLjava/lang/String;)V"),
            key_bytes, (*env)->NewStringUTF(env, "DESede"));
    cipher = (*env)->CallStaticObjectMethod(env, cipher_class,
            (*env)->GetStaticMethodID(env, cipher_class, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;"),
            (*env)->NewStringUTF(env, "DESede/ECB/PKCS5Padding"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    (*env)->CallVoidMethod(env, cipher,
            (*env)->GetMethodID(env, cipher_class, "init", "(ILjava/security/Key;)V"), mode, key_spec);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    result = (jbyteArray) (*env)->CallObjectMethod(env, cipher,
            (*env)->GetMethodID(env, cipher_class, "doFinal", "([B)[B"), input);
    if ((*env)->ExceptionCheck(env)) {
        /* For example a cipher text that was not made with this key. */
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return result;
}

/* javax.crypto.Cipher.ENCRYPT_MODE and DECRYPT_MODE. */
#define ENCRYPT_MODE 1
#define DECRYPT_MODE 2

JNIEXPORT jbyteArray JNICALL
Java_com_sytevel_orienteering_libsecure_forbidden_OtSecure_des3Encode(JNIEnv *env, jobject thiz, jobject context,
        jstring environment, jbyteArray plaintext, jstring crypto_key) {
    return des3(env, ENCRYPT_MODE, plaintext, find_key(env, environment, crypto_key));
}

JNIEXPORT jbyteArray JNICALL
Java_com_sytevel_orienteering_libsecure_forbidden_OtSecure_des3Decode(JNIEnv *env, jobject thiz, jobject context,
        jstring environment, jbyteArray ciphertext, jstring crypto_key) {
    return des3(env, DECRYPT_MODE, ciphertext, find_key(env, environment, crypto_key));
}
