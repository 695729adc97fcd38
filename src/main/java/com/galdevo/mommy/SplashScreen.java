package com.galdevo.mommy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

public class SplashScreen extends Activity {
	protected ViralRunnable _runnableTask;
	/**
	 * The delay is in milliseconds, so 5000 ms is 5 seconds before ViralRunnable runs.
	 */
	protected int _splashTime = 5000; //5 seconds max
	SplashScreen currentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		currentActivity = this;
	    Log.v("SplashScreen", "onCreate");
	    
	    // Only the else branch posts the runnable, so the next screen is scheduled unless the
	    // recorder failed on a device without the microphone feature.
	    if (isRecorderUnavailable() == true && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
	    	showClosingMessage();
	    } else {
			_runnableTask = new ViralRunnable(this);
		    /*
		     *  A runnable task will be executed after the given delay time
		     */
		    getWindow().getDecorView().postDelayed(_runnableTask, _splashTime);
		}
	}
	
	// Returns true when the recorder could not be initialized
	private boolean isRecorderUnavailable() {
		/*** RECORDER STUFF */
	    int RECORD_RATE = 11025;
	    
	    /* We use only AudioFormat.ENCODING_PCM_16BIT */
        final int format = AudioFormat.ENCODING_PCM_16BIT;
        
        /* Find out the minimum buffer */
        final int recBufSize = AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO, format);
        
        /* Set up the recorder */
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE, 
        		AudioFormat.CHANNEL_IN_MONO, 
        		format, 
        		recBufSize);

        // A recorder that could not be opened at 11025 Hz, mono, 16-bit PCM reports
        // STATE_UNINITIALIZED. It is only a probe, so it is released at once.
        int state = recorder.getState();
        recorder.release();
        if (state == AudioRecord.STATE_UNINITIALIZED) {
        	return true;
        }
        return false;
	}
	
	//Show closing message if no microphone
	public void showClosingMessage() {
		// The dialog appears only when the device lacks the microphone feature.
		if (this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_MICROPHONE) == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle("Sorry, CookiesKid can't work without microphone.");
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("Close",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Close finishes the splash activity, ending this screen.
							currentActivity.finish();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	@Override
	protected void onResume() {      
	    Log.v("SplashScreen", "onResume");
	    // Coming back before the delay ends lets the runnable start the next screen again.
	    if (_runnableTask != null) {
	    	_runnableTask.start();
	    }
	    super.onResume();
	}
	@Override
	protected void onPause() {
	    Log.v("SplashScreen", "onPause");
	    // The task is null when the closing message branch ran. Stopping it keeps the next activity
	    // from starting unless onResume follows, but the posted runnable still finishes this one.
	    if (_runnableTask != null) {
	    	_runnableTask.stop();
	    }
	    super.onPause();
	}
	
}
