/*
 * Declares a public class with no fields or methods.
 */
package com.sytevel.orienteering.widget.map;

public class MarkerBmpDesFractory
{
}
