/*
 * Wraps a SurfaceView so the camera image is centered and kept in proportion rather than
 * stretched. A camera handed in through setCamera or startPreview is turned to portrait and has
 * its supported preview sizes read; onMeasure then picks the size closest to the view, onLayout
 * sizes the child from that pick, and the surface callbacks attach the camera, apply the size and
 * start or stop the preview. Because the image is rotated 90 degrees, a preview size's width and
 * height are swapped wherever they are compared with the view.
 */
package com.ixlerex.cosnier.cakedivider;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private final String tag = "Preview";

    SurfaceView surfaceView;
    SurfaceHolder holder;
    /**
     * Chosen in onMeasure or startPreview; read by onLayout and surfaceChanged.
     */
    Size previewSize;
    List<Size> supportedPreviewSizes;
    Camera camera;

    CameraPreview(Context context) {
        super(context);

        surfaceView = new SurfaceView(context);
        addView(surfaceView);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    /**
     * Picks the supported size whose aspect ratio is within 0.1 of the view's and whose height is
     * closest to the view height; if no size fits the ratio, the closest height wins regardless of
     * shape. Returns null only when the list is null.
     */
    private Size chooseSize(List<Size> sizes, int width, int height)
    {
        // Height over width because the preview is shown rotated: a 1080x1920 portrait view gives
        // 1.78, matching a 1920x1080 camera size.
        double targetRatio = (double)height / width;

        if (sizes == null)
            return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            // Choose the closest resolution
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.1)
                continue;
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                // Choose the closest resolution
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    public void setCamera(Camera camera)
    {
        this.camera = camera;
        if (camera != null) {
            camera.setDisplayOrientation(90);

            Camera.Parameters parameters = this.camera.getParameters();
            supportedPreviewSizes = parameters.getSupportedPreviewSizes();

            // Try to set the torch
            try {
                // When flash is supported, off switches to torch and torch switches to on; any
                // other mode is written back unchanged.
                if (parameters.getSupportedFlashModes() != null) {
                    String flashMode = parameters.getFlashMode();

                    if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH))
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                }
            }
            catch (Exception ex) {
                Log.e(tag, "Cannot set the torch", ex);
            }

            requestLayout();
        }
    }

    public void startPreview(Camera camera)
    {
        setCamera(camera);

        // If we cannot set the preview, we wait for the surface creation
        try {
            // If the surface is not ready yet this throws and is only logged; surfaceCreated
            // attaches the display once the surface exists.
            camera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            Log.e(tag, "IOException caused by setPreviewDisplay()", exception);
        }

        Camera.Parameters parameters = camera.getParameters();
        // Set preview size.
        if (supportedPreviewSizes != null) {
            int width = getWidth();
            int height = getHeight();

            previewSize = chooseSize(supportedPreviewSizes, width, height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        requestLayout();
        try {
            camera.setParameters(parameters);
        } catch (Exception exception) {
            Log.e(tag, "Exception caused by camera.setParameters()", exception);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            // With no preview size chosen yet, the child simply fills the view.
            int previewWidth = width;
            int previewHeight = height;
            if (previewSize != null) {
                // Swapped to match the 90-degree display rotation.
                previewWidth = previewSize.height;
                previewHeight = previewSize.width;
            }

            // Center the child SurfaceView within the parent.
            if (width * previewHeight < height * previewWidth) {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0,
                        (width + scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2,
                        width, (height + scaledChildHeight) / 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We purposely disregard child measurements because act as a
        // wrapper to a SurfaceView that centers the camera preview instead
        // of stretching it.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (supportedPreviewSizes != null) {
            previewSize = chooseSize(supportedPreviewSizes, width, height);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Relies on previewSize having been set by onMeasure or startPreview before the
            // surface reports its size.
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            requestLayout();

            camera.setParameters(parameters);
            camera.startPreview();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The surface has been created, now tell the camera where to draw the preview.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            Log.e(tag, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so stop the preview.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
