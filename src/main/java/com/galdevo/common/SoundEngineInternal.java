/*
 * Singleton audio engine that plays short sounds and samples the microphone. It plays through a
 * SoundPool (multi-channel) or by streaming one loaded clip into an AudioTrack (single-channel),
 * and it can record mic input into a WAV file. startService creates the AudioRecord and two
 * threads. One thread reads mic buffers and does the single-channel playback writes; the other
 * calls the native PerformCallback and advances per-slot play timers against their durations.
 * Slots 0 to soundCount-1 hold loaded assets, and slot soundCount is kept for the latest mic
 * recording. setContext must run before assets are loaded or recording starts.
 */
package com.galdevo.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SoundEngineInternal {
	
	private static final String TAG = "SoundEngineInternal";
	/**
	 * Set by setContext; loadSound opens assets through it and micStartRecording uses its files
	 * directory, so both need it set first.
	 */
	static Context currentContext;
	// Engine Status
	protected volatile boolean serviceIsRun;
	/**
	 * Set by pauseService and cleared by startService; while it is set, both threads keep running
	 * and poll it every 100 ms.
	 */
	private volatile boolean servicePaused;
	/**
	 * Lets later startService calls only recheck the existing recorder; stopService clears it so
	 * the next start builds everything again.
	 */
	private Boolean serviceStarted = false;
	
	// Sounds
	boolean isMultiChannel = true;
	/**
	 * SoundPool sample ids per slot; 0 means never loaded and -1 marks an emptied mic slot, and
	 * playSound skips both.
	 */
	int[] soundIndices = new int[32];
	/**
	 * Stream ids returned by SoundPool.play for each slot; stopSound uses them to stop that slot.
	 */
	int[] playingIndices = new int[32];
	boolean [] soundIsPlaying = new boolean [32];
	/**
	 * Count of asset slots loaded, which is also the index of the mic slot.
	 */
	int soundCount = 0;
	// Mic object
	AudioRecord record;
	final static int RECORD_RATE = 11025;
	/**
	 * Used both to size the recorder and as the length of each read, so a read returns at most
	 * this many bytes.
	 */
	int bufSize = AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Written by the mic thread and read by micGetPeakPower; it keeps its last value while the mic
	 * is idle.
	 */
	double peakPower = 0;
	private static String micFileName;
	private RandomAccessFile recordFile;
	/**
	 * While true, the mic thread appends each read to audioStorage.
	 */
	boolean isRecording;
	MicState micState;
	boolean debugMicFlag;
	/**
	 * Bytes of PCM kept in audioStorage, capped at 262144.
	 */
	int recordSize;
	float recordTime;
	/**
	 * Time of the previous mic read, so each read adds only its own elapsed time to recordTime.
	 */
	long micTime;

	private static SoundEngineInternal sharedInstance = null;

	/**
	 * Playback length of each slot in seconds, already divided by the pitch; the callback thread
	 * compares soundPlayTimes against it.
	 */
	float soundDurations [] = new float [32];
	float soundPlayTimes [] = new float [32];
	long callbackTime;

	protected SoundEngineInternal() {
	}

	// Threads
	// ------------------------------------------------------------------------------------
	Thread audioTrackingThread;

	Thread callbackThread;

	/**
	 * Returns false when the recorder is uninitialized. The first call waits for threads from an
	 * earlier run to end, then starts both threads, recording and the native reset; later calls
	 * only clear the pause flag and recheck the recorder.
	 */
	public boolean startService() {
		
		boolean isStarted = true;
		
		servicePaused = false;
		
		if (serviceStarted) {
			if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
				isStarted = false;
			}
		}
		else {
			serviceStarted = true;
			// Created anew on each full start because stopService releases the previous recorder.
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
			if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
				isStarted = false;
			}
			else {
				
				// Threads from an earlier run end only once their loops see serviceIsRun false;
				// new ones must not start before that, or two loops would work on the same fields.
				while (callbackThread != null && callbackThread.getState() != Thread.State.TERMINATED ||
						audioTrackingThread != null && audioTrackingThread.getState() != Thread.State.TERMINATED) {
					System.out.println("Thread still running");
					if (callbackThread != null)
						Log.i(TAG, "Callback thread state is " + 
								callbackThread.getState());
					if (audioTrackingThread != null)
						Log.i(TAG, "Audio tracking thread state is " + 
								audioTrackingThread.getState());
					try {
						Thread.sleep(100);
					}catch(Exception e) {
					}
					
				}
				
				callbackThread = null;
				audioTrackingThread = null; 
					
				audioTrackingThread = new Thread(new Runnable(){
					public void run() {

						SoundEngineInternal instance = SoundEngineInternal.getInstance();
						byte buffer[] = new byte[instance.bufSize];
						while(serviceIsRun) {
							if (servicePaused) {
								try {
									Thread.sleep(100);
								}	catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							else {
								
								// Single-channel playback writes the whole loaded clip with a
								// blocking stream write, then releases the track. Only the slot
								// that playSound gave the track is checked here.
								if (!isMultiChannel && soundIsPlaying[trackSlot]) {
									// Blocks this thread until the whole clip is queued, so no mic
									// reads happen during single-channel playback.
									track.write(audioStorage, 0, lastLoadedSoundInfo.size);
									track.release();
									soundIsPlaying[trackSlot] = false;
									debugMicFlag = false;
									
								}
								else
								if (micState != MicState.IDLE) {
									
									// A negative count makes getPeakPower return 0 and makes
									// bytesToCopy non-positive, so nothing is copied.
									int numOfReadBytes = record.read(buffer, 0, bufSize); //read the PCM audio data into the buffer
									// The first buffer after micStartListening only moves the
									// state to WORKING and is not measured.
									if (micState == MicState.READY) {
										micState = MicState.WORKING;
									}
									else {
										peakPower = getPeakPower(buffer,numOfReadBytes);
										if (isRecording) {
											// audioStorage holds 262144 bytes, about 11.9 s at
											// 22050 bytes/s. The copy is clamped, and recordSize
											// counts only the bytes kept.
											int bytesToCopy = Math.min(numOfReadBytes, 262144 - recordSize);
											long newMicTime = System.currentTimeMillis();
											if (bytesToCopy > 0) {
												System.arraycopy(buffer, 0, audioStorage, recordSize, bytesToCopy);
												recordSize += bytesToCopy;
												// Recording length in seconds, taken from wall-clock
												// milliseconds while the buffer has room.
												recordTime += (newMicTime - micTime) * 0.001f;
											}
											// Updated even when nothing was copied, so time after
											// the buffer fills is not added to recordTime.
											micTime = newMicTime;
										}
										else {
											// Kept current while not recording, so the first
											// recorded read adds only the time since the previous
											// read.
											micTime = System.currentTimeMillis();
										}
									}
								}
							} 
						}
					}
					});
					
				
					callbackThread = new Thread(new Runnable(){
	
						public void run() {
							
							System.out.println("Sound thread: started");
							System.out.println("Sound thread: instance recieved");
							System.out.println("Sound thread: buffer created");
							// Fresh start time, so the first tick does not count time from an
							// earlier run.
							callbackTime = System.currentTimeMillis();
							while(serviceIsRun) {
								if (servicePaused) {
									try {
										Thread.sleep(100);
									}	catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								else {

                                    // Performing the engine logic
                                    boolean needSleep = PerformCallback();
                                    
                                    // Sleeping for 30 ms
                                    if (needSleep) {
                                        try {
                                            Thread.sleep(30);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
									
									long newCallbackTime = System.currentTimeMillis();
									// Seconds since the previous tick, including sleep and native
									// work; e.g. a 30 ms sleep plus 3 ms of work adds 0.033 s to
									// each playing slot.
									float interval = (newCallbackTime - callbackTime) * 0.001f;
									// Runs to soundCount inclusive so the mic slot's timer also
									// advances.
									for (int i = 0;  i <= soundCount; i++) {
										if (soundIsPlaying[i]) {
											// The check comes before the add, so a slot is cleared
											// on the tick after its time reaches the duration.
											if (soundPlayTimes[i] >= soundDurations[i]) {
												soundIsPlaying[i] = false;
												System.out.println("Sound finished (Internal)");
											}
											else {
												soundPlayTimes[i] += interval;
											}
										}
									}
									callbackTime = newCallbackTime;
								}
							}
						}
					});
				
				System.out.println("Starting service");
				// Must be true before the threads start, or both loops would exit at once.
				serviceIsRun = true;
				System.out.println("Restarting threads");
				callbackThread.start();
				audioTrackingThread.start();
				record.startRecording();
	                        
				// The engine reset
				ResetEngine();

				System.out.println("Done");
			}
		}
		
		return isStarted;
	}
	
	/**
	 * Ends both loops by clearing serviceIsRun without joining the threads; startService waits for
	 * them instead. Releasing the recorder means the next start must create a new one.
	 */
	public void stopService() {
		serviceIsRun = false;
		if (track != null) {
			if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) { 
				track.stop();
			}
		}
		if (record != null) {
			record.release();
		}
		serviceStarted = false;
	}
	
	/**
	 * Also marks the mic slot empty with -1, so playSound and unloadSounds skip it.
	 */
	public void pauseService() {
		soundIndices[soundCount] = -1;
		servicePaused = true;
	}
	
	// Sound Pool Object
	float soundPitch;
	/**
	 * Up to 32 simultaneous streams; setMultiChannel replaces or releases it.
	 */
	SoundPool soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
	
	// Audio Track object
	AudioTrack track;
	/**
	 * Slot that playSound gave the single-channel track; the mic thread checks only this slot.
	 */
	int trackSlot;

	
	// External interface
	// ------------------------------------------------------------------------------------
	
	public static void setContext(Context context) {
		
		currentContext = context;
	}
	
	public static SoundEngineInternal getInstance() {
		
		if (sharedInstance == null) {
			sharedInstance = new SoundEngineInternal();
		}
		return sharedInstance;

	}

    /**
     * Level in dB from the peak-to-peak spread of 16-bit samples: 20*log10(max-min) - 88. E.g.
     * samples spanning -1000 to 1000 give 20*log10(2000) - 88, about 66.0 - 88 = -22.0. A buffer
     * of equal samples gives log10(0), which is negative infinity.
     */
    double getPeakPower(byte buffer[], int numOfReadBytes) {

        // Start outside the 16-bit range so the first sample sets both bounds.
        int minWave = 65535;
        int maxWave = -65535;
        if (numOfReadBytes > 0) {
            // 16-bit little-endian samples
            for (int ptr = 0; ptr < numOfReadBytes; ptr += 2) {

                // Low byte masked to 0..255, high byte sign-extended by the shift, giving a signed
                // value from -32768 to 32767.
                int w = (buffer[ptr] & 0xFF | (buffer[ptr + 1] << 8));
                if (w < minWave) minWave = w;
                if (w > maxWave) maxWave = w;

            }
            return 20 * Math.log10(maxWave - minWave) - 88;
        }
        return 0;
    }

	/**
	 * Holds either the single-channel clip loaded from assets or the mic recording; loadSound and
	 * micStartRecording each replace it.
	 */
	byte audioStorage[];
	/**
	 * Format of audioStorage; playSound configures the track from it and the mic thread uses its
	 * size as the write length.
	 */
	PCMInfo lastLoadedSoundInfo;
	
	/**
	 * Writes the 44-byte PCM header from the recorder's format. RandomAccessFile writes
	 * big-endian, so numeric fields are byte-reversed to get WAV's little-endian order. Both size
	 * fields are written as 0 and filled in later by writeWavSize.
	 */
	void writeWavHeader(RandomAccessFile destination) throws IOException {

		destination.writeBytes("RIFF");
		destination.writeInt(0); // Final file size not known yet, write 0 for now
		destination.writeBytes("WAVE");
		destination.writeBytes("fmt ");
		destination.writeInt(Integer.reverseBytes(16));
		destination.writeShort(Short.reverseBytes((short) 1));

		int numChannels = record.getChannelCount();
		int sampleRate = record.getSampleRate();
		int bytesPerSample = (record.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1);
		int blockAlign = numChannels * bytesPerSample;
		// For 11025 Hz mono 16-bit: blockAlign 1*2 = 2 and byteRate 11025*2 = 22050.
		int byteRate = sampleRate * blockAlign;
		destination.writeShort(Short.reverseBytes((short) numChannels));
		destination.writeInt(Integer.reverseBytes(sampleRate));
		destination.writeInt(Integer.reverseBytes(byteRate));
		destination.writeShort(Short.reverseBytes((short) blockAlign));
		destination.writeShort(Short.reverseBytes((short) (bytesPerSample * 8)));
		destination.writeBytes("data");
		destination.writeInt(0);

	}

	/**
	 * Must run after the data is written. The RIFF size at offset 4 is 36 + length, i.e. file
	 * length minus 8; e.g. 22050 data bytes give 22086. After that write the position is 8, and
	 * skipping 32 reaches offset 40, the data chunk size.
	 */
	void writeWavSize(RandomAccessFile destination, int length) throws IOException {

		destination.seek(4); // Write final file size at offset 4
		destination.writeInt(
			Integer.reverseBytes(36 + length) // final file size
		);
		destination.skipBytes(32);
		destination.writeInt(
			Integer.reverseBytes(length) // final chunk size
		);
		Log.i(TAG, "WAV size written" + length);
	}
	
	/**
	 * Reads the 44-byte layout where fmt is followed directly by data: the channel count is at
	 * offset 22, and 4 bytes are skipped after bitsPerSample to reach the size at 40. The stream
	 * is left at the first PCM byte, which loadSound relies on when it reads samples next.
	 */
	PCMInfo readSoundInfo(FileInputStream stream) throws IOException {
		
		PCMInfo pcmInfo = new PCMInfo();
		DataInputStream dStream = new DataInputStream(stream);
		dStream.skipBytes(22);
		pcmInfo.numChannels = Short.reverseBytes(dStream.readShort());
		pcmInfo.sampleRate = Integer.reverseBytes(dStream.readInt());
		pcmInfo.byteRate = Integer.reverseBytes(dStream.readInt());
		pcmInfo.blockAlign = Short.reverseBytes(dStream.readShort());
		pcmInfo.bitsPerSample = Short.reverseBytes(dStream.readShort());
		dStream.skipBytes(4);
		pcmInfo.size = Integer.reverseBytes(dStream.readInt());
		Log.i(TAG, "WAV data size: " + pcmInfo.size + ", sample rate: " + pcmInfo.sampleRate + " channels: " + pcmInfo.numChannels);
		Log.i(TAG, "WAV byte rate: " + pcmInfo.byteRate + ",  block align: " + pcmInfo.blockAlign + " bits per sample: " + pcmInfo.bitsPerSample);
		return pcmInfo;
		
	}

	/**
	 * Seconds = data bytes / (channels * rate * bytes per sample * pitch); e.g. 44100 bytes of
	 * mono 16-bit at 22050 Hz give 1.0 s at pitch 1 and 0.5 s at pitch 2. setPitch must run first,
	 * since soundPitch starts at 0 and that makes the quotient infinite.
	 */
	float getSoundDuration(PCMInfo info) {
		
		return (float)info.size / (info.numChannels * info.sampleRate * (info.bitsPerSample / 8) * soundPitch);
	}
	
	static void setPitch(float pitch) {
		getInstance().soundPitch = pitch;
	}
	
	/**
	 * Reads sharedInstance directly, so getInstance must have run first. Switching on drops the
	 * track and creates a new pool; switching off releases the pool. After either switch, sounds
	 * must be loaded again.
	 */
	static void setMultiChannel(boolean value) {
		
		if (value != sharedInstance.isMultiChannel) {
			if (value) {
				if (sharedInstance.track != null) {
					sharedInstance.track.release();
					sharedInstance.track = null;
				}
				sharedInstance.soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
			}
			else {
				sharedInstance.soundPool.release();
			}
			sharedInstance.isMultiChannel = value;
		}
		
	}
	
    /**
     * Fills the slot at soundCount and then advances the count. fromMic only describes the mono
     * 16-bit 11025 Hz data already in audioStorage and takes its duration from recordTime.
     * Otherwise it reads the header of name.wav from assets and either hands the descriptor to
     * SoundPool or reads the PCM into audioStorage.
     */
    static void loadSound(final String soundFile, final boolean fromMic) {
    	
    	Log.i(TAG, "Loading...");
    	SoundEngineInternal instance = getInstance();
    	// If from mic
    	if (fromMic) {
    		instance.lastLoadedSoundInfo = new PCMInfo();
			instance.lastLoadedSoundInfo.size = instance.recordSize;
			instance.lastLoadedSoundInfo.sampleRate = RECORD_RATE;
			instance.lastLoadedSoundInfo.bitsPerSample = 16;
			instance.lastLoadedSoundInfo.numChannels = 1;
			// E.g. 2.0 s recorded at pitch 1.25 plays for 1.6 s.
			instance.soundDurations[instance.soundCount] = instance.recordTime / instance.soundPitch;
			instance.debugMicFlag = true;
    	}
    	else {
    		try {
				AssetFileDescriptor afd = currentContext.getAssets().openFd(soundFile + ".wav");
				FileInputStream stream = afd.createInputStream();
				PCMInfo pcmInfo = instance.readSoundInfo(stream);
				instance.soundDurations[instance.soundCount] = instance.getSoundDuration(pcmInfo);
				if (instance.isMultiChannel) {
			    	// SoundPool reads the asset through the descriptor itself, so the header read
			    	// above does not affect it.
			    	instance.soundIndices[instance.soundCount] = instance.soundPool.load(afd, 0);
				}
				else {
					instance.audioStorage = new byte[pcmInfo.size];
					// The stream now sits at the first sample, so this reads the data chunk.
					stream.read(instance.audioStorage);
					instance.lastLoadedSoundInfo = pcmInfo;
				}
				stream.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
    	// Skipped when loading fails, so a failed load leaves no gap in the slots.
    	instance.soundCount++;
    	Log.i(TAG, "...loaded");
    		
    }
    
    /**
     * Unloads slots 0 to soundCount-1, plus the mic slot at index soundCount when it holds a pool
     * id. In single-channel mode it only drops the clip buffer. Resetting soundCount to 0 makes
     * the next load reuse slot 0.
     */
    static void unloadSounds() {
    	
    	Log.i(TAG, "Unloading...");
    	SoundEngineInternal instance = getInstance();
    	if (instance.isMultiChannel) {
	    	for (int i = 0; i < instance.soundCount; i++) {
	    		instance.soundPool.unload(instance.soundIndices[i]);
	    	}
	    	int micIndex = instance.soundIndices[instance.soundCount];
	    	if (micIndex >= 0) {
	    		instance.soundPool.unload(micIndex);
	    	}
    	}
    	else {
    		
    		instance.audioStorage = null;
    		
    	}
    	instance.soundCount = 0;
    	Log.i(TAG, "Unloaded");
    }
    
    /**
     * A negative handle plays the mic slot (index soundCount) at a fixed pitch of 1.5; other
     * handles use soundPitch. Multi-channel retries SoundPool.play every 50 ms until it returns a
     * stream id, which it does not while the sample is still loading. Single-channel builds a new
     * AudioTrack and leaves the writing to the mic thread.
     */
    static void playSound(final int soundHandle) {
    	
    	Log.i(TAG, "Playing...");
    	SoundEngineInternal instance = getInstance();
    	int soundHandlePlay;
    	if (soundHandle >= 0) {
    		soundHandlePlay = soundHandle;
    	}
    	else {
        	soundHandlePlay = instance.soundCount;
    	}

    	float pitch;
    	if (soundHandle >= 0) {
    		pitch = instance.soundPitch;
    	}
    	else {
    		pitch = 1.5f;
    	}
    	if (instance.isMultiChannel) {

			int soundIndex = instance.soundIndices[soundHandlePlay];
			// Pool ids start at 1, so an empty slot (0, or -1 for the mic) plays nothing.
			if (soundIndex > 0) {
				while (true) {
				
 					int currentIndex = instance.soundPool.play(soundIndex, 1.0f, 1.0f, 1, 0, pitch);
					if (currentIndex > 0) {
						instance.playingIndices[soundHandlePlay] = currentIndex;
						if (soundHandle < 0) {
							Log.i(TAG, "Sound played: " + instance.soundIndices[soundHandlePlay] + ". " + instance.playingIndices[soundHandlePlay]);
						}
				    	instance.soundPlayTimes[soundHandlePlay] = 0;
				    	instance.soundIsPlaying[soundHandlePlay] = true;
				    	Log.i(TAG, "...played");
						break;
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
    	}
    	else {
    		
        	// Pitch works through the sample rate: a 22050 Hz clip at pitch 1.5 plays at 33075 Hz.
        	int playRate = (int)(pitch * instance.lastLoadedSoundInfo.sampleRate);
        	int channelConfig;
        	if (instance.lastLoadedSoundInfo.numChannels == 1) {
        		channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        	}
        	else {
        		channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        	}
        	int encoding = AudioFormat.ENCODING_PCM_16BIT;
        	if (instance.lastLoadedSoundInfo.bitsPerSample == 8) {
        		encoding = AudioFormat.ENCODING_PCM_8BIT;
        	}
        	int minBufferSize = AudioTrack.getMinBufferSize(playRate, channelConfig, encoding);
        	instance.track = new AudioTrack(AudioManager.STREAM_MUSIC, playRate, channelConfig,
        			encoding, minBufferSize, AudioTrack.MODE_STREAM );
    		if (instance.track != null && instance.track.getState() == AudioTrack.STATE_INITIALIZED) {
    			instance.track.play();
    			
    		}
            
            instance.debugMicFlag = false;
            
            // Set before soundIsPlaying, because the mic thread reads trackSlot once it sees that
            // flag.
            instance.trackSlot = soundHandlePlay;
            instance.soundPlayTimes[soundHandlePlay] = 0;
            instance.soundIsPlaying[soundHandlePlay] = true;
            
            Log.i(TAG, "...played");

    	}
    	
    }
    
    /**
     * Multi-channel stops the last stream started for that slot and clears its flag.
     * Single-channel stops the shared track and leaves soundIsPlaying to the threads.
     */
    static void stopSound(final int soundHandle) {
    	
    	Log.i(TAG, "Stopping...");
    	SoundEngineInternal instance = getInstance();
    	if (instance.isMultiChannel) {
        	instance.soundPool.stop(instance.playingIndices[soundHandle]);
        	instance.soundIsPlaying[soundHandle] = false;
    	}
    	else {
        	if (instance.track != null) {
            	if (instance.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            		instance.track.stop();
            	}
        	}
    	}
    	Log.i(TAG, "...stopped");
    	
    }

    /**
     * Follows the timer flag, so a sound counts as playing until the callback thread's clock
     * passes its duration.
     */
    static boolean isPlaying(int soundHandle) { 			
    	SoundEngineInternal instance = getInstance();
    	return instance.soundIsPlaying[soundHandle];
    }
    
    /**
     * Native engine step run by the callback thread; a true result makes that thread sleep 30 ms
     * before its next tick.
     */
    static native boolean PerformCallback();

    /**
     * Native reset, called at the end of startService once the threads and recording are running.
     */
    static native void ResetEngine();
    
    /**
     * READY makes the mic thread start reading, and its first buffer only switches the state to
     * WORKING.
     */
    static void micStartListening() {
    	
    	SoundEngineInternal instance = getInstance();

    	instance.micState = MicState.READY;
  	
    }

    /**
     * IDLE stops the reads; peakPower keeps its last value.
     */
    static void micStopListening() {
    	
    	SoundEngineInternal instance = getInstance();
    	
    	instance.micState = MicState.IDLE;
    	System.out.println("Listening stopped");
    	
    }
    
    /**
     * Resets the counters, allocates a new 262144-byte buffer, opens a fixed file in the app files
     * directory and writes a header with zero sizes. isRecording is set only after the header is
     * written, so nothing is captured after an I/O error.
     */
    static void micStartRecording(String baseName) {
    	
    	SoundEngineInternal instance = getInstance();
    	
    	instance.recordSize = 0;
    	instance.recordTime = 0;
    	instance.audioStorage = new byte[262144];
    	try {
			File recordFile = new File(currentContext.getFilesDir().getAbsolutePath().concat("/temp.jpg"));
			micFileName = recordFile.toString();
			instance.recordFile = new RandomAccessFile(recordFile, "rw");
			instance.writeWavHeader(instance.recordFile);
			instance.isRecording = true;
    	} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    }
    
    static void micStopRecording() {
    
    	// Cleared first so the mic thread stops appending to audioStorage before it is written
    	// out.
    	getInstance().isRecording = false;
    	
    	SoundEngineInternal instance = getInstance();

    	int micIndex = instance.soundIndices[instance.soundCount];
    	// The mic slot reads as empty until the new sample id is stored, including when an error
    	// cuts this short.
    	instance.soundIndices[instance.soundCount] = -1;
    	
    	if (instance.recordFile != null) {
        	try {
    			Log.i(TAG, "WAV data size is " + instance.recordSize);
    			// Writes the whole buffer after the header; the data size patched in next is
    			// recordSize, so readers stop at the recorded bytes.
    			instance.recordFile.write(instance.audioStorage);

    			instance.writeWavSize(instance.recordFile, instance.recordSize);

    			instance.recordFile.close();
    			Log.i(TAG, "WAV file saved: " + micFileName);
            	if (instance.isMultiChannel) {
    	    		FileInputStream stream = new FileInputStream(micFileName);
    	    		PCMInfo pcmInfo = instance.readSoundInfo(stream);
    	    		stream.close();
    		    	if (micIndex >= 0) {
    		    		instance.soundPool.unload(micIndex);
    		    	}
    				// E.g. 22050 data bytes of mono 16-bit at 11025 Hz give 1.0 s at pitch 1.
    				instance.soundDurations[instance.soundCount] = instance.getSoundDuration(pcmInfo);
    		    	instance.soundIndices[instance.soundCount] = instance.soundPool.load(micFileName, 0);
    		    	Log.i(TAG, "WAV file loaded: " + instance.soundIndices[instance.soundCount] + ", " + instance.soundDurations[instance.soundCount]);
            	}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }

    static float micGetPeakPower() {
    	
    	SoundEngineInternal instance = getInstance();
    	return (float)instance.peakPower;
    	
    }
}
