package com.elvetra.libs.chat;

import android.content.Context;
import android.media.MediaRecorder;

import com.elvetra.libs.common.StorageUtil;

import java.io.File;

public class VoiceRecorder {
	private MediaRecorder recorder = null; 
	private String outputPath = "";
	String fileName;
	Context context;
	public VoiceRecorder(Context context, String fileName) { 
		this.context = context;
		this.fileName = fileName;
	}
	/**
	 * Does nothing if no cache file can be made or a recorder already exists. If prepare or start
	 * throws, the recorder is released and dropped and outputPath is cleared.
	 */
	public void startRecording() { 
		File outputFile = StorageUtil.createCacheFile(context, "chat", fileName);
		if (outputFile == null) return;
		if (recorder == null) { 
			recorder = new MediaRecorder(); 
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
			recorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP); 
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			outputPath = outputFile.getAbsolutePath();
			recorder.setOutputFile(outputPath);
			try {
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				recorder.release();
				recorder = null;
				outputPath = "";
			}
		}
	} 
	/**
	 * Returns the last output path, or an empty string if recording was never set up or stop
	 * failed (for a very short clip), since that file holds no usable audio. Releases the recorder,
	 * so the next start makes a new one.
	 */
	public String stopRecording() { 
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				outputPath = "";
			}
			recorder.release();
			recorder = null;
		}
		return outputPath;
	}
}
