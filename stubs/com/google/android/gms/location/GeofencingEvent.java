// Stand-in for Google Play services' geofencing: written from this app's callers, not the real library.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The event that GeofencingClient fills into the app's PendingIntent. */
public class GeofencingEvent {
	static final String EXTRA_ERROR = "gms.geofence.error";
	static final String EXTRA_TRANSITION = "gms.geofence.transition";
	static final String EXTRA_REQUEST_IDS = "gms.geofence.request_ids";

	private final int errorCode;
	private final int transition;
	private final List<Geofence> triggering = new ArrayList<>();

	private GeofencingEvent(Intent intent) {
		errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
		transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
		if (ids != null) {
			for (String id : ids) {
				triggering.add(new Geofence(id, 0, 0, 0, transition));
			}
		}
	}

	/** Null when the intent carries no geofencing data. */
	public static GeofencingEvent fromIntent(Intent intent) {
		// A null intent throws here; Play services returns null for it.
		if (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR)) {
			return null;
		}
		return new GeofencingEvent(intent);
	}

	public boolean hasError() {
		return errorCode != -1;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return triggering;
	}
}
