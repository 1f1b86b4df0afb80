// Stand-in for Google Play services' geofencing: written from this app's callers, not the real library.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
