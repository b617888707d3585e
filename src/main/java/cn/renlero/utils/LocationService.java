/*
 * Declares an empty class with no fields or methods.
 */
package cn.renlero.utils;

public class LocationService {
}
