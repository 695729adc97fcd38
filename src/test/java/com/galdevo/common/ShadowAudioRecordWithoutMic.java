/*
 * Robolectric shadow, applied through @Config, that makes every AudioRecord fail its native setup.
 */
package com.galdevo.common;

import android.media.AudioRecord;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A mic that can't be opened: every AudioRecord stays STATE_UNINITIALIZED. */
@Implements(AudioRecord.class)
public class ShadowAudioRecordWithoutMic {
	@Implementation
	protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
		return 1024;
	}

	@Implementation
	protected int native_setup(Object audioRecordThis, Object attributes, int[] sampleRate, int channelMask,
			int channelIndexMask, int audioFormat, int buffSizeInBytes, int[] sessionId, Parcel attributionSource,
			long nativeRecordInJavaObj, int maxSharedAudioHistoryMs, int halInputFlags) {
		// An error code from setup leaves the record uninitialized; the parameter list must match
		// the framework's native signature exactly, or Robolectric won't apply the method.
		return AudioRecord.ERROR;
	}
}
