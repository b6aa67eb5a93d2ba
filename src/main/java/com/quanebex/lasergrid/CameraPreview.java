package com.quanebex.lasergrid;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

//shows the camera's picture on a surface behind the guiding lines
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Not released here; the activity that passes it in owns it.
     */
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        //listens for the surface being created and changed
        getHolder().addCallback(this);
    }

    //starts the preview once the surface exists
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    //restarts the preview when the surface changes
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview must be stopped before its display is set again. surfaceChanged always
        // follows surfaceCreated, so the preview is set up twice when the surface first appears.
        mCamera.stopPreview();
        startPreview(holder);
    }

    //the activity releases the camera
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    //shows the camera's preview on the surface
    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
        }
    }
}
