/*
 * Marker type for views that a presenter attaches to; it declares no methods.
 */
package com.sytevel.orienteering.widget.activity;

public interface IView {
}
