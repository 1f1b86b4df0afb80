package com.dratemex.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Register native plugins before the Bridge is created
		registerPlugin(GeofencingPlugin.class);
		// Plugins must be registered before super.onCreate builds the Bridge, or the JavaScript
		// side cannot find "Geofencing".
		super.onCreate(savedInstanceState);
	}
}
