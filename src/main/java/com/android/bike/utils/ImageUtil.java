/*
 * Image helpers. Glide loads a web address or local path into a view with center crop, and
 * getSmallBitmap scales a bitmap down by ratio. saveBitmapFile writes lossless PNGs, by default
 * under SAVED_IMAGE_DIR_PATH and named by the current time in milliseconds.
 */
package com.android.bike.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：Glide 加载（网络地址或本地路径），缩小、保存位图。
 */
public class ImageUtil {

    /**
     * 图片保存目录，以 "/" 结尾。
     */
    public static String SAVED_IMAGE_DIR_PATH = Constance.SAVED_IMAGE_DIR_PATH;

    /**
     * 缩小后长边的最大像素
     */
    private static final int MAX_SIDE = 800;

    private static ImageUtil utils;

    public static ImageUtil getUtils() {
        if (utils == null) {
            utils = new ImageUtil();
        }
        return utils;
    }

    public void centerCropImage(Context context, String urlOrPath, ImageView imageView) {
        Glide.with(context).load(urlOrPath).centerCrop().into(imageView);
    }

    /**
     * 按比例缩小到长边不超过 MAX_SIDE，已经够小的原样返回。
     */
    public static Bitmap getSmallBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max <= MAX_SIDE) {
            // The same bitmap object comes back, not a copy.
            return bitmap;
        }
        // Both sides share one factor, so the shape is kept: for 1600x1200 the factor is 800/1600
        // = 0.5, giving 800x600.
        float scale = (float) MAX_SIDE / max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    /**
     * 保存到 SAVED_IMAGE_DIR_PATH，返回文件路径，失败返回 null。
     */
    public String saveBitmapFile(Bitmap bitmap) {
        // Two saves within the same millisecond get the same name, and the second overwrites the
        // first.
        return saveBitmapFile(bitmap, SAVED_IMAGE_DIR_PATH, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 保存为 dir/name.png，目录不存在时创建，返回文件路径，失败返回 null。
     */
    public String saveBitmapFile(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ImageUtil", "saveBitmapFile: " + e.getMessage());
            // A write error gives null, the same as a null bitmap.
            return null;
        }
        return file.getPath();
    }
}
