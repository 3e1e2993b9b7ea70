/*
 * Declares an empty public class with no fields or methods.
 */
package com.sytevel.orienteering.main.home.details.entities;

public class TrackInfo {
}
