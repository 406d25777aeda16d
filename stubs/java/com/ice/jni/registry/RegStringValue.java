/*
 * Stand-in for com.ice.jni.registry.RegStringValue (Windows-only JNI library): a named string
 * value of a registry key.
 */
package com.ice.jni.registry;

public class RegStringValue {
	private final String name;
	private final String data;

	public RegStringValue(RegistryKey key, String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
