package com.galdevo.common;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;

/** A sample loaded from an asset's descriptor gets the next pool id, as on a device, where the host gives 0. */
@Implements(SoundPool.class)
public class ShadowSoundPoolWithAssets extends ShadowSoundPool {
	@Implementation
	protected int _load(FileDescriptor fd, long offset, long length, int priority) {
		return load("asset@" + offset, priority);
	}
}
