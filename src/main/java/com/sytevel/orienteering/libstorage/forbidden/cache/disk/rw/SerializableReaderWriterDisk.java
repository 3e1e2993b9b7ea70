/*
 * Stores any object with Java serialization: put writes one object to a given stream, and get
 * reads one object back from a file. If the object graph is not Serializable, writeObject throws
 * and put returns false after logging. get returns null on a missing file, an unknown class or a
 * corrupt stream.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.disk.rw;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class SerializableReaderWriterDisk extends ReaderWriterDisk<Object> {

    @Override
    public Object get(File file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            Object o = ois.readObject();
            return o;
        } catch (Exception e) {
            Lg.e("Exception", e);
        } finally {
            // Closes the wrapper first, then the file stream itself, which covers the case where
            // the object stream was never created.
            IoUtil.safeClose(ois);
            IoUtil.safeClose(fis);
        }
        return null;
    }

    @Override
    public boolean put(OutputStream os, Object storageObject) {
        ObjectOutputStream oos = null;
        try {
            // The constructor writes the serialization header to os at once, so a failing stream
            // already fails here.
            oos = new ObjectOutputStream(os);
            oos.writeObject(storageObject);
            // flush pushes buffered block data through to os before true is returned.
            oos.flush();
            return true;
        } catch (Exception e) {
            Lg.e("Exception", e);
        } finally {
            // Closing oos also closes the caller's os.
            IoUtil.safeClose(oos);
        }
       return false;
    }
}
