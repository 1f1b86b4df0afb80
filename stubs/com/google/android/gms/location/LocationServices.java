// Stand-in for Google Play services' geofencing: written from this app's callers, not the real library.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
	private static GeofencingClient client;

	/** One client for the app's process, as Play services keeps one registry per app. */
	public static synchronized GeofencingClient getGeofencingClient(Context context) {
		Context app = context.getApplicationContext();
		if (client == null || client.context != app) {
			client = new GeofencingClient(app);
		}
		return client;
	}
}
