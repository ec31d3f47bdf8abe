/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyroren.gallery.config;

public class GalleryConfig {
}
