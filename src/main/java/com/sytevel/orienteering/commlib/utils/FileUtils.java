package com.sytevel.orienteering.commlib.utils;

import com.sytevel.orienteering.commlib.log.Lg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件读写. Except readBytes, the methods log failures instead of throwing.
 */
public class FileUtils {

    private static final String ENCODING = "utf-8";

    /**
     * 删除文件夹里的所有内容 (recursively); the folder itself stays.
     */
    public static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file);
            }
            file.delete();
        }
    }

    /**
     * 读取文本文件 (UTF-8). A missing, empty or unreadable file gives "", never null.
     */
    public static String readTextFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try {
            return IoUtil.readAllCharsAndClose(new InputStreamReader(new FileInputStream(file), ENCODING));
        } catch (IOException e) {
            Lg.e("读取文件异常: " + path, e);
            return "";
        }
    }

    /**
     * 写入文本文件 (UTF-8), replacing what the file held. The parent folder must exist.
     */
    public static void writeTextFile(String content, String path) {
        try {
            IoUtil.writeAllCharsAndClose(new OutputStreamWriter(new FileOutputStream(path), ENCODING), content);
        } catch (IOException e) {
            Lg.e("写入文件异常: " + path, e);
        }
    }

    /**
     * 文件夹不存在时创建 (with its parents).
     */
    public static void createIfNoExists(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Lg.d("创建文件夹失败: " + dirPath);
        }
    }

    /**
     * 读取文件的全部字节
     *
     * @throws IOException when the file is missing or cannot be read
     */
    public static byte[] readBytes(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtil.copyAllBytes(in, out);
            return out.toByteArray();
        } finally {
            IoUtil.safeClose(in);
        }
    }
}
