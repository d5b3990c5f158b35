package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.client.widget.camera.CameraSurfaceView;
import com.zenvolix.financing.client.widget.camera.CameraTopRectView;

/**
 * Takes one photo of a card inside the framed preview. Extras: "tips" (text over the frame) and
 * "size" (byte budget of the JPEG; none when absent). The saved file's path comes back as
 * "bitmap_url" with RESULT_OK; an empty path means the capture or the save failed.
 */
public class CameraActivity extends Activity implements View.OnClickListener {

    private CameraSurfaceView mSurfaceView;
    private long size;
    /**
     * Set on the first tap and never reset, so taps while the camera is working start no second
     * capture. The activity finishes after its one result.
     */
    private boolean capturing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);
        mSurfaceView = (CameraSurfaceView) findViewById(R.id.camera_surface);
        CameraTopRectView topRectView = (CameraTopRectView) findViewById(R.id.camera_top_rect);
        topRectView.setTips(getIntent().getStringExtra("tips"));
        // 0 is the default when the extra is absent and means no byte budget. Only a positive size
        // makes the bitmap go through BitmapUtils.ratio.
        size = getIntent().getLongExtra("size", 0L);
        findViewById(R.id.take_picture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.take_picture && !capturing) {
            capturing = true;
            mSurfaceView.takePicture(new CameraSurfaceView.PictureListener() {
                @Override
                public void onPictureCaptured(Bitmap bitmap) {
                    // Stays empty when no bitmap arrives, and the caller still gets RESULT_OK. The
                    // empty path is what signals failure.
                    String path = "";
                    if (bitmap != null) {
                        if (size > 0) {
                            bitmap = BitmapUtils.ratio(bitmap, size);
                        }
                        // The millisecond time keeps the file names of successive captures apart.
                        path = BitmapUtils.saveBitmap(bitmap, "camera_" + System.currentTimeMillis() + ".jpg", CameraActivity.this);
                    }
                    Intent data = new Intent();
                    data.putExtra("bitmap_url", path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }
}
