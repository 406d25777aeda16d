/*
 * Stand-in for com.ice.jni.registry.RegistryKey (Windows-only JNI library): a registry key whose
 * string values are kept in java.util.prefs, one node per key path.
 */
package com.ice.jni.registry;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class RegistryKey {
	private final String name;

	RegistryKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private Preferences node() {
		return Preferences.userRoot().node("/registry/" + name.replace('\\', '/'));
	}

	public String getStringValue(String valueName) throws RegistryException {
		String value = node().get(valueName, null);
		if (value == null)
			throw new RegistryException("no value " + valueName + " in " + name);
		return value;
	}

	public void setValue(RegStringValue value) throws RegistryException {
		node().put(value.getName(), value.getData());
	}

	public void closeKey() throws RegistryException {
		try {
			node().flush();
		} catch (BackingStoreException e) {
			throw new RegistryException(e.getMessage());
		}
	}
}
