/*
 * Runs a camera barcode scan screen and opens the profile of the user named in the scanned text.
 * The camera opens only once a preview surface exists: onResume either opens it right away or
 * waits for surfaceCreated, and both paths go through initCamera, which creates the decode
 * handler. onPause undoes this in reverse, stopping decoding before closing the camera.
 * handleDecode reads the second "|"-separated field as a numeric user id, fetches that user,
 * starts the friend or manager detail screen and finishes.
 */
package com.zenvolix.myzxing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.ManagerDetailActivity;
import com.zenvolix.financing.client.business.financesfriends.FriendDetailActivity;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.myzxing.manager.AmbientLightManager;
import com.zenvolix.myzxing.manager.BeepManager;
import com.zenvolix.myzxing.camera.CameraManager;
import com.zenvolix.myzxing.decode.CaptureActivityHandler;
import com.zenvolix.myzxing.decode.InactivityTimer;
import com.zenvolix.myzxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Collection;

/**
 * 扫描二维码，并打开二维码中对应用户的详情页面。
 */
public final class CaptureActivity extends BaseFragmentActivity implements
        SurfaceHolder.Callback {
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    private CameraManager cameraManager;
    private CaptureActivityHandler decodeHandler;
    private ViewfinderView viewfinderView;
    private Button torchButton;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume can open the
     * camera itself.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every resume, as is characterSet, so initCamera builds the handler with
     * null values for both.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * A result waiting to be posted to decodeHandler. deliverResult keeps it here while no handler
     * exists.
     */
    private Result lastResult;
    /**
     * Tracks the torch state set through torchButton. It is reset only when the activity is
     * created, not on resume.
     */
    private boolean flashOn = false;

    private UserRelationController userController;
    FinancingHttpClient httpManager = null;

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null until initCamera succeeds, and null again after onPause.
     */
    public Handler getHandler() {
        return decodeHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture);

        httpManager = FinancingHttpClient.getInstance();

        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        torchButton = (Button)findViewById(R.id.btn_torch);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the camera is closed. Otherwise the label, flag and torch
                // are switched together.
                if(cameraManager.isOpen()){
                    if(flashOn){
                        flashOn = false;
                        torchButton.setText("开灯");
                        cameraManager.setTorch(false);
                    }else{
                        flashOn = true;
                        torchButton.setText("关灯");
                        cameraManager.setTorch(true);
                    }
                }
            }
        });

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);

        userController = new UserRelationController(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new CameraManager is created on each resume, because onPause closes the previous one's
        // driver. The viewfinder is then pointed at the new one.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // Cleared so that initCamera creates a fresh handler for this camera session.
        decodeHandler = null;
        showViewfinder();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    public void onPause() {
        // Decoding is stopped first, synchronously, before the camera it reads from is closed
        // below.
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeDriver();
        // When the surface is already gone, the callback added in onResume is removed. While the
        // surface still exists, the callback stays registered and the next onResume opens the
        // camera directly.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        viewfinderView.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode)
        {
            // The camera hardware key is consumed and does nothing; all other keys get the default
            // handling.
            case KeyEvent.KEYCODE_CAMERA:
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void deliverResult(Result rawResult) {
        // Without a handler, the result is only stored. With one, a non-null argument replaces the
        // stored result, which is then posted as decode_succeeded and cleared. When initCamera
        // calls this with null, it posts whatever was stored, or nothing.
        if (decodeHandler == null) {
            lastResult = rawResult;
        } else {
            if (rawResult != null) {
                lastResult = rawResult;
            }
            if (lastResult != null) {
                Message message = Message.obtain(decodeHandler, R.id.decode_succeeded, lastResult);
                decodeHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prevents a second initCamera if the callback fires again while the surface is still
        // marked present.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A barcode has been decoded; looks up the user it refers to and opens the user's details.
     *
     * @param rawResult The contents of the barcode.
     */
    public void handleDecode(Result rawResult) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String msg = rawResult.getText();

        // Empty text becomes a placeholder containing no "|", so it ends up in the split error
        // branch below.
        msg = (msg == null || "".equals(msg)) ? "无法识别" : msg;

        // Example: "abc|123|x" gives fields[1] = "123" and friendId 123. "abc" alone yields one
        // field and is only logged. "abc| 12a" fails to parse and returns early, which also skips
        // the println at the end.
        String[] fields = msg.split("\\|");
        if(fields.length >= 2){
            String openId = fields[1];
            // A non-numeric id is logged and ignored before the progress dialog is shown.
            int friendId;
            try {
                friendId = Integer.parseInt(openId.trim());
            } catch (NumberFormatException e) {
                Log.e("handleDecode", "msg id error: " + msg);
                return;
            }
            // Both callback branches close this dialog and finish the activity.
            showProgressDialog();
            userController.fetchUserInfo(friendId, new UserRelationController.UserInfoCallback() {
                @Override
                public void onUserLoaded(final User friend) {
                    closeProgressDialog();
                    // Client users open the friend detail screen with the User as extra "user".
                    // Every other type is looked up as a Manager through mController and passed as
                    // "manager".
                    if(friend.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)){
                        Intent i = new Intent(CaptureActivity.this, FriendDetailActivity.class);
                        Bundle b=new Bundle();
                        b.putSerializable("user",friend);
                        i.putExtras(b);
                        startActivity(i);
                    } else {
                        Manager manager = mController.queryManager(friend.getUserId());
                        Intent i = new Intent(CaptureActivity.this, ManagerDetailActivity.class);
                        Bundle b=new Bundle();
                        b.putSerializable("manager",manager);
                        i.putExtras(b);
                        startActivity(i);
                    }
                    finish();
                }

                @Override
                public void onFailure() {
                    closeProgressDialog();
                    Toast.makeText(CaptureActivity.this, "扫描失败，请稍后再次尝试", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            Log.e("handleDecode", "msg split error: " + msg);
        }

        System.out.println("msg==" + msg);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Returns quietly on a null holder or if the camera is already open, so calls from both
        // onResume and surfaceCreated open it only once.
        if (surfaceHolder == null) {
            return;
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // An existing handler is kept, otherwise one is created; then any stored result is
            // flushed.
            if (decodeHandler == null) {
                decodeHandler = new CaptureActivityHandler(this, decodeFormats, null, characterSet, cameraManager);
            }
            deliverResult(null);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            showCameraError();
        } catch (RuntimeException e) {
            e.printStackTrace();
            showCameraError();
        }
    }

    private void showCameraError() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle("警告").setMessage("抱歉，相机出现问题，请在\"设置\"里打开相机权限后再试一次，如再次失败，请重启设备");
        // The confirm button only dismisses the dialog.
        builder.setConfirmButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }


}
