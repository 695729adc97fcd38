/*
 * Records microphone audio to an AMR-NB file in app private storage and plays it back with
 * MediaPlayer. startRecording sets the file name, the given name plus .snd, which startPlaying
 * later opens. Playback therefore uses the most recent recording, or common.snd before any
 * recording.
 */
package com.galdevo.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VSRecordings {
	MediaPlayer player;
	MediaRecorder recorder;
    /**
     * File startPlaying opens until startRecording sets a new name.
     */
    String filename = "common.snd";
    Context context = null;
    
	public VSRecordings(Context context) {
		
		this.context = context;		
    	
	}
	
	public void startRecording(String name) {
    	
		filename = name + ".snd";
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder, with the
        // output file set before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
	        FileOutputStream output = context.openFileOutput(filename, Context.MODE_PRIVATE);
	        recorder.setOutputFile(output.getFD());
	        recorder.prepare();
	        output.close();
            recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
        
	}
	
	public void startPlaying() {

        // A new player is created on each call; on failure it is released and left null.
        player = new MediaPlayer();
        try {
            FileInputStream input = context.openFileInput(filename);
            player.setDataSource(input.getFD());
            input.close();
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
	}

    /**
     * Does nothing when no playback started: startPlaying leaves player null when it fails.
     */
    public void stopPlaying() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }

	/**
	 * Does nothing when no recording started: startRecording leaves recorder null when it fails.
	 */
	public void stopRecording() {
		
		if (recorder != null) {
			recorder.stop();
			recorder.release();
		}
		
	}
}
