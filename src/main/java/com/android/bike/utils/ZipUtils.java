/*
 * Packs files into a flat zip archive, with each entry named by the file's bare name, and extracts
 * an archive into a folder. The folder overload keeps only the regular files that sit directly in
 * the folder and passes them to the collection overload. Writing and extracting both stream bytes
 * through the shared copy loop. Extraction resolves each entry against the target folder's
 * canonical path and throws on any entry that would land outside it.
 */
package com.android.bike.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩 / 解压：压缩包里只放文件本身（不带目录）。
 */
public class ZipUtils {

    /**
     * 把文件压缩到 zipFile
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : resFileList) {
                // Only the bare name is stored, so two files with the same name from different
                // folders collide, and ZipOutputStream throws a ZipException for the duplicate
                // entry.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * 把目录 resDir 里的文件压缩到 zipFile
     */
    public static void zipFiles(String resDir, File zipFile) throws IOException {
        File[] files = new File(resDir).listFiles();
        // listFiles gives null when the path is not a directory or can't be read, and that case
        // becomes an IOException here.
        if (files == null) {
            throw new IOException("no such folder: " + resDir);
        }
        ArrayList<File> list = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                list.add(file);
            }
        }
        zipFiles(list, zipFile);
    }

    /**
     * 把 zipFile 解压到目录 folderPath（不存在时创建）
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        folder.mkdirs();
        // The trailing separator keeps a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                // For example, an entry named ../x.txt resolves to the folder's parent and is
                // refused before anything is written.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An entry such as a/b.txt may come without a directory entry for a, so its parent
                // is created here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // The ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes only this entry's bytes.
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
