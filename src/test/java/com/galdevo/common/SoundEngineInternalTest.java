/*
 * Exercises the shared sound engine under Robolectric: assets loaded into a SoundPool at a pitch,
 * single-channel playback through AudioTrack, mic level, recording to WAV and the start, pause and
 * stop cycle of its threads. Each test gets a fresh engine: setUp installs a fake mic and sets the
 * context before getInstance, and tearDown stops the service, joins both threads and clears the
 * static instance. The fake mic sleeps readDelay per read and fills buffers from SAMPLES, so
 * levels and recorded bytes are known in advance.
 */
package com.galdevo.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundEngineInternalTest {
	/** The mic reads the samples 32767 and -32513 in turn, one buffer each 10 ms. */
	static final byte[] SAMPLES = { (byte) 0xFF, 0x7F, (byte) 0xFF, (byte) 0x80 };
	/**
	 * Written by the engine's mic thread and read here, hence volatile; it shows whether reads
	 * stop and how many bytes came in.
	 */
	volatile int micReads;
	volatile long readDelay = 10;
	SoundEngineInternal engine;

	@Before
	public void setUp() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				try {
					Thread.sleep(readDelay);
				} catch (InterruptedException e) {
				}
				// The pattern restarts at each read's offset, so the recorded stream follows
				// SAMPLES from its start only while every read size is a multiple of 4.
				for (int i = 0; i < size; i++) {
					data[offset + i] = SAMPLES[i % 4];
				}
				micReads++;
				return size;
			}
		});
		SoundEngineInternal.setContext(RuntimeEnvironment.getApplication());
		engine = SoundEngineInternal.getInstance();
		// setPitch is static, so this puts each test back at pitch 1 whatever an earlier one set.
		SoundEngineInternal.setPitch(1);
	}

	@After
	public void tearDown() throws InterruptedException {
		engine.stopService();
		// Joining keeps one test's threads from running into the next; audioTrackingThread is null
		// when startService failed.
		for (Thread thread : new Thread[] { engine.callbackThread, engine.audioTrackingThread }) {
			if (thread != null) {
				thread.join(5000);
			}
		}
		// Clearing the private singleton makes the next getInstance build a new engine.
		ReflectionHelpers.setStaticField(SoundEngineInternal.class, "sharedInstance", null);
	}

	private void waitWhilePlaying(int slot) throws InterruptedException {
		for (int i = 0; i < 100 && SoundEngineInternal.isPlaying(slot); i++) {
			Thread.sleep(20);
		}
	}

	private static byte[] assetSamples(int size) throws Exception {
		InputStream stream = RuntimeEnvironment.getApplication().getAssets().open("beep.wav");
		// Skips the 44-byte WAV header, leaving the raw PCM bytes the track should receive.
		stream.skip(44);
		byte[] samples = new byte[size];
		new DataInputStream(stream).readFully(samples);
		return samples;
	}

	@Test
	public void loadsAndPlaysSoundAtPitch() throws Exception {
		assertTrue(engine.startService());
		SoundEngineInternal.setPitch(0.5f);
		SoundEngineInternal.loadSound("beep", false);
		SoundEngineInternal.loadSound("missing", false);
		assertEquals(1, engine.soundCount);
		// 4418 bytes at 11025 Hz, mono, 16-bit and pitch 0.5
		assertEquals(4418 / 11025f, engine.soundDurations[0], 0.0001f);

		// Worked: 4418 bytes / 2 = 2209 samples, / 11025 Hz ≈ 0.2 s, doubled at pitch 0.5 to ≈
		// 0.40 s, so playback must last past the 250 ms bound.
		long start = System.currentTimeMillis();
		SoundEngineInternal.playSound(0);
		// playedSounds is private in ShadowSoundPool, so reflection reads the rate that play
		// received.
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(engine.soundPool), "playedSounds");
		assertEquals(0.5f, played.get(0).rate, 0);
		assertTrue(SoundEngineInternal.isPlaying(0));
		waitWhilePlaying(0);
		assertFalse(SoundEngineInternal.isPlaying(0));
		// The first timer tick may count up to one interval from before the start.
		assertTrue(System.currentTimeMillis() - start >= 250);

		SoundEngineInternal.playSound(0);
		SoundEngineInternal.stopSound(0);
		assertFalse(SoundEngineInternal.isPlaying(0));
		SoundEngineInternal.unloadSounds();
		assertEquals(0, engine.soundCount);
	}

	@Test
	public void singleChannelPlaysLastSoundThroughAudioTrack() throws Exception {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> written.write(data, 0, data.length));
		SoundEngineInternal.setMultiChannel(false);
		SoundEngineInternal.loadSound("beep", false);
		// Two loads of the same asset fill slots 0 and 1; playing slot 1 checks that the last
		// loaded sound reaches the track.
		SoundEngineInternal.loadSound("beep", false);
		assertTrue(engine.startService());

		SoundEngineInternal.playSound(1);
		assertEquals(11025, engine.track.getSampleRate());
		waitWhilePlaying(1);
		assertFalse(SoundEngineInternal.isPlaying(1));
		// The track gets exactly the asset's 4418 PCM bytes, once and unchanged.
		assertArrayEquals(assetSamples(4418), written.toByteArray());
	}

	@Test
	public void micLevelIsPeakToPeakRange() throws Exception {
		assertTrue(engine.startService());
		SoundEngineInternal.micStartListening();
		// SAMPLES swing from -32513 to 32767, a range of 65280; 20·log10(65280) ≈ 96.3, less 88
		// gives about 8.3.
		double fullRange = 20 * Math.log10(65280) - 88;
		for (int i = 0; i < 100 && Math.abs(SoundEngineInternal.micGetPeakPower() - fullRange) > 0.01; i++) {
			Thread.sleep(20);
		}
		assertEquals(fullRange, SoundEngineInternal.micGetPeakPower(), 0.01);

		SoundEngineInternal.micStopListening();
		// The 50 ms wait lets a read already in progress finish; after it, micReads must not
		// change.
		Thread.sleep(50);
		int reads = micReads;
		Thread.sleep(100);
		assertEquals(reads, micReads);
	}

	@Test
	public void recordsMicToWavAndPlaysIt() throws Exception {
		// Before any recording the mic slot is empty, and playing it returns at once.
		SoundEngineInternal.playSound(-1);
		assertFalse(SoundEngineInternal.isPlaying(0));
		assertTrue(engine.startService());
		SoundEngineInternal.micStartListening();
		SoundEngineInternal.micStartRecording("voice");
		Thread.sleep(300);
		SoundEngineInternal.micStopListening();
		// Waits out the last read so recordSize is final before micStopRecording.
		Thread.sleep(50);
		SoundEngineInternal.micStopRecording();

		int size = engine.recordSize;
		assertTrue(size > 0);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp.jpg");
		// The file holds the 44-byte header and the whole 262144-byte buffer, whatever was
		// recorded; the header's sizes mark the valid part.
		assertEquals(44 + 262144, file.length());
		byte[] wav = new byte[44 + size];
		new DataInputStream(new FileInputStream(file)).readFully(wav);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF chunk size is the file length less 8, hence 36 + data; offset 24 holds the
		// sample rate and 40 the data size.
		assertEquals(36 + size, header.getInt(4));
		assertEquals(11025, header.getInt(24));
		assertEquals(size, header.getInt(40));
		byte[] expected = new byte[size];
		for (int i = 0; i < size; i++) {
			expected[i] = SAMPLES[i % 4];
		}
		assertArrayEquals(expected, Arrays.copyOfRange(wav, 44, 44 + size));

		// 11025 samples/s × 2 bytes = 22050 bytes/s, so 6615 bytes would last 0.3 s.
		assertEquals(size / 22050f, engine.soundDurations[0], 0.0001f);
		SoundEngineInternal.playSound(-1);
		// Slot -1 plays the WAV by its path, here at rate 1.5 although the pitch is 1.
		assertEquals(1.5f, shadowOf(engine.soundPool).getPathPlaybacks(file.getPath()).get(0).rate, 0);

		SoundEngineInternal.loadSound("voice", true);
		// Loading the recording with true puts it in slot 0, with recordSize bytes and recordTime
		// as its duration.
		assertEquals(1, engine.soundCount);
		assertEquals(size, engine.lastLoadedSoundInfo.size);
		assertEquals(engine.recordTime, engine.soundDurations[0], 0);
	}

	@Test
	public void longRecordingKeepsTheBufferAndPlaysInSingleChannel() throws Exception {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> written.write(data, 0, data.length));
		// With no delay the mic passes 2 × 262144 bytes within the 2 s polling limit.
		readDelay = 0;
		SoundEngineInternal.setMultiChannel(false);
		assertTrue(engine.startService());
		SoundEngineInternal.micStartListening();
		SoundEngineInternal.micStartRecording("voice");
		// Reads past the 262144-byte buffer, as a recording of over 12 s does.
		for (int i = 0; i < 100 && micReads * engine.bufSize < 2 * 262144; i++) {
			Thread.sleep(20);
		}
		SoundEngineInternal.micStopListening();
		Thread.sleep(50);
		SoundEngineInternal.micStopRecording();

		SoundEngineInternal.loadSound("voice", true);
		SoundEngineInternal.playSound(0);
		waitWhilePlaying(0);
		// Playback writes only the 262144-byte buffer, though twice that was read.
		assertEquals(262144, written.size());
	}

	@Test
	public void serviceStopsAndStartsAnew() throws Exception {
		assertTrue(engine.startService());
		Thread audio = engine.audioTrackingThread;
		assertTrue(audio.isAlive() && engine.callbackThread.isAlive());
		engine.pauseService();
		assertTrue(engine.startService());
		// Pause then start reuses the running audio thread.
		assertSame(audio, engine.audioTrackingThread);

		SoundEngineInternal.micStartListening();
		Thread.sleep(50);
		SoundEngineInternal.micStopListening();
		Thread.sleep(200);
		engine.stopService();
		audio.join(5000);
		assertFalse(audio.isAlive());

		assertTrue(engine.startService());
		assertNotSame(audio, engine.audioTrackingThread);
		assertTrue(engine.audioTrackingThread.isAlive() && engine.callbackThread.isAlive());
	}

	@Test
	@Config(shadows = ShadowAudioRecordWithoutMic.class)
	public void serviceDoesNotStartWithoutMic() {
		assertFalse(engine.startService());
		// With no usable mic, startService fails before any audio thread exists.
		assertNull(engine.audioTrackingThread);
	}
}
