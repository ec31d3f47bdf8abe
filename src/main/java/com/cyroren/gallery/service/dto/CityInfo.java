/*
 * Holds only the table name, taken from the class's simple name.
 */
package com.cyroren.gallery.service.dto;

/**
 * A city of the city table; only its table name is used.
 */
public class CityInfo {

    public final static String tbName = CityInfo.class.getSimpleName();// 表名
}
