package com.zenvolix.myzxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on a SurfaceHolder and hands single preview frames to
 * the decoder. The preview is shown rotated by 90 degrees when the screen is taller than wide.
 */
public final class CameraManager {

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 900;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean portrait;
    private Point screenResolution;
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the camera and shows its preview on the given holder. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            // Camera.open opens the first back-facing camera and returns null when there is none.
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera could be opened");
            }
            camera = theCamera;
        }
        // The display is set again even when the camera is already open, so a new surface can be
        // attached.
        theCamera.setPreviewDisplay(holder);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        portrait = screenResolution.x < screenResolution.y;

        Camera.Parameters parameters = theCamera.getParameters();
        cameraResolution = findPreviewSize(parameters);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        theCamera.setParameters(parameters);
        // Rotation applies only to what is shown. Preview frame bytes stay in sensor orientation,
        // which is why getFramingRectInPreview maps coordinates.
        theCamera.setDisplayOrientation(portrait ? 90 : 0);
        // Cleared so both rectangles are worked out again for the new screen and preview sizes.
        framingRect = null;
        framingRectInPreview = null;
    }

    /** Picks the supported preview size closest in area and shape to the screen. */
    private Point findPreviewSize(Camera.Parameters parameters) {
        // Preview sizes are listed wider than tall, so the screen sides are swapped in portrait.
        int wantW = portrait ? screenResolution.y : screenResolution.x;
        int wantH = portrait ? screenResolution.x : screenResolution.y;
        Camera.Size best = null;
        long bestScore = Long.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The score adds the area difference to the aspect mismatch, cross-multiplied in
                // long to avoid overflow. For a wanted size of 1920×1080, 1920×1080 scores 0 and
                // 1280×720 scores 1152000.
                long score = Math.abs((long) size.width * size.height - (long) wantW * wantH)
                        + Math.abs((long) size.width * wantH - (long) size.height * wantW);
                if (score < bestScore) {
                    bestScore = score;
                    best = size;
                }
            }
        }
        // If no size list is available, the camera's current preview size is kept.
        if (best == null) {
            best = parameters.getPreviewSize();
        }
        return new Point(best.width, best.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // The callback is cleared before stopping, so no frame is handed on after the preview
            // ends.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // When the device lacks the mode, the call changes nothing.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Asks for the next preview frame; it is sent to the handler as message {@code what} with the
     * frame bytes as obj and the preview width and height as arg1 and arg2.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback delivers a single frame. Each further frame needs another
            // request, made after a failed decode.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Point size = cameraResolution;
                    if (handler != null && size != null) {
                        handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /** The square on screen, centred, where the barcode is to be placed. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            // On a 1080×1920 screen, side is 675, clamped to 240..900. That gives left 202, top
            // 622, right 877 and bottom 1297.
            int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
            side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The framing rectangle in preview frame coordinates. */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || cameraResolution == null) {
                return null;
            }
            int sw = screenResolution.x;
            int sh = screenResolution.y;
            int cw = cameraResolution.x;
            int ch = cameraResolution.y;
            Rect rect;
            // With a 1080×1920 screen and a 1920×1080 preview, that frame maps to (622, 203, 1297,
            // 878). Integer division rounds each edge down.
            if (portrait) {
                // The frame is rotated by 90 degrees clockwise on screen: screen y runs along the
                // frame's x axis, and screen x runs against the frame's y axis.
                rect = new Rect(frame.top * cw / sh, (sw - frame.right) * ch / sw,
                        frame.bottom * cw / sh, (sw - frame.left) * ch / sw);
            } else {
                rect = new Rect(frame.left * cw / sw, frame.top * ch / sh,
                        frame.right * cw / sw, frame.bottom * ch / sh);
            }
            // Edges past the preview frame are clipped to it.
            rect.intersect(0, 0, cw, ch);
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /** Wraps the part of a preview frame inside the framing rectangle for ZXing. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // Null when the camera is closed or the rectangle is empty. The decoder then reports a
        // failure for this frame.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        // false means the crop is not mirrored horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
