/*
 * Empty marker interface; it declares no methods for implementers.
 */
package app.listener;

public interface Marker {}
