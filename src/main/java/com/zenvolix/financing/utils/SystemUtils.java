/*
 * Holds static helpers for dip conversion, vibration, notification sound, storage and package
 * checks, AMR duration estimates and click debouncing. Two static fields carry state between
 * calls: one MediaPlayer reused for every notification sound, and the time of the last accepted
 * click used by isFastClick.
 */
package com.zenvolix.financing.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统工具类。
 *
 */
public class SystemUtils
{
    private static MediaPlayer mediaPlayer = null;
    private static long lastClickTime;

    /**
     * 密度转换像素
     */
    public static int dipToPx(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 15 dp at density
        // 1.5 is 22.5 + 0.5 = 23.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 震动
     */
    public static void vibrate(Context context)
    {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern =
        { 100, 400 }; // OFF/ON/OFF/ON...
        // The device waits 100 ms and then vibrates for 400 ms; -1 means the pattern is not
        // repeated.
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 播放通知声音。
     */
    public static boolean playNotificationSound(Context c)
    {
        Uri defaultRintoneRui = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The player is created lazily and shared by all later calls, which is what lets the
        // isPlaying check below see a sound that is still playing.
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
        }

        try
        {
            // mediaPlayer的播放是异步的。在下一个消息到来时
            // 如果上一个消息的声音还没有播完，不重复播放。
            // 等于采用这种方式，对单次接受的多条消息处理
            if (true == mediaPlayer.isPlaying())
            {
                return false;
            }

            // 重设mediaplayer
            mediaPlayer.reset();
            // After reset the player is idle, so a new data source, here the default notification
            // sound, can be set.
            mediaPlayer.setDataSource(c, defaultRintoneRui);

            // mediaplay只有在volume不为0时才有声音，否则即使reset也是无声音
            AudioManager manager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            int volume = manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            // With the notification stream muted, the method returns false without preparing or
            // playing.
            if (0 == volume)
            {
                return false;
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // 不循环播放
            mediaPlayer.setLooping(false);

            // prepare is synchronous. Any exception from setup or playback is caught, and the
            // method returns false.
            mediaPlayer.prepare();
            // 开始播放音频
            mediaPlayer.start();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 检查sdcard是否存在。
     * 
     * @return true,存在，false不存在
     */
    public static boolean isSdcardMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取音频的时长，单位毫秒。
     *
     * @param file 音频文件
     * @return 时长
     * @throws IOException
     */
    public static long getAudioDuration(File file) throws IOException
    {
        // amr文件在开头有一段"#!AMR\n"标识，长度为6byte, 所以先跳过这6byte
        // 按帧头中的帧类型取得的每帧数据字节数
        int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

        int packedPos = -1;

        long fileSize = file.length();
        long duration = -1;
        int frameCount = 0;// 帧的数量

        RandomAccessFile randomAccessFile = null;
        try
        {
            randomAccessFile = new RandomAccessFile(file, "rw");
            // Reading starts just past the 6-byte file header.
            long filePointer = 6;// 文件指针的位置
            randomAccessFile.seek(filePointer);// 移动到第几帧

            byte frameHeader[] = new byte[1];

            // Each pass reads one frame header byte and takes the frame type from bits 3 to 6; for
            // example, 0x3C gives (0x3C >> 3) & 0x0F = 7. The pointer then skips that header byte
            // plus packedSize[type].
            while (filePointer <= fileSize)
            {
                int readSize = randomAccessFile.read(frameHeader, 0, 1);
                if (readSize != 1)
                {
                    // When a header read fails, duration is replaced from -1 by (fileSize - 6) /
                    // 650; for example, a 6506-byte file gives 10. If the loop instead ends by
                    // passing fileSize, duration stays -1.
                    duration = fileSize > 0 ? (fileSize - 6) / 650 : 0;
                    break;
                }

                packedPos = (frameHeader[0] >> 3) & 0x0F;
                filePointer = filePointer + packedSize[packedPos] + 1;

                randomAccessFile.seek(filePointer);

                frameCount++;
            }
        }
        finally
        {
            if (randomAccessFile != null)
            {
                randomAccessFile.close();
            }
        }

        // Each counted frame adds 20 ms; for example, 500 frames add 10,000 ms to the value set
        // above.
        duration += (frameCount * 20);

        return duration;
    }

    /**
     * 是否为快速点击，防暴力点击使用。
     * @return true，快速点击。false，不是快速点击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;
        // A click within 500 ms of the last accepted click is reported as fast and does not move
        // lastClickTime, so clicks at 0, 300 and 600 ms give fast, fast and not fast. An elapsed
        // time of 0 or less counts as not fast.
        if (0 < elapsed && elapsed < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断某个app是否已经安装
     */
    public static boolean isAppInstalled(Context context, String appPkg) {
        PackageManager pManager = context.getPackageManager();
        // Scans every installed package with no extra flags and matches the name exactly.
        List<PackageInfo> packages = pManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo info = packages.get(i);
                packageNames.add(info.packageName);
            }
        }
        return packageNames.contains(appPkg);

    }
}
