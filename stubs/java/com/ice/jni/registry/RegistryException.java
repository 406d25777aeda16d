/*
 * Stand-in for com.ice.jni.registry.RegistryException (Windows-only JNI library).
 */
package com.ice.jni.registry;

public class RegistryException extends Exception {
	private static final long serialVersionUID = 1L;

	public RegistryException(String message) {
		super(message);
	}
}
