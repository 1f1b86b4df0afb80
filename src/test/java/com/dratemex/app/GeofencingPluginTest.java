/*
 * Drives the Geofencing plugin through the activity's bridge under Robolectric, as the web side
 * would. Tests grant or answer location permission, send addFences or removeAllFences with JSON
 * options, then move the simulated GPS fix. They check the call's outcome, the plugin's saved
 * texts and the posted notifications. Each call and move idles the main looper so fired fences
 * have posted before any assertion.
 */
package com.dratemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeofencingPluginTest {
	/**
	 * Order matters: index 0 is foreground, asked first; index 1 is background, asked afterwards.
	 */
	private static final String[] LOCATION = {
		Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
	};
	/**
	 * Fence 2 has no texts, so it shows the plugin's defaults. The centres lie about 5.7 km apart,
	 * far beyond either 200 m radius.
	 */
	private static final String TWO_FENCES = "{\"fences\":["
		+ "{\"id\":1,\"lat\":36.04,\"lng\":14.24,\"radius_meters\":200,\"notif_title\":\"Citadel\","
		+ "\"notif_body\":\"Walk the walls\",\"notif_url\":\"/places/citadel\"},"
		+ "{\"id\":2,\"lat\":36.08,\"lng\":14.20,\"radius_meters\":200}]}";

	private MainActivity activity;
	private LocationManager locationManager;

	@Before
	public void launch() {
		// setup runs onCreate, which builds the bridge from the registered plugins.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		locationManager = activity.getSystemService(LocationManager.class);
	}

	/**
	 * Idling runs work the call posted, such as fence broadcasts and their notifications; the
	 * returned call holds the resolve or reject.
	 */
	private PluginCall call(String method, String options) throws JSONException {
		PluginCall call = new PluginCall(new JSObject(options));
		activity.getBridge().callPluginMethod("Geofencing", method, call);
		shadowOf(Looper.getMainLooper()).idle();
		return call;
	}

	private void grant() {
		// Grants both at once, so later calls skip the permission request.
		shadowOf(activity.getApplication()).grantPermissions(LOCATION);
	}

	/**
	 * The simulated fix also becomes the last known one, which a later addFences reads.
	 */
	private void moveTo(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private String savedTexts() {
		return activity.getSharedPreferences("GeofencingPlugin", Context.MODE_PRIVATE).getString("fence_data", null);
	}

	@Test
	public void webSideReachesPluginByName() throws JSONException {
		assertTrue(activity.getBridge().getPlugin("Geofencing") instanceof GeofencingPlugin);
		grant();
		// Both an empty and an absent list resolve with added 0.
		assertEquals(0, call("addFences", "{\"fences\":[]}").getResolved().getInt("added"));
		assertEquals(0, call("addFences", "{}").getResolved().getInt("added"));
	}

	@Test
	public void badFenceRejectsAndSavesNothing() throws JSONException {
		grant();
		PluginCall call = call("addFences", "{\"fences\":[{\"id\":1,\"lat\":\"north\",\"lng\":14.2,\"radius_meters\":100}]}");
		assertTrue(call.getRejected(), call.getRejected().startsWith("Error: "));
		assertNull(savedTexts());
		// Latitude 0 is where the fence would sit if "north" were read as zero.
		moveTo(0, 14.2);
		assertTrue(notifications().isEmpty());
	}

	/** Android's answer to the plugin's last permission request, as the system hands it back. */
	private void answer(int result) {
		// Each answer consumes one queued request and echoes its names back with the same result
		// for all.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results = new int[names.length];
		Arrays.fill(results, result);
		Intent data = new Intent()
			.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
			.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
	}

	private List<String> lastRequested() {
		return List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	/** Android 11 and later refuse background location asked together with foreground location. */
	@Test
	public void permissionIsAskedThenDeniedOrGranted() throws JSONException {
		PluginCall denied = call("addFences", TWO_FENCES);
		assertEquals(List.of(LOCATION[0]), lastRequested());
		answer(PackageManager.PERMISSION_DENIED);
		// Denial rejects with this fixed message and saves nothing.
		assertEquals("Location permission (including background) is required for geofencing", denied.getRejected());
		assertNull(savedTexts());

		PluginCall granted = call("addFences", TWO_FENCES);
		// The plugin rechecks the granted state itself, so the shadow grant must precede the
		// answer.
		shadowOf(activity.getApplication()).grantPermissions(LOCATION[0]);
		answer(PackageManager.PERMISSION_GRANTED);
		assertEquals(List.of(LOCATION[1]), lastRequested());
		grant();
		answer(PackageManager.PERMISSION_GRANTED);
		assertEquals(2, granted.getResolved().getInt("added"));
	}

	@Test
	public void enteringFencePostsItsNotification() throws JSONException {
		grant();
		// Starting inside fence 2, the fence fires on registration and posts during the call.
		moveTo(36.08, 14.20);
		assertEquals(2, call("addFences", TWO_FENCES).getResolved().getInt("added"));
		Notification second = notifications().get(0);
		assertEquals("Discover Gozo", second.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("You're nearby!", second.extras.getString(Notification.EXTRA_TEXT));

		moveTo(36.04, 14.24);
		// Picked by identity, so notification order does not matter.
		Notification first = notifications().stream().filter(n -> n != second).findFirst().get();
		assertEquals("Citadel", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Walk the walls", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("geofence_notifications", first.getChannelId());
		assertEquals("https://travel-guide.example/places/citadel",
			shadowOf(first.contentIntent).getSavedIntent().getDataString());

		// Re-entering fence 2 fires again, yet the count stays 2: no second notification for the
		// same fence.
		moveTo(36.08, 14.20);
		assertEquals(2, notifications().size());

		// A broadcast without geofencing extras must post nothing.
		activity.sendBroadcast(new Intent(activity, GeofenceBroadcastReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, notifications().size());
	}

	@Test
	public void fenceOfAnEarlierCallPostsNothing() throws JSONException {
		grant();
		call("addFences", TWO_FENCES);
		// Fences of the first call no longer notify; the new one does.
		call("addFences", "{\"fences\":[{\"id\":3,\"lat\":35.9,\"lng\":14.5,\"radius_meters\":100}]}");
		moveTo(36.04, 14.24);
		assertTrue(notifications().isEmpty());
		moveTo(35.9, 14.5);
		assertEquals(1, notifications().size());
	}

	@Test
	public void locationOffRejectsAndKeepsTexts() throws JSONException {
		grant();
		call("addFences", TWO_FENCES);
		// With location off, the geofencing client fails both removal and addition, and the texts
		// survive.
		shadowOf(locationManager).setLocationEnabled(false);
		assertNotNull(call("removeAllFences", "{}").getRejected());
		assertNotNull(savedTexts());
		String rejected = call("addFences", TWO_FENCES).getRejected();
		assertTrue(rejected, rejected.startsWith("Failed to add geofences: "));
	}

	@Test
	public void removedFencesPostNothing() throws JSONException {
		grant();
		call("addFences", TWO_FENCES);
		assertNotNull(call("removeAllFences", "{}").getResolved());
		// Removal also clears the saved texts.
		assertNull(savedTexts());
		moveTo(36.04, 14.24);
		assertTrue(notifications().isEmpty());
	}
}
