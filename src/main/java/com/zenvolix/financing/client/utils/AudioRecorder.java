package com.zenvolix.financing.client.utils;

import android.media.MediaRecorder;

import com.zenvolix.financing.client.storage.StoragePaths;
import com.zenvolix.financing.client.utils.file.FileDir;

import java.io.IOException;

/**
 * One recorder per instance: after stopAudioRecorder it is released and nulled, so a new
 * AudioRecorder is needed to record again.
 */
public class AudioRecorder {
	private MediaRecorder recorder;
	
	public AudioRecorder(){ 
		recorder = new MediaRecorder();
	}
	
	/**
	 * Returns the output file path, or null if preparing or starting failed; recording stops
	 * itself after 60 seconds.
	 */
	public String startAudioRecorder() {
		try {
			FileDir.create(); 

			String path = StoragePaths.audioDir + System.currentTimeMillis() + ".AMR";
			LogManager.LogShow("AudioRecorder", "audio url:"+path);
			recorder.setAudioSource(1);
			recorder.setOutputFormat(3);
			recorder.setAudioEncoder(1);
			recorder.setOutputFile(path);
			recorder.setMaxDuration(1000 * 60);

			recorder.prepare();
			recorder.start();

			return path;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}

	public void stopAudioRecorder() {
		try {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (RuntimeException e) {
					// Nothing was recorded; the recorder is still released below.
					e.printStackTrace();
				}
				recorder.reset();
				recorder.release();
				recorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True until stopAudioRecorder runs, even if recording never started.
	 */
	public boolean isAudioRecorder(){
		return recorder != null;
	}

	public MediaRecorder getMediaRecorder(){
		return this.recorder;
	}
}
