/*
 * Holds DEBUG, a compile-time constant switch set to false.
 */
package com.cyroren.gallery.preview.gl;

public class DebugFlags {
	public static final boolean DEBUG = false;
}
