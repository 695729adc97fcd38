/*
 * Stand-in for the game's native engine (renderer and game logic in C/C++), which is not in this
 * repository: a Robolectric shadow of SoundEngineInternal's native methods. Each engine step asks
 * for the 30 ms sleep, and a reset does nothing.
 */
package com.galdevo.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoundEngineInternal.class)
public class ShadowSoundEngineInternal {
	@Implementation
	protected static boolean PerformCallback() {
		return true;
	}

	@Implementation
	protected static void ResetEngine() {
	}
}
