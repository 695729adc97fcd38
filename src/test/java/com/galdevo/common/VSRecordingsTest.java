/*
 * Drives VSRecordings through a full cycle under Robolectric: playing with no file, recording from
 * the mic into voice.snd in the app's files as AMR-NB, then playing the result and releasing the
 * player.
 */
package com.galdevo.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class VSRecordingsTest {

	@Test
	public void recordsVoiceAndPlaysItBack() {
		Application app = RuntimeEnvironment.getApplication();
		VSRecordings recordings = new VSRecordings(app);
		// Playback before any recording exists fails, and stopping it then is harmless, as on a device.
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "ASSERT");
		// Under ASSERT a MediaPlayer call made in an invalid state throws, so getting past these
		// two calls shows neither makes one.
		recordings.startPlaying();
		recordings.stopPlaying();
		// The property is global, so it is cleared before the later steps.
		System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");

		recordings.startRecording("voice");
		ShadowMediaRecorder recorder = shadowOf(recordings.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertTrue(app.getFileStreamPath("voice.snd").exists());
		recordings.stopRecording();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

		// Reports any source as 1000 ms long with no preparation delay, so the player can prepare
		// and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		recordings.startPlaying();
		assertTrue(recordings.player.isPlaying());
		recordings.stopPlaying();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(recordings.player).getState());
	}
}
