/*
 * Microphone loop states: IDLE skips reads, READY drops one buffer, WORKING measures level.
 */
package com.galdevo.common;

enum MicState {
	IDLE,
	READY,
	WORKING
}
