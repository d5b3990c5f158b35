// Stand-in for the Aliyun (Alivc) player SDK: decodes nothing. It keeps the player state (path,
// playing, position, volume) and calls the listeners on the main thread as a player would: prepare
// reports prepared (0 ms, 0x0 video) or error 502 for no input, seek reports seek completed, stop
// reports stopped.
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

public class AliVcMediaPlayer implements MediaPlayer {
    static final int ERROR_NO_INPUT_FILE = 502;

    private static Context appContext;
    private static String businessId;
    private static AccessKeyCallback accessKeyCallback;

    public static synchronized void init(Context context, String id, AccessKeyCallback callback) {
        appContext = context;
        businessId = id;
        accessKeyCallback = callback;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerPreparedListener preparedListener;
    private MediaPlayerErrorListener errorListener;
    private MediaPlayerInfoListener infoListener;
    private MediaPlayerSeekCompleteListener seekCompleteListener;
    private MediaPlayerCompletedListener completedListener;
    private MediaPlayerVideoSizeChangeListener videoSizeChangeListener;
    private MediaPlayerBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayerStopedListener stopedListener;

    private Surface surface;
    private MediaType mediaType = MediaType.Live;
    private int decoder;
    private String path;
    private boolean prepared;
    private boolean playing;
    private boolean destroyed;
    private int position;
    private int volume = 50;
    private int errorCode;

    public AliVcMediaPlayer(Context context, SurfaceView view) {
        if (view != null) {
            surface = view.getHolder().getSurface();
        }
    }

    public void setPreparedListener(MediaPlayerPreparedListener l) { preparedListener = l; }

    public void setErrorListener(MediaPlayerErrorListener l) { errorListener = l; }

    public void setInfoListener(MediaPlayerInfoListener l) { infoListener = l; }

    public void setSeekCompleteListener(MediaPlayerSeekCompleteListener l) { seekCompleteListener = l; }

    public void setCompletedListener(MediaPlayerCompletedListener l) { completedListener = l; }

    public void setVideoSizeChangeListener(MediaPlayerVideoSizeChangeListener l) { videoSizeChangeListener = l; }

    public void setBufferingUpdateListener(MediaPlayerBufferingUpdateListener l) { bufferingUpdateListener = l; }

    public void setStopedListener(MediaPlayerStopedListener l) { stopedListener = l; }

    public void setDefaultDecoder(int decoder) {
        this.decoder = decoder;
    }

    public void enableNativeLog() {
    }

    public void setMediaType(MediaType type) {
        this.mediaType = type;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void setSurfaceChanged() {
    }

    public void releaseVideoSurface() {
        surface = null;
    }

    public void prepareToPlay(String url) {
        if (destroyed) {
            return;
        }
        path = url;
        position = 0;
        if (url == null || url.isEmpty()) {
            prepared = false;
            errorCode = ERROR_NO_INPUT_FILE;
            post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(ERROR_NO_INPUT_FILE, 0);
                    }
                }
            });
            return;
        }
        errorCode = 0;
        prepared = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    public void play() {
        if (!destroyed && prepared) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        boolean wasPrepared = prepared;
        playing = false;
        prepared = false;
        if (wasPrepared) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (stopedListener != null) {
                        stopedListener.onStopped();
                    }
                }
            });
        }
    }

    public void reset() {
        playing = false;
        prepared = false;
        path = null;
        position = 0;
        errorCode = 0;
    }

    public void destroy() {
        reset();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(int msec) {
        if (destroyed) {
            return;
        }
        position = Math.max(0, Math.min(msec, getDuration()));
        post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekCompleted();
                }
            }
        });
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return position;
    }

    /** Nothing is decoded, so a prepared stream has no known length. */
    public int getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** No player properties are measured; the caller's default comes back. */
    public double getPropertyDouble(int key, double defaultValue) {
        return defaultValue;
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    r.run();
                }
            }
        });
    }
}
