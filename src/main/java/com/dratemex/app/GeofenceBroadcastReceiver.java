/*
 * Shows a notification for each geofence the device enters. onReceive unpacks the geofencing event
 * and drops errors and non-ENTER transitions. For each triggering fence it looks up the title,
 * body and URL path that GeofencingPlugin stored in shared preferences under that fence's request
 * id. Tapping the notification opens the site at that path through an ACTION_VIEW intent.
 */
package com.dratemex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import org.json.JSONObject;

// BroadcastReceiver that handles ENTER transitions from Google Play Services Geofencing.
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "GeofenceReceiver";
	private static final String CHANNEL_ID = "geofence_notifications";
	/**
	 * These must equal GeofencingPlugin's PREFS_NAME and KEY_FENCES, where a JSON object maps each
	 * request id such as "gf_7" to its notification fields.
	 */
	private static final String PREFS_NAME = "GeofencingPlugin";
	private static final String KEY_FENCES = "fence_data";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive called");
		// This is null when the intent was not sent by the geofencing service, and the receiver
		// then only logs.
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (event == null) {
			Log.e(TAG, "Intent carries no geofencing event");
			return;
		}
		if (event.hasError()) {
			Log.e(TAG, "GeofencingEvent error: " + event.getErrorCode());
			return;
		}

		int transition = event.getGeofenceTransition();
		if (transition != Geofence.GEOFENCE_TRANSITION_ENTER) {
			Log.d(TAG, "Ignoring transition (not ENTER)");
			return;
		}

		List<Geofence> geofences = event.getTriggeringGeofences();
		for (Geofence gf : geofences) {
			String requestId = gf.getRequestId();

			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// With nothing stored this is an empty object, so each lookup misses and the fence is
			// skipped with a warning.
			String data = prefs.getString(KEY_FENCES, "{}");
			try {
				JSONObject obj = new JSONObject(data);
				JSONObject info = obj.optJSONObject(requestId);
				if (info == null) {
					Log.w(TAG, "No fence data for requestId " + requestId + " (prefs length=" + data.length() + ")");
					continue;
				}

				String title = info.optString("notif_title", "Discover Gozo");
				String body = info.optString("notif_body", "You're nearby!");
				String url = info.optString("notif_url", "/");

				// This runs before each notify because from Android 8.0 a notification is shown
				// only on a channel that already exists.
				createNotificationChannel(context);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
						.setSmallIcon(android.R.drawable.ic_dialog_map)
						.setContentTitle(title)
						.setContentText(body)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setAutoCancel(true);

				// Intent to open the given url path on the site
				Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://travel-guide.example" + url));
				openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The absolute hash of the request id is both the request code and the
				// notification id. Re-entering one fence therefore replaces its earlier
				// notification instead of stacking another, while other fences keep their own.
				PendingIntent pi = PendingIntent.getActivity(context, Math.abs(requestId.hashCode()), openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(pi);

				NotificationManagerCompat.from(context).notify(Math.abs(requestId.hashCode()), builder.build());
				Log.d(TAG, "Notification shown for " + requestId);
			} catch (Exception e) {
				Log.e(TAG, "Error showing notification", e);
			}
		}
	}

	private void createNotificationChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Geofence Alerts", NotificationManager.IMPORTANCE_HIGH);
			NotificationManager nm = context.getSystemService(NotificationManager.class);
			nm.createNotificationChannel(channel);
		}
	}
}
