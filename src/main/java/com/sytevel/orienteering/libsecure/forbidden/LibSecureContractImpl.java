/*
 * Maps the public security contract onto the OtSecure singleton, which is visible only inside this
 * package. Every method passes its arguments unchanged to OtSecure.getInstance(), so this class
 * holds no state. The initialization check, the null handling and the failures that depend on the
 * environment all happen in OtSecure.
 */
package com.sytevel.orienteering.libsecure.forbidden;

import android.content.Context;

import com.sytevel.orienteering.libsecure.ILibSecureContract;

public class LibSecureContractImpl implements ILibSecureContract {

    @Override
    public void init(Context context, String environment) {
        OtSecure.getInstance().init(context, environment);
    }

    /**
     * The overload without a hash type always signs with SHA-1, so getSignature(APP, "a", "b")
     * behaves as getSignature(APP, SHA1, "a", "b").
     */
    @Override
    public String getSignature(SingleKeyType cryptoKey, String... values) {
        return OtSecure.getInstance().getSignature(cryptoKey, SingleType.SHA1, values);
    }

    @Override
    public String getSignature(SingleKeyType cryptoKey, SingleType singleType, String... values) {
        return OtSecure.getInstance().getSignature(cryptoKey, singleType, values);
    }

    @Override
    public String des3Encode(Des3KeyType cryptoKey, String plaintext) {
        return OtSecure.getInstance().des3Encode(cryptoKey, plaintext);
    }

    @Override
    public byte[] des3Encode(Des3KeyType cryptoKey, byte[] plaintext) {
        return OtSecure.getInstance().des3Encode(cryptoKey, plaintext);
    }

    @Override
    public String des3Decode(Des3KeyType cryptoKey, String ciphertext) {
        return OtSecure.getInstance().des3Decode(cryptoKey, ciphertext);
    }

    @Override
    public byte[] des3Decode(Des3KeyType cryptoKey, byte[] ciphertext) {
        return OtSecure.getInstance().des3Decode(cryptoKey, ciphertext);
    }

    @Override
    public boolean isValidAPK() {
        return OtSecure.getInstance().isValidAPK();
    }
}
