// Stand-in for Capacitor's Android runtime: written from this app's callers, not the real library.
package com.getcapacitor;

/** Whether a plugin's permission alias is granted. */
public enum PermissionState {
	GRANTED,
	/**
	 * Capacitor also has PROMPT states; none exist here.
	 */
	DENIED
}
