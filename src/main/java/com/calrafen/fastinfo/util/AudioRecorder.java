/*
 * Records microphone audio to files named by timestamp and plays a recording back, keeping the
 * recorder, the player and the last output file in static fields that every instance shares.
 * startRecord creates and starts the recorder, and stopRecord stops and releases it and returns
 * the file path, so the two must be called in that order. testPlaying reuses one static player,
 * which releases itself when playback ends. The cache-directory fallback path is known only after
 * an instance has been constructed.
 */
package com.calrafen.fastinfo.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类
 */
public class AudioRecorder {
    /**
     * Null when no recording is running or after a failed prepare; stopRecord uses this to decide
     * whether there is anything to stop.
     */
    public static MediaRecorder mediaRecorder = null;
    private static MediaPlayer mPlayer;// 播放器
    private static File audioFile = null;
    Context context;
    // 录音文件存放的地址
    static String mSdRootPath1 = Environment.getExternalStorageDirectory()
            + "/Android/data/com/xinerkuaifei/audio/";
    /**
     * Stays null until the first constructor call, so getStorageDirectory1 can return null before
     * then if external storage is not mounted.
     */
    static String mDataRootPath1 = null;
    private String name;

    public AudioRecorder(Context context) {
        this.context = context;
        mDataRootPath1 = context.getCacheDir().getPath();
    }

    /**
     * 得到录音地址
     *
     * @return 外部存储可用时为SD卡目录，否则为缓存目录
     */
    public static String getStorageDirectory1() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath1 : mDataRootPath1;
    }

    /**
     * 判断以当前时间戳命名的录音文件是否存在
     *
     * @param fileName 未使用
     * @return 文件是否存在
     */
    public boolean isFileExists(String fileName) {

        // Builds a fresh millisecond timestamp name and overwrites the name field, so the check
        // looks for a file named after the current instant rather than an earlier recording.
        name = String.valueOf(System.currentTimeMillis()) + ".wav";

        String filepath = mSdRootPath1 + name;
        File mFle1 = new File(filepath);

        if (mFle1.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开启录音
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void startRecord() {
        mediaRecorder = new MediaRecorder();
        // 设置音频录入源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置输出格式为MPEG_4
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 设置音频的编码为AAC
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            // 获取系统时间戳
            name = String.valueOf(System.currentTimeMillis()) + ".wav";

            // Output always goes under the external-storage path, whatever getStorageDirectory1
            // would pick; mkdirs creates any missing parent folders.
            String path = mSdRootPath1;
            File filepath = new File(path);
            if (!filepath.exists()) {
                filepath.mkdirs();
            }

            audioFile = new File(path, name);
            // 创建录音文件
            if (!audioFile.exists()) {
                audioFile.createNewFile();
            }
            // 指定音频文件的路径
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the recorder means start() is never reached for a recorder that failed to
            // prepare, and a later stopRecord returns null.
            mediaRecorder = null;
            return;
        }
        // 执行录音操作
        mediaRecorder.start();

    }

    /**
     * Returns the absolute path of the finished file, or null if no recording was running or
     * stop() threw, which happens when stop comes so soon after start that no audio was captured;
     * in both cases the recorder ends up released and cleared.
     */
    public String stopRecord() {
        String tstate = null;
        if (mediaRecorder != null) {
            try {
                // 当录音完成时释放资源
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                tstate = audioFile.getAbsolutePath();
            } catch (Exception e) {
                mediaRecorder.release();
                mediaRecorder = null;
                e.printStackTrace();
            }
        }
        return tstate;
    }

    /**
     * 录音播放
     *
     * @param mFileName 录音文件路径
     * @param animationDrawable 播放结束时停止的动画
     */
    public synchronized void testPlaying(String mFileName, final AnimationDrawable animationDrawable) {

        // A player lives on between calls until a playback completes or fails; a call made while
        // it is still playing is ignored.
        if (mPlayer == null) {

            mPlayer = new MediaPlayer();
        }

        // 开始播放
        if (!mPlayer.isPlaying()) {
            try {
                mPlayer.setDataSource(mFileName);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                        // Releasing and clearing the static player on completion lets the next
                        // call create a new one, because a player that already has a data source
                        // cannot take another one without a reset.
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }
                });
                mPlayer.prepare();// 准备开始播放
                mPlayer.start();// 开始播放


            } catch (IOException e1) {
                // 播放失败时释放播放器，下次播放重新创建
                e1.printStackTrace();
                mPlayer.release();
                mPlayer = null;
            }
        }

    }

}
