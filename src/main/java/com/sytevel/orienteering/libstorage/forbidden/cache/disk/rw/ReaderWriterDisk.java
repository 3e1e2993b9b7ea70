/*
 * Base for type-specific conversions between a cached object and its disk bytes.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.disk.rw;

import java.io.File;
import java.io.OutputStream;

public abstract class ReaderWriterDisk<T> {

    public abstract T get(File file);

    public abstract boolean put(OutputStream os, T t);

}
