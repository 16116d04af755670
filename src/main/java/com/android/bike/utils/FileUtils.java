/*
 * Small file helpers shared through a lazily made instance, plus a static stream reader. Writing
 * and reading both use UTF-8, and neither reports failure to the caller: errors are only logged.
 */
package com.android.bike.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具：写文本文件、递归删除、读取输入流为字符串。
 */
public class FileUtils {

    private static FileUtils instance;

    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * 把 content 以 UTF-8 写入 dir/name（覆盖），目录不存在时创建。
     */
    public void writeTxtToFile(String content, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // try-with-resources closes the stream, and an existing file is overwritten from the
        // start.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("FileUtils", "writeTxtToFile: " + e.getMessage());
        }
    }

    /**
     * 删除文件或整个目录
     */
    public void delete(File file) {
        // listFiles gives null for a plain file, so recursion stops there. Children go first
        // because a directory can only be removed once it is empty. The result of each delete is
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 以 UTF-8 读完并关闭输入流，出错时返回已读到的内容。
     */
    public static String getString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e("FileUtils", "getString: " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // Decoding once at the end keeps multi-byte characters intact even when two 4096-byte
        // reads split them.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
