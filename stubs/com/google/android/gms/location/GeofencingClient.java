// Stand-in for Google Play services' geofencing: written from this app's callers, not the real library.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the geofencing itself from the locations that Android's LocationManager reports, and
 * sends ENTER events to each fence's PendingIntent.
 */
public class GeofencingClient {
	private static final String PROVIDER = LocationManager.GPS_PROVIDER;

	final Context context;
	private final LocationManager locationManager;
	private final Map<String, Registered> fences = new LinkedHashMap<>();
	private boolean listening;

	private static class Registered {
		final Geofence fence;
		final PendingIntent pendingIntent;
		boolean inside;

		Registered(Geofence fence, PendingIntent pendingIntent) {
			this.fence = fence;
			this.pendingIntent = pendingIntent;
		}
	}

	GeofencingClient(Context context) {
		this.context = context;
		this.locationManager = context.getSystemService(LocationManager.class);
	}

	/**
	 * No permission check here; Play services' addGeofences requires ACCESS_FINE_LOCATION and
	 * throws SecurityException without it.
	 */
	public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
		if (!locationManager.isLocationEnabled()) {
			return Task.forException(new IllegalStateException("Location is off: geofencing is not available"));
		}
		if (!listening) {
			locationManager.requestLocationUpdates(PROVIDER, 0, 0, this::onLocation, Looper.getMainLooper());
			listening = true;
		}
		Location last = locationManager.getLastKnownLocation(PROVIDER);
		for (Geofence fence : request.geofences) {
			Registered registered = new Registered(fence, pendingIntent);
			registered.inside = contains(fence, last);
			fences.put(fence.getRequestId(), registered);
			if (registered.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
				enter(registered);
			}
		}
		return Task.forResult(null);
	}

	public Task<Void> removeGeofences(PendingIntent pendingIntent) {
		if (!locationManager.isLocationEnabled()) {
			return Task.forException(new IllegalStateException("Location is off: geofencing is not available"));
		}
		fences.values().removeIf(registered -> registered.pendingIntent.equals(pendingIntent));
		return Task.forResult(null);
	}

	private void onLocation(Location location) {
		for (Registered registered : new ArrayList<>(fences.values())) {
			boolean inside = contains(registered.fence, location);
			// Only entering is reported; Play services also reports exits and dwells to fences
			// that ask for them.
			if (inside && !registered.inside) {
				enter(registered);
			}
			registered.inside = inside;
		}
	}

	private static boolean contains(Geofence fence, Location location) {
		if (location == null) {
			return false;
		}
		float[] distance = new float[1];
		Location.distanceBetween(fence.latitude, fence.longitude, location.getLatitude(), location.getLongitude(), distance);
		return distance[0] <= fence.radius;
	}

	private void enter(Registered registered) {
		if ((registered.fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) == 0) {
			return;
		}
		Intent event = new Intent()
			.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
			.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(List.of(registered.fence.getRequestId())));
		try {
			registered.pendingIntent.send(context, 0, event);
		} catch (PendingIntent.CanceledException e) {
			Log.w("GeofencingClient", "PendingIntent cancelled for " + registered.fence.getRequestId(), e);
		}
	}
}
