/*
 * Marker type that ties request parameters to full-screen unified ads and adds no methods.
 */
package io.bidmachine.unified;

public interface UnifiedFullScreenRequestParams extends UnifiedRequestParameters {

}
