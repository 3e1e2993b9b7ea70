package com.sytevel.orienteering.libsecure.forbidden;

/**
 * Base64 text for OtSecure's String forms, without line breaks.
 */
class Base64 {

    /**
     * @return the Base64 text, or null for null
     */
    static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /**
     * @throws IllegalArgumentException when the text is not Base64
     */
    static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }
}
