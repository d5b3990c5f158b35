/*
 * Probes microphone and camera access by trying to use the hardware rather than by querying
 * permission state. Each probe releases what it opened before returning. The audio parameters are
 * public statics, and every microphone probe writes the computed buffer size back into shared
 * state.
 */
package com.zenvolix.financing.client.utils;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 *
 * 权限判断工具类
 *
 */
public class PermissionUitls {

    /**
     * These settings ask for 44100 Hz, stereo, 16-bit PCM from the microphone, and they are shared
     * by every caller.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public static int bufferSizeInBytes = 0;

    /**
     * 判断是否有录音权限
     *
     * @param context
     * @return
     */
    public static boolean isHasPermission(Context context) {

        bufferSizeInBytes = 0;
        // The minimum buffer size is recomputed on each call for the current settings.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        // 开始录制音频
        try {
            // Without access, startRecording may throw or may simply fail to start, so the
            // recording state checked below is what decides the result.
            audioRecord.startRecording();

        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
        /**
         * 根据开始录音判断是否有录音权限
         */
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // The recorder is released on both outcomes so that the microphone is freed for other
            // users.
            audioRecord.release();
            return false;
        }

        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;

        return true;
    }

    /**
     * 判断是否有摄像头权限
     *
     */
    public static boolean isCameraCanUse() {
        boolean result = true;
        Camera camera = null;
        try {
            // Camera.open returns null on a device with no back-facing camera. getParameters then
            // throws, and the catch reports false.
            camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        } catch (Exception e) {
            result = false;
        }
        // The camera is released whether or not the probe succeeded, so it is not left locked.
        if (camera != null) {
            camera.release();
        }

        return result;
    }

}
