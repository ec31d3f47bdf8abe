package com.cyroren.gallery.service.db;

/**
 * Declares no fields or methods.
 */
public class DbPlaceholder{
}
