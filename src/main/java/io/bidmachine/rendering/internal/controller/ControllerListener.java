/*
 * Receives a ViewController's attach notification and its bind notification, which carries
 * BindingParams.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.model.BindingParams;

public interface ControllerListener {

    void onViewAttached(ViewController controller);

    void onViewBound(ViewController controller, BindingParams model);
}
