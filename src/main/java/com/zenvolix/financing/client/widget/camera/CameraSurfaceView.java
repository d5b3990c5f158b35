/*
 * Preview surface that opens Camera.open() when the surface is created, applies picture, preview
 * and focus settings when it changes, and releases the camera when it is destroyed. takePicture()
 * records a listener, reapplies the parameters and starts a JPEG capture. The picture callback
 * rotates the image 90 degrees and scales it to the size of a CameraTopRectView. It then cuts out
 * that view's frame rectangle, restarts the preview and passes the crop, or null on failure, to
 * the listener. The overlay instance here is built from the same attributes and serves as the
 * source of the crop geometry.
 */
package com.zenvolix.financing.client.widget.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenvolix.financing.client.utils.StringUtils;

import java.util.List;

public class CameraSurfaceView extends SurfaceView implements
        AutoFocusCallback, SurfaceHolder.Callback {

    /**
     * 定义系统所用的照相机
     */
    private Camera camera;

    /**
     * 系统上下文
     */
    private Context context;

    /**
     * SurfaceHolder
     */
    private SurfaceHolder holder;

    /**
     * 屏幕分辨率
     */
    private int screenWidth, screenHeight;

    // 自定义的上方罩框
    private CameraTopRectView topRectView;

    /**
     * 执行拍照
     */
    private ShutterCallback shutterCallback = new ShutterCallback() {
        @Override
        public void onShutter() {
            Log.i("CameraSurfaceView", "shutter");
            System.out.println("执行了吗+1");
        }
    };
    private PictureCallback rawCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] arg0, Camera arg1) {
            Log.i("CameraSurfaceView", "raw");
            System.out.println("执行了吗+2");
        }
    };
    /**
     * 获取照到的相片
     */
    private PictureCallback pictureCallback = new PictureCallback() {
        // Kept between captures but reset to null at the start of each one, so a failed decode or
        // crop delivers null instead of an earlier image.
        private Bitmap croppedBitmap;

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The preview is stopped while the picture is processed. The finally block restarts it
            // whether processing succeeded or not.
            CameraSurfaceView.this.camera.stopPreview();

            topRectView.draw(new Canvas());

            try {
                croppedBitmap = null;
                Bitmap bm = StringUtils.byteToBitmap(data);
                Matrix matrix = new Matrix();
                int bmHeight = bm.getHeight();
                int bmWidth = bm.getWidth();
                // setDisplayOrientation(90) only rotates the preview, so the saved picture is
                // rotated here to match the portrait frame.
                matrix.setRotate(90f);
                bm = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
                // Scaling to the overlay's size, which is the screen size, lets the frame's screen
                // coordinates index the bitmap directly. For example, on a 1080x1920 screen at
                // density 3, this crops 1020x643 pixels starting at (30, 638).
                bm = Bitmap.createScaledBitmap(bm,
                        topRectView.getViewWidth(), topRectView.getViewHeight(),
                        true);
                croppedBitmap = Bitmap.createBitmap(bm, topRectView.getRectLeft(),
                        topRectView.getRectTop(), topRectView.getRectRight()
                                - topRectView.getRectLeft(), topRectView.getRectBottom()
                                - topRectView.getRectTop());

                // The scaled intermediate is recycled once the crop has been taken from it.
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    CameraSurfaceView.this.camera.stopPreview();
                    CameraSurfaceView.this.camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener runs even after an exception. Then it gets null.
                if (listener != null) {
                    listener.onPictureCaptured(croppedBitmap);
                }
            }
        }
    };

    /**
     * Set by each takePicture() call, so only the most recent caller receives the result.
     */
    PictureListener listener;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here. CameraTopRectView casts the context to an Activity, so
     * this view must be created with an Activity context.
     */
    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readScreenSize(context);
        topRectView = new CameraTopRectView(context, attrs);
        initSurfaceHolder();
    }

    /**
     * 读取屏幕分辨率
     */
    private void readScreenSize(Context context) {
        // 获取屏幕尺寸
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // These full-display pixel sizes, not the surface's own size, drive every later parameter
        // choice.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initSurfaceHolder() {
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("CameraSurfaceView", "surfaceCreated");
        // If open() throws, camera stays null, so surfaceChanged skips the preview and takePicture
        // reports null.
        if (null == camera) {
            try {
                camera = Camera.open();
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i("CameraSurfaceView", "surfaceChanged");
        // The settings are rebuilt on every surface change from the stored screen size, ignoring
        // the width and height passed in.
        if (null != camera) {
            setCameraParams(camera, screenWidth, screenHeight);
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("CameraSurfaceView", "surfaceDestroyed");
        if (null != camera) {
            camera.stopPreview();
            camera.release();
        }
        // Clearing the reference lets the next surfaceCreated open the camera again.
        camera = null;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.i("CameraSurfaceView", "onAutoFocus success=" + success);
            System.out.println(success);
        }
    }

    /**
     * 设置camera参数
     */
    private void setCameraParams(Camera camera, int width, int height) {
        Log.i("CameraSurfaceView", "setCameraParams  width=" + width
                + "  height=" + height);
        // 获取摄像头支持的PictureSize列表
        Parameters parameters = camera.getParameters();
        List<Size> pictureSizeList = parameters.getSupportedPictureSizes();
        for (Size size : pictureSizeList) {
            Log.i("CameraSurfaceView", "pictureSizeList size.width="
                    + size.width + "  size.height=" + size.height);
        }
        /**从列表中选取合适的分辨率*/
        Size picSize = chooseSize(pictureSizeList, (float) height / width);
        if (null == picSize) {
            Log.i("CameraSurfaceView", "null == picSize");
            // When no size matches, the camera's current picture size is kept.
            picSize = parameters.getPictureSize();
        }
        Log.i("CameraSurfaceView", "picSize.width=" + picSize.width
                + "  picSize.height=" + picSize.height);
        // 根据选出的PictureSize重新设置SurfaceView大小
        float w = picSize.width;
        float h = picSize.height;
        parameters.setPictureSize(picSize.width, picSize.height);
        // The view keeps the full screen height and gets a width that preserves the picture's
        // aspect. For example, a 1600x1200 picture at height 1920 gives a width of 1440.
        this.setLayoutParams(new FrameLayout.LayoutParams((int) (h / w * height), height));

        // 获取摄像头支持的PreviewSize列表
        List<Size> previewSizeList = parameters.getSupportedPreviewSizes();
        for (Size size : previewSizeList) {
            Log.i("CameraSurfaceView", "previewSizeList size.width="
                    + size.width + "  size.height=" + size.height);
        }

        // Without a matching preview size, the camera keeps its current preview size.
        Size preSize = chooseSize(previewSizeList, (float) height / width);
        if (null != preSize) {
            Log.i("CameraSurfaceView", "preSize.width=" + preSize.width
                    + "  preSize.height=" + preSize.height);
            parameters.setPreviewSize(preSize.width, preSize.height);
        }

        parameters.setJpegQuality(100);
        // Continuous-picture focus is enabled only when the camera lists it, and otherwise the
        // default mode stays.
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // 连续对焦模式
            parameters
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camera.cancelAutoFocus();
        // 仅旋转预览画面，拍出的照片不旋转
        camera.setDisplayOrientation(90);
        // None of the changes collected above reach the camera until this call.
        camera.setParameters(parameters);
    }

    /**
     * 从列表中选取合适的分辨率
     * 没有与屏幕比例相同的尺寸时取w:h = 4:3的尺寸
     */
    private Size chooseSize(List<Size> sizeList, float screenRatio) {
        Log.i("CameraSurfaceView", "screenRatio=" + screenRatio);
        Size result = null;
        for (Size size : sizeList) {
            // The comparison is exact float equality, so only sizes whose ratio computes to the
            // identical float match. The first match in list order wins.
            if ((float) size.width / size.height - screenRatio == 0) {
                result = size;
                break;
            }
        }

        if (null == result) {
            for (Size size : sizeList) {
                // The 4:3 fallback picks the first such size, e.g. 1600x1200. If the list has
                // none, the result is null.
                if ((float) size.width / size.height == 4f / 3f) {
                    result = size;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 提供给外界调用拍照的方法
     */
    public void takePicture(PictureListener listener) {
        this.listener = listener;
        // Without an open camera the listener gets null. Parameters are
        // applied again just before capture.
        if (null == camera) {
            if (listener != null) {
                listener.onPictureCaptured(null);
            }
            return;
        }
        setCameraParams(camera, screenWidth, screenHeight);
        // Only the JPEG callback is supplied, and the result arrives later in pictureCallback, not
        // from this call.
        camera.takePicture(null, null, pictureCallback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 图片回调接口类
     */
    public interface PictureListener {
        /**
         * The bitmap is null when no camera was open or when decoding or cropping failed.
         */
        public void onPictureCaptured(Bitmap bitmap);
    }
}
