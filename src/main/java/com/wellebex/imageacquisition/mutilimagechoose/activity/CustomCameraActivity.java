/*
 * Shows a full-screen camera preview with an optional centred overlay image and a capture button,
 * then writes the captured JPEG to the "outpath" extra. The Camera is opened when the preview
 * surface is created and released when it is destroyed, so takePhoto works only while that surface
 * exists. The activity finishes after every capture attempt that reaches the callback; RESULT_OK
 * is set only when the file was written.
 */
package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自定义相机：相机预览上叠加背景图（bgPath），背景图宽为屏宽乘 swRation，高为宽乘 aspectRatio，居中。
 * 拍照后 JPEG 写入 outpath，返回 RESULT_OK。
 */
public class CustomCameraActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CustomCameraActivity";
    /**
     * Non-null only between a successful surfaceCreated and surfaceDestroyed.
     */
    private Camera camera;
    private String outPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double swRation = getIntent().getDoubleExtra("swRation", 1);
        double aspectRatio = getIntent().getDoubleExtra("aspectRatio", 1);
        String bgPath = getIntent().getStringExtra("bgPath");
        outPath = getIntent().getStringExtra("outpath");

        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (bgPath != null) {
            ImageView overlay = new ImageView(this);
            overlay.setScaleType(ImageView.ScaleType.FIT_XY);
            overlay.setImageBitmap(BitmapFactory.decodeFile(bgPath));
            // Example: a 1080px wide screen with swRation 0.8 gives 864px width; aspectRatio 1.5
            // then gives 1296px height.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * swRation);
            // Added after the preview so it draws on top of it; the button, added last, sits above
            // both.
            root.addView(overlay, new FrameLayout.LayoutParams(width, (int) (width * aspectRatio), Gravity.CENTER));
        }

        Button take = new Button(this);
        take.setText("拍照");
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        root.addView(take, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private void takePhoto() {
        if (camera == null) {
            Toast.makeText(this, "相机不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // takePicture throws a RuntimeException if called while the preview is stopped, such
            // as on a second tap during capture; that is caught below.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    try {
                        FileOutputStream out = new FileOutputStream(outPath);
                        out.write(data);
                        // Writing the callback's bytes as-is stores the camera's own JPEG output
                        // without re-encoding.
                        out.close();
                        setResult(RESULT_OK);
                    } catch (IOException e) {
                        LogUtils.e(TAG, "save photo " + outPath + ": " + e);
                    }
                    // Runs on success and failure alike; a failed write leaves the default
                    // canceled result.
                    finish();
                }
            });
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "take picture: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null on a device without a back camera; the exception that
            // follows is caught and camera stays null.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(TAG, "open camera: " + e);
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            // Releasing here frees the camera for other apps when the activity leaves the screen.
            camera.release();
            camera = null;
        }
    }
}
