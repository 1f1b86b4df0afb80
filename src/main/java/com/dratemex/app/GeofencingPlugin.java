/*
 * Gives the web layer two Capacitor calls: one registers circular ENTER geofences with Google Play
 * Services and one removes them. Registering first runs a two-step permission flow. doAddFences
 * then builds the fences and saves each one's notification fields as JSON in shared preferences,
 * where GeofenceBroadcastReceiver reads them when a fence fires. Both calls build the same
 * broadcast PendingIntent to that receiver, so removal matches what was registered.
 */
package com.dratemex.app;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Minimal native geofencing plugin for Capacitor Android.
 * Registers geofences with Google Play Services and stores notification payloads
 * in SharedPreferences so the background receiver can display notifications.
 */
@CapacitorPlugin(
	name = "Geofencing",
	permissions = {
		@Permission(
			alias = "location",
			strings = { Manifest.permission.ACCESS_FINE_LOCATION }
		),
		@Permission(
			alias = "backgroundLocation",
			strings = { Manifest.permission.ACCESS_BACKGROUND_LOCATION }
		)
	}
)
public class GeofencingPlugin extends Plugin {

	private static final String TAG = "GeofencingPlugin";
	// PREFS_NAME and KEY_FENCES must stay equal to the receiver's constants, or it finds no fence
	// data.
	private static final String PREFS_NAME = "GeofencingPlugin";
	private static final String KEY_FENCES = "fence_data";

	@PluginMethod
	public void addFences(PluginCall call) {
		// Ensure all required permissions (including background where applicable). Android 11 and
		// later refuse background location asked together with foreground, so foreground goes first.
		if (!hasRequiredPermissions()) {
			requestPermissionForAlias("location", call, "foregroundPermsCallback");
			return;
		}
		// hasRequiredPermissions covers both declared aliases, so this path runs only when fine
		// and background location are both already granted.
		doAddFences(call);
	}

	@PermissionCallback
	private void foregroundPermsCallback(PluginCall call) {
		// If foreground location was denied there is no point asking for background, so the call
		// goes straight to the final check, which then rejects.
		if (getPermissionState("location") == PermissionState.GRANTED) {
			requestPermissionForAlias("backgroundLocation", call, "locationPermsCallback");
		} else {
			locationPermsCallback(call);
		}
	}

	@PermissionCallback
	private void locationPermsCallback(PluginCall call) {
		if (hasRequiredPermissions()) {
			doAddFences(call);
		} else {
			call.reject("Location permission (including background) is required for geofencing");
		}
	}

	private void doAddFences(PluginCall call) {
		try {
			JSArray fences = call.getArray("fences");
			// A missing or empty list resolves with added 0 and leaves stored data and registered
			// fences untouched.
			if (fences == null || fences.length() == 0) {
				call.resolve(new JSObject().put("added", 0));
				return;
			}

			List<Geofence> geofences = new ArrayList<>();
			SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			JSONObject fenceData = new JSONObject();

			for (int i = 0; i < fences.length(); i++) {
				JSObject f = JSObject.fromJSONObject(fences.getJSONObject(i));
				// A missing id, lat, lng or radius throws here, and the outer catch rejects the
				// whole call before anything is saved or registered.
				int id = f.getInteger("id");
				double lat = f.getDouble("lat");
				double lng = f.getDouble("lng");
				float radius = (float) f.getDouble("radius_meters");
				String notifTitle = f.getString("notif_title", "Discover Gozo");
				String notifBody = f.getString("notif_body", "You're nearby!");
				String notifUrl = f.getString("notif_url", "/");

				// The request id links the Play Services fence to its stored entry; id 7 gives
				// "gf_7".
				String requestId = "gf_" + id;

				Geofence g = new Geofence.Builder()
					.setRequestId(requestId)
					.setCircularRegion(lat, lng, radius)
					.setExpirationDuration(Geofence.NEVER_EXPIRE)
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
					.build();

				geofences.add(g);

				try {
					JSONObject data = new JSONObject();
					data.put("id", id);
					data.put("notif_title", notifTitle);
					data.put("notif_body", notifBody);
					data.put("notif_url", notifUrl);
					fenceData.put(requestId, data);
				} catch (JSONException e) {
					Log.e(TAG, "JSON error", e);
				}
			}

			// Save fence data for receiver to read when a geofence is triggered
			editor.putString(KEY_FENCES, fenceData.toString());
			// fenceData holds only this call's fences, so the saved map replaces any entries
			// stored by an earlier call.
			editor.apply();

			// INITIAL_TRIGGER_ENTER makes a device that is already inside a fence at registration
			// get an ENTER event right away.
			GeofencingRequest request = new GeofencingRequest.Builder()
				.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
				.addGeofences(geofences)
				.build();

			Intent intent = new Intent(getContext(), GeofenceBroadcastReceiver.class);
			// removeAllFences builds the same explicit intent with request code 0, which lets
			// removeGeofences find this PendingIntent. It is mutable so the geofencing service can
			// attach the event extras that the receiver reads.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
			);

			GeofencingClient geofencingClient = LocationServices.getGeofencingClient(getContext());

			// The call resolves asynchronously from these listeners, reporting the number of
			// fences submitted.
			geofencingClient.addGeofences(request, pendingIntent)
				.addOnSuccessListener((Void aVoid) -> {
					Log.d(TAG, "Geofences added: " + geofences.size());
					call.resolve(new JSObject().put("added", geofences.size()));
				})
				.addOnFailureListener((Exception e) -> {
					Log.e(TAG, "Geofence add failed", e);
					call.reject("Failed to add geofences: " + e.getMessage());
				});

		} catch (Exception e) {
			Log.e(TAG, "addFences error", e);
			call.reject("Error: " + e.getMessage());
		}
	}

	@PluginMethod
	public void removeAllFences(PluginCall call) {
		GeofencingClient geofencingClient = LocationServices.getGeofencingClient(getContext());
		Intent intent = new Intent(getContext(), GeofenceBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		// Stored fence data is cleared only after removal succeeds; on failure both the fences and
		// the data stay as they were.
		geofencingClient.removeGeofences(pendingIntent)
			.addOnSuccessListener((Void aVoid) -> {
				getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_FENCES).apply();
				call.resolve();
			})
			.addOnFailureListener((Exception e) -> call.reject(e.getMessage()));
	}

}
