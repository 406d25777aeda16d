/*
 * Stand-in for the Windows-only JNI registry library com.ice.jni.registry (no package registry serves it).
 * Keys and values are kept for real in java.util.prefs under the key's path.
 */
package com.ice.jni.registry;

public class Registry {
	public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey("HKEY_CURRENT_USER");

	public static RegistryKey openSubkey(RegistryKey topKey, String keyName, int access) {
		return new RegistryKey(topKey.getName() + "\\" + keyName);
	}
}
