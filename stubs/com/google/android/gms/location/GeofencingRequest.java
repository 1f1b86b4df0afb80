// Stand-in for Google Play services' geofencing: written from this app's callers, not the real library.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
	public static final int INITIAL_TRIGGER_ENTER = 1;

	final int initialTrigger;
	final List<Geofence> geofences;

	private GeofencingRequest(int initialTrigger, List<Geofence> geofences) {
		this.initialTrigger = initialTrigger;
		this.geofences = geofences;
	}

	public static class Builder {
		private int initialTrigger;
		private final List<Geofence> geofences = new ArrayList<>();

		public Builder setInitialTrigger(int initialTrigger) {
			this.initialTrigger = initialTrigger;
			return this;
		}

		public Builder addGeofences(List<Geofence> geofences) {
			this.geofences.addAll(geofences);
			return this;
		}

		/**
		 * Builds even with no fences; Play services throws IllegalArgumentException then.
		 */
		public GeofencingRequest build() {
			return new GeofencingRequest(initialTrigger, new ArrayList<>(geofences));
		}
	}
}
