package com.sytevel.orienteering.commlib.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * 流读写工具
 */
public class IoUtil {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Writes the whole text and closes the writer, also when writing fails.
     */
    public static void writeAllCharsAndClose(Writer writer, String content) throws IOException {
        try {
            writer.write(content);
            writer.flush();
        } finally {
            safeClose(writer);
        }
    }

    /**
     * Reads the reader to its end and closes it, also when reading fails.
     */
    public static String readAllCharsAndClose(Reader reader) throws IOException {
        try {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[BUFFER_SIZE];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
            return builder.toString();
        } finally {
            safeClose(reader);
        }
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies until in is exhausted. Neither stream is closed.
     *
     * @return the number of bytes copied
     */
    public static long copyAllBytes(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }
}
