package com.zenvolix.myzxing.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvanex.android.licaiclient.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenvolix.myzxing.CaptureActivity;
import com.zenvolix.myzxing.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scan on the main thread's side: starts the preview, has preview frames decoded on a
 * worker thread and passes a decoded barcode to {@link CaptureActivity#handleDecode(Result)}.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_FAILED = 2;
    private static final int QUIT = 3;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet,
                                  CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // With no formats given, only QR codes are looked for.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), reader, this, cameraManager);

        // Starting in SUCCESS lets restartPreviewAndDecode request the first frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // No new frame is requested here, so scanning pauses once a result has been passed on.
        if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj);
        } else if (message.what == DECODE_FAILED) {
            // Try the next preview frame.
            if (state == State.PREVIEW) {
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    }

    /** Stops the preview and the decode thread; returns when the thread has ended. */
    public void quitSynchronously() {
        state = State.DONE;
        // Stopping first clears the one-shot callback, so no new frame reaches the decode thread.
        cameraManager.stopPreview();
        // QUIT is queued behind any DECODE already waiting, so that frame is decoded before the
        // thread ends.
        decodeHandler.sendEmptyMessage(QUIT);
        try {
            // Wait at most half a second; a frame being decoded should finish by then.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drop any result or failure still queued so none arrives after pausing.
        removeMessages(R.id.decode_succeeded);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }

    /** Decodes preview frames on the worker thread. */
    private static final class DecodeHandler extends Handler {
        private final MultiFormatReader reader;
        private final Handler resultHandler;
        private final CameraManager cameraManager;
        private boolean running = true;

        DecodeHandler(Looper looper, MultiFormatReader reader, Handler resultHandler,
                      CameraManager cameraManager) {
            super(looper);
            this.reader = reader;
            this.resultHandler = resultHandler;
            this.cameraManager = cameraManager;
        }

        @Override
        public void handleMessage(Message message) {
            // Once QUIT has run, any later message is ignored.
            if (!running) {
                return;
            }
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == QUIT) {
                running = false;
                // Ending the looper lets the thread finish, which is what join waits for.
                Looper.myLooper().quit();
            }
        }

        private void decode(byte[] data, int width, int height) {
            Result rawResult = null;
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = reader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // no barcode in this frame
                } finally {
                    // The reader is reset after every attempt, so what it kept from one frame does
                    // not carry into the next.
                    reader.reset();
                }
            }
            if (rawResult != null) {
                Message.obtain(resultHandler, R.id.decode_succeeded, rawResult).sendToTarget();
            } else {
                // Failure is also sent when no luminance source could be built, so the main thread
                // keeps asking for frames.
                Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
