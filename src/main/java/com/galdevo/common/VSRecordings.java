package com.galdevo.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

/**
 * Records the mic as AMR-NB into app-private storage and plays it back. Holds one recorder and one
 * player at a time.
 */
public class VSRecordings {
	MediaPlayer player;
	MediaRecorder recorder;
    String filename = "common.snd";
    Context context = null;
    
	public VSRecordings(Context implementation) {
		
		context = implementation;		
    	
	}
	
	public void startRecording(String name) {
    	
		// ".snd" is appended. startPlaying uses the last name, or "common.snd" if no recording was
		// started.
		filename = name + ".snd";
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
	        recorder.setOutputFile(context.openFileOutput(filename, Context.MODE_PRIVATE).getFD());
	        recorder.prepare();
            recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}
	
	public void startPlaying() {

        player = new MediaPlayer();
        try {
            player.setDataSource(context.openFileInput(filename).getFD());
            context.getFileStreamPath(filename).getAbsolutePath();
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * startPlaying must have been called first, or player is null.
     */
    public void stopPlaying() {
        player.stop();
        player.release();
    }

	/**
	 * startRecording must have been called first, or recorder is null.
	 */
	public void stopRecording() {
		
		recorder.stop();
		recorder.release();
		
	}
}
