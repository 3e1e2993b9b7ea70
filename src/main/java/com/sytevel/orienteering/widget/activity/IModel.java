/*
 * Marker type that bounds BasePresenter's model parameter; it declares no methods.
 */
package com.sytevel.orienteering.widget.activity;

public interface IModel {
}
