// Stand-in for lib_zxing's CameraManager: holds the device camera while a scanner is showing.
package com.uuzuche.lib_zxing.camera;

import android.hardware.Camera;

public class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();
    private Camera camera;
    private int users;

    public static CameraManager get() {
        return INSTANCE;
    }

    /** The open camera, or null when no scanner shows or the device has none. */
    public Camera getCamera() {
        return camera;
    }

    public void openDriver() {
        if (users++ > 0) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    public void closeDriver() {
        if (--users > 0 || camera == null) return;
        camera.release();
        camera = null;
    }
}
