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
		return isGranted(permissionStrings(null));
	}

	/** GRANTED when every string of the alias's @Permission is granted to the app. */
	public PermissionState getPermissionState(String alias) {
		return isGranted(permissionStrings(alias)) ? PermissionState.GRANTED : PermissionState.DENIED;
	}

	/** Asks Android for the alias's strings; the answer calls the method callbackName with the same call. */
	public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
		permissionCall = call;
		permissionCallback = callbackName;
		activity.permissionRequester = this;
		activity.requestPermissions(permissionStrings(alias).toArray(new String[0]), BridgeActivity.PERMISSION_REQUEST);
	}

	private boolean isGranted(List<String> permissions) {
		for (String permission : permissions) {
			if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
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

	/** The strings of the alias's @Permission, or of all of them when alias is null. */
	private List<String> permissionStrings(String alias) {
		List<String> strings = new ArrayList<>();
		for (Permission permission : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
			if (alias == null || alias.equals(permission.alias())) {
				strings.addAll(List.of(permission.strings()));
			}
		}
		return strings;
	}
}
