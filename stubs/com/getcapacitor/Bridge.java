// Stand-in for Capacitor's Android runtime: written from this app's callers, not the real library.
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** How the web side reaches a plugin: by its @CapacitorPlugin name and a @PluginMethod's name. */
public class Bridge {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();

	Bridge(BridgeActivity activity, List<Class<? extends Plugin>> classes) {
		for (Class<? extends Plugin> cls : classes) {
			try {
				Plugin plugin = cls.getDeclaredConstructor().newInstance();
				plugin.activity = activity;
				plugins.put(cls.getAnnotation(CapacitorPlugin.class).name(), plugin);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create plugin " + cls.getName(), e);
			}
		}
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
		Plugin plugin = plugins.get(pluginName);
		if (plugin == null) {
			call.reject("Plugin " + pluginName + " is not registered");
			return;
		}
		try {
			Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
			if (!method.isAnnotationPresent(PluginMethod.class)) {
				throw new NoSuchMethodException(methodName);
			}
			// Runs the method at once on the caller's thread; Capacitor's bridge instead posts
			// plugin calls to its own handler thread.
			method.invoke(plugin, call);
		} catch (NoSuchMethodException e) {
			call.reject("Plugin " + pluginName + " has no method " + methodName);
		} catch (ReflectiveOperationException e) {
			call.reject(e.getCause() == null ? e.toString() : e.getCause().toString());
		}
	}

	/** Each plugin's name with its methods, as the web side sees them. */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
			TreeSet<String> methods = new TreeSet<>();
			for (Method method : entry.getValue().getClass().getMethods()) {
				if (method.isAnnotationPresent(PluginMethod.class)) {
					methods.add(method.getName());
				}
			}
			out.append(entry.getKey()).append(": ").append(String.join(", ", methods)).append('\n');
		}
		return out.toString();
	}
}
