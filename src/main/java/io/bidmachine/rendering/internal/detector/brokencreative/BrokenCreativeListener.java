/*
 * Callback that receives a CreativeReport when a creative is judged broken.
 */
package io.bidmachine.rendering.internal.detector.brokencreative;

import io.bidmachine.rendering.model.CreativeReport;

public interface BrokenCreativeListener {

    void onCreativeBroken(CreativeReport report);

}
