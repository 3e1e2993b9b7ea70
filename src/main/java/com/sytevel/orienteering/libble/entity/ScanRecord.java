package com.sytevel.orienteering.libble.entity;

import java.util.Arrays;

/**
 * One structure of a BLE advertising packet: its length byte (which counts the type byte and the
 * content), its AD type (0x09 is the complete local name) and its content.
 */
public class ScanRecord {

    private int length;
    private byte type;
    private byte[] content;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ScanRecord{" +
                "length=" + length +
                ", type=" + type +
                ", content=" + Arrays.toString(content) +
                '}';
    }
}
