// Stand-in for Google Play services' geofencing: written from this app's callers, not the real library.
package com.google.android.gms.tasks;

/** A finished operation: its listeners are called as soon as they are added. */
public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	private Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception exception) {
		return new Task<>(null, exception);
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if (exception == null) {
			// Synchronous; Play services posts it to the main thread.
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		if (exception != null) {
			listener.onFailure(exception);
		}
		return this;
	}
}
