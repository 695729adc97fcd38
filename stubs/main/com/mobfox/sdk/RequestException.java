/* Stand-in for MobFox's failed ad request (ad network), which no registry serves. */
package com.mobfox.sdk;

public class RequestException extends Exception {
}
