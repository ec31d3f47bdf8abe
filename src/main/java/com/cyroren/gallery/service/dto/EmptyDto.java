/*
 * Declares an empty class carrying no fields, methods or state.
 */
package com.cyroren.gallery.service.dto;

public class EmptyDto {

}
