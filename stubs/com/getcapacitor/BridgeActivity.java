// Stand-in for Capacitor's Android runtime: written from this app's callers, not the real library.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The activity that hosts the web app; its bridge holds the plugins registered before onCreate. */
public class BridgeActivity extends Activity {
	static final int PERMISSION_REQUEST = 1;
	private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
	private Bridge bridge;
	Plugin permissionRequester;

	public void registerPlugin(Class<? extends Plugin> plugin) {
		pluginClasses.add(plugin);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bridge = new Bridge(this, new ArrayList<>(pluginClasses));
	}

	public Bridge getBridge() {
		return bridge;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Plugin plugin = permissionRequester;
		if (requestCode == PERMISSION_REQUEST && plugin != null) {
			permissionRequester = null;
			plugin.onPermissionResult();
		}
	}
}
