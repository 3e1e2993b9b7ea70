/*
 * Turns a signed byte into its unsigned value from 0 to 255, e.g. -100 becomes 156.
 */
package com.sytevel.orienteering.libble.forbidden;

public class ByteUtil {

    public static int unsignedByte(byte b) {
        int ub = b;
        if ((ub & 0x80) != 0) {
            ub += 0x100;
        }
        return ub;
    }
}
