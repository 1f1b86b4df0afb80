// Stand-in for Capacitor's Android runtime: written from this app's callers, not the real library.
package com.getcapacitor;

import android.content.Context;
import android.content.pm.PackageManager;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Plugin {
	BridgeActivity activity;
	private PluginCall permissionCall;
	private String permissionCallback;

	public Context getContext() {
		return activity;
	}

	/** Every string of the plugin's @Permission list is granted to the app. */
	public boolean hasRequiredPermissions() {
		for (String permission : permissionStrings()) {
			if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Asks Android for all of them; the answer calls the method callbackName with the same call. */
	public void requestAllPermissions(PluginCall call, String callbackName) {
		permissionCall = call;
		permissionCallback = callbackName;
		activity.permissionRequester = this;
		activity.requestPermissions(permissionStrings().toArray(new String[0]), BridgeActivity.PERMISSION_REQUEST);
	}

	void onPermissionResult() {
		PluginCall call = permissionCall;
		permissionCall = null;
		try {
			Method callback = getClass().getDeclaredMethod(permissionCallback, PluginCall.class);
			callback.setAccessible(true);
			callback.invoke(this, call);
		} catch (ReflectiveOperationException e) {
			call.reject(e.toString());
		}
	}

	private List<String> permissionStrings() {
		List<String> strings = new ArrayList<>();
		for (Permission permission : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
			strings.addAll(List.of(permission.strings()));
		}
		return strings;
	}
}
