/*
 * Hosts a QR-code scanner and hands what it reads back to the caller. Each resume installs a fresh
 * scanning fragment with a custom camera layout and wires up the back, help and flash buttons. A
 * successful decode returns the text as the "result" extra with RESULT_OK and closes; a failed
 * decode shows a toast and closes without setting a result.
 */
package com.android.bike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.bike.view.ScanCodeDialog;
import com.zaldaria.usebike.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.camera.CameraManager;
import com.xyd.baselibrary.activity.BaseActivity;

public class ScanCodeActivity extends BaseActivity {
    private CaptureFragment fragment;
    private ScanCodeDialog dialog;
    /**
     * True means the torch is off, so the next flash tap turns it on.
     */
    private boolean isopent = true;
    private Camera camera;
    private Camera.Parameters parameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitle(R.string.scan_unlock);
        setRight(R.string.using_help);
    }

    /**
     * 二维码解析回调函数
     */
    private final CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            try {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", result);
                // ReportActivity reads this extra and takes the bike code from after "id=".
                setResult(RESULT_OK, resultIntent);
            } catch (Exception e) {
                Toast.makeText(ScanCodeActivity.this, "扫码失败，请重试！", Toast.LENGTH_SHORT).show();
            }
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Toast.makeText(ScanCodeActivity.this, "扫码失败，请重试！", Toast.LENGTH_SHORT).show();
            // No result is set, so the caller gets RESULT_CANCELED, and ReportActivity ignores
            // scans that are not RESULT_OK.
            finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        fragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(fragment, R.layout.my_camera);
        fragment.setAnalyzeCallback(analyzeCallback);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new CaptureFragment that replaces the one in R.id.container, and
        // its camera starts with the torch off. Listeners are set again as well.
        isopent = true;
        initView();
        setListener();
    }


    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new help dialog is built on each tap of the right title.
                ScanCodeDialog dialog = new ScanCodeDialog(ScanCodeActivity.this);
                dialog.show();
            }
        });

        findViewById(R.id.open_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is looked up on every tap, because the fragment and its camera are
                // rebuilt on each resume.
                camera = CameraManager.get().getCamera();
                parameter = camera.getParameters();
                if (isopent) {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameter);
                    isopent = false;
                } else {
                    parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameter);
                    isopent = true;
                }
            }
        });
    }
}
