/* Stand-in for MobFox's request mode (ad network), which no registry serves. */
package com.mobfox.sdk;

public enum Mode {
	LIVE
}
