/*
 * WAV format fields, parsed from a file header or filled for mic recordings.
 */
package com.galdevo.common;

class PCMInfo {
	public int blockAlign;
	public int bitsPerSample;
	public int byteRate;
	public int numChannels;
	public int sampleRate;
	public int size;
}
